package com.mivorio.dev260045.app403249;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a history file written by PersistHistoryTask into its ActivityHistory, then has the
 * history pruned and re-ranked on the history's handler.
 */
final class CacheOwner implements Runnable {
    final ActivityHistory cache;

    /**
     * The byte argument is ignored.
     */
    CacheOwner(ActivityHistory history, byte ignored) {
        this.cache = history;
    }

    @Override
    public final void run() {
        FileInputStream in;
        try {
            in = cache.context.openFileInput(cache.historyFileName);
        } catch (FileNotFoundException e) {
            // No file yet: nothing has been chosen before.
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            List records = new ArrayList();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    records.add(new ComponentTimeWeight(parser.getAttributeValue(null, "activity"),
                            Long.parseLong(parser.getAttributeValue(null, "time")),
                            Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                }
            }
            synchronized (cache.dataLock) {
                // Records chosen while the file was read are newer, so they go after it.
                records.addAll(cache.historyRecords);
                cache.historyRecords.clear();
                cache.historyRecords.addAll(records);
            }
            cache.handler.post(new ReloadRunnable(this));
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
