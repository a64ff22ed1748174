package com.mivorio.dev260045.app403249;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share item's action provider: its view lists the activities that take the share intent,
 * ranked by the choices kept in the history file.
 */
public class ShareActionProvider extends ActionProvider {
    private final Context context;
    private String shareHistoryFileName = "share_history.xml";

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View onCreateActionView() {
        return new ActivityChooserView(context, ActivityHistory.getInstance(context, shareHistoryFileName));
    }

    /**
     * Takes effect for the views and intents set after it.
     */
    public void setShareHistoryFileName(String shareHistoryFileName) {
        this.shareHistoryFileName = shareHistoryFileName;
    }

    public void setShareIntent(Intent shareIntent) {
        ActivityHistory.getInstance(context, shareHistoryFileName).setIntent(shareIntent);
    }
}
