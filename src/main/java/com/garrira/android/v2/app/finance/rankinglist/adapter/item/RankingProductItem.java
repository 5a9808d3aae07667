/*
 * Product row data. The factory reads all four fields when it builds the row's view, and gives the
 * item view type 10 plus its position.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.item;

import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.item.ItemViewType;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuProductInfo;

public class RankingProductItem implements ItemViewType {
    public String rankLabel;
    public RankLevel level;
    public QingTouGuProductInfo productInfo;
    /**
     * When true, the factory passes it to setShowTopMargin while building the view.
     */
    public boolean highlighted = false;

    @Override
    public int getItemViewType(ViewHolderFactory factory, int position) {
        return factory.getViewType(this, position);
    }

    public enum RankLevel {
        GOLD,
        SILVER,
        COPPER,
        INVALID
    }
}
