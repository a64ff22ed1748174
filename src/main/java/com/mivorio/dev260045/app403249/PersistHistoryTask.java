/*
 * Copies an ActivityHistory's records while holding its data lock, then writes that copy as UTF-8
 * XML into the history's private file. The root element is historical-records, and each record
 * becomes an element with activity, time and weight attributes. The lock is held only for the
 * copy, not for the file I/O. A write error is swallowed, and an opened stream is closed in every
 * case.
 */
package com.mivorio.dev260045.app403249;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a snapshot of an ActivityHistory's records to its history file, one historical-record
 * element per record, as CacheOwner reads them back.
 */
final class PersistHistoryTask implements Runnable {
    final ActivityHistory history;

    /**
     * The byte argument is ignored.
     */
    PersistHistoryTask(ActivityHistory history, byte ignored) {
        this.history = history;
    }

    @Override
    public final void run() {
        List records;
        // Only the copy happens under the lock, so writers of historyRecords never wait on file
        // I/O, and the loop below iterates a list no other thread changes.
        synchronized (history.dataLock) {
            records = new ArrayList(history.historyRecords);
        }
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE truncates an existing file, so each run replaces the whole history
            // rather than appending to it.
            out = history.context.openFileOutput(history.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (int i = 0; i < records.size(); i++) {
                ComponentTimeWeight record = (ComponentTimeWeight) records.get(i);
                serializer.startTag(null, "historical-record");
                // flattenToString turns the ComponentName into one string, so it fits in a single
                // attribute.
                serializer.attribute(null, "activity", record.component.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
            // The records stay in memory; the next choice writes them again.
        } finally {
            // out is still null when openFileOutput itself threw, so only a stream that was
            // actually opened gets closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
