/*
 * Binds a CategoryItem2 to a category row and publishes it on an event bus when tapped. createView
 * reuses a view only when its tag is a CategoryViewHolder, then fills the texts through
 * setTextIfValid, which hides any view whose text is empty. displayType "1" shows the introduce
 * text and "2" shows the left, middle and right texts. endMarker 2 reveals a bottom spacer, and
 * applyStyle uses groupMarker to set the divider background and the bottom padding. A click
 * publishes the data under FinanceHomeFragment.CATEGORY_KEY.
 */
package com.garrira.android.v2.app.finance.model;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.callback.ViewItem;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import service.garrira.common.EventBus2;

public class CategoryView implements ViewItem {

    private CategoryItem2 data;

    public CategoryView(CategoryItem2 data) {
        this.data = data;
    }


    public int getLayoutRes() {
        return R.layout.finance_category_style_v3;
    }

    @Override
    public View createView(View convertView, LayoutInflater inflater, final int position) {
        CategoryViewHolder holder = null;

        // A view is rebuilt when none is recycled or when its tag belongs to another item type,
        // since the cast below requires a CategoryViewHolder.
        if (convertView == null || convertView.getTag() == null
                || convertView.getTag().getClass() != CategoryViewHolder.class) {

            holder = new CategoryViewHolder();

            convertView = inflater.inflate(getLayoutRes(), null);
            holder.categoryName     = (TextView)convertView.findViewById(R.id.categoryName);
            holder.categoryCounts   = (TextView)convertView.findViewById(R.id.categoryCounts);
            holder.promotionIcon    = (TextView)convertView.findViewById(R.id.promotionIcon);
            holder.promotionContent = (TextView)convertView.findViewById(R.id.promotionContent);
            holder.introduce        = (TextView)convertView.findViewById(R.id.introduce);
            holder.textArea         = (LinearLayout)convertView.findViewById(R.id.text_attrarea);
            holder.textLeft         = (TextView)convertView.findViewById(R.id.text_left);
            holder.textMiddle       = (TextView)convertView.findViewById(R.id.text_middle);
            holder.textRight         = (TextView)convertView.findViewById(R.id.text_right);
            holder.bottomDivider    = convertView.findViewById(R.id.bottom_devider);
            holder.bottom           = (LinearLayout)convertView.findViewById(R.id.bottom);
            holder.viewBottom       = convertView.findViewById(R.id.view_bottom);
            convertView.setTag(holder);
        }
        holder = (CategoryViewHolder) convertView.getTag();
        setTextIfValid(holder.categoryName, data.name);                     //名称
        setTextIfValid(holder.categoryCounts, data.counts);                 //个数
        // When the icon text is present, setTextIfValid shows it again on a recycled row, and its
        // white color and background are applied on every such bind.
        if(StringUtils.isNotEmpty(data.promotionIcon)) {
            setTextIfValid(holder.promotionIcon, data.promotionIcon);             //入口icon
            holder.promotionIcon.setTextColor(Color.WHITE);
            holder.promotionIcon.setBackgroundResource(R.drawable.drawabler_strong_1);
        } else {
            // An empty icon text hides the icon, so a recycled row does not keep an earlier icon.
            holder.promotionIcon.setVisibility(View.GONE);
        }
        setTextIfValid(holder.promotionContent, data.promotionContext);     //推广文案
        //1 展示说明字段；2 展示左中右文案
        if("1".equals(data.displayType)){
            setTextIfValid(holder.introduce, data.introduce);           //说明字段
            holder.introduce.setVisibility(View.VISIBLE);
            holder.textArea.setVisibility(View.GONE);
        } else if("2".equals(data.displayType)){
            setTextIfValid(holder.textLeft, data.interestRate);         //左侧文案
            setTextIfValid(holder.textMiddle, data.investPeriod);       //中间文案
            setTextIfValid(holder.textRight, data.minInvestAmount);     //右侧文案
            holder.textArea.setVisibility(View.VISIBLE);
            holder.introduce.setVisibility(View.GONE);
        }

        // Only endMarker 2 shows the bottom spacer; every other value hides it.
        if (2 == data.endMarker) {
            holder.viewBottom.setVisibility(View.VISIBLE);
        } else {
            holder.viewBottom.setVisibility(View.GONE);
        }

        applyStyle(holder.bottomDivider, holder.bottom, data.groupMarker);


        // Each bind sets a new listener, so a recycled row publishes this item's data and not an
        // earlier item's.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                EventBus2.getInstance().publishWithData(FinanceHomeFragment.CATEGORY_KEY, null, data);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return convertView;
    }

    /**
     * Groups 0 and 1 remove all bottom padding, and group 2 indents the bottom by 15 converted
     * through DensityUtil.toPixelSize. Any other value changes nothing and leaves the padding from
     * an earlier bind. Every handled case uses the same divider background.
     */
    private void applyStyle(View divider, LinearLayout bottom, int groupMarker) {
        switch (groupMarker) {
            case 0:
            case 1: {
                divider.setBackgroundResource(R.drawable.drawabler_weak_1);
                bottom.setPadding(0, 0, 0, 0);
            }
                break;
            case 2: {
                divider.setBackgroundResource(R.drawable.drawabler_weak_1);
                bottom.setPadding(DensityUtil.toPixelSize(15), 0, 0, 0);
            }
                break;
        }
    }

    /**
     * An empty text hides the view instead of leaving it alone, so stale text from a recycled row
     * never shows.
     */
    private void setTextIfValid(TextView view, String text) {
        if (StringUtils.isNotEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(text);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public int getType() {
        return 0;
    }

    static class CategoryViewHolder {

        TextView introduce;
        TextView categoryName;
        TextView categoryCounts;
        TextView promotionIcon;
        TextView promotionContent;

        TextView textLeft;
        TextView textMiddle;
        TextView textRight;
        LinearLayout textArea;

        LinearLayout bottom;
        View viewBottom;
        View bottomDivider;
    }
}
