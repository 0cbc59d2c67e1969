/*
 * Loads each banner image with the generated GlideApp, passing the banner's path object to Glide
 * unchanged and center-cropping it to fill the ImageView.
 */
package net.selbetec.suiyidai.utils;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import net.selbetec.suiyidai.view.GlideApp;

/**
 * banner 图片用 Glide 加载。
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        GlideApp.with(context).load(path).centerCrop().into(imageView);
    }
}
