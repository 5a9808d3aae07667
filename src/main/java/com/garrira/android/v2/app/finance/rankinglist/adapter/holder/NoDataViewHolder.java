/*
 * Holder for the no-data row, which the factory inflates for view type 1. Its bind is empty, so
 * the row shows the inflated layout as is and ignores the item.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.holder;

import android.view.View;

import com.garrira.android.recycler.adapter.MultiTypeAdapter;
import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.NoDataItem;

public class NoDataViewHolder extends BaseViewHolder<NoDataItem> {
    public NoDataViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(NoDataItem noDataItem, int position, MultiTypeAdapter adapter) {

    }
}
