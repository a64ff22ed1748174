package com.mivorio.dev260045.app403249;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes an item's audio the default sound of one RingtoneManager type: the audio is copied into a
 * new MediaStore entry, which becomes the default, and the outcome is broadcast as RINGTONE_SET or
 * ERROR.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_ITEM");
        String audioFolder = intent.getStringExtra("com.mivorio.dev260045.app403249.SetRingtoneService.AUDIO_FOLDER");
        int type = intent.getIntExtra("com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_TYPE", 0);

        String result = "com.mivorio.dev260045.app403249.SetRingtoneService.ERROR";
        // Only the three sound types have a MediaStore flag; any other type answers ERROR
        // without touching MediaStore.
        String flag;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                flag = MediaStore.Audio.AudioColumns.IS_RINGTONE;
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                flag = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
                break;
            case RingtoneManager.TYPE_ALARM:
                flag = MediaStore.Audio.AudioColumns.IS_ALARM;
                break;
            default:
                flag = null;
                break;
        }

        if (flag != null) {
            Uri sound = null;
            try {
                sound = copyToMediaStore(item, audioFolder, flag);
                RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
                result = "com.mivorio.dev260045.app403249.SetRingtoneService.RINGTONE_SET";
            } catch (IOException e) {
            } catch (SecurityException e) {
                // Thrown without the permission to write system settings.
                if (sound != null) {
                    getContentResolver().delete(sound, null, null);
                }
            }
        }
        sendBroadcast(new Intent(result));
    }

    /**
     * The entry is named after the last part of the item's URI, e.g. "a.mp3", so MediaStore can
     * tell its type.
     */
    private Uri copyToMediaStore(AudioItem item, String audioFolder, String flag) throws IOException {
        String url = item.getUrl();
        InputStream in = openAudio(item, audioFolder);
        OutputStream out = null;
        Uri sound = null;
        boolean copied = false;
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, url.substring(url.lastIndexOf('/') + 1));
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(flag, true);
            sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (sound == null) {
                throw new IOException("MediaStore refused " + url);
            }
            out = getContentResolver().openOutputStream(sound);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            copied = true;
            return sound;
        } finally {
            if (!copied && sound != null) {
                getContentResolver().delete(sound, null, null);
            }
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * An asset is read from the audio folder, e.g. "audio/a.mp3"; a web URI over the network; any
     * other URI is a file path.
     */
    private InputStream openAudio(AudioItem item, String audioFolder) throws IOException {
        String url = item.getUrl();
        if (item.isAsset()) {
            if (audioFolder != null && !"".equals(audioFolder)) {
                url = audioFolder + "/" + url;
            }
            return getAssets().open(url);
        } else if (url.startsWith("http")) {
            return new URL(url).openStream();
        } else {
            return new FileInputStream(url);
        }
    }
}
