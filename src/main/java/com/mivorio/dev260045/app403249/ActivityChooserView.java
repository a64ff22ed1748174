/*
 * Lists the activities an ActivityHistory ranks, with an adapter that reads the count and each row
 * straight from the history by position and keeps no copy. While the view is attached, its
 * observer is registered on the history. Attaching also refreshes the list, because changes made
 * while it was detached went unheard. A tapped row asks the history for that activity's intent,
 * which records the choice, and starts it when one comes back.
 */
package com.mivorio.dev260045.app403249;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the activities an ActivityHistory ranks for its intent, best first; tapping one starts it
 * and records the choice. Follows the history's changes while attached to a window.
 */
final class ActivityChooserView extends ListView implements AdapterView.OnItemClickListener {
    final ActivityHistory history;
    /**
     * Holds no data of its own: every call reads the history, so notifyDataSetChanged alone is
     * enough to show a new ranking.
     */
    final BaseAdapter b;
    private final ChooserDataObserver observer;

    ActivityChooserView(Context context, ActivityHistory history) {
        super(context);
        this.history = history;
        this.b = new BaseAdapter() {
            @Override
            public int getCount() {
                return ActivityChooserView.this.history.getActivityCount();
            }

            @Override
            public Object getItem(int position) {
                return ActivityChooserView.this.history.getActivity(position);
            }

            @Override
            public long getItemId(int position) {
                // The position serves as the id, so an id follows the rank and changes when the
                // ranking does.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView;
                if (row == null) {
                    // A recycled row is reused; only a missing one is inflated from the platform's
                    // icon-and-text layout.
                    row = View.inflate(getContext(), android.R.layout.activity_list_item, null);
                }
                ResolveInfo info = (ResolveInfo) getItem(position);
                PackageManager packageManager = getContext().getPackageManager();
                ((ImageView) row.findViewById(android.R.id.icon)).setImageDrawable(info.loadIcon(packageManager));
                ((TextView) row.findViewById(android.R.id.text1)).setText(info.loadLabel(packageManager));
                return row;
            }
        };
        // One instance for the view's whole life, so the observer removed on detach is the same
        // one added on attach.
        this.observer = new ChooserDataObserver(this);
        setAdapter(b);
        setOnItemClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        history.registerObserver(observer);
        // The history may have changed while no observer was registered.
        b.notifyDataSetChanged();
    }

    /**
     * The history is shared and outlives the activity, so it must not keep this view.
     */
    @Override
    protected void onDetachedFromWindow() {
        history.unregisterObserver(observer);
        super.onDetachedFromWindow();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The history records the choice; a null intent starts nothing.
        Intent intent = history.chooseActivity(position);
        if (intent != null) {
            getContext().startActivity(intent);
        }
    }
}
