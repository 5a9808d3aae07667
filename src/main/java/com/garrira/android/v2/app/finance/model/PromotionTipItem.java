/*
 * Shows one Promotion as a list row of mark text, a "|" separator and content text. createView
 * reuses a recycled view only when its tag is a TipViewHolder, otherwise inflates a new one, then
 * refills all three TextViews on each call so text from an earlier row is replaced.
 */
package com.garrira.android.v2.app.finance.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.Promotion;
import com.garrira.android.v2.app.finance.callback.ViewItem;

public class PromotionTipItem implements ViewItem {

    private Promotion promotion;

    public PromotionTipItem(Promotion promotion) {
        this.promotion = promotion;
    }

    public int getLayoutRes() {
        return R.layout.finance_mobile_special_style_v3;
    }

    @Override
    public Object getData() {
        return promotion;
    }

    @Override
    public int getType() {
        // Fixed type code for this row kind; LogoItem uses 14.
        return 15;
    }

    @Override
    public View createView(View convertView, LayoutInflater inflater, int position) {

        // The tag's class is checked because a recycled view may carry another row type's holder.
        if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != TipViewHolder.class) {
            convertView = inflater.inflate(getLayoutRes(), null);

            TipViewHolder tipViewHolder = new TipViewHolder();
            tipViewHolder.markView = (TextView) convertView.findViewById(R.id.tip_mark);
            tipViewHolder.dividerView = (TextView) convertView.findViewById(R.id.tip_devider);
            tipViewHolder.contentView = (TextView) convertView.findViewById(R.id.tip_content);

            convertView.setTag(tipViewHolder);
        }

        final TipViewHolder tipViewHolder = (TipViewHolder) convertView.getTag();

        // A null icon or content clears the text left in a recycled view.
        if (promotion.promotionIcon != null) {
            tipViewHolder.markView.setText(promotion.promotionIcon);
        } else {
            tipViewHolder.markView.setText("");
        }

        if (promotion.promotionContext != null) {
            tipViewHolder.contentView.setText(promotion.promotionContext);
        } else {
            tipViewHolder.contentView.setText("");
        }

        // The separator shows only when both mark and content exist; with either missing it is set
        // to GONE, so it takes no space.
        if (promotion.promotionIcon != null && promotion.promotionContext != null) {
            tipViewHolder.dividerView.setVisibility(View.VISIBLE);
            tipViewHolder.dividerView.setText("|");
        } else {
            tipViewHolder.dividerView.setVisibility(View.GONE);
        }

        return convertView;
    }

    protected class TipViewHolder {
        private TextView markView;
        private TextView dividerView;
        private TextView contentView;
    }
}
