/*
 * Marker item with no data that asks the factory for its view type, which resolves to 0, the empty
 * row.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.item;

import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.item.ItemViewType;

public class EmptyItem implements ItemViewType {
    @Override
    public int getItemViewType(ViewHolderFactory factory, int position) {
        return factory.getViewType(this, position);
    }
}
