/*
 * Builds an empty-state card for a finance list from a Product: an image, one or two text lines,
 * an optional button that opens the product's schema link, and top and bottom dividers. Unlike the
 * other rows, createView ignores convertView and inflates a fresh layout on every call, so no
 * holder is kept and no stale state carries over. The fullScreen flag chooses between a borderless
 * card with a large bottom margin and a bordered one with a small margin. setShowDivider changes
 * the shared divider config, which takes effect at the next createView.
 */
package com.garrira.android.v2.app.finance.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class EmptyGuideItem implements ViewItem{
    private Product product;
    private ProductItemContext listener;

    /**
     * One config shared by the top and bottom dividers; setShowDivider changes it after
     * construction.
     */
    private FinanceListDivider.DividerConfig divider;

    public EmptyGuideItem(Product product, ProductItemContext listener, boolean hasDivider) {
        this.product = product;
        this.listener = listener;

        divider = new FinanceListDivider.DividerConfig().setStyle(FinanceListDivider.DividerConfig.SIDE_STYLE);
        divider.setVisible(hasDivider);
    }


    public int getLayoutId() {
        return R.layout.finance_empty_guide_item;
    }


    @Override
    public View createView(View convertView, LayoutInflater inflater, int position) {

        // Always a new view; product must be non-null because its fields are read below without a
        // check.
        View view = inflater.inflate(getLayoutId(), null);
        SimpleDraweeView imgIcon = (SimpleDraweeView) view.findViewById(R.id.empty_guide_icon);
        TextView tvLine1 = (TextView) view.findViewById(R.id.empty_guide_line1);
        TextView tvLine2 = (TextView) view.findViewById(R.id.empty_guide_line2);
        Button btnConfirm = (Button) view.findViewById(R.id.empty_guide_btn);

        FinanceListDivider topDivider = (FinanceListDivider) view.findViewById(R.id.divider_info_top);
        FinanceListDivider bottomDivider = (FinanceListDivider) view.findViewById(R.id.divider_info_bottom);


        // A remote icon shows the empty-content drawable as placeholder while loading; without a
        // URL that drawable is shown directly, both stretched with FIT_XY.
        if (StringUtils.isNotEmpty(product.iconUrl)) {
            ImageDisplayer.with(imgIcon).scaleType
                    (com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).holderImage(R.drawable.img_empty_content).display(product.iconUrl);
        } else {
            ImageDisplayer.with(imgIcon).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display
                    (R.drawable.img_empty_content);
        }

        tvLine1.setText(product.line1);
        if (StringUtils.isNotEmpty(product.line2)){
            tvLine2.setText(product.line2);
            ViewUtils.setVisibilityIfChanged(tvLine2, View.VISIBLE);
        }else{
            ViewUtils.setVisibilityIfChanged(tvLine2, View.GONE);
        }
        // The button is shown whenever it has a title, but gets a click listener only when a
        // schema link exists, so it can be visible yet do nothing.
        if (StringUtils.isNotEmpty(product.btnTitle)){
            ViewUtils.setVisibilityIfChanged(btnConfirm, View.VISIBLE);
            btnConfirm.setText(product.btnTitle);
            if (StringUtils.isNotEmpty(product.schemaLink)){
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Opens the link from GlobalApp.topActivity rather than from the
                        // inflater's context.
                        JumpRouter.openScheme(GlobalApp.topActivity, product.schemaLink);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        }else{
            ViewUtils.setVisibilityIfChanged(btnConfirm, View.GONE);
        }

        // setBottomMargin reads the visibility of the button and second line, so it runs after
        // those are set above.
        if (product.fullScreen){
            ViewUtils.setVisibilityIfChanged(topDivider, View.GONE);
            ViewUtils.setVisibilityIfChanged(bottomDivider, View.GONE);

            // Full-screen cards drop both dividers and push the lowest visible element up with a
            // 280dp margin; otherwise the margin is 30dp and both dividers are shown and bound.
            setBottomMargin(btnConfirm, tvLine1, tvLine2, DensityUtil.dpToPx(280.0F));
        }else{
            setBottomMargin(btnConfirm, tvLine1, tvLine2, DensityUtil.dpToPx(30.0F));
            ViewUtils.setVisibilityIfChanged(topDivider, View.VISIBLE);
            ViewUtils.setVisibilityIfChanged(bottomDivider, View.VISIBLE);

            topDivider.bind(divider, false);
            bottomDivider.bind(divider, true);
        }
        return view;
    }

    /**
     * The margin goes to the lowest visible element: the button, else the second line, else the
     * first line. For example, with no button title and an empty line2, line1 gets the margin; all
     * three must use MarginLayoutParams for the casts.
     */
    private void setBottomMargin(Button btnConfirm, TextView tvLine1, TextView tvLine2, int margin) {
        if (btnConfirm.getVisibility() == View.VISIBLE){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) btnConfirm.getLayoutParams();
            params.bottomMargin = margin;
        }else if (tvLine2.getVisibility() == View.VISIBLE){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvLine2.getLayoutParams();
            params.bottomMargin = margin;
        }else{
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvLine1.getLayoutParams();
            params.bottomMargin = margin;
        }
    }

    @Override
    public Object getData() {
        // Always null, so callers get no data back from this row.
        return null;
    }

    @Override
    public int getType() {
        return 21;
    }

    /**
     * Changes edge visibility on the shared config, so it affects both dividers at the next bind.
     */
    public void setShowDivider(boolean isShow) {
        this.divider.setEdgeVisible(isShow);
    }
}
