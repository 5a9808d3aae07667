/*
 * List item holding the message shown when a section has no products; its view type comes from the
 * factory.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.item;

import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.item.ItemViewType;

public class ErrorData extends BaseItem implements ItemViewType {
    public String message;

    @Override
    public int getItemViewType(ViewHolderFactory factory, int position) {
        return factory.getViewType(this, position);
    }
}
