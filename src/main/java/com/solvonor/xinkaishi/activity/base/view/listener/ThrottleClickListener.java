package com.solvonor.xinkaishi.activity.base.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes a click on to click(View) only if the previous accepted click is at
 * least the interval old (1000 ms unless given), so quick repeated taps act once.
 */
public abstract class ThrottleClickListener implements View.OnClickListener {

    private static final long DEFAULT_INTERVAL = 1000L;

    private final long mInterval;
    private long mLastClickTime;

    public ThrottleClickListener() {
        this(DEFAULT_INTERVAL);
    }

    public ThrottleClickListener(long interval) {
        this.mInterval = interval;
        // Far enough back that the first click always passes.
        this.mLastClickTime = -interval;
    }

    @Override
    public final void onClick(View v) {
        // elapsedRealtime only moves forward and keeps counting through sleep, so changing the
        // wall clock can't block or release clicks.
        long now = SystemClock.elapsedRealtime();
        // Exactly one interval apart passes. A rejected click doesn't restart the wait.
        if (now - mLastClickTime >= mInterval) {
            mLastClickTime = now;
            click(v);
        }
    }

    public abstract void click(View v);
}
