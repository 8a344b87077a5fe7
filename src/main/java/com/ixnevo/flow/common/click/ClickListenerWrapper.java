/*
 * Wraps a click listener so that repeated taps are dropped.
 */
package com.ixnevo.flow.common.click;

import android.os.SystemClock;
import android.view.View;

/**
 * Passes a tap on unless it comes within 500 ms of the last tap passed on.
 */
public class ClickListenerWrapper implements View.OnClickListener {

    private static final long MIN_INTERVAL = 500;

    private final View.OnClickListener listener;
    // "No tap yet": the first tap always passes, however small the clock still is.
    private long lastClickTime = -MIN_INTERVAL;

    public ClickListenerWrapper(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // elapsedRealtime keeps counting through sleep and does not jump when the wall clock is
        // changed.
        long now = SystemClock.elapsedRealtime();
        // Timed from the last tap passed on, not the last one seen: taps at 0, 300 and 600 ms pass
        // the first and the third, since 600 - 0 is at least 500.
        if (now - lastClickTime < MIN_INTERVAL) {
            return;
        }
        lastClickTime = now;
        listener.onClick(v);
    }
}
