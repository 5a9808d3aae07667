/*
 * Picks an ItemBuilder for the requested ItemType and has it turn a raw data object into a list of
 * ViewItem rows; the optional ProductItemContext goes both to the builder's constructor and to its
 * buildItems call.
 */
package com.garrira.android.v2.app.finance.model;

import java.util.List;

import com.garrira.android.v2.app.finance.callback.ItemBuilder;
import com.garrira.android.v2.app.finance.callback.ViewItem;

public class ItemListFactory {

    public static enum ItemType {
        CategoryItemModel,
        WenYingJuHeItem,
        ProductItemModel,
        CategoryFilterItemModel,
        OldProductItemModel
    }

    /**
     * Builds without a context, so null goes to the product builders' constructors and to
     * buildItems alike.
     */
    public static List<ViewItem> buildItems(Object data, ItemType itemType) {
        ItemBuilder provider = createProvider(itemType, null);
        return provider != null ? provider.buildItems(data, null) : null;
    }

    public static List<ViewItem> buildItemsWith(Object data, ItemType itemType, ProductItemContext pdItemContext) {
        ItemBuilder provider = createProvider(itemType, pdItemContext);
        return provider != null ? provider.buildItems(data, pdItemContext) : null;
    }

    /**
     * Each of the five ItemType constants has its own case, so any non-null type gets a fresh
     * builder; the null results handled by the public methods can come only from the default
     * branch.
     */
    private static ItemBuilder createProvider(ItemType itemType, ProductItemContext pdItemContext) {
        ItemBuilder provider = null;
        switch(itemType) {
            case CategoryItemModel:
                provider = new CategoryItem2();
                break;
            case WenYingJuHeItem:
                provider = new ProductViewData();
                break;
            case ProductItemModel:
                provider = new ProductItem(pdItemContext);
                break;
            case OldProductItemModel:
                provider = new FinanceProductListModel(pdItemContext);
                break;
            case CategoryFilterItemModel:
                provider = new CategoryItem();
                break;
            default:
                break;
        }
 
        return provider;
    }
}
