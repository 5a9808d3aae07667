/*
 * Builds and binds one row of the product-center list from a ProductItem. createView either reuses
 * a recycled row or inflates a new one, caching its child views in a ViewHolder stored under the
 * convert_view_tag key. It then calls bindItem on every call, which fills in the name, the
 * recommendation reason, the tags, the price, the subtitle and the feature-tag strip. Because rows
 * are recycled, each binder sets every view state both ways, such as visibility and text size. A
 * click on the row goes to the list context's click handler unless the model's isDianjinDone flag
 * is set.
 */
package com.garrira.android.v2.app.finance.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.SpanBuilder;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.TagLayout;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.finance.ui.widget.FinanceFeatureTag;
import com.garrira.android.v2.app.finance.ui.widget.FinanceListDivider;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 产品中心产品列表
 */
public class ProductCenterItem extends ProductItemAdapter {
    /**
     * Hands out the ProductItem itself as the row's data, the same object getModel returns.
     */
    @Override
    public Object getData() {
        return getModel();
    }

    public ProductCenterItem(ProductItem model) {
        super(model);
    }

    @Override
    public int getLayoutId() {
        return R.layout.finance_product_item_center;
    }

    @Override
    public View createView(View convertView, LayoutInflater inflater, final int position) {
        // A recycled view is reused only if its tag holds exactly a ViewHolder. A missing tag, or
        // a holder of any other class (subclasses included, since this compares classes exactly),
        // makes it inflate a fresh layout.
        if (convertView == null
                || convertView.getTag(R.id.convert_view_tag) == null
                || convertView.getTag(R.id.convert_view_tag).getClass() != ViewHolder.class) {
            convertView = inflater.inflate(getLayoutId(), null);
            ViewHolder holder = new ViewHolder();
            holder.dividerTop = (FinanceListDivider) convertView.findViewById(R.id.divider_info_top);
            holder.dividerBottom = (FinanceListDivider) convertView.findViewById(R.id.divider_info_bottom);
            holder.name = (TextView) convertView.findViewById(R.id.product_name);
            holder.rcmdReason = (TextView) convertView.findViewById(R.id.tv_rcmd_reason);
            holder.tagContainer = (TagLayout) convertView.findViewById(R.id.product_tag_container);
            holder.profit = (TextView) convertView.findViewById(R.id.product_profit);
            holder.profitDesc = (TextView) convertView.findViewById(R.id.product_profit_description);
            holder.minAmount = (TextView) convertView.findViewById(R.id.product_min_amount);
            holder.durationDesc = (TextView) convertView.findViewById(R.id.product_duration_or_description);
            holder.durationTag = (TextView) convertView.findViewById(R.id.product_duration_tag);
            holder.reduceLayout = (LinearLayout) convertView.findViewById(R.id.reduct_layout);
            holder.extraLayout = (LinearLayout) convertView.findViewById(R.id.product_feature_tag);

            convertView.setTag(R.id.convert_view_tag, holder);
        }
        // Binding runs for both new and reused views, so everything shown must be set here and not
        // only at inflation.
        bindItem(this.model, (ViewHolder) convertView.getTag(R.id.convert_view_tag), inflater.getContext());

        // A new listener is attached on each bind so that the captured position and model belong
        // to the row's current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // When isDianjinDone is set the click is ignored. The exit call still runs before
                // returning, so every onClickEventEnter is paired with an onClickEventExit.
                if (model.isDianjinDone) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (model.listContext != null && model.listContext.getClickHandler() != null) {
                    model.listContext.getClickHandler().onProductClick(model.productInfo, null, false, position);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return convertView;
    }
    private void bindItem(ProductItem item, ViewHolder holder, Context context) {
        holder.dividerTop.bind(item.divider, false);
        holder.dividerBottom.bind(item.divider, true);

        // The empty-name result is reused by bindPrice below.
        boolean isEmptyName = StringUtils.isEmpty(item.productName);
        if (isEmptyName) {
            ViewUtils.setVisibilityIfChanged(holder.name, View.GONE);
        } else {
            if (StringUtils.isEmpty(item.bookingTip)) {
                holder.name.setText(item.productName);
            } else {
                // The booking tip follows the name after a space, and pivot marks where the tip
                // starts so only the tip is coloured. For example, name "Fund A" with tip "Booked"
                // gives pivot 7, so characters 7 to 13 are coloured.
                StringBuilder builder = new StringBuilder(32);
                builder.append(item.productName).append(" ");
                int pivot = builder.length();
                builder.append(item.bookingTip);
                new SpanBuilder(builder)
                        .foregroundColor(pivot, builder.length(), 0xFFFC7946)
                        .into(holder.name);
            }
            ViewUtils.setVisibilityIfChanged(holder.name, View.VISIBLE);
        }

        // The reason is shown in parentheses and hidden when empty.
        if (StringUtils.isNotEmpty(item.productInfo.commonRcmdReason)) {
            holder.rcmdReason.setVisibility(View.VISIBLE);
            holder.rcmdReason.setText("("+item.productInfo.commonRcmdReason+")");
        } else {
            holder.rcmdReason.setVisibility(View.GONE);
        }

        bindTags(item, holder.tagContainer, 1);
        bindPrice(item, holder, isEmptyName);
        bindSubtitle(item, holder);
        bindProgress(item, holder);
    }

    @Override
    protected void bindPrice(ProductItem item, ProductItemAdapter.ViewHolder holder, boolean isEmptyName) {
        TextView profitView = holder.profit;
        // The size is reset to 18 on every bind because a recycled view may still carry 32 from an
        // earlier row.
        profitView.setTextSize(18f);
        String display = item.rateDisplay;
        // punct is the first '%' in the rate text, or -1 when the text is empty or has no percent
        // sign.
        int punct = StringUtils.isEmpty(display) ? -1 : display.indexOf("%");
        if (punct == -1) {
            profitView.setText(display);
            // Plain rate text stays at 18 unless the product has a transfer price display, which
            // enlarges it to 32.
            if (item.productInfo != null &&
                    StringUtils.isNotEmpty(item.productInfo.extTransferPriceDisplay)) {
                profitView.setTextSize(32f);
            }
        } else {
            // A '~' marks a rate range. For "4.2%" punct is 3, and that '%' is shrunk to 16. For
            // "3.5%~4.2%" tilde is 4, punct is 3 and punct1 is 8, and both signs are shrunk to 12.
            int tilde = display.indexOf('~');
            String trimmed = display.trim();
            SpanBuilder builder = new SpanBuilder(trimmed);
            if (tilde == -1) {
                profitView.setTextSize(32f);
                builder.absoluteSize(punct, punct + 1, 16, true);
            } else {
                profitView.setTextSize(32f);
                builder.absoluteSize(punct, punct + 1, 12, true);
                int punct1 = trimmed.indexOf('%', tilde);
                if (punct1 != -1) {
                    builder.absoluteSize(punct1, punct1 + 1, 12, true);
                }
            }
            builder.into(profitView);
        }

        holder.profitDesc.setText(item.productInfo.interestRateDesc);
    }

    @Override
    protected void bindSubtitle(ProductItem item, ViewHolder holder) {
        // Special items show their display name in the duration slot, and all other items show
        // their investment period.
        holder.minAmount.setText(item.amountText);
        String durationDesc;
        if (item.isSpecial) {
            durationDesc = item.nameDisplay;
        } else {
            durationDesc = item.investPeriod;
        }
        holder.durationDesc.setText(durationDesc);
        // TextUtils.isEmpty is true for both null and "", and either one hides the holding-days
        // tag.
        boolean isH = TextUtils.isEmpty(item.productInfo.extMinHoldingDaysDisplay);
        if (isH) {
            ViewUtils.setVisibilityIfChanged(holder.durationTag, View.GONE);
        } else {
            holder.durationTag.setText(item.productInfo.extMinHoldingDaysDisplay);
            ViewUtils.setVisibilityIfChanged(holder.durationTag, View.VISIBLE);
        }
    }

    /**
     * Lays out the product's feature tags evenly across the screen width.
     *
     * @param item
     * @param holder
     */
    private void bindProgress(ProductItem item, ViewHolder holder) {
        // Tags left over from the recycled row's previous item are removed first.
        holder.extraLayout.removeAllViews();
        int width;
        // The available width is the screen width minus 15dp on each side.
        int layoutWidth = DensityUtil.getScreenSize(holder.extraLayout.getContext().getResources().getDisplayMetrics())[0] - DensityUtil.dp2px(15f) * 2;
        int tagsize = item.productInfo.features == null ? 0 : item.productInfo.features.size();
        if (tagsize == 0) {
            holder.reduceLayout.setVisibility(View.GONE);
        } else {
            // A single tag takes the full width. Otherwise a 25dp gap is left between each pair of
            // neighbours and the rest is split evenly. For example, with 1000px and 25dp equal to
            // 75px, three tags get (1000 - 150) / 3 = 283px each.
            width = tagsize == 1 ? layoutWidth : (tagsize > 1 ? (layoutWidth - (tagsize - 1) * DensityUtil.dp2px(25f)) / tagsize : 0);
            for (int index = 0; index < tagsize; index++) {
                ProductInfo.Feature feature = item.productInfo.features.get(index);
                FinanceFeatureTag child = new FinanceFeatureTag(holder.extraLayout.getContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, DensityUtil.dp2px(22f));
                // Each gap between neighbours is made of 12.5dp on each side, and the outer edges
                // keep only 1dp.
                if (index == 0) {
                    layoutParams.leftMargin = DensityUtil.dp2px(1f);
                    layoutParams.rightMargin = DensityUtil.dp2px(12.5f);
                } else if (index == tagsize - 1) {
                    layoutParams.leftMargin = DensityUtil.dp2px(12.5f);
                    layoutParams.rightMargin = DensityUtil.dp2px(1f);
                } else {
                    layoutParams.leftMargin = DensityUtil.dp2px(12.5f);
                    layoutParams.rightMargin = DensityUtil.dp2px(12.5f);
                }
                layoutParams.topMargin = DensityUtil.dp2px(1f);
                layoutParams.bottomMargin = DensityUtil.dp2px(1f);
                child.setLayoutParams(layoutParams);
                child.setText(feature.name);
                holder.extraLayout.addView(child);
                // The strip becomes visible once at least one feature tag has been added.
                holder.reduceLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public ProductItem getModel() {
        return model;
    }

    /**
     * Reports the fixed type value 13 for this row to its list.
     */
    @Override
    public int getType() {
        return 13;
    }
}
