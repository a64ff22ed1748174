/*
 * Groups references to one item's title, subtitle and artwork views.
 */
package com.mivorio.dev260045.app403249;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {
    TextView titleView;
    TextView subtitleView;
    ImageView artworkView;
}
