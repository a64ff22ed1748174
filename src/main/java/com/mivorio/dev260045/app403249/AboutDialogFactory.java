/*
 * Builds the app's About dialog from the about_dialog layout, inflated under the AboutDialog
 * theme. Each view is looked up by id and changed only if the layout has it, so a layout missing
 * any of them still yields a dialog. Text views are filled from formatted string resources, two as
 * HTML with tappable links, and several optional sections are hidden. The result is an AlertDialog
 * with a title, the inflated view, a dismiss-only OK button and the launcher icon.
 */
package com.mivorio.dev260045.app403249;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogFactory {
    /**
     * Each call builds a new dialog that has not been shown, so the caller must call show(). The
     * title is the about_dialog_title format with the app name substituted.
     */
    static AlertDialog createAboutDialog(Context context) {
        String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));
        // The wrapper applies the AboutDialog style to both the inflated layout and the dialog
        // builder at the end, so both share one theme.
        Context themeContext = new ContextThemeWrapper(context, R.style.AboutDialog);
        View layout = View.inflate(themeContext, R.layout.about_dialog, null);
        TextView versionView = (TextView) layout.findViewById(R.id.app_version);
        if (versionView != null) {
            // Html.fromHtml lets the version string resource carry markup. The version is the
            // installed versionName, or empty if it cannot be read.
            versionView.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[]{AboutDialogFactory.getAppVersion(context)})));
        }
        TextView developerView = (TextView) layout.findViewById(R.id.app_developer);
        if (developerView != null) {
            // LinkMovementMethod makes the anchor in the formatted text respond to taps. Without
            // it the link would render but do nothing.
            developerView.setMovementMethod(LinkMovementMethod.getInstance());
            developerView.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[]{"<b><a href=\"http://developer.example/profile\">Sample Studio</a></b>"})));
            // Forced visible, so the line shows even if the layout declares it hidden.
            developerView.setVisibility(View.VISIBLE);
        }
        TextView buildView = (TextView) layout.findViewById(R.id.build_version);
        if (buildView != null) {
            buildView.setText(context.getString(R.string.about_dialog_build_version, new Object[]{"4.6.2/336"}));
        }

        TextView copyrightView = (TextView) layout.findViewById(R.id.copyright);
        if (copyrightView != null) {
            copyrightView.setText(context.getString(R.string.about_dialog_copyright, new Object[]{"2016"}));
        }

        MivorioClickListener clickListener = new MivorioClickListener(context);

        View smallSeparator = layout.findViewById(R.id.about_separator);
        if (smallSeparator != null) {
            // 8 is View.GONE, so the separator takes no space, not just no pixels.
            smallSeparator.setVisibility(8);
        }

        TextView mivorioTextView = (TextView) layout.findViewById(R.id.about_mivorio);
        if (mivorioTextView != null) {
            mivorioTextView.setMovementMethod(LinkMovementMethod.getInstance());
            mivorioTextView.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb, new Object[]{"<b><a href=\"http://developer.example/profile\">Mivorio</a></b>"})));
        }

        View logoView = layout.findViewById(R.id.mivorio_logo);
        if (logoView != null) {
            // The logo and the banner share the same listener instance.
            logoView.setOnClickListener(clickListener);
        }

        View bannerView = layout.findViewById(R.id.mivorio_banner);
        if (bannerView != null) {
            bannerView.setOnClickListener(clickListener);
        }

        TextView customTextView = (TextView) layout.findViewById(R.id.custom_text);
        if (customTextView != null) {
            customTextView.setVisibility(8);
        }

        AnalyticsManager.getInstance();
        View analyticsView = layout.findViewById(R.id.analytics_notice);
        if (analyticsView != null) {
            analyticsView.setVisibility(8);
        }
        // A null listener on the positive button means a tap only dismisses the dialog.
        return new AlertDialog.Builder(themeContext).setTitle(title).setView(layout).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Flag 128 is GET_META_DATA. A NameNotFoundException is swallowed and the initial empty string
     * is returned.
     */
    private static String getAppVersion(Context context) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }
}
