/*
 * Flattens paged insurance category data into one list of adapter rows: a title row for each
 * category, a content row for each of its products, and a single footer row at the end. Each load
 * appends a page, first removing the footer left by the previous page and then adding a new one,
 * so one footer stays at the end. productIndexes collects the positions of the title rows across
 * pages, and clear empties both lists.
 */
package com.garrira.android.v2.app.finance.model;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceCategoryModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceProductModel;
import com.garrira.android.v2.app.finance.ui.adapter.InsuranceAdapter;

import java.util.ArrayList;
import java.util.List;

public class InsuranceItemList {
    /**
     * Starts at 1 and is then overwritten by the paging values of each non-empty page.
     */
    public int currentPage = 1;
    public int nextPage;
    public List<InsuranceListItem> items = new ArrayList<>();
    /**
     * Example: a first page with two categories holding 2 and 1 products gives title, content,
     * content, title, content, footer and indexes [0, 3]. A second page with one category of one
     * product drops the footer and adds a title at 5, content at 6 and footer at 7, giving [0, 3,
     * 5].
     */
    private ArrayList<Integer> productIndexes = new ArrayList<>();

    public void load(InsuranceProductListModel model) {
        // A null or empty page leaves the items, the indexes and the paging values untouched.
        if (model == null || model.data == null || model.data.size() == 0) {
            return;
        }
        //删除最后一条静态数据
        if (items.size() > 0 && items.get(items.size() - 1).itemType == InsuranceAdapter.TYPE_CATEGORY) {
            items.remove(items.size() - 1);
        }
        currentPage = model.currentPage;
        nextPage = model.nextPage;
        for (InsuranceCategoryModel categoryModel : model.data) {
            //组头数据
            InsuranceListItem currentItem;
            currentItem = new InsuranceListItem();
            currentItem.itemType = InsuranceAdapter.TYPE_TITLE;
            currentItem.name = categoryModel.name;
            currentItem.logoUrl = categoryModel.logoUrl;
            items.add(currentItem);
            //记录组头index
            productIndexes.add(items.size() - 1);
            //组中数据
            for (InsuranceProductModel productModel : categoryModel.productInfoGsonList) {
                currentItem = new InsuranceListItem();
                currentItem.itemType = InsuranceAdapter.TYPE_CONTENT;
                currentItem.displayName = productModel.displayName;
                // minInvestAmount is turned into a string first and then formatted to two decimals
                // for display.
                currentItem.minAmountText = NumberUtils.formatTwoDecimals(String.valueOf(productModel.minInvestAmount));
                currentItem.investUnitText = productModel.insuranceInvestUnitDisplay;
                // An empty unit text falls back to a fixed suffix.
                if (StringUtils.isEmpty(currentItem.investUnitText)) {
                    currentItem.investUnitText = "元起";
                }
                currentItem.productCategory = productModel.productCategory;
                currentItem.smallImage = productModel.smallProductImage;
                currentItem.insuranceContent = productModel.insuranceContent;
                currentItem.skuCode = productModel.skuCode;
                currentItem.productId = productModel.id;
                currentItem.productTags = productModel.productTags;
                items.add(currentItem);
            }
        }
        //加上最后的静态数据
        InsuranceListItem lastItem = new InsuranceListItem();
        lastItem.itemType = InsuranceAdapter.TYPE_CATEGORY;
        lastItem.name = "以上产品均由示例集团提供";
        items.add(lastItem);
    }

    /**
     * Returns the live list itself, so callers see later loads and clears.
     */
    public ArrayList<Integer> getProductIndexes() {
        return productIndexes;
    }

    public void clear() {
        items.clear();
        productIndexes.clear();
    }
}
