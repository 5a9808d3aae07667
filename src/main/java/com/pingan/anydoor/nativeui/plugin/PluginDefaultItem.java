/*
 * Builds a plugin tile whose children are created once in the constructor and then placed by hand
 * in onLayout from their measured sizes. The children are a full-tile GIF icon, a bottom-right
 * corner badge, a red message dot, a message count, a title and a detail line. They are added in a
 * fixed order, so index 0 is always the icon, and both onLayout and setLayoutParams cast that
 * child to ImageView. The text and dot views are inherited from PluginItem. Their spacing comes
 * from pixel offsets that initViews computes and stores in this class's fields.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;

/**
 * @ClassName: PluginDefaultItem
 * @Description: plugin default item
 * 
 */
public final class PluginDefaultItem extends PluginItem {
    /**
     * Pixel offsets set by initViews: the title and detail are measured from the top-left, and the
     * message count from the bottom-right. All of them stay 0 if the context was null.
     */
    private int titleLeft = 0;
    private int titleTop = 0;
    private int detailTop = 0;
    private int messageBottom = 0;
    private int messageRight = 0;
    private int pointWidth = 0;
    /**
     * Size and inset of the square corner badge, read once here and reused on every layout pass.
     */
    private int iconWidth;
    private int iconMargin;

    /**
     * The scale argument is not read. Every child exists as soon as the constructor returns.
     */
    public PluginDefaultItem(Context context, final float scale) {
        super(context);
        initViews();
    }

    @Override
    public final void initViews() {
        ScreenScale screenScale=ScreenScale.getInstance();
        Context context = PluginDefaultItem.this.getContext();
        // 间距
        if (null != context) {
            // These offsets go through ScreenScale, while the dot width, colors and icon sizes
            // below come straight from JarResources without that scaling.
            titleLeft =screenScale.getScaledDimension(R.dimen.rym_plugindefault_title_to_left);
            titleTop =screenScale.getScaledDimension(R.dimen.rym_plugindefault_title_to_top);
            detailTop =screenScale.getScaledDimension( R.dimen.rym_plugindefault_detail_to_top);

            messageBottom =screenScale.getScaledDimension(R.dimen.rym_plugindefault_message_to_bottom);
            messageRight =screenScale.getScaledDimension(R.dimen.rym_plugindefault_message_to_right);
            pointWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_red_point_width);
            int textColor = JarResources.getResources().getColor(R.color.rym_white);
            packageName = R.class.getPackage().getName();
    		circleMargin = (int)JarResources.getResources().getDimension(R.dimen.rym_circleplugin_margin);
            // pointView
            pointView = new View(context);
            int stroke_size = (int) JarResources.getResources().getDimension(R.dimen.rym_mMessagePointView_stroke_size);
            int stroke_color = JarResources.getResources().getColor(R.color.rym_white);
            int solid_color = JarResources.getResources().getColor(R.color.rym_mMessagePointView_solid);
            iconWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_plugin_icon_width);
            iconMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_plugin_default_icon_margin);
            // The dot background is a single solid color with 15 px rounded corners and a white
            // stroke.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(solid_color);
            gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
            gradientDrawable.setCornerRadius(15);
            // If setting the stroke throws, the error is only logged and the dot keeps its fill
            // without a border.
            try {
                gradientDrawable.setStroke(stroke_size, stroke_color);            	
            } catch (Exception e) {
                HFLogger.e("PluginDefaultItem", e);
            }
            pointView.setBackgroundDrawable(gradientDrawable);
            // messageView
            messageView = new TextView(context);
            messageView.setTextColor(textColor);
            
            // 描述
            detailView = new TextView(context);
            // 描述text
            detailView.setTextColor(textColor);
            // Uses PX units because getScaledDimension already returns pixels.
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScale.getScaledDimension(R.dimen.rym_plugindefault_detail_size));
            
            float titleTextSize=screenScale.getScaledDimension(R.dimen.rym_plugindefault_title_size);
            int screenPx=CommonTools.getScreenWidth(context);
            float screenDp=CommonTools.px2dp(context, screenPx);
            // A screen 480 px wide whose dp value from CommonTools is 360 meets all four bounds,
            // so its title is forced to 26 px instead of the scaled size.
            if(screenPx<600&&screenPx>450&&screenDp>358&&screenDp<370){
                titleTextSize=26;
            }
            
            
            titleView = new TextView(context);
            titleView.setTextColor(textColor);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

            // MATRIX scale type leaves drawing to the image view's own matrix, which setTargetSize
            // in setLayoutParams feeds with the tile height.
            ScaledGifImageView iconView = new ScaledGifImageView(context);
            iconView.setScaleType(ImageView.ScaleType.MATRIX);
            this.cornerIcon = new ImageView(context);
            // The order of these calls fixes the child indices: icon 0, badge 1, dot 2, message 3,
            // detail 4, title 5. Later children draw above earlier ones.
            this.addView(iconView);
            this.addView(cornerIcon);
            this.addView(pointView);
            
            // WRAP_CONTENT makes each measured width and height equal its text size, which
            // onLayout relies on.
            ViewGroup.LayoutParams txtParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            this.addView(messageView, txtParams);
            this.addView(detailView, txtParams);
            this.addView(titleView, txtParams);
        }
    }

    /**
     * Ignores l, t, r and b and works only from this view's measured size, so all positions are
     * relative to the tile.
     */
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int layoutWidth = this.getMeasuredWidth();
        int layoutHeight = this.getMeasuredHeight();

        ImageView iconView = (ImageView) this.getChildAt(0);

        iconView.layout(0, 0, layoutWidth, layoutHeight);
        // Example: a 200x200 tile with iconWidth 40 and iconMargin 10 puts the badge at
        // (150,150)-(190,190).
        cornerIcon.layout(layoutWidth - iconWidth-iconMargin, layoutHeight - iconWidth-iconMargin, layoutWidth-iconMargin, layoutHeight-iconMargin);
        // 设置标题
        int textWidth = titleView.getMeasuredWidth();
        int textHeight = titleView.getMeasuredHeight();
        titleView.layout(titleLeft, titleTop, titleLeft + textWidth, titleTop + textHeight);
        // 更多文字
        if (this.bannerView != null) {
            // bannerView is optional. When present it sits at the bottom-left at its own measured
            // size.
            int extraTextWidth = this.bannerView.getMeasuredWidth();
            int extraTextHeight = this.bannerView.getMeasuredHeight();
            this.bannerView.layout(0, layoutHeight - extraTextHeight, extraTextWidth, layoutHeight);
        }
        // 描述
        int textViewWidth = detailView.getMeasuredWidth();
        int textViewHeight = detailView.getMeasuredHeight();
        // The detail line shares the title's left edge and starts detailTop pixels below the
        // title's bottom.
        detailView.layout(titleLeft, titleTop + textHeight + detailTop, titleLeft + textViewWidth, titleTop + textHeight + detailTop + textViewHeight);
        // 消息数
        int messageTextWidth = messageView.getMeasuredWidth();
        int messageTextHeight = messageView.getMeasuredHeight();
        // The count's right edge is messageRight from the tile edge and its bottom is
        // messageBottom from the tile bottom.
        int messageLeft = layoutWidth - messageRight - messageTextWidth;
        int messageTop = layoutHeight - messageBottom - messageTextHeight;
        messageView.layout(messageLeft, messageTop, messageLeft + messageTextWidth, messageTop + messageTextHeight);
        // 消息点
        int pointViewTop = layoutHeight - messageBottom - Math.abs(messageTextHeight - pointWidth) / 2 - pointWidth;
        int pointViewBottom = layoutHeight - messageBottom - Math.abs(messageTextHeight - pointWidth) / 2;
        pointView.layout(messageLeft - pointWidth, pointViewTop, messageLeft, pointViewBottom);
    }
    
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public final void setLayoutParams(ViewGroup.LayoutParams params) {
        // Null params are ignored entirely, leaving both this view and the icon unchanged.
        if (params != null) {
            super.setLayoutParams(params);
            // Passes the new height to the icon so the GIF is scaled to the tile height.
            ImageView actionView = (ImageView) this.getChildAt(0);
            if (actionView instanceof com.pingan.anydoor.nativeui.plugin.ScaledGifImageView) {
                ((com.pingan.anydoor.nativeui.plugin.ScaledGifImageView) actionView).setTargetSize(params.height);
            }
        }
    }
}
