package com.TalleLor.dangdutadella2019terlengkap;

import android.os.Handler;

/**
 * Runs the wrapped runnable every delay milliseconds while running is set; the owner posts it and
 * clears running with removeCallbacks.
 */
public class DelayedToggle {
    final Handler handler = new Handler();
    final long delay;
    boolean running;
    final Runnable runnable;

    public DelayedToggle(final Runnable toggle) {
        this(toggle, 500L);
    }

    public DelayedToggle(final Runnable toggle, long delayMillis) {
        delay = delayMillis;
        runnable = new Runnable() {
            @Override
            public void run() {
                toggle.run();
                if (running) {
                    handler.postDelayed(this, delay);
                }
            }
        };
    }
}
