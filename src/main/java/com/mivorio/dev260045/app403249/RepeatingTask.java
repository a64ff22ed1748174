/*
 * Runs a Runnable again and again on a Handler, every intervalMs (500 ms), from start() until
 * stop().
 */
package com.mivorio.dev260045.app403249;

import android.os.Handler;

public final class RepeatingTask {
    Runnable task;
    int intervalMs = 500;
    Handler handler;
    Runnable tick;
    private boolean running;

    public RepeatingTask(Runnable runnable) {
        if (runnable != null) {
            this.task = runnable;
            this.tick = new RepeatingTaskRunnable(this);
        }
        // The Handler binds to the constructing thread's Looper, so the task runs on that thread.
        this.handler = new Handler();
    }

    public final void start() {
        // The running flag stops a second start() from posting a duplicate tick chain.
        if (!this.running) {
            this.handler.postDelayed(this.tick, this.intervalMs);
            this.running = true;
        }
    }

    public final void stop() {
        this.handler.removeCallbacks(this.tick);
        this.running = false;
    }
}
