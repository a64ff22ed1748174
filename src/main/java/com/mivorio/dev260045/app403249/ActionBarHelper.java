package com.mivorio.dev260045.app403249;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Sets up a station's action bar and answers the options every station shares (About).
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /**
     * The theme the activity is declared with, or the application's.
     */
    static int getThemeId(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            return info.getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return activity.getApplicationInfo().theme;
        }
    }

    static void setup(ActionBar actionBar, boolean homeAsUp, int backgroundColor) {
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setBackgroundDrawable(new ColorDrawable(backgroundColor));
    }

    static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
        actionBar.setTitle(getAppName(activity, themeId));
    }

    static void updateActionBar(ActionBar actionBar, int themeId) {
        actionBar.setDisplayShowTitleEnabled(true);
    }

    /**
     * The station's own label from the manifest, falling back to the app's name.
     */
    static String getAppName(Activity activity, int themeId) {
        CharSequence title = activity.getTitle();
        return title != null && title.length() > 0 ? title.toString() : activity.getString(R.string.app_name);
    }

    static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        return false;
    }
}
