/*
 * Stand-in for Banner 1.4.x (not served by the registries here): written from the app's calls,
 * only the members the app uses.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Shows one banner picture, given by its path, in an ImageView.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
