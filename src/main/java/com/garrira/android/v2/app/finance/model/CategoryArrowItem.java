/*
 * Renders one tappable category row in a finance list, taking its text from a Product when one is
 * set and otherwise from a ProductInfo. createView reuses a recycled view only when its tag is
 * this class's holder, then binds the title, optional description, count and arrow, and wires the
 * row container to the ProductItemContext callback with the row's position. The divider config is
 * built once in the constructor and rebound on every createView call. Every bind also reports an
 * impression of the category title through TrackingHelper.
 */
package com.garrira.android.v2.app.finance.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class CategoryArrowItem implements ViewItem {
    /**
     * Caches the row's child views so a recycled row skips findViewById; createView compares the
     * tag's class against this holder to tell its own rows from rows built by other items.
     */
    static class CategoryArrowViewHolder {
        private TextView titleView;
        private TextView descView;
        private TextView countView;
        private TextView arrowView;
        private RelativeLayout arrowContainer;
        private FinanceListDivider dividerView;
    }

    private Product product;
    private ProductInfo productInfo;
    private ProductItemContext listener;

    /**
     * Side-style divider config whose visibility is fixed by the constructor's hasDivider flag and
     * rebound on every createView.
     */
    FinanceListDivider.DividerConfig divider = null;

    public CategoryArrowItem(ProductInfo productInfo, Product productIn, ProductItemContext listener, boolean hasDivider) {
        this.productInfo = productInfo;
        this.product = productIn;
        this.listener = listener;


        divider = new FinanceListDivider.DividerConfig().setStyle(FinanceListDivider.DividerConfig.SIDE_STYLE);
        divider.setVisible(hasDivider);

    }

    public int getLayoutId() {
        return R.layout.finance_textview_arrow_v3;
    }

    @Override
    public View createView(final View convertView, final LayoutInflater inflater, int position) {

        View view = convertView;
        CategoryArrowViewHolder holder;
        // A convertView produced by another ViewItem carries a different holder class, or no tag,
        // so a fresh layout is inflated instead of casting the wrong tag.
        if(view == null || view.getTag() == null || view.getTag().getClass() != CategoryArrowViewHolder.class) {
            holder = new CategoryArrowViewHolder();
            view = inflater.inflate(getLayoutId(), null);
            holder.titleView = (TextView)view.findViewById(R.id.text_view);
            holder.descView = (TextView)view.findViewById(R.id.finance_category_sub_desc);
            holder.arrowView = (TextView)view.findViewById(R.id.text_arrow);
            holder.dividerView = (FinanceListDivider) view.findViewById(R.id.divider_info_top);
            holder.arrowContainer = (RelativeLayout) view.findViewById(R.id.category_arrow);
            holder.countView = (TextView) view.findViewById(R.id.product_count_desc);
            view.setTag(holder);
        }

        // Read back after the branch, so on both paths the holder is either the one just attached
        // or the recycled one.
        holder = (CategoryArrowViewHolder) view.getTag();

        holder.dividerView.bind(divider, false);
        // Stays null when neither source supplies a name, and that null is what reaches the
        // impression tracking below.
        String category = null;
        if(product != null) {
            if (StringUtils.isNotEmpty(product.productName)){
                category = product.productName;
            }else{
                category = "";
            }
            holder.titleView.setText(category);
            // The height is written into the container's existing LayoutParams object rather than
            // a new one.
            ViewGroup.LayoutParams lp = holder.arrowContainer.getLayoutParams();

            // With a description the container gets 60dp, without one 45dp, so rows without a
            // description are shorter.
            if (StringUtils.isNotEmpty(product.productDesc)){
                holder.descView.setText(product.productDesc);
                holder.descView.setVisibility(View.VISIBLE);
                lp.height = DensityUtil.dpToPx(60.0F);
            }else{
                holder.descView.setVisibility(View.GONE);
                lp.height = DensityUtil.dpToPx(45.0F);
            }

            // 设置箭头图标
            holder.arrowView.setTypeface(GlobalApp.iconFont);
            holder.arrowView.setText(R.string.account_jiantouyou);

            if(StringUtils.isNotEmpty(product.productCountDesc)) {
                holder.countView.setText(product.productCountDesc);
                holder.countView.setVisibility(View.VISIBLE);
            } else {
                holder.countView.setVisibility(View.GONE);
            }


            // Both branches set arrow visibility, listener and enabled state, because a recycled
            // view may still carry a previous row's settings.
            if(product.clickable){
                // 显示箭头
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.arrowContainer.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // position is the createView argument; each bind attaches a new listener,
                        // so a reused view reports the position of its current row.
                        final int current_position = position;
                        // clickable is checked again at click time, and a missing listener or
                        // callback turns the click into a no-op apart from the tracing calls.
                        if(listener != null && listener.getCallback() != null && product.clickable) {
                            listener.getCallback().onProductClick(product, product.listType, true, current_position);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                holder.arrowContainer.setEnabled(true);
            } else {
                holder.arrowView.setVisibility(View.GONE);
                holder.arrowContainer.setOnClickListener(null);
                holder.arrowContainer.setEnabled(false);
            }

        }else if(productInfo != null){

            // A null listTypeName leaves the title text as it was and category null.
            if (productInfo.listTypeName != null){
                category = productInfo.listTypeName;
                holder.titleView.setText(productInfo.listTypeName);
            }
            // 设置箭头图标
            holder.arrowView.setTypeface(GlobalApp.iconFont);
            holder.arrowView.setText(R.string.account_jiantouyou);
            // productInfo rows are always clickable, so the arrow is shown and the container is
            // enabled on this path.
            holder.arrowView.setVisibility(View.VISIBLE);
            holder.arrowContainer.setEnabled(true);
            // Rows built from ProductInfo have no clickable flag, so a tap always reaches the
            // callback when one exists.
            holder.arrowContainer.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    final int current_position = position;
                    if(listener != null && listener.getCallback() != null) {
                        listener.getCallback().onProductClick(productInfo, productInfo.listType, true, current_position);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        // Fires on every createView, so a row scrolled back into view is reported again.
        TrackingHelper.trackListType("", "totalimpressions_module_category", category, null);

        return view;
    }

    @Override
    public Object getData() {
        // Returns product even for rows built from productInfo, so those rows yield null.
        return product;
    }

    @Override
    public int getType() {
        return 5;
    }
}
