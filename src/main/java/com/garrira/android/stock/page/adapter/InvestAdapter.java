/*
 * Shows each invest data entry in one fixed layout: the entry's data text as title, its alt
 * content as subtitle, and an icon loaded from its show URL.
 */
package com.garrira.android.stock.page.adapter;

import com.garrira.android.stock.R;
import com.garrira.android.stock.model.data.StockInvestDataModel;

import java.util.List;

public class InvestAdapter extends ClickableListAdapter<StockInvestDataModel.InvestData> {
    public InvestAdapter(List<StockInvestDataModel.InvestData> items) {
        super(items);
    }

    @Override
    protected int getItemType(int position) {
        return R.layout.stock_invest_item_view;
    }

    @Override
    protected void bindItem(StockInvestDataModel.InvestData item, CommonViewHolder holder, int position) {
        holder.setText2(R.id.title,item.getDataSk());
        holder.setText2(R.id.subTitle,item.getAltContent());
        // Each call passes two candidate sizes, 16 and 15 for the title and 13 and 12 for the
        // subtitle, and leaves the choice to the holder's screen-based sizing.
        holder.setTextSizeByScreen(R.id.title,16,15);
        holder.setTextSizeByScreen(R.id.subTitle,13,12);
        // The stock_hot_default drawable is passed alongside the URL for the icon.
        holder.setImage(R.id.iconView,item.getShowUrl(), R.drawable.stock_hot_default);
    }
}
