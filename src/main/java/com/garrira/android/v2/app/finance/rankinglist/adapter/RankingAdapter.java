/*
 * Adapter that sends both view-holder creation entry points through createItemViewHolder. That
 * method gives the factory the view type plus one item from items. For product rows it recovers
 * the list position from the view type; for every other type it passes the first item.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garrira.android.recycler.adapter.MultiTypeAdapter;
import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.holder.BaseViewHolder;

public class RankingAdapter extends MultiTypeAdapter {

    public RankingAdapter(ViewHolderFactory factory) {
        super(factory);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Delegating here keeps a single creation path, so the position decoding below also
        // applies to RecyclerView's own calls.
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Example: view type 13 fetches items.get(3), while view type 2 fetches items.get(0). The
     * factory reads the item only for types of 10 and above.
     */
    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // view types from 10 up carry the item position
        if (viewType >= 10)
            return factory.createViewHolderFromData(viewType, items.get(viewType -10));
        else
            return factory.createViewHolderFromData(viewType, items.get(0));
    }
}
