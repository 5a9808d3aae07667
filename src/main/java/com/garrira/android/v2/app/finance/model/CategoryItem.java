/*
 * Turns a CategorySetGson into the category tab items of a list. buildItems walks every category's
 * data entries, skips entries whose listType is "stock" or "stock_otc" (ignoring case), sums the
 * remaining counts, and marks as current the entries that match the listType held in the context's
 * extras. Ordinary entries become CategorySelect1Item rows, and the last of them gets level 2. The
 * fund entry is set aside and appended at the end as a CategorySelect2Item, and a built "all"
 * entry carrying the summed count is inserted first.
 */
package com.garrira.android.v2.app.finance.model;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.CategorySetGson;
import com.garrira.android.v2.app.finance.callback.ItemBuilder;
import com.garrira.android.v2.app.finance.callback.ViewItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryItem implements ItemBuilder<CategorySetGson> {

    public String name;
    public String countText;
    public boolean selected;
    public boolean current;
    public String listType;
    public String schemaLink;
    public int level = 0;

    public CategoryItem() {
    }

    /**
     * Formats the count as "(n)": 5 gives "(5)", and 120 or 99 give "(99+)", since only values
     * below 99 print as they are. A count of 0 or less leaves countText as it was, which is null
     * on a new item. A null data returns the item unchanged.
     */
    private CategoryItem bindData(CategorySetGson.Category.Data data) {
        if (data != null) {
            name = data.name;
            StringBuilder countBuilder = new StringBuilder("(");
            if (data.countsInfo > 0) {
                if (data.countsInfo < 99) {
                    countBuilder.append(data.countsInfo).append(")");
                } else {
                    countBuilder.append("99+)");
                }
                countText = countBuilder.toString();
            }

            listType = data.listType;
            schemaLink = data.schemaLink;
        }

        return this;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 构建tabItem
     *      1、“理财项目”放在第一项，个数为所有分类个数之和；
     *      2、“基金”不放入小分类，单独添加到最后；
     *      3、listType 以 "_transfer" 结尾时，所有转让类分类都标记为当前项
     */
    @Override
    public List<ViewItem> buildItems(CategorySetGson data, ProductItemContext listener) {

        String listType = "";
        if(listener != null && listener.getExtras() != null) {
            listType = listener.getExtras().getString("listType");
        }
        // When the requested listType ends with "_transfer", every entry whose own listType ends
        // with "_transfer" is marked current, rather than only an exact match.
        boolean isAnyiCategory = StringUtils.isNotEmpty(listType) && listType.endsWith("_transfer");
        // data and its data list must be non-null, because size() is called on them directly.
        List<CategorySetGson.Category> rows = data.data;
        List<ViewItem> items = new ArrayList<ViewItem>();
        int categoryLength = rows.size();
        int countsInfoSum = 0;
        CategoryItem fundItem = null;
        List<CategoryItem> itemList = new ArrayList<CategoryItem>();

        for(int i = 0; i < categoryLength; i++) {
            CategorySetGson.Category category = rows.get(i);
            if(category.data != null) {
                int dataLength = category.data.size();
                for (int j = 0; j < dataLength; j++) {
                    CategorySetGson.Category.Data d1 = category.data.get(j);
                    if ("stock".equalsIgnoreCase(d1.listType) || "stock_otc".equalsIgnoreCase(d1.listType)) {
                        //跳过证券类分类
                    } else {
                        // Every non-stock entry adds to the total, including the fund entry.
                        countsInfoSum += d1.countsInfo;
                        CategoryItem item = new CategoryItem().bindData(d1);
                        if(isAnyiCategory) {
                            if(StringUtils.isNotEmpty(d1.listType) && d1.listType.endsWith("_transfer")) {
                                item.current = true;
                            }
                        } else if(listType != null && listType.equals(d1.listType)) {
                            item.current = true;
                        }
                        // If more than one entry carries the fund name, only the last one found is
                        // kept. The fund item is selected only when its own count is positive.
                        if (isFundCategory(item)) {
                            item.selected = d1.countsInfo > 0;
                            fundItem = item;
                        } else {
                            itemList.add(item);
                        }
                    }
                }
            }
        }

        int typeCountItem = itemList.size();
        for(int m = 0; m < typeCountItem; m++) {
            CategoryItem item = itemList.get(m);
            // Only the final ordinary item is marked with level 2; with no ordinary items, none
            // is.
            if (m == typeCountItem - 1) {
                item.setLevel(2);
            }
            // A positive total marks every ordinary item selected, including those whose own count
            // is zero.
            if (countsInfoSum > 0) {
                item.selected = true;
            }
            items.add(new CategorySelect1Item(item));
        }

        // The "all" tab goes through bindData so it gets the same count text; for example, a total
        // of 150 shows "(99+)".
        CategorySetGson.Category.Data totalItem = new CategorySetGson.Category.Data();
        totalItem.name = "理财项目";
        totalItem.countsInfo = countsInfoSum;
        totalItem.listType = "all";
        CategoryItem tabItem = new CategoryItem().bindData(totalItem);

        if("all".equals(listType)) {
            tabItem.current = true;
        }
        if(countsInfoSum != 0){
            tabItem.selected = true;
        }
        // Inserting at index 0 after the loop puts the "all" tab before every ordinary item, and
        // the fund item, if any, is appended last.
        items.add(0, new CategorySelect2Item(tabItem));
        if(fundItem != null) {
            items.add(new CategorySelect2Item(fundItem));
        }
        return items;
    }

    public boolean isFundCategory(CategoryItem item) {
        return "基金".equals(item.name);
    }
}
