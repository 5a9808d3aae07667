/*
 * Draws one gift record as a coupon-like card. The constructors inflate the gift_row_item layout,
 * and bindView fills the views inside the parent it is given with a PackageRecord's amount, prize
 * label, rule text, status icon, colour scheme and obtain date. bindView looks up views in the
 * passed parent rather than in this view, so it can bind any inflated row layout. The prize type
 * picks the label and whether the cash icon shows. The status picks a grey scheme for issued or
 * expired gifts and a red scheme for everything else.
 */
package com.garrira.android.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.account.PackageRecord;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.util.helper.CouponTextUtils;
import com.garrira.android.util.helper.DensityUtil;

public class GiftRowItemView extends LinearLayout {

    private View contentView;

    public GiftRowItemView(Context context){
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is added with default layout params, and contentView is left unset.
        addView(inflater.inflate(R.layout.gift_row_item, null));
    }

    public GiftRowItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.gift_row_item, null);
        int padding = DensityUtil.toPixels(getContext(), 10);
        // Three paddings are subtracted and the rest is halved, so two cards fit side by side. For
        // example, if the padding comes to 30 px on a 1080 px screen, each card is (1080 - 90) / 2
        // = 495 px wide.
        int itemWidth = (getContext().getResources().getDisplayMetrics().widthPixels - padding - padding - padding)/2;
        LayoutParams params = new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT);
        addView(contentView, params);
    }

    public void bindView(View parent, PackageRecord item, int position){
        TextView price = (TextView) parent.findViewById(R.id.price);
        TextView priceTxt = (TextView) parent.findViewById(R.id.price_txt);
        TextView rule = (TextView) parent.findViewById(R.id.rule);
        TextView obtainDate = (TextView) parent.findViewById(R.id.obtain_date);
        ImageView giftStatus = (ImageView) parent.findViewById(R.id.gift_status);
        TextView cashIcon = (TextView) parent.findViewById(R.id.cash_icon);
        View line = parent.findViewById(R.id.line);
        View leftCycleView = parent.findViewById(R.id.left_cycle);
        View rightCycleView = parent.findViewById(R.id.right_cycle);
        ImageView headImg = (ImageView) parent.findViewById(R.id.header_img);
        View giftMainView = parent.findViewById(R.id.gift_main);

        // prizeType and prizeStatus must be non-null, because equals is called on them directly.
        if (item.prizeType.equals("COIN")) {
            priceTxt.setText(CouponTextUtils.getCouponName());
            price.setText(NumberUtils.formatTrimmed(Double.valueOf(item.prizeAmount)));
            cashIcon.setVisibility(INVISIBLE);
        } else if (item.prizeType.equals("LUMI")) {
            priceTxt.setText(CouponTextUtils.getPointsName());
            price.setText(NumberUtils.formatTrimmed(Double.valueOf(item.prizeAmount)));
            cashIcon.setVisibility(INVISIBLE);
        } else { // default type is 现金
            priceTxt.setText("\u73b0\u91d1");
            price.setText(NumberUtils.formatTrimmed(Double.valueOf(item.prizeAmount)));
            // Only records that are neither COIN nor LUMI show the cash icon.
            cashIcon.setVisibility(VISIBLE);
        }

        // When information is null, the rule view keeps whatever text it already had.
        if (item.information != null) {
            rule.setText(item.information);
        }
        // Issued and expired gifts share the same grey colours and differ only in the status
        // image.
        if (item.prizeStatus.equals("ISSUE_SUCCESS")) {
            giftStatus.setImageResource(R.drawable.giftreceived);
            price.setTextColor(0xFF666666);
            priceTxt.setTextColor(0xFF666666);
            rule.setTextColor(0xFF666666);
            obtainDate.setTextColor(0xFF666666);
            cashIcon.setTextColor(0xFF666666);
            line.setBackgroundColor(0xFFBBBAB6);
            leftCycleView.setBackgroundResource(R.drawable.cycle_grey);
            rightCycleView.setBackgroundResource(R.drawable.cycle_grey);
            headImg.setImageResource(R.drawable.gift_have_head_grey);
            giftMainView.setBackgroundResource(R.drawable.gift_list_send_grey_bg);
        } else if (item.prizeStatus.equals("EXPIRED")) {
            giftStatus.setImageResource(R.drawable.giftexpired);
            price.setTextColor(0xFF666666);
            priceTxt.setTextColor(0xFF666666);
            rule.setTextColor(0xFF666666);
            obtainDate.setTextColor(0xFF666666);
            cashIcon.setTextColor(0xFF666666);
            line.setBackgroundColor(0xFFBBBAB6);
            leftCycleView.setBackgroundResource(R.drawable.cycle_grey);
            rightCycleView.setBackgroundResource(R.drawable.cycle_grey);
            headImg.setImageResource(R.drawable.gift_have_head_grey);
            giftMainView.setBackgroundResource(R.drawable.gift_list_send_grey_bg);
        } else {
            giftStatus.setImageResource(R.drawable.giftwaiting);
            price.setTextColor(0xFFFCCD9E);
            priceTxt.setTextColor(0xFFFCCD9E);
            rule.setTextColor(0xFF77040F);
            obtainDate.setTextColor(0xFF77040F);
            cashIcon.setTextColor(0xFFFCCD9E);
            line.setBackgroundColor(0xFFE67169);
            leftCycleView.setBackgroundResource(R.drawable.cycle_red);
            rightCycleView.setBackgroundResource(R.drawable.cycle_red);
            headImg.setImageResource(R.drawable.gift_have_head_red);
            giftMainView.setBackgroundResource(R.drawable.gift_list_send_bg);
        }

        // Show only the date part of the deal time
        String time = item.dealTime;
        if (time != null) {
            // Keeps the text before the first space. "A B" becomes "A", a value without a space is
            // shown whole, and null is passed to setText unchanged.
            int space = time.indexOf(" ");
            if (space != -1) {
                time = time.substring(0, space);
            }
        }
        obtainDate.setText(time);
    }
}
