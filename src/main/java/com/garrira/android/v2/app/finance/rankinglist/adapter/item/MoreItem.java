/*
 * Recommendation row data: the entry to show, and lastItem, false by default, which switches the
 * holder to the closing divider arrangement.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.item;

import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.item.ItemViewType;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModelV2;

public class MoreItem implements ItemViewType{
    public QingTouGuModelV2.RcmdListBean recommend;
    public boolean lastItem = false;

    @Override
    public int getItemViewType(ViewHolderFactory factory, int position) {
        return factory.getViewType(this, position);
    }
}
