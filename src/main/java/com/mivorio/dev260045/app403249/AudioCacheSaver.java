/*
 * Flattens the AUDIO_CACHE map into a Parcel through the map's own writeToParcel and takes the
 * parcel's bytes. It writes them as the whole content of the private file FILENAME, replacing what
 * was there. Each request ends in one broadcast, SAVED or ERROR, that carries FILENAME so the
 * sender can tell which request it answers.
 */
package com.mivorio.dev260045.app403249;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * IntentService that writes the AUDIO_CACHE map it is sent to the private file FILENAME, as the
 * map's parcel bytes, and answers SAVED or ERROR with that FILENAME.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev260045.app403249.extra.FILENAME");
        AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev260045.app403249.extra.AUDIO_CACHE");

        Parcel parcel = Parcel.obtain();
        byte[] data;
        try {
            cache.writeToParcel(parcel, 0);
            data = parcel.marshall();
        } finally {
            // Recycled in finally so the pooled parcel is returned even when writing the map
            // throws.
            parcel.recycle();
        }

        try {
            FileOutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(data);
            } finally {
                // Closed even when the write fails; a failing close also ends in ERROR.
                out.close();
            }
        } catch (IOException e) {
            broadcast("com.mivorio.dev260045.app403249.AudioCacheSaver.broadcast.ERROR", filename);
            return;
        }
        broadcast("com.mivorio.dev260045.app403249.AudioCacheSaver.broadcast.SAVED", filename);
    }

    private void broadcast(String action, String filename) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev260045.app403249.extra.FILENAME", filename);
        sendBroadcast(intent);
    }
}
