/*
 * Flattens the loaded model into the adapter's item list, section by section. Each section adds a
 * banner item followed by its products, or by one error item carrying the section's empty message
 * when it has none. Every item is tagged with its section's id, which the adapter uses for section
 * lookup.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.item;

import com.garrira.android.recycler.item.ItemViewType;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModel;

import java.util.ArrayList;
import java.util.List;

public class QingTouGuItemFactory {

    public static List<ItemViewType> buildItems(QingTouGuModel model) {
        // A null model gives null rather than an empty list; a non-null model must have a non-null
        // product list.
        if (model == null) return null;
        List<ItemViewType> items = new ArrayList<ItemViewType>();
        for (int i = 0; i < model.productlists.size(); i++) {
            QingTouGuModel.QingTouGuProduct qingTouGuProduct = model.productlists.get(i);
            int sectionId = qingTouGuProduct.sectionid;
            // Sections with ids 7 (two products) and 8 (none) give Banner7, Product7, Product7,
            // Banner8, Error8.
            addProductItems(items, sectionId, qingTouGuProduct);
        }
        return items;
    }

    private static void addProductItems(List<ItemViewType> items, int sectionId, QingTouGuModel.QingTouGuProduct qingTouGuProduct) {
        // A null section entry adds nothing, not even a banner.
        if (qingTouGuProduct != null) {
            items.add(createBannerItem(sectionId, qingTouGuProduct));
            // Both a null list and an empty list count as no products.
            if (qingTouGuProduct.commonProducts == null || qingTouGuProduct.commonProducts.size() <= 0) {
                items.add(createErrorItem(sectionId, qingTouGuProduct.emptyMessage));
            } else {
                for (int i = 0; i < qingTouGuProduct.commonProducts.size(); i++) {
                    items.add(createProductItem(sectionId, qingTouGuProduct.commonProducts.get(i)));
                }
            }
        }
    }

    private static ItemViewType createBannerItem(int sessionId, QingTouGuModel.QingTouGuProduct product) {
        BannerData bannerData = new BannerData();
        bannerData.sectionId = sessionId;
        if (product != null) {
            bannerData.header = product.header;
            bannerData.imgUrl = product.imgUrl;
            bannerData.schema = product.schema;
            bannerData.bannerType = product.bannerType;
        }
        return bannerData;
    }

    private static ItemViewType createErrorItem(int sessionId, String message) {
        ErrorData errorData = new ErrorData();
        errorData.sectionId = sessionId;
        errorData.message = message;
        return errorData;
    }


    private static ItemViewType createProductItem(int sessionId, ProductInfo data) {
        ProductData productData = new ProductData();
        productData.sectionId = sessionId;
        productData.product = data;
        return productData;
    }
}
