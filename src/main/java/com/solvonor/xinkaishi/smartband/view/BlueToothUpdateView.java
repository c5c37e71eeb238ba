/*
 * Shows the progress and result of a Bluetooth update: a progress row while updating, and a result
 * image with a tip text in each final state. setBluetoothUpdateStatus stores the status and
 * switches the views; FAILED and SUCCESS also send an analytics event carrying the outcome.
 * Tapping the result image closes the hosting Activity, but only in a final state. setProgress
 * never shows less than 5.
 */
package com.solvonor.xinkaishi.smartband.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.app.KaishiApp;
import com.solvonor.xinkaishi.app.analytics.MPEntry;
import com.solvonor.xinkaishi.app.analytics.MPHashMap;
import com.solvonor.xinkaishi.util.Util;

import java.util.HashMap;

public class BlueToothUpdateView extends RelativeLayout {

    private TextView mBluetoothUpdateTips;
    private ImageView mImageResult;
    private LinearLayout mLayoutProgress;
    private TextView mTxtProgress;
    private ProgressBar mProgress;
    /**
     * Holds the current status, which the click handler on the result image reads.
     */
    private BluetoothUpdateStatus mBluetoothUpdateStatus;

    public BlueToothUpdateView(Context context) {
        this(context, null);
    }

    public BlueToothUpdateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlueToothUpdateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with attachToRoot true, so the layout's views become children of this view
        // before the lookups below.
        LayoutInflater.from(getContext()).inflate(R.layout.view_bluetooth_update, this, true);
        mBluetoothUpdateTips = (TextView) findViewById(R.id.mBluetoothUpdateTips);
        mImageResult = (ImageView) findViewById(R.id.mImageResult);
        mLayoutProgress = (LinearLayout) findViewById(R.id.mLayoutProgress);
        mTxtProgress = (TextView) findViewById(R.id.mTxtProgress);
        mProgress = (ProgressBar) findViewById(R.id.mProgress);
        // Starts in UPDATE, so the view first shows the progress row with a value of 5.
        setBluetoothUpdateStatus(BluetoothUpdateStatus.UPDATE);
        mImageResult.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored during UPDATE. The cast requires the view's context to be an
                // Activity, and any other context throws ClassCastException.
                if (mBluetoothUpdateStatus != null && (BluetoothUpdateStatus.SUCCESS == mBluetoothUpdateStatus || BluetoothUpdateStatus.FAILED == mBluetoothUpdateStatus
                    || BluetoothUpdateStatus.NETWORK_ERROR == mBluetoothUpdateStatus || BluetoothUpdateStatus.NETWORK_ERROR_REASON == mBluetoothUpdateStatus)) {
                    //点击关闭
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    public void setBluetoothUpdateStatus(BluetoothUpdateStatus type) {
        mBluetoothUpdateStatus = type;
        // type must be non-null, because a switch on a null enum throws NullPointerException after
        // the field has been set.
        switch (type) {
            case FAILED:
                // The same event name and map are passed twice, filling both name and map pairs of
                // the tracker call.
                HashMap itemFail = MPHashMap.buildHashMap(new MPEntry<String, String>("state", "fail"));
                KaishiApp.TrackerAllMixpanelEvent("Band: Settings BandUpgrade Result", itemFail, "Band: Settings BandUpgrade Result", itemFail);
                showFaild();
                break;
            case NETWORK_ERROR:
                showNetworkError();
                break;
            case NETWORK_ERROR_REASON:
                showNetworkReason();
                break;
            case SUCCESS:
                HashMap item = MPHashMap.buildHashMap(new MPEntry<String, String>("state", "success"));
                KaishiApp.TrackerAllMixpanelEvent("Band: Settings BandUpgrade Result", item, "Band: Settings BandUpgrade Result", item);
                showSuccess();
                break;
            case UPDATE:
                showUpdate();
                break;
        }
    }

    public void setProgress(int progress) {
        // Raises low values to 5, so 0 becomes 5 and 42 stays 42. No upper clamp is applied here,
        // so values above the bar's maximum are left to ProgressBar.
        if (progress < 5) {
            progress = 5;
        }
        mTxtProgress.setText(progress + "");
        mProgress.setProgress(progress);
    }

    private void showUpdate() {
        mBluetoothUpdateTips.setText(R.string.bluetooth_update);
        Util.displayView(mLayoutProgress, true);
        Util.displayView(mImageResult, false);
        setProgress(0);
    }

    private void showSuccess() {
        mBluetoothUpdateTips.setText(R.string.bluetooth_update_ok);
        Util.displayView(mLayoutProgress, false);
        Util.displayView(mImageResult, true);
        // The result image is selected only on success; each failure state sets it unselected.
        mImageResult.setSelected(true);
    }

    private void showNetworkReason() {
        mBluetoothUpdateTips.setText(R.string.bluetooth_update_network_error_reason);
        Util.displayView(mLayoutProgress, false);
        Util.displayView(mImageResult, true);
        mImageResult.setSelected(false);
    }

    private void showNetworkError() {
        mBluetoothUpdateTips.setText(R.string.bluetooth_update_network_error);
        Util.displayView(mLayoutProgress, false);
        Util.displayView(mImageResult, true);
        mImageResult.setSelected(false);
    }

    private void showFaild() {
        mBluetoothUpdateTips.setText(R.string.bluetooth_update_failed);
        Util.displayView(mLayoutProgress, false);
        Util.displayView(mImageResult, true);
        mImageResult.setSelected(false);
    }

    /**
     * Only FAILED, NETWORK_ERROR, NETWORK_ERROR_REASON and SUCCESS make the result image close the
     * screen.
     */
    public enum BluetoothUpdateStatus {
        FAILED,
        NETWORK_ERROR,//连不上服务器
        NETWORK_ERROR_REASON,//没网络
        SUCCESS,// 更新成功
        UPDATE;//正在更新
    }
}
