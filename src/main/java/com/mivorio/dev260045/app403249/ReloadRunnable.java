package com.mivorio.dev260045.app403249;

final class ReloadRunnable implements Runnable {
    final CacheOwner owner;

    ReloadRunnable(CacheOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Pruning runs first, so ranking and observers see the capped history.
        this.owner.cache.pruneHistory();
        this.owner.cache.notifyChooserChanged();
    }
}
