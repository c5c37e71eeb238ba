/*
 * Shows the binding status as a frame view by swapping one inflated layout into mStatusContainer:
 * connecting, pair prompt, pair success, or failure, which also covers time out. show records the
 * status and dispatches, and each branch first clears pending handler callbacks and the container.
 * Connecting and the pair prompt arm a 20 second timer that calls show(STATUS_TIME_OUT), and any
 * later show call cancels it. The pair prompt picks its icon and text by the band model of the
 * device given to setBleDevice. enableBackPress lets the host block back while connecting or
 * prompting.
 */
package com.solvonor.xinkaishi.smartband.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.smartband.bean.BindingDevice;
import com.solvonor.xinkaishi.smartband.util.BandModel;

public class BindAlertView extends FrameLayout {

    /**
     * 状态：连接中
     */
    public static final int STATUS_CONNECTING = 0;

    /**
     * 状态：连接成功
     */
    public static final int STATUS_PAIR_SUCCESS = 1;


    /**
     * 状态：连接失败
     */
    public static final int STATUS_PAIR_FAILED = 2;

    /**
     * 状态：弹出配对框
     */
    public static final int STATUS_PAIR = 3;

    /**
     * 状态：连接超时
     */
    public static final int STATUS_TIME_OUT = 4;

    /**
     * 状态：空状态，默认状态
     */
    public static final int STATUS_IDLE = -1;

    private ViewGroup mStatusContainer;

    /**
     * Holds the last value passed to show, including values that match no case; its initial -1
     * equals STATUS_IDLE.
     */
    private int mCurrentStatus = -1;

    /**
     * Only cancleRunnable is posted here, so clearing all callbacks cancels just the pending
     * timeout.
     */
    private Handler mHandler = new Handler();

    /**
     * Runs 20 s after the connecting or pair prompt layout is shown, unless another show call
     * cancels it first.
     */
    private Runnable cancleRunnable = new Runnable() {
        @Override
        public void run() {
            show(STATUS_TIME_OUT);
        }
    };

    private BindingDevice mDevice;

    public BindAlertView(Context context) {
        this(context, null);
    }

    public BindAlertView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BindAlertView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(getContext()).inflate(R.layout.dialog_band_alert_container, this);

        findViews();
    }

    private void findViews() {
        mStatusContainer = (ViewGroup) findViewById(R.id.status_container);
    }

    public void setBleDevice(BindingDevice device) {
        mDevice = device;
    }

    public void show(int status) {
        mCurrentStatus = status;
        // A status with no case, such as STATUS_IDLE, updates mCurrentStatus but leaves the layout
        // and visibility as they were.
        switch (status) {
            case STATUS_CONNECTING:
                showConnecting();
                break;
            case STATUS_PAIR_SUCCESS:
                showPairSuccess();
                break;
            case STATUS_PAIR_FAILED:
            // A time out shows the failure layout, but mCurrentStatus stays STATUS_TIME_OUT.
            case STATUS_TIME_OUT:
                showPairFailed();
                break;
            case STATUS_PAIR:
                showPair();
                break;
        }
    }

    private void showConnecting() {
        // Cancelling first stops a timer armed by an earlier state from replacing this one with
        // the failure layout.
        mHandler.removeCallbacksAndMessages(null);
        mStatusContainer.removeAllViews();
        View viewContainer = LayoutInflater.from(getContext()).inflate(R.layout.dialog_band_alert_connecting, null);
        mStatusContainer.addView(viewContainer);
        setVisibility(View.VISIBLE);
        // 20 * 1000 = 20000 ms until show(STATUS_TIME_OUT) runs.
        mHandler.postDelayed(cancleRunnable, 20 * 1000);
    }

    private void showPairSuccess() {
        mHandler.removeCallbacksAndMessages(null);
        mStatusContainer.removeAllViews();
        View viewContainer = LayoutInflater.from(getContext()).inflate(R.layout.dialog_band_alert_pair_success, null);
        mStatusContainer.addView(viewContainer);
        setVisibility(View.VISIBLE);
    }

    private void showPair() {
        mHandler.removeCallbacksAndMessages(null);
        mStatusContainer.removeAllViews();
        View viewContainer = LayoutInflater.from(getContext()).inflate(R.layout.dialog_band_alert_pair, null);

        ImageView iconImage = (ImageView) (viewContainer.findViewById(R.id.bind_alert_icon));
        TextView alertText = (TextView) (viewContainer.findViewById(R.id.bind_alert_text));

        // With no device or an empty name, or with a model other than B521 and B103, the pair
        // layout keeps its own default icon and text.
        if (mDevice != null && !TextUtils.isEmpty(mDevice.name)) {
            BandModel model = BandModel.getModel(mDevice.name);
            if (model == BandModel.B521) {
                iconImage.setImageResource(R.drawable.bind_sure_icon);
                alertText.setText(R.string.click_bind_button_pair);
            } else if (model == BandModel.B103) {
                iconImage.setImageResource(R.drawable.b103_connect_alert);
                alertText.setText(R.string.click_bind_button_pair_103);
            }
        }

        mStatusContainer.addView(viewContainer);
        mHandler.postDelayed(cancleRunnable, 20 * 1000);
        setVisibility(View.VISIBLE);
    }

    private void showPairFailed() {
        mHandler.removeCallbacksAndMessages(null);
        mStatusContainer.removeAllViews();
        View viewContainer = LayoutInflater.from(getContext()).inflate(R.layout.dialog_band_alert_pair_fail, null);
        mStatusContainer.addView(viewContainer);
        TextView confirmTV = (TextView) viewContainer.findViewById(R.id.confirm_ok);
        confirmTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the view; mCurrentStatus stays as failed or time out, so back presses
                // remain enabled.
                setVisibility(View.GONE);
            }
        });
        setVisibility(View.VISIBLE);
    }

    public boolean enableBackPress() {
        // Returns false only for STATUS_CONNECTING and STATUS_PAIR, the two states that have a
        // pending timeout.
        return !(mCurrentStatus == STATUS_CONNECTING || mCurrentStatus == STATUS_PAIR);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any pending timeout so that it does not rebuild the view after the view is
        // detached.
        mHandler.removeCallbacksAndMessages(null);
    }

}
