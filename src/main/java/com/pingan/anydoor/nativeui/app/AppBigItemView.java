/*
 * Builds the tall tile's views into fields it inherits and stacks them so that each later child
 * draws over the earlier ones. isBig lets callers tell this tile from AppSmallItemView, which
 * keeps the same views but answers false.
 */
package com.pingan.anydoor.nativeui.app;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pingan.anydoor.common.utils.CommonTools;

/**
 * A tall tile of the apps panel: background image, icon, name, description, the dark mask of an
 * app not installed, and the download button.
 */
public class AppBigItemView extends AppItemView {

    public AppBigItemView(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        Context context = getContext();
        // Added first, so it lies under every other child and fills the whole tile; CENTER_CROP
        // fills it without distortion and cuts off what overflows.
        mBackImgView = new ImageView(context);
        mBackImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mBackImgView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        mIcon = new ImageView(context);
        // 40dp is converted to pixels for the screen's density, so the icon keeps one physical
        // size on every screen.
        int iconSize = CommonTools.dp2px(context, 40);
        column.addView(mIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        mAppnameTextView = new TextView(context);
        mAppnameTextView.setSingleLine(true);
        column.addView(mAppnameTextView);
        mAppdetailTextView = new TextView(context);
        column.addView(mAppdetailTextView);
        LayoutParams columnParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The rule centres the column of icon, name and description both ways in the tile.
        columnParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(column, columnParams);

        // Added after the column, so its colour (black with alpha 0x66 out of 0xFF) darkens both
        // the background and the text beneath it.
        mMaskImgView = new ImageView(context);
        mMaskImgView.setBackgroundColor(0x66000000);
        addView(mMaskImgView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Added last, so the download ring sits above the mask and stays bright; it is a 48dp
        // square, centred in the tile.
        mProgressBar = new RoundProgressBar(context);
        int barSize = CommonTools.dp2px(context, 48);
        LayoutParams barParams = new LayoutParams(barSize, barSize);
        barParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mProgressBar, barParams);
    }

    @Override
    public boolean isBig() {
        return true;
    }

}
