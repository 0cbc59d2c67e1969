/*
 * Rounds bitmap corners for Glide, with a radius given in dp and converted to pixels once. equals,
 * hashCode and the disk cache key all derive from the pixel radius. So results are cached
 * separately for each radius, and transforms with the same radius share them.
 */
package net.selbetec.suiyidai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 圆角图片，圆角大小以 dp 计。
 */
public class GlideRoundTransform extends BitmapTransformation {

    private final int radius;

    public GlideRoundTransform(Context context, int dp) {
        // Example: 8 dp on a density 2.75 screen gives round(22.0) = 22 px.
        radius = Math.round(context.getResources().getDisplayMetrics().density * dp);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are not used; the corners are cut from the bitmap at its given
        // size.
        return TransformationUtils.roundedCorners(pool, toTransform, radius);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return getClass().getName().hashCode() + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key must agree with equals; changing how it is built makes existing disk cache
        // entries unreachable.
        messageDigest.update((getClass().getName() + radius).getBytes(Charset.forName("UTF-8")));
    }
}
