/*
 * Renders a product's about list as one list row with a divider above and below it. Both dividers
 * are driven by one shared divider config. The constructor fixes the config's style and bottom
 * flag, and setTopDividerVisible can change the top flag later, which takes effect on the next
 * createView because the config is rebound on every call.
 */
package com.garrira.android.v2.app.finance.model;

import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.FinanceAboutInfoLayout;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;

public class AboutInfoItem implements ViewItem {
    Product product;
    private FinanceListDivider.DividerConfig divider;

    static class ViewHolder {
        FinanceAboutInfoLayout infoLayout;
        FinanceListDivider topDivider;
        FinanceListDivider bottomDivider;
    }

    public AboutInfoItem(Product product, boolean bottomVisible) {
        this.product = product;
        this.divider = new FinanceListDivider.DividerConfig().setStyle(FinanceListDivider.DividerConfig.DEFAULT);
        this.divider.setBottomVisible(bottomVisible);
    }

    public int getLayoutId() {
        return R.layout.finance_about_info_item;
    }

    @Override
    public View createView(View convertView, LayoutInflater inflater, int position) {
        ViewHolder vh;
        // A recycled view is reused only when its tag is exactly this holder class, so a row
        // recycled from another item type is inflated afresh instead of being miscast.
        if(convertView != null && convertView.getTag() != null && convertView.getTag().getClass() == ViewHolder.class){
            vh = (ViewHolder) convertView.getTag();
        }else{
            convertView = inflater.inflate(getLayoutId(), null);
            vh = new ViewHolder();
            vh.infoLayout = (FinanceAboutInfoLayout) convertView.findViewById(R.id.about_info_detail);
            vh.topDivider = (FinanceListDivider) convertView.findViewById(R.id.divider_info_top);
            vh.bottomDivider = (FinanceListDivider) convertView.findViewById(R.id.divider_info_bottom);
            convertView.setTag(vh);
        }
        // Content and dividers are rebound on every call, including reuse, so a recycled row never
        // keeps another product's data.
        vh.infoLayout.setAboutInfos(product.aboutList);
        vh.topDivider.bind(divider, false);
        vh.bottomDivider.bind(divider, true);
        return convertView;
    }

    @Override
    public Object getData() {
        // Returns null rather than the product, so callers reading getData get nothing for this
        // row.
        return null;
    }

    @Override
    public int getType() {
        return 22;
    }

    public void setTopDividerVisible(boolean visible) {
        divider.setTopVisible(visible);
    }
}
