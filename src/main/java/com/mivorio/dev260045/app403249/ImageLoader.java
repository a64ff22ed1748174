package com.mivorio.dev260045.app403249;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decodes a drawable resource into an image view.
 */
final class ImageLoader {
    private ImageLoader() {
    }

    static void loadImage(ImageView view, Resources resources, int resId) {
        view.setImageBitmap(BitmapFactory.decodeResource(resources, resId));
    }
}
