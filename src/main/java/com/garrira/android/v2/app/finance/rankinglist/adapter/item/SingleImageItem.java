/*
 * Banner data: an image URL, and a ratio string that the holder parses as width over height. An
 * empty or invalid ratio means 4:1.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.item;

import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.item.ItemViewType;

public class SingleImageItem implements ItemViewType {

  public String imageUrl;
  public String ratio;

    @Override
    public int getItemViewType(ViewHolderFactory factory, int position) {
        return factory.getViewType(this, position);
    }
}
