/*
 * Keeps one shared instance per history file name, holding the activities that resolve an intent
 * and a list of time-stamped, weighted choice records capped at historySize. getInstance creates
 * or reuses the instance and, the first time reading is allowed, queues a CacheOwner task on one
 * background thread shared by all instances. setIntent fills the activity list from the package
 * manager. chooseActivity and setDefaultActivity append records, which are pruned, queued for a
 * PersistHistoryTask and handed with the activity list to the ListsCallback before
 * DataSetObservable observers are told. Most reads and writes of the lists and flags happen under
 * dataLock.
 */
package com.mivorio.dev260045.app403249;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

class ActivityHistory extends DataSetObservable {

    static final String TAG = ActivityHistory.class.getSimpleName();

    final Object dataLock = new Object();

    private static final Object LOCK = new Object();

    /**
     * Instances keyed by the name passed to getInstance, before any ".xml" suffix is added;
     * guarded by LOCK.
     */
    private static final Map instances = new HashMap();
    /**
     * A single thread runs every queued task from every instance one at a time, in the order
     * submitted.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor();

    final Context context;
    final String historyFileName;

    private Intent intent;

    private final List activities = new ArrayList();

    final List historyRecords = new ArrayList();

    /**
     * notifyChooserChanged hands this callback the activity list and a read-only view of the
     * records.
     */
    private ListsCallback callback = new ActivityRanker(this, (byte) 0);

    /**
     * When set and isSatisfied returns true, chooseActivity returns null and adds no record.
     */
    private BooleanCondition chooseInterceptor;

    /**
     * Upper bound on historyRecords; pruneHistory removes the oldest entries beyond it.
     */
    private int historySize = 50;

    /**
     * getInstance queues a CacheOwner task only while canRead and needsSave are both true, then
     * clears canRead; addHistoricalRecord sets it again after queuing a save, so a later
     * getInstance queues another CacheOwner task only if needsSave is true by then.
     */
    private boolean canRead = true;

    /**
     * Set by the first getInstance for a name; addHistoricalRecord throws IllegalStateException
     * while it is false.
     */
    private boolean historyRead = false;

    boolean needsSave = true;

    /**
     * new Handler() binds to the Looper of the thread that creates the instance.
     */
    final Handler handler = new Handler();

    // ========== Constructor ==========
    private ActivityHistory(Context context, String historyFileName) {
        // The instance lives in a static map, so it keeps the application context rather than the
        // caller's.
        this.context = context.getApplicationContext();

        // "history" becomes "history.xml" and "history.xml" is kept as is; null or "" is also
        // kept, and then no background task is ever queued, because both queuing sites check
        // TextUtils.isEmpty.
        if (!TextUtils.isEmpty(historyFileName)
                && !historyFileName.endsWith(".xml")) {
            this.historyFileName = historyFileName + ".xml";
        } else {
            this.historyFileName = historyFileName;
        }
    }

    /**
     * Two names such as "history" and "history.xml" give two separate instances whose
     * historyFileName is the same.
     */
    public static ActivityHistory getInstance(Context context, String historyFileName) {
        synchronized (LOCK){
            ActivityHistory instance =  (ActivityHistory) instances.get(historyFileName);
            if (instance == null) {
                instance = new ActivityHistory(context, historyFileName);
                instances.put(historyFileName, instance);
            }
            // Locks are always taken in the order LOCK then dataLock here; the flag test and flag
            // changes happen together, so concurrent callers queue at most one task.
            synchronized (instance.dataLock){
                if (instance.canRead) {
                    if (instance.needsSave){
                        instance.canRead = false;
                        instance.historyRead = true;
                        if (!TextUtils.isEmpty(instance.historyFileName)) {
                            executor.execute(new CacheOwner(instance, (byte)0));
                        }
                    }
                }
            }
            return instance;
        }
    }

    /**
     * Appends a record, prunes, queues a PersistHistoryTask and notifies the callback; returns
     * what List.add returned.
     */
    private boolean addHistoricalRecord(ComponentTimeWeight record) {
        synchronized(dataLock){
            final boolean added = historyRecords.add(record);
            if (added) {
                needsSave = true;
                // Pruning runs before the save is queued, so at most historySize records remain
                // when the task is submitted.
                pruneHistory();
                // Java monitors are reentrant, so locking dataLock again while already holding it
                // does not block.
                synchronized(dataLock){
                    if (!historyRead) {
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    if (needsSave) {
                        needsSave = false;
                        canRead = true;
                        if (!TextUtils.isEmpty(historyFileName)) {
                            executor.execute(new PersistHistoryTask(this, (byte)0));
                        }
                    }
                }
                // Runs after the save is queued, still holding dataLock.
                notifyChooserChanged();
            }
            return added;
        }
    }

    /**
     * Does nothing when there is no callback or no resolved activity; otherwise the callback runs
     * first, then DataSetObservable observers are told.
     */
    final void notifyChooserChanged() {
        synchronized(dataLock){
            if(callback != null &&!activities.isEmpty()){
                final ListsCallback l = callback;
                final Intent i = intent;
                l.onListsChanged(activities, Collections.unmodifiableList(historyRecords));
                notifyChanged();
            }
        }
    }

    /**
     * Callers hold dataLock. Records are appended at the end, so removing index 0 drops the
     * oldest: with 53 records and a historySize of 50, pruneCount is 3 and three removals leave
     * 50.
     */
    final void pruneHistory() {
        final List records = historyRecords;
        final int pruneCount = records.size() - historySize;
        if (pruneCount > 0) {
            needsSave = true;
            for (int i = 0; i < pruneCount; i++) {
                records.remove(0);
            }
        }
    }

    public final int getActivityCount() {
        synchronized(dataLock){
            return activities.size();
        }
    }

    /**
     * Matches by reference, so only the same ResolveInfo object returned by getActivity is found;
     * any other object, even an equal one, gives -1.
     */
    public final int getActivityIndex(ResolveInfo info) {
        final List activities = this.activities;
        final int activityCount = activities.size();
        for (int i = 0; i < activityCount; i++) {
            final ResolveInfoWeight activity = (ResolveInfoWeight) activities.get(i);
            if (activity.resolveInfo == info) {
                return i;
            }
        }
        return -1;
    }

    public final ResolveInfo getActivity(int index) {
        synchronized(dataLock){
            return ((ResolveInfoWeight)activities.get(index)).resolveInfo;
        }
    }

    /**
     * Passing the current intent again is a no-op. Otherwise the list is rebuilt from
     * queryIntentActivities with flags 0, one ResolveInfoWeight per result.
     */
    public final void setIntent(Intent intent) {
        synchronized(dataLock){
            if (this.intent != intent) {
                this.intent = intent;
                activities.clear();
                if (this.intent != null) {
                    List<ResolveInfo> resolveInfos =
                            context.getPackageManager().queryIntentActivities(intent, 0);
                    final int resolveInfoCount = resolveInfos.size();
                    for (int i = 0; i < resolveInfoCount; i++) {
                        ResolveInfo resolveInfo = resolveInfos.get(i);
                        activities.add(new ResolveInfoWeight(this, resolveInfo));
                    }
                    // With no matches the callback is skipped, since notifyChooserChanged would do
                    // nothing, and only observers are told.
                    if (activities.isEmpty()) {
                        notifyChanged();
                    } else {
                        notifyChooserChanged();
                    }
                } else {
                    notifyChanged();
                }
            }
        }
    }


    public final void setChooseInterceptor(BooleanCondition chooseInterceptor) {
        this.chooseInterceptor = chooseInterceptor;
    }

    /**
     * Returns a copy of the current intent aimed at the chosen component and records a weight of
     * 1.0 at the current time; an out-of-range index makes List.get throw.
     */
    public final Intent chooseActivity(int index) {

        ResolveInfoWeight activity = (ResolveInfoWeight) activities.get(index);

        ComponentName componentName = new ComponentName(
                activity.resolveInfo.activityInfo.packageName,
                activity.resolveInfo.activityInfo.name);

        Intent choiceIntent = new Intent(intent);
        choiceIntent.setComponent(componentName);

        if (chooseInterceptor != null) {
            Intent intercepted = new Intent(choiceIntent);
            boolean intercept = chooseInterceptor.isSatisfied();
            if (intercept) {
                return null;
            }
        }

        addHistoricalRecord(new ComponentTimeWeight(componentName,
                System.currentTimeMillis(), 1.0F));
        return choiceIntent;
    }

    /**
     * Entry 0 of the activity list is the default; returns null when the list is empty.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized(dataLock){
            if (!activities.isEmpty()) {
                ResolveInfoWeight applicationResolveInfoWeight = (ResolveInfoWeight) activities.get(0);
                return applicationResolveInfoWeight.resolveInfo;
            }
        }
        return null;
    }

    /**
     * Records the chosen activity with a weight of 5 more than the gap between the current default
     * and it: an old default weight of 3.0 and a chosen weight of 1.0 give 3.0 - 1.0 + 5.0 = 7.0.
     */
    public final void setDefaultActivity(int index) {
        final ResolveInfoWeight newDefault = (ResolveInfoWeight) activities.get(index);
        final ResolveInfoWeight oldDefault = (ResolveInfoWeight) activities.get(0);
        final float weight;
        if (oldDefault != null) {
            weight = oldDefault.weight - newDefault.weight
                    + 5.0F;
        } else {
            weight = 1.0F;
        }

        final ComponentName defaultName = new ComponentName(newDefault.resolveInfo.activityInfo.packageName,
                newDefault.resolveInfo.activityInfo.name);
        final ComponentTimeWeight historyRecord = new ComponentTimeWeight(defaultName,
                System.currentTimeMillis(), weight);
        addHistoricalRecord(historyRecord);
    }

}
