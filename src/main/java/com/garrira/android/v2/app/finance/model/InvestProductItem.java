/*
 * Binds one product into a category row showing title, description, icon, a count badge and top
 * and bottom dividers. createView inflates the layout and caches its views in an
 * InvestProductHolder, or reuses the holder of a recycled row, then fills the views from the
 * product. Clicks on clickable products go to the callback of the shared ProductItemContext with
 * the product, its list type and the row position. Divider look lives in one config that the
 * constructor sets to the light style and setDividerShown can change later.
 */
package com.garrira.android.v2.app.finance.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.TagLayout;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class InvestProductItem implements ViewItem {
    private Product product;
    /**
     * Shared context whose callback receives row clicks; it is read at click time, so a callback
     * set after the row is built is still used.
     */
    private ProductItemContext context;

    public InvestProductItem(Product product, ProductItemContext context, boolean showDivider) {
        this.product = product;
        this.context = context;
        // The field's null initializer further down runs before this constructor body, so this
        // assignment is the value that remains.
        dividerStyle = new FinanceListDivider.DividerConfig().setStyle(FinanceListDivider.DividerConfig.lightStyle);
        dividerStyle.setShown(showDivider);
    }

    public int getLayoutId() {
        return R.layout.item_category_invest;
    }

    @Override
    public View createView(View reuseView, LayoutInflater inflater, final int position) {
        InvestProductHolder holder = null;
        // Only a recycled row whose tag is exactly an InvestProductHolder is reused; anything else
        // is inflated anew.
        if (reuseView == null || reuseView.getTag() == null || reuseView.getTag().getClass() != InvestProductHolder.class) {
            reuseView = inflater.inflate(getLayoutId(), null);
            holder = new InvestProductHolder();
            holder.titleText = ((TextView) reuseView.findViewById(R.id.title_text));
            holder.numText = ((TextView) reuseView.findViewById(R.id.num_text));
            holder.descText = ((TextView) reuseView.findViewById(R.id.desc_text));
            holder.arrowText = ((TextView) reuseView.findViewById(R.id.arrow_text));
            holder.arrowText.setTypeface(GlobalApp.iconFont);
            holder.image = ((SimpleDraweeView) reuseView.findViewById(R.id.imageView));
            holder.tagContainer = (TagLayout) reuseView.findViewById(R.id.product_tag_container);
            holder.topDivider = (FinanceListDivider) reuseView.findViewById(R.id.divider_info_top);
            holder.bottomDivider = (FinanceListDivider) reuseView.findViewById(R.id.divider_info_bottom);
            reuseView.setTag(holder);
        }

        if (holder == null)
            holder = (InvestProductHolder) reuseView.getTag();

        // Both dividers bind the same config and differ only in the second flag, false for the top
        // and true for the bottom.
        holder.topDivider.bind(dividerStyle, false);
        holder.bottomDivider.bind(dividerStyle, true);

        // With a null product only the dividers are bound and the row is returned as it is.
        if (product != null) {
            // Empty names and descriptions are set as empty text, so a recycled row does not keep
            // the previous product's text.
            holder.titleText.setText(StringUtils.isEmpty(product.productName) ? "" : product.productName);
            holder.descText.setText(StringUtils.isEmpty(product.productDesc) ? "" : product.productDesc);
            // The icon is stretched to fit, and the default drawable serves both while loading and
            // on failure.
            ImageDisplayer.with(holder.image).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                    .holderImage(R.drawable.defult_lu)
                    .failureImage(holder.image.getResources().getDrawable(R.drawable.defult_lu), com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                    .display(product.iconUrl);
            bindProductCount(holder.numText);
            // The listener is set or cleared on every bind because rows are recycled and would
            // otherwise keep the previous product's handler.
            if (product.clickable) {
                reuseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        // position is captured from this bind, so the callback gets the row index
                        // the view was bound with.
                        context.getCallback().onData(product, product.listType, true, position);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                // setOnClickListener marks a view clickable even when given null, so clickable is
                // switched off afterwards.
                reuseView.setOnClickListener(null);
                reuseView.setClickable(false);
            }
            return reuseView;
        } else {
            return reuseView;
        }
    }

    /**
     * Hides the badge for a count of 0 and caps it at "99+": 5 shows "5", 99 shows "99", 100 shows
     * "99+"; any other value, negatives included, is shown as it is.
     */
    private void bindProductCount(TextView counter) {
        if (product.productCount == 0)
            counter.setVisibility(View.GONE);
        else {
            counter.setVisibility(View.VISIBLE);
            counter.setText(product.productCount > 99 ? "99+" : String.valueOf(product.productCount));
        }
    }

    @Override
    public Object getData() {
        return product;
    }

    @Override
    public int getType() {
        return 7;
    }

    public static class InvestProductHolder {
        TextView titleText;
        TextView numText;
        TextView descText;
        TextView arrowText;
        com.facebook.drawee.view.SimpleDraweeView image;
        TagLayout tagContainer;
        FinanceListDivider topDivider;
        FinanceListDivider bottomDivider;
    }

    /**
     * Set by the constructor and changed in place by setDividerShown; the next createView applies
     * it.
     */
    FinanceListDivider.DividerConfig dividerStyle = null;

    public void setDividerShown(boolean show) {
        dividerStyle.setVisible(show);
    }
}
