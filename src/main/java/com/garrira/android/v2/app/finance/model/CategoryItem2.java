/*
 * Holds the display fields of one category entry and flattens a CategorySetGson into ViewItems: an
 * optional CategoryInfoItem header per category followed by one CategoryView per entry. buildItems
 * creates a fresh CategoryItem2 for each entry, fills it through bindData, then sets the end and
 * group markers before wrapping it. The order of items follows the order of categories and entries
 * in the response.
 */
package com.garrira.android.v2.app.finance.model;

import com.garrira.android.v2.app.api.gson.CategorySetGson;
import com.garrira.android.v2.app.finance.callback.ItemBuilder;
import com.garrira.android.v2.app.finance.callback.ViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类项数据，同时负责从{@link CategorySetGson}构建列表项
 */
public class CategoryItem2 implements ItemBuilder<CategorySetGson> {
    public String name;
    public String counts;
    public String introduce;
    public String interestRate;
    public String investPeriod;
    public String minInvestAmount;
    public String promotionIcon;
    public String promotionContext;
    public String listType;
    public String schemaLink;

    public int groupMarker;// 分组分割线标记
    public int endMarker = 0;// 列表末尾标记，最后一项为2
    public String displayType;// 1：显示介绍；2：显示利率、期限和起投金额

    /**
     * Counts of 1 to 98 become their digits and anything from 99 up becomes "99+", for example 150
     * gives "99+"; zero or negative counts leave counts null. Only the fields for displayType "1"
     * or "2" are filled, the others stay null, and a null data leaves the item empty; returns this
     * so buildItems can chain it.
     */
    private CategoryItem2 bindData(CategorySetGson.Category.Data data){
        if(data != null){
            if(data.countsInfo > 0 && data.countsInfo < 99){
                counts = String.valueOf(data.countsInfo);
            }else if(data.countsInfo >= 99){
                counts = "99+";
            }
            name = data.name;
            displayType = data.displayType;
            if ("1".equals(data.displayType)){
                introduce = data.introduce;
            }else if ("2".equals(data.displayType)){
                interestRate = data.interestRateDisplay;
                investPeriod = data.investPeriodDisplay;
                minInvestAmount = data.minInvestAmountDisplay;
            }

            if (data.promotion != null){
                promotionIcon = data.promotion.promotionIcon;
                promotionContext = data.promotion.promotionContext;
            }
            listType = data.listType;
            schemaLink = data.schemaLink;

        }
        return this;
    }

    @Override
    public List<ViewItem> buildItems(CategorySetGson categorySet, ProductItemContext context) {
        // categorySet and its data list must be non-null; a category whose data is null
        // contributes only its header, if any.
        List<CategorySetGson.Category> categories = categorySet.data;
        List<ViewItem> items = new ArrayList<>();

        int categories_size = categories.size();
        for (int i = 0; i < categories_size; i++) {
            CategorySetGson.Category category = categories.get(i);
            if(category.needDisplay) {
                CategoryInfoItem categoryInfoItem = new CategoryInfoItem(category.displayName, category.iconId);
                items.add(categoryInfoItem);
            }
            if(category.data != null) {
                int products_size = category.data.size();
                for (int j = 0; j < products_size; j++) {
                    CategorySetGson.Category.Data product = category.data.get(j);
                    CategoryItem2 item = new CategoryItem2().bindData(product);
                    // Only the last entry of the last category gets 2; if that category has null
                    // or empty data, no item is marked.
                    if(i == categories_size - 1 && j == products_size - 1) {
                        item.endMarker = 2;
                    }
                    // Entries of a headerless category all get 1; in a headed category with
                    // several entries all but the last get 2, and the rest keep 0. For example a
                    // headed category of three entries yields 2, 2, 0, and a headed single entry
                    // yields 0.
                    if(!category.needDisplay) {
                        item.groupMarker = 1;
                    } else if(products_size > 1 && j < products_size - 1) {
                        item.groupMarker = 2; // 不是最后一个，而且有多个
                    }
                    CategoryView categoryView = new CategoryView(item);
                    items.add(categoryView);
                }
            }

        }

        return items;
    }
}
