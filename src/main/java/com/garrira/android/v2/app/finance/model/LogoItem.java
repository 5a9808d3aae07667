/*
 * Renders a logo row, a solid-colour strip with a centred image, from a ProductRange that
 * ProductItem.buildLogoStyle fills from a category's logo style (step is padding, label colour,
 * min height, max width, unit picture address). createView reuses a recycled view only if it
 * carries a LogoViewHolder, else inflates one, then resets sizes, colour and image on each call.
 */
package com.garrira.android.v2.app.finance.model;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.finance.callback.ViewItem;

public class LogoItem implements ViewItem {

    private ProductRange style;
    private boolean withPadding;

    public LogoItem(ProductRange productRange, boolean hasPadding) {
        this.style = productRange;
        this.withPadding = hasPadding;
    }

    public int getLayoutRes() {
        return R.layout.finance_logo_item;
    }

    @Override
    public View createView(View convertView, LayoutInflater inflater, int position) {
        // Recycled views can belong to other row types, so the tag's class is checked before the
        // cast below.
        if (convertView == null || convertView.getTag() == null || convertView.getTag().getClass() != LogoViewHolder.class) {
            convertView = inflater.inflate(getLayoutRes(), null);
            LogoViewHolder logoViewHolder = new LogoViewHolder();
            logoViewHolder.logo = (SimpleDraweeView) convertView.findViewById(R.id.logo);
            logoViewHolder.background = convertView.findViewById(R.id.logo_bg);
            convertView.setTag(logoViewHolder);
        }
        LogoViewHolder holder = (LogoViewHolder) convertView.getTag();
        // Strip height is the logo height plus padding above and below, in dp: min 40 and step 8
        // give 56dp.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(style.min + style.step + style.step));
        holder.background.setLayoutParams(param);
        // Stays 0, fully transparent, when label is missing or not a hex value such as "FF8800"; a
        // null label becomes "#null" and fails to parse.
        int colorValue = 0;
        try {
            colorValue = Color.parseColor("#" + style.label);
        } catch (Exception e) {
            // ignore
        }
        holder.background.setBackgroundColor(colorValue);
        RelativeLayout.LayoutParams logoParam = new RelativeLayout.LayoutParams(DensityUtil.dp2px(style.max), DensityUtil.dp2px(style.min));
        logoParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.logo.setLayoutParams(logoParam);
        ImageDisplayer.with(holder.logo)
                .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                .holderImage(R.drawable.adv_empty_pic)
                .display(style.unit);
        return convertView;
    }

    @Override
    public Object getData() {
        return style;
    }

    @Override
    public int getType() {
        return 14;
    }

    public static class LogoViewHolder {
        View background;
        SimpleDraweeView logo;
    }

}
