/*
 * Runs the task, then reposts itself after intervalMs. The first run comes one interval after
 * start(), and each later run comes one interval after the previous run ends.
 */
package com.mivorio.dev260045.app403249;

final class RepeatingTaskRunnable implements Runnable {
    final RepeatingTask owner;

    RepeatingTaskRunnable(RepeatingTask repeatingTask) {
        this.owner = repeatingTask;
    }

    @Override
    public final void run() {
        if (this.owner.task != null) {
            this.owner.task.run();
            this.owner.handler.postDelayed(this.owner.tick, this.owner.intervalMs);
        }
    }
}
