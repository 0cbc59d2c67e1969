/*
 * Stand-in for SmartRefreshLayout 1.0.x (not served by the registries here): written from the
 * app's calls, only the members the app uses.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A pull-to-refresh container: pulling down on content at its top refreshes, pulling up on
 * content at its end loads more, each until the matching finish call.
 */
public interface RefreshLayout {

    /**
     * The library's setters return the layout for chaining; these return nothing.
     */
    void setRefreshHeader(ClassicsHeader header);

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadmoreListener(OnLoadmoreListener listener);

    void finishRefresh();

    void finishLoadmore();
}
