/*
 * Completion handler for deleting the cached file of one key.
 */
package com.mivorio.dev260045.app403249;

final class DeleteFileCallback implements CompletionListener {
    final AudioCacheService service;
    final String key;
    final String name;

    DeleteFileCallback(AudioCacheService audioCacheService, String str, String str2) {
        this.service = audioCacheService;
        this.key = str;
        this.name = str2;
    }

    @Override
    public final void onComplete(boolean z) {
        // On success the key's cached flag is cleared, its state set to READY and a deletion
        // broadcast sent. On failure only an error message naming the file is broadcast, and the
        // cache is left as it was.
        if (z) {
            this.service.cache.putBoolean(this.key, false);
            this.service.cache.setState(this.key, CacheState.READY);
            this.service.broadcastDeleted(this.key, this.name);
            return;
        }
        this.service.broadcastErrorMessage(this.key, this.service.getString(R.string.unable_to_delete_file, new Object[]{this.name}));
    }
}
