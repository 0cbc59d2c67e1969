/*
 * A dialog whose only content is a spinning ProgressBar built in code, with no layout resource.
 */
package net.selbetec.suiyidai.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * 转圈的等待框。
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
