/*
 * Binds a product into a simple row with a logo image and one line of text. createView inflates
 * the layout and caches its two views in a LoginLogoHolder, or casts the tag of a recycled row,
 * then shows the product's icon url or the default logo and sets the line1 text. The row exposes
 * no data object and uses view type 23.
 */
package com.garrira.android.v2.app.finance.model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.Product;
import com.garrira.android.v2.app.finance.callback.ViewItem;

public class LoginLogoItem implements ViewItem {
    private Product product;

    public LoginLogoItem(Product product, boolean showDivider) {
        this.product = product;
    }

    public int getLayoutId() {
        return R.layout.finance_login_text_item;
    }

    @Override
    public View createView(View reuseView, LayoutInflater inflater, final int position) {
        LoginLogoHolder holder = null;
        // A recycled row is reused only when its tag is exactly a LoginLogoHolder.
        if (reuseView == null || reuseView.getTag() == null || reuseView.getTag().getClass() != LoginLogoHolder.class) {
            reuseView = inflater.inflate(getLayoutId(), null);
            holder = new LoginLogoHolder();
            holder.logo = (SimpleDraweeView) reuseView.findViewById(R.id.logo_icon);
            holder.line1Text = (TextView) reuseView.findViewById(R.id.logo_line1);
            reuseView.setTag(holder);
        } else {
            holder = (LoginLogoHolder) reuseView.getTag();
        }

        // A non-empty icon url is loaded with the default logo as placeholder; without one the
        // default logo itself is displayed, so a recycled row never keeps an old icon.
        if (StringUtils.isNotEmpty(product.iconUrl)) {
            ImageDisplayer.with(holder.logo)
                    .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                    .holderImage(R.drawable.logo_default)
                    .display(product.iconUrl);
        } else {
            ImageDisplayer.with(holder.logo)
                    .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                    .display(R.drawable.logo_default);
        }
        holder.line1Text.setText(product.line1);
        return reuseView;
    }

    @Override
    public Object getData() {
        // Returns null rather than the product, so callers get no data object from this row.
        return null;
    }

    @Override
    public int getType() {
        return 23;
    }

    static class LoginLogoHolder {
        SimpleDraweeView logo;
        TextView line1Text;
    }
}
