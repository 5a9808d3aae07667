/*
 * Wraps another adapter and shows header views before its rows and footer views after them. Each
 * header and footer gets a private view type key. getItemViewType maps positions to these keys, or
 * to the inner adapter's types with the position shifted by the header count. onCreateViewHolder
 * maps the keys back to views, and onBindViewHolder passes only inner rows on. Grid and staggered
 * layouts are set up so headers and footers fill a whole row. addHeader and addFooter send no
 * notification, so views added after attaching appear only after a later refresh.
 */
package com.garrira.android.recycler.adapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.recycler.holder.StringViewHolder;

public class HeaderFooterAdapter<A extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<>();

    private A adapter;

    public HeaderFooterAdapter(A adapter) {
        this.adapter = adapter;
        // Only full data changes are forwarded. Range notifications from the inner adapter, such
        // as item inserts, reach the observer's default no-op methods and are not passed on.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public A getInnerAdapter() {
        return adapter;
    }

    /**
     * Positions below the header count are headers. With 2 headers, that is positions 0 and 1.
     */
    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    /**
     * Everything after the headers and inner rows is a footer. With 2 headers and 5 items, footers
     * start at position 7.
     */
    private boolean isFooterPosition(int position) {
        return position >= getHeaderCount() + getInnerItemCount();
    }

    /**
     * Headers take keys from 100000 upward in insertion order, so the third header gets 100002.
     * Inner view types must not use these values.
     */
    public void addHeader(View view) {
        //每个HeaderView都有自己独立的viewType
        headerViews.put(headerViews.size() + 100000, view);
    }

    /**
     * Footers take keys from 200000 upward in the same way.
     */
    public void addFooter(View view) {
        footerViews.put(footerViews.size() + 200000, view);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer keys are checked before delegating, so an inner view type equal to one
        // of them would get a header or footer view instead.
        if (headerViews.get(viewType) != null) {
            // The view is wrapped as-is in a holder whose bind does nothing.
            return new StringViewHolder(headerViews.get(viewType));
        } else if (footerViews.get(viewType) != null) {
            return new StringViewHolder(footerViews.get(viewType));
        } else {
            return adapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 2 headers, 5 inner items and 1 footer: positions 0 and 1 return 100000 and
        // 100001. Positions 2 to 6 ask the inner adapter for positions 0 to 4. Position 7 returns
        // the footer key at index 7-2-5 = 0, which is 200000.
        return isHeaderPosition(position) ? headerViews.keyAt(position) : isFooterPosition(position) ? footerViews.keyAt(position - getHeaderCount() - getInnerItemCount()) : adapter.getItemViewType(position - getHeaderCount());
    }

    private int getInnerItemCount() {
        return adapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //1.对于HeaderView和FooterView不用做处理
        //2.对于itemView
        if (isHeaderPosition(position)) {
            ;
        } else if (isFooterPosition(position)) {
            ;
        } else {
            // Inner rows are bound at the position minus the header count.
            adapter.onBindViewHolder(holder, position - getHeaderCount());
        }

    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerItemCount();
    }

    /**
     * 当GridLayoutManager的item占据多格时，就需要用到setSpanSizeLookup了，它接受一个SpanSizeLookup对象，
     * 通过这个，你就可以自定义每个item所占据的格子数。
     * 必须调用setLayoutManager之后设置，否则GridLayoutManager是null，就run不起来啊。
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The inner adapter is told first, then a grid layout manager's span lookup is wrapped.
        adapter.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);

            /**
             * 保留 GridLayoutManager 原有的SpanSizeLookup，
             * 获取 每个位置的viewType，HeaderView、FooterView 占满一行，其余交给原有的SpanSizeLookup
             */
            final GridLayoutManager.SpanSizeLookup defaultSpanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            // Wraps the lookup in place at this call, so a lookup set later drops the header and
            // footer handling. Headers and footers get gridLayoutManager.getSpanCount(). Other rows use the
            // earlier lookup, or 1 if there was none.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers and footers are recognised by their view type key and span the full
                    // row.
                    int viewType = getItemViewType(position);
                    return headerViews.get(viewType) != null ? gridLayoutManager.getSpanCount()
                            : footerViews.get(viewType) != null ? gridLayoutManager.getSpanCount()
                            : defaultSpanSizeLookup != null ? defaultSpanSizeLookup.getSpanSize(position)
                            : 1;
                }
            });
        }
    }

    /**
     * StaggeredGridLayoutManager流式布局下的 设置 HederView、FooterView 头尾
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Forwarded to the inner adapter for every holder, including header and footer holders.
        adapter.onViewAttachedToWindow(holder);

        // The layout position is in this wrapper's index space, so the header and footer tests
        // apply to it directly.
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Only staggered grid params support full span; other layout params are left
            // unchanged.
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }
}
