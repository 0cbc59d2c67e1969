/*
 * Marks the app's Glide module so Glide's annotation processor generates GlideApp. Manifest
 * parsing is turned off, so Glide looks for no modules declared in the manifest.
 */
package net.selbetec.suiyidai.view;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * 生成 GlideApp。
 */
@GlideModule
public class SuiyidaiGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
