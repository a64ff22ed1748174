/*
 * Rebuilds an AudioCacheMap from a cache file by reading every byte into memory and replaying them
 * through a Parcel that the map's parcel constructor reads.
 */
package com.mivorio.dev260045.app403249;

import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a cache file written by AudioCacheSaver (the map's parcel bytes) back into an
 * AudioCacheMap.
 */
final class CacheMapParser {
    private CacheMapParser() {
    }

    static AudioCacheMap parse(File file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            // The loop copies up to 8192 bytes at a time until end of file, so the file's size is
            // not needed.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            // The stream is closed even when a read fails, and the IOException still reaches the
            // caller.
            in.close();
        }
        byte[] data = bytes.toByteArray();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // Unmarshalling leaves the read position at the end, so it is rewound before the map
            // reads its fields.
            parcel.setDataPosition(0);
            return new AudioCacheMap(parcel, (byte) 0);
        } finally {
            parcel.recycle();
        }
    }
}
