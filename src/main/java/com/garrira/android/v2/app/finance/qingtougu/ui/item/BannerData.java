/*
 * List item for a section's banner, carrying the image URL, link target, header and the ratio
 * text; its view type comes from the factory.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.item;

import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.item.ItemViewType;

public class BannerData extends BaseItem implements ItemViewType {
    public String header;
    public String bannerType;
    public String schema;
    public String imgUrl;

    @Override
    public int getItemViewType(ViewHolderFactory factory, int position) {
        return factory.getViewType(this, position);
    }
}
