/*
 * Binds added-service items into one of two list item layouts, chosen once per adapter by the
 * constructor's type. Type 0 shows each service's icon in a square image view, and type 1 shows a
 * rounded view filled with the item's background color. In both modes the service name goes into
 * the title text. The base ClickableListAdapter drives layout lookup and binding per position.
 */
package com.garrira.android.stock.page.adapter;

import com.garrira.android.stock.R;
import com.garrira.android.stock.model.data.StockAddedServiceModel;
import com.garrira.android.stock.page.widget.RoundDraweenView;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

import java.util.List;

public class AddedServiceAdapter extends ClickableListAdapter<StockAddedServiceModel.AddedServiceItem> {

    // 0: icon grid item, 1: round filled item
    private int viewType = 0;
    public AddedServiceAdapter(List<StockAddedServiceModel.AddedServiceItem> items,int type) {
        super(items);
        viewType = type;
    }

    @Override
    protected int getItemType(int position) {
        int layoutResId2 = R.layout.stock_grid_view_item;
        switch (viewType){
            case 0:
                layoutResId2 = R.layout.stock_grid_view_item;
                break;
            case 1:
                layoutResId2 = R.layout.stock_grid_view_item2;
                break;
        }
        return layoutResId2;
    }

    @Override
    protected void bindItem(StockAddedServiceModel.AddedServiceItem item, CommonViewHolder holder, int position) {

        RoundDraweenView roundDraweenView = (RoundDraweenView) holder.findView(R.id.circleView);

        if (viewType == 0)
            roundDraweenView.setRoundRadius(0.0F);
        else
            roundDraweenView.setRoundRadius(DensityUtil.dpToPx((float) 9.5 / 2));

        if (viewType == 0) {
            // Local items take a bundled drawable resource and remote items load from their URL. A
            // blank URL leaves the image view as it was.
            if (item.isLocalServiceItem()) {
                holder.setImageResource(R.id.circleView, item.iconResource);
            } else {
                if (!StringUtils.isBlank(item.iconUrl))
                    holder.setImageUrl(R.id.circleView, item.iconUrl);
            }
        } else {
            roundDraweenView.setRoundFillColor(item.iconBackcolor);
        }

        holder.setText2(R.id.titleText, item.serviceName);
    }
}
