/*
 * A plugin tile with a rounded image behind a text overlay. initViews creates the children in a
 * fixed order, rounded image first, and reads the margins that onLayout later uses. bind clears
 * that image's background after the base binding runs. onLayout places each child by hand from its
 * measured size, choosing the title column from the PluginInfo tag's colSpan and pinning the
 * unread count and its dot near the bottom-right corner.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

public final class RoundCornerPluginItem extends PluginItem {
    private static final String TAG = "PluginRoundCornerItem";
    private static String roundedCornerName = "RoundedCorner";

    /**
     * Offsets of the unread count from the bottom and right edges, and the size of the dot. They
     * are read from resources in initViews and applied in onLayout.
     */
    private int bottomMargin = 0;
    private int rightMargin = 0;
    private int pointWidth = 0;
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r,
                                  int b) {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        int PluginCircleMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_circleplugin_margin);

        // Child 0 is the rounded image added first in initViews; it is inset by the circle margin
        // on all four sides.
        ImageView roundcorner = (ImageView) getChildAt(0);
        roundcorner.layout(PluginCircleMargin, PluginCircleMargin, w - PluginCircleMargin, h
                - PluginCircleMargin);

        int icon_mar = (int) JarResources.getResources().getDimension(R.dimen.rym_plugin_icon_width);
        int in_an = (int) JarResources.getResources().getDimension(R.dimen.rym_plugin_round_icon_margin);
        // The corner icon is an icon_mar square inset by in_an from the bottom-right corner.
        cornerIcon.layout(w - icon_mar - in_an, h - icon_mar - in_an, w - in_an, h - in_an);

        int title_width = titleView.getMeasuredWidth();
        int title_height = titleView.getMeasuredHeight();
        int detail_width = detailView.getMeasuredWidth();
        int detail_height = detailView.getMeasuredHeight();

        int title_margintop = (int) JarResources.getResources().getDimension(R.dimen.rym_roundplugin_title_margintop);
        int categry_margin_left = (int) JarResources.getResources().getDimension(R.dimen.rym_roundplugin_marginleft);
        int categry_two_margin_left = (int) JarResources.getResources().getDimension(R.dimen.rym_roundplugin_two_marginleft);
        int detail_margintop = (int) JarResources.getResources().getDimension(R.dimen.rym_roundplugin_detail_margintop);
        // Text, banner, count and dot are laid out only when the tag is a PluginInfo.
        Object obj = super.getTag();
        if (obj instanceof PluginInfo) {
            PluginInfo plugin = (PluginInfo) obj;
            // One-column tiles use the narrow left margin and two-column tiles the wider one; any
            // other colSpan leaves title and detail where they were.
            if ("1".equals(plugin.colSpan)) {
                int margintop = title_margintop;
                titleView.layout(categry_margin_left, margintop, categry_margin_left + title_width, margintop + title_height);
                // The detail sits below the title, with detail_margintop between them.
                detailView.layout(categry_margin_left, margintop + title_height + detail_margintop, categry_margin_left + detail_width, margintop + title_height + detail_margintop + detail_height);

            } else if ("2".equals(plugin.colSpan)) {
                int marginTop = title_margintop;
                titleView.layout(categry_two_margin_left, marginTop, categry_two_margin_left + title_width, marginTop + title_height);
                detailView.layout(categry_two_margin_left, marginTop + title_height + detail_margintop, categry_two_margin_left + detail_width, marginTop + title_height + detail_margintop + detail_height);
            }

            if (bannerView != null) {
                int banner_width = bannerView.getMeasuredWidth();
                int banner_height = bannerView.getMeasuredHeight();
                // The banner spans its measured width along the bottom edge, starting at the left.
                bannerView.layout(0, h - banner_height, banner_width, h);
            }
            int un_read_width = messageView.getMeasuredWidth();
            int un_read_height = messageView.getMeasuredHeight();
            // The count is placed so its right and bottom edges sit rightMargin and bottomMargin
            // in from the tile edges.
            int un_read_left = w - rightMargin - un_read_width;
            int un_read_top = h - bottomMargin - un_read_height;
            messageView.layout(un_read_left, un_read_top, un_read_left + un_read_width, un_read_top + un_read_height);

            // The dot is centred vertically on the count and sits just to its left. A 30 px count
            // and a 10 px dot give an offset of 10, so the dot runs from h - bottomMargin - 20 to
            // h - bottomMargin - 10.
            int red_point_top = Math.abs(un_read_height - pointWidth) / 2;
            pointView.layout(un_read_left - pointWidth, h - bottomMargin - red_point_top - pointWidth, un_read_left, h - bottomMargin - red_point_top);

        }

    }

    @Override
    public final void bind(PluginInfo info) {
        // A null info leaves the tile unchanged, skipping the base binding too.
        if (info == null) {
            return;
        }
        super.bind(info);
        ImageView roundcorner = (ImageView) getChildAt(0);
        if (roundcorner != null) {
            // Any background colour on the rounded image is cleared.
            roundcorner.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    /**
     * Children are built here once; onLayout and bind depend on them already existing.
     */
    public RoundCornerPluginItem(Context context , float scal) {
        super(context);
        initViews();
    }

    @Override
    public final void initViews() {
        Context mContext = getContext();
        ScreenScale dimens = ScreenScale.getInstance();
        bottomMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_mMessagePointView_bottom);
        rightMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_un_read_message_num_right);
        pointWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_red_point_width);
        int white_color = JarResources.getResources().getColor(R.color.rym_white);
        packageName = R.class.getPackage().getName();
        circleMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_circleplugin_margin);

        pointView = new View(mContext);
        int px = (int) JarResources.getResources().getDimension(R.dimen.rym_mMessagePointView_stroke_size);
        int strokeColor = JarResources.getResources().getColor(R.color.rym_white);
        int solidColor = JarResources.getResources().getColor(R.color.rym_mMessagePointView_solid);
        // The unread dot's drawable uses a solid fill, corners of radius 15 and a stroke of the
        // configured width in white.
        GradientDrawable pointBackground = new GradientDrawable();
        pointBackground.setColor(solidColor);
        pointBackground.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        pointBackground.setCornerRadius(15);
        pointBackground.setStroke(px, strokeColor);
        pointView.setBackgroundDrawable(pointBackground);
        messageView = new TextView(mContext);
        messageView.setTextColor(white_color);
        detailView = new TextView(mContext);

        detailView.setTextColor(white_color);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                dimens.getScaledDimension(R.dimen.rym_plugindefault_detail_size));
        float plugindefault_title_size = dimens.getScaledDimension(R.dimen.rym_plugindefault_title_size);
        int screenWidth = CommonTools.getScreenWidth(mContext);
        float dp = CommonTools.px2dp(mContext, screenWidth);
        // Screens between 450 and 600 px wide whose width converts to between 358 and 370 dp use a
        // fixed 26 px title instead of the scaled size.
        if (screenWidth < 600 && screenWidth > 450) {
            if (dp > 358 && dp < 370) {
                plugindefault_title_size = 26f;
            }
        }
        titleView = new TextView(mContext);
        titleView.setTextColor(white_color);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, plugindefault_title_size);

        RoundCornerImageView roundcorner = new RoundCornerImageView(mContext);

        cornerIcon = new ImageView(mContext);
        // The add order fixes the indexes: rounded image 0, corner icon 1, dot 2, count 3, detail
        // 4, title 5. getChildAt(0) in onLayout and bind relies on this, and later children draw
        // on top.
        addView(roundcorner);
        addView(cornerIcon);
        addView(pointView);
        ViewGroup.LayoutParams wrapContentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        addView(messageView, wrapContentParams);
        addView(detailView, wrapContentParams);
        addView(titleView, wrapContentParams);
    }

}
