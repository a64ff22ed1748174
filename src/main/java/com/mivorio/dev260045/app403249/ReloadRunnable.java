package com.mivorio.dev260045.app403249;

final class ReloadRunnable implements Runnable {
    final CacheOwner owner;

    ReloadRunnable(CacheOwner owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Clear runs first, so reload always starts from an empty cache.
        this.owner.cache.clear();
        this.owner.cache.reload();
    }
}
