/*
 * Stand-in for SmartRefreshLayout 1.0.x (not served by the registries here): written from the
 * app's calls, only the members the app uses.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Wraps one content view (its only child in the layout) between a header and a footer. A pull
 * down longer than the trigger distance that starts with the content at its top refreshes; a pull
 * up that starts with the content at its end loads more.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private static final int TRIGGER_DP = 60;
    private final int triggerDistance;
    private View content;
    private View header;
    private TextView footer;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private boolean refreshing, loading, atTop, atEnd;
    private float downY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        triggerDistance = Math.round(TRIGGER_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        footer = new TextView(getContext());
        footer.setText("正在加载...");
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, triggerDistance / 5, 0, triggerDistance / 5);
        footer.setVisibility(GONE);
        addView(footer);
    }

    @Override
    public void setRefreshHeader(ClassicsHeader newHeader) {
        if (header != null) {
            removeView(header);
        }
        header = newHeader;
        header.setVisibility(refreshing ? VISIBLE : GONE);
        addView(header, 0);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    public void finishRefresh() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
    }

    @Override
    public void finishLoadmore() {
        loading = false;
        footer.setVisibility(GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                atTop = !content.canScrollVertically(-1);
                atEnd = !content.canScrollVertically(1);
                break;
            case MotionEvent.ACTION_UP:
                // Acts only on release, comparing the whole pull with the trigger distance; the
                // library's layout instead moves the header and content with the finger while
                // dragging.
                float pulled = event.getY() - downY;
                if (pulled > triggerDistance && atTop && !refreshing && refreshListener != null) {
                    refreshing = true;
                    if (header != null) {
                        header.setVisibility(VISIBLE);
                    }
                    refreshListener.onRefresh(this);
                } else if (-pulled > triggerDistance && atEnd && !loading && loadmoreListener != null) {
                    loading = true;
                    footer.setVisibility(VISIBLE);
                    loadmoreListener.onLoadmore(this);
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
