/*
 * Contract that turns data plus a ProductItemContext into a list of ViewItem rows.
 */
package com.garrira.android.v2.app.finance.callback;

import com.garrira.android.v2.app.finance.model.ProductItemContext;

import java.util.List;

public interface ItemBuilder<T> {
    public List<ViewItem> buildItems(T data, ProductItemContext context);
}
