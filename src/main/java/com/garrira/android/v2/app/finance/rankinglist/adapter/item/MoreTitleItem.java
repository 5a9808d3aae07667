/*
 * Heading row data carrying only the title text; the factory resolves its view type to 4.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.item;

import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.item.ItemViewType;

public class MoreTitleItem implements ItemViewType {
    public String title;
    @Override
    public int getItemViewType(ViewHolderFactory factory, int position) {
        return factory.getViewType(this, position);
    }
}
