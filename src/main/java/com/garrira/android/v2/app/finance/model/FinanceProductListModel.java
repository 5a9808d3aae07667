/*
 * Turns one page of product list data into ordered list rows. Each product becomes a ProductItem
 * model whose flags and divider style depend on its category and on the list type read from the
 * context extras. On the first page, group, other and mobile products are collected into three
 * sections placed ahead of all other rows, each preceded by a promotion tip when one is found. On
 * the last page the final row gets a closing divider, and mixed lists end with a more row.
 */
package com.garrira.android.v2.app.finance.model;

import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.entity.finance.Promotion;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;

import java.util.ArrayList;
import java.util.List;

public class FinanceProductListModel extends ProductItem {

    public FinanceProductListModel(ProductItemContext context) {
        super(context);
    }

    @Override
    public List<ViewItem> buildItems(ProductListGson gson, ProductItemContext context) {
        final List<ProductInfo> productList = gson.data;
        List<ViewItem> items = new ArrayList<>();
        List<ViewItem> groupFinelyItems = new ArrayList<>(2);
        List<ViewItem> otherFinelyItems = new ArrayList<>(2);
        List<ViewItem> mobileFinelyItems = new ArrayList<>(2);

        Promotion groupPromotion = null;
        Promotion otherPromotion = null;
        Promotion mobilePromotion = null;
        ProductInfo product;

        // With no context or extras the list type is "", which matches none of the special types
        // below.
        String listType = (context != null && context.getExtras() != null)
                ? context.getExtras().getString("listType") : "";
        // For example, currentPage 3 with totalPage 3 marks the end, so the closing-divider step
        // runs.
        boolean isListEnd = gson.currentPage == gson.totalPage;
        boolean isJustDividerTop = gson.prePage == 0;
        boolean isMixedList = "mixed".equalsIgnoreCase(listType);
        final int size = productList.size();
        for (int i = 0; i < size; i++) {
            // The flag stays true only for index 0 of a page whose prePage is 0. It turns false at
            // the next index and never returns, so only that first row gets a bottom divider.
            if (isJustDividerTop) {
                isJustDividerTop = i == 0;
            }
            product = productList.get(i);
            ProductItem model = new ProductItem(context).bind(product);
            model.isVipGroup = product.extIsVipGroup;
            if ("p2p_transfer".equalsIgnoreCase(listType) || "b2c_transfer".equalsIgnoreCase(listType)) {
                model.isTransfer = true;
            }
            // A row already marked as dianjin or transfer never counts as a transfer request.
            model.isTransferRequest = !model.showDianjin && !model.isTransfer &&
                    "TRANSFER_REQUEST".equalsIgnoreCase(product.productType);
            model.divider.setBottomVisible(isJustDividerTop);

            // When extSameAnyiProductCounts exceeds 1, the product gets a product row followed by
            // an expandable row, and it skips first-page section grouping.
            if (product.extSameAnyiProductCounts > 1) {
                model.divider.setStyle(FinanceListDivider.DividerConfig.DEFAULT);
                items.add(new ProductItemAdapter(model));
                items.add(new ExpandableListItem(model));
            } else {
                model.divider.setStyle(FinanceListDivider.DividerConfig.ITEM);
                if (gson.currentPage == 1 && product.isGroupProduct()) {
                    // The promotion is looked up by extForceOrder while it is still null, then
                    // reused for the rest of the section.
                    groupPromotion = groupPromotion == null ? findPromotion(product.extForceOrder, gson.promotionData) : groupPromotion;
                    groupFinelyItems.add(new ProductItemAdapter(model));
                } else if (gson.currentPage == 1 && product.isOtherProduct()) {
                    otherPromotion = otherPromotion == null ? findPromotion(product.extForceOrder, gson.promotionData) : otherPromotion;
                    otherFinelyItems.add(new ProductItemAdapter(model));
                } else if (gson.currentPage == 1 && product.isMobileProduct()) {
                    mobilePromotion = mobilePromotion == null ? findPromotion(product.extForceOrder, gson.promotionData) : mobilePromotion;
                    mobileFinelyItems.add(new ProductItemAdapter(model));
                } else if (product.isSelectTwoProduct() && !"all".equals(listType)
                           || product.isRMCB()) {
                    items.add(new CategoryArrowItem(product, null, context, isJustDividerTop));
                    model.divider.setStyle(FinanceListDivider.DividerConfig.SECTION_START);
                    items.add(new ProductItemAdapter(model));
                    // The loop resumes at the returned index plus one, after the category header
                    // and its rows.
                    i = addSameTypeProducts(productList, items, model, product, i, size);
                } else {
                    model.divider.setStyle(FinanceListDivider.DividerConfig.DEFAULT);
                    items.add(new ProductItemAdapter(model));
                }
            }
        }

        List<ViewItem> finelyItems = new ArrayList<>();
        // A tip is added only when the promotion has an icon or text. Sections follow in the fixed
        // order group, other, mobile, each with its first row restyled as SECTION_START.
        if (groupPromotion != null && (groupPromotion.promotionIcon != null || groupPromotion.promotionContext != null)) {
            finelyItems.add(new PromotionTipItem(groupPromotion));
        }
        if (groupFinelyItems.size() > 0) {
            ((ProductItemAdapter) groupFinelyItems.get(0)).getModel().divider.setStyle(FinanceListDivider.DividerConfig.SECTION_START);
            finelyItems.addAll(groupFinelyItems);
        }
        if (otherPromotion != null && (otherPromotion.promotionIcon != null || otherPromotion.promotionContext != null)) {
            finelyItems.add(new PromotionTipItem(otherPromotion));
        }
        if (otherFinelyItems.size() > 0) {
            ((ProductItemAdapter) otherFinelyItems.get(0)).getModel().divider.setStyle(FinanceListDivider.DividerConfig.SECTION_START);
            finelyItems.addAll(otherFinelyItems);
        }
        if (mobilePromotion != null && (mobilePromotion.promotionIcon != null || mobilePromotion.promotionContext != null)) {
            finelyItems.add(new PromotionTipItem(mobilePromotion));
        }
        if (mobileFinelyItems.size() > 0) {
            ((ProductItemAdapter) mobileFinelyItems.get(0)).getModel().divider.setStyle(FinanceListDivider.DividerConfig.SECTION_START);
            finelyItems.addAll(mobileFinelyItems);
        }
        finelyItems.addAll(items);

        if (isListEnd) {
            ViewItem lastItem = null;
            int lastIndex = finelyItems.size() - 1;
            if (lastIndex >= 0) {
                lastItem = finelyItems.get(lastIndex);
            }
            // Only these two row types get a closing divider. If finelyItems is empty, lastItem stays
            // null and nothing changes.
            if (lastItem instanceof ExpandableListItem) {
                ((ExpandableListItem) lastItem).setDividerShown(true);
            } else if (lastItem instanceof ProductItemAdapter) {
                ((ProductItem) lastItem.getData()).divider.setTopVisible(true);
            }

            // The more row is added only on the last page of a list whose type is "mixed",
            // ignoring case.
            if (isMixedList) {
                finelyItems.add(new MoreItemModel(context));
            }
        }
        return finelyItems;
    }
}
