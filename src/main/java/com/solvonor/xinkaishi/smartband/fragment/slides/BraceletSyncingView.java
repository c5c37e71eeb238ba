/*
 * Shows a "syncing" label whose trailing dots cycle once a second while the view is visible, next
 * to a BraceletProgressView in theme colors. The constructor reads two colors from the
 * BraceletProgressView styleable, falling back to green resources, builds the four text variants
 * and inflates the child layout. onFinishInflate then finds the child views and passes the colors
 * on. A self-posting Handler message advances the text. It starts when the view becomes visible or
 * is attached while visible, and it stops when the view is hidden or detached.
 */
package com.solvonor.xinkaishi.smartband.fragment.slides;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvonor.xinkaishi.R;
import com.solvonor.xinkaishi.activity.base.view.progress.BraceletProgressView;
import com.solvonor.xinkaishi.util.Logging;

public class BraceletSyncingView extends FrameLayout {
    private static final String TAG = "BraceletSyncingView";
    private TextView mSyncText;
    private BraceletProgressView mBraceletProgressView;
    /**
     * The index of the next variant that updateSyncText shows. It wraps back to 0 after the last
     * one.
     */
    private int textIndex = 0;
    private String[] textArray = new String[]{
            "", "", "", ""
    };

    private static final int REFRESH_SYNCING_STATUS = 1;
    /**
     * Read in the constructor and applied to the progress view in onFinishInflate, which therefore
     * depends on the constructor having run first.
     */
    @ColorInt
    int color;
    @ColorInt
    int lineDefaultColor;

    /**
     * A Handler made without a Looper uses the Looper of the thread that creates it, so the ticks
     * run on the thread that built the view.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case REFRESH_SYNCING_STATUS:
                        updateSyncText();
                        if (getVisibility() == VISIBLE) {
                            // The message is posted again only while the view is VISIBLE, so a
                            // hidden view stops ticking by itself even if no message is removed.
                            mHandler.sendEmptyMessageDelayed(REFRESH_SYNCING_STATUS, 1000);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    public BraceletSyncingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The view reads the progress view's styleable, so one set of XML attributes colors the
        // embedded BraceletProgressView.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.BraceletProgressView,
                0, 0
        );

        try {
            // indices 0 and 1 of the BraceletProgressView styleable: main color and default line color
            color = a.getColor(0, ContextCompat.getColor(context, R.color.green_bracelet));
            lineDefaultColor = a.getColor(1, ContextCompat.getColor(context, R.color.green_bracelet_line));
            Logging.d(TAG, "color = " + color + " lineDefaultColor = " + lineDefaultColor);
        } finally {
            // The TypedArray is recycled in finally, so it is returned even if reading a color
            // throws.
            a.recycle();
        }


        String text = context.getString(R.string.band_syncing);
        // With a base text of "S", the variants are "S", "S.", "S.." and "S...", which gives a
        // growing-dots effect as the index cycles.
        textArray = new String[4];
        textArray[0] = text;
        textArray[1] = text + ".";
        textArray[2] = text + "..";
        textArray[3] = text + "...";
        LayoutInflater.from(getContext()).inflate(R.layout.view_bracelet_syncing, this);
    }

    public BraceletSyncingView(Context context) {
        // Passes a null AttributeSet down the chain, so both colors take their resource defaults.
        this(context, null);
    }

    public BraceletSyncingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logging.d(TAG, "onFinishInflate ");
        mSyncText = ((TextView) findViewById(R.id.sync_text));
        mBraceletProgressView = (BraceletProgressView) findViewById(R.id.bracelet_progress_view);
        Logging.d(TAG, "color = " + color + " lineDefaultColor = " + lineDefaultColor);
        Logging.d(TAG, "mBraceletProgressView = " + mBraceletProgressView);
        mBraceletProgressView.setColor(color, lineDefaultColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == VISIBLE) {
            // Any pending tick is removed before a new one is sent. Otherwise attaching or showing
            // the view twice would run two loops and advance the dots twice a second.
            mHandler.removeMessages(REFRESH_SYNCING_STATUS);
            mHandler.sendEmptyMessage(REFRESH_SYNCING_STATUS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop so the Handler no longer updates a view that has left the window.
        mHandler.removeMessages(REFRESH_SYNCING_STATUS);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            mHandler.removeMessages(REFRESH_SYNCING_STATUS);
            mHandler.sendEmptyMessage(REFRESH_SYNCING_STATUS);
        } else if (visibility == GONE || visibility == INVISIBLE) {
            mHandler.removeMessages(REFRESH_SYNCING_STATUS);
        }
    }

    /**
     * The index cycles through 0, 1, 2, 3 and back to 0. mSyncText must already be bound by
     * onFinishInflate before the first tick.
     */
    public void updateSyncText() {
        mSyncText.setText(textArray[textIndex]);
        textIndex++;
        if (textIndex == textArray.length) {
            textIndex = 0;
        }
    }


    /**
     * Goes through the overridden setVisibility, so showing the view starts the dot animation and
     * hiding it stops the animation.
     */
    public void setIsSyncing(boolean isSyncing) {
        if (isSyncing) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

}
