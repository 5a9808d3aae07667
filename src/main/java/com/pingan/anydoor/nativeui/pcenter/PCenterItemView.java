/*
 * Builds one icon-over-title cell for the personal center: a vertical LinearLayout with a centered
 * icon of scaled size and a single-line white title beneath it. All sizes and margins come from
 * ScreenScale dimensions. setName shortens a name through PersonalCenterManager before showing it,
 * replacing the text given at construction.
 */
package com.pingan.anydoor.nativeui.pcenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.pcenter.PersonalCenterManager;

@SuppressLint("ViewConstructor")
public final class PCenterItemView extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;

    public PCenterItemView(Context context, Drawable drawable, String text) {
        super(context);
        this.initViews(drawable, text);
    }

    private void initViews(Drawable drawable, String text) {
        this.setOrientation(LinearLayout.VERTICAL);
        // Every size below is a scaled pixel value from ScreenScale.
        ScreenScale scale = ScreenScale.getInstance();
        int imgBottomMargin = scale.getScaledDimension(R.dimen.rym_image_bottommargin);
        int titleSize = scale.getScaledDimension(R.dimen.rym_pcenter_title);
        int iconImageWidth = scale.getScaledDimension(R.dimen.rym_icon_imagewidth);
        int iconImageHeight = scale.getScaledDimension(R.dimen.rym_icon_imageheight);

        LinearLayout.LayoutParams imgLP = new LayoutParams(iconImageWidth, iconImageHeight);
        imgLP.bottomMargin = imgBottomMargin;
        imgLP.gravity = Gravity.CENTER_HORIZONTAL;
        this.iconView = new ImageView(getContext());
        this.iconView.setImageDrawable(drawable);
        this.addView(iconView, imgLP);

        LinearLayout.LayoutParams txtLP = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        txtLP.gravity = Gravity.CENTER_HORIZONTAL;
        this.titleView = new TextView(this.getContext());
        this.titleView.setText(text);
        this.titleView.setTextColor(Color.WHITE);
        this.titleView.setSingleLine(true);
        // Unit PX uses the scaled value as-is, with no further density or font scaling.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        this.addView(titleView, txtLP);
    }

    /**
     * Exposes the icon so callers can change it after construction.
     */
    public ImageView getIconView() {
        return iconView;
    }

    /**
     * Passes the title view and the scaled maximum title width to ellipsizeText, with false as
     * given, and shows the returned text.
     */
    public void setName(String name) {
        String displayName = PersonalCenterManager.getInstance().ellipsizeText(false, name,
                this.titleView,
                ScreenScale.getInstance().getScaledDimension(R.dimen.rym_pcenter_title_max));
        this.titleView.setText(displayName);
    }

}
