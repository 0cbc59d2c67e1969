/*
 * Stand-in for SmartRefreshLayout 1.0.x (not served by the registries here).
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The line shown above the content while a refresh runs.
 */
public class ClassicsHeader extends TextView {

    /**
     * A plain TextView, unlike the library's header layout.
     */
    public ClassicsHeader(Context context) {
        super(context);
        setText("正在刷新...");
        setGravity(Gravity.CENTER);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
    }
}
