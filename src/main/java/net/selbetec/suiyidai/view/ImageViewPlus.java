/*
 * An AppCompatImageView that has only the attribute-set constructor, so it can be created from
 * layout XML; it adds no behaviour.
 */
package net.selbetec.suiyidai.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 列表里的产品图标。
 */
public class ImageViewPlus extends AppCompatImageView {

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
