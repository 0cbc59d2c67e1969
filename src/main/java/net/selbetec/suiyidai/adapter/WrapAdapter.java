/*
 * Places header views ahead of a wrapped RecyclerView adapter by shifting positions. The first
 * headers.size() positions are headers, and any later position p maps to p minus the header count
 * in the wrapped adapter. Header view types count up from Integer.MIN_VALUE, so the wrapped
 * adapter's own types must stay at or above MIN_VALUE plus the header count.
 */
package net.selbetec.suiyidai.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 在被包装的 adapter 上面加头部；被包装的 adapter 仍按自己的位置绑定。
 */
public class WrapAdapter<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 头部的 viewType 从这里往下数，不和被包装的 adapter 的类型冲突 */
    private static final int HEADER_TYPE = Integer.MIN_VALUE;
    private final T adapter;
    private final List<View> headers = new ArrayList<>();

    public WrapAdapter(T adapter) {
        this.adapter = adapter;
    }

    public void addHeaderView(View view) {
        headers.add(view);
    }

    /**
     * 表格布局里头部占满一整行
     */
    public void adjustSpanSize(RecyclerView recyclerView) {
        // The cast requires a GridLayoutManager, so call this after that layout manager has been
        // set.
        final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example with 2 headers and 3 spans: positions 0 and 1 each fill a whole row, and
                // every item takes one span.
                return position < headers.size() ? manager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // Example with 2 headers: positions 0 and 1 get MIN_VALUE and MIN_VALUE+1, and
            // position 2 asks the wrapped adapter for its position 0.
            return HEADER_TYPE + position;
        }
        return adapter.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The type encodes the header index, so MIN_VALUE+1 builds a holder around headers.get(1).
        if (viewType < HEADER_TYPE + headers.size()) {
            return new RecyclerView.ViewHolder(headers.get(viewType - HEADER_TYPE)) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header holders need no binding because their view is already built; only wrapped
        // positions are forwarded, shifted back.
        if (position >= headers.size()) {
            adapter.onBindViewHolder(holder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + adapter.getItemCount();
    }
}
