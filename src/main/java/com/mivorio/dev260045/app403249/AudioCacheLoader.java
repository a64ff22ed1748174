package com.mivorio.dev260045.app403249;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * IntentService that reads the private cache file FILENAME and answers LOADED with the map in
 * AUDIO_CACHE, or ERROR; both carry that FILENAME. A file not written yet loads as an empty map.
 * The loaded map's download directory is the app's external music directory.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FILENAME");
        AudioCacheMap cache;
        try {
            File file = getFileStreamPath(filename);
            cache = file.exists() ? CacheMapParser.parse(file) : new AudioCacheMap();
        } catch (IOException | RuntimeException e) {
            Intent error = new Intent();
            error.setAction("com.mivorio.dev260045.app403249.AudioCacheLoader.broadcast.ERROR");
            error.addCategory(Intent.CATEGORY_DEFAULT);
            error.putExtra("com.mivorio.dev260045.app403249.extra.FILENAME", filename);
            sendBroadcast(error);
            return;
        }

        // getExternalFilesDir also creates the directory; it is null while storage is missing.
        File directory = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        cache.directory = (directory == null) ? "" : directory.getAbsolutePath();

        Intent loaded = new Intent();
        loaded.setAction("com.mivorio.dev260045.app403249.AudioCacheLoader.broadcast.LOADED");
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra("com.mivorio.dev260045.app403249.extra.FILENAME", filename);
        loaded.putExtra("com.mivorio.dev260045.app403249.extra.AUDIO_CACHE", cache);
        sendBroadcast(loaded);
    }
}
