package com.mivorio.dev260045.app403249;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the developer's page, the one the about dialog links to, in a browser.
 */
final class MivorioClickListener implements View.OnClickListener {
    final Context context;

    MivorioClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/profile")));
    }
}
