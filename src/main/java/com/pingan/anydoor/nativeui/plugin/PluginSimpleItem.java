/*
 * Builds a circular plugin tile: a round GIF icon inset from the tile edge, a corner badge, a
 * message count with a dot, and a title and detail line. Where the title and detail go depends on
 * the PluginInfo stored as this view's tag. A colSpan of "1" centres them horizontally, and "2"
 * left-aligns them at a fixed margin; in both cases the text block is centred vertically. If the
 * tag is not a PluginInfo, only the icon and badge are placed, and the banner, count and dot are
 * left where they were. Child index 0 is the icon, which onLayout and bind both cast to ImageView.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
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

/**
 * @ClassName: PluginSimpleItem
 * @Description: plugin simple item
 * 
 */
public final class PluginSimpleItem extends PluginItem {
    /**
     * Pixel insets of the message count from the tile's bottom-right, plus the dot diameter, all
     * read unscaled from JarResources.
     */
    private int pointBottomMargin = 0;
    private int pointRightMargin = 0;
    private int pointWidth = 0;

    /**
     * The scale argument is not read. The children are built immediately by initViews.
     */
    public PluginSimpleItem(Context context, final float scale) {
        super(context);
        initViews();
    }

    @Override
    public void initViews() {
        ScreenScale screenScale=ScreenScale.getInstance();
        Context context = this.getContext();
        pointBottomMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_mMessagePointView_bottom);
        pointRightMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_un_read_message_num_right);
        pointWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_red_point_width);
        packageName = R.class.getPackage().getName();
        circleMargin = (int)JarResources.getResources().getDimension(R.dimen.rym_circleplugin_margin);
        int textColor = JarResources.getResources().getColor(R.color.rym_white);
        // pointView
        pointView = new View(context);
        int stroke_size = (int) JarResources.getResources().getDimension(R.dimen.rym_mMessagePointView_stroke_size);
        int stroke_color = JarResources.getResources().getColor(R.color.rym_white);
        int solid_color = JarResources.getResources().getColor(R.color.rym_mMessagePointView_solid);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(solid_color);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The dot is a solid fill with 15 px rounded corners and a white stroke.
        gradientDrawable.setCornerRadius(15);
        gradientDrawable.setStroke(stroke_size, stroke_color);
        pointView.setBackgroundDrawable(gradientDrawable);
        // messageView
        messageView = new TextView(context);
        messageView.setTextColor(textColor);

        detailView = new TextView(context);
        // 设置描述
        detailView.setTextColor(textColor);
        detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenScale.getScaledDimension(R.dimen.rym_plugindefault_detail_size));
        // fixed title size for one narrow screen width / density range
        float titleTextSize=screenScale.getScaledDimension(R.dimen.rym_plugindefault_title_size);
        int screenPx=CommonTools.getScreenWidth(context);
        float screenDp=CommonTools.px2dp(context, screenPx);
        // Example: a 480 px screen whose dp value is 360 passes all four checks and gets a 26 px
        // title.
        if(screenPx<600&&screenPx>450&&screenDp>358&&screenDp<370){
            titleTextSize=26;
        }
        
        titleView = new TextView(context);
        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);

        // No scale type is set here, unlike the rectangular items. The child indices are icon 0,
        // badge 1, dot 2, message 3, detail 4, title 5.
        CircleGifImageView iconView = new CircleGifImageView(context);
        this.cornerIcon = new ImageView(context);
        this.addView(iconView);
        this.addView(cornerIcon);
        this.addView(pointView);
        
        // WRAP_CONTENT keeps the measured sizes equal to the text extents that the centring
        // arithmetic below relies on.
        ViewGroup.LayoutParams txtParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(messageView, txtParams);
        this.addView(detailView, txtParams);
        this.addView(titleView, txtParams);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        int layoutWidth = this.getMeasuredWidth();
        int layoutHeight = this.getMeasuredHeight();

        // Example: a 200x200 tile with an offset of 8 lays the circle out at (8,8)-(192,192).
        int offset=(int)JarResources.getResources().getDimension(R.dimen.rym_circleplugin_margin);
        ImageView iconView = (ImageView) this.getChildAt(0);

        iconView.layout(offset, offset, layoutWidth-offset, layoutHeight-offset);
        // The badge here uses rym_icon_size and rym_icon_marginLine, not the plugin icon
        // dimensions used by the other items.
        int iconWidth = (int) JarResources.getResources().getDimension(R.dimen.rym_icon_size);
        int iconMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_icon_marginLine);
        cornerIcon.layout(layoutWidth - iconWidth-iconMargin, layoutHeight - iconWidth-iconMargin, layoutWidth-iconMargin, layoutHeight-iconMargin);
        
        int textWidth = titleView.getMeasuredWidth();
        int textHeight = titleView.getMeasuredHeight();
        int textViewWidth = detailView.getMeasuredWidth();
        int textViewHeight = detailView.getMeasuredHeight();

        // The layout mode comes from the tag, so the tile must be tagged with its PluginInfo
        // before layout for the text, banner, count and dot to be positioned.
        Object obj = super.getTag();
        if (obj instanceof PluginInfo) {
            PluginInfo info = (PluginInfo) obj;
            if ("1".equals(info.colSpan)) {
                // With no detail text, the title alone is centred both ways. Example: width 200
                // and title width 80 give left 60.
                if (TextUtils.isEmpty(detailView.getText().toString())) {
                    int titleLeft = (layoutWidth - textWidth) / 2;
                    int titleTop = (layoutHeight - textHeight) / 2;
                    titleView.layout(titleLeft, titleTop, titleLeft + textWidth, titleTop + textHeight);
                } else {
                    // 间距
                    int speace =(int)JarResources.getResources().getDimension(R.dimen.rym_circleplugin_detail_margintop);
                    int titleLeft = (layoutWidth - textWidth) / 2;

                    int textLeft = (layoutWidth - textViewWidth) / 2;
                    // Centres the title, gap and detail as one block. Example: height 200, title
                    // 30, detail 20, gap 10 gives title top 70 and detail top 110.
                    int textViewTop = (layoutHeight - textHeight - textViewHeight - speace) / 2;
                    int detailTop = textViewTop + textHeight + speace;
                    // 标题
                    titleView.layout(titleLeft, textViewTop, titleLeft + textWidth, textViewTop + textHeight);
                    // 描述
                    detailView.layout(textLeft, detailTop, textLeft + textViewWidth, detailTop + textViewHeight);
                }
            } else if ("2".equals(info.colSpan)) {
                // 间距
                int speace =(int)JarResources.getResources().getDimension(R.dimen.rym_circleplugin_detail_margintop);
                // colSpan "2" puts both lines at a fixed left margin. Any other colSpan value
                // leaves the title and detail unplaced in this pass.
                int titleLeft = (int)JarResources.getResources().getDimension(R.dimen.rym_circleplugin_marginleft);
                int textViewTop = (layoutHeight - textHeight - speace - textViewHeight) / 2;
                int detailTop = textViewTop + textHeight + speace;

                titleView.layout(titleLeft, textViewTop, titleLeft + textWidth, textViewTop + textHeight);
                detailView.layout(titleLeft, detailTop, titleLeft + textViewWidth, detailTop + textViewHeight);

            }
            // 更多文字
            if (this.bannerView != null) {
                // The optional banner sits at the bottom-left at its measured size.
                int extraTextWidth = this.bannerView.getMeasuredWidth();
                int extraTextHeight = this.bannerView.getMeasuredHeight();
                this.bannerView.layout(0, layoutHeight - extraTextHeight, extraTextWidth, layoutHeight);
            }
            // 消息数
            int messageTextWidth = messageView.getMeasuredWidth();
            int messageTextHeight = messageView.getMeasuredHeight();
            // The count uses the point margins, not title-based offsets, to sit at the
            // bottom-right.
            int messageLeft = layoutWidth - pointRightMargin - messageTextWidth;
            int messageTop = layoutHeight - pointBottomMargin - messageTextHeight;
            messageView.layout(messageLeft, messageTop, messageLeft + messageTextWidth, messageTop + messageTextHeight);
            // 消息点
            int pointViewTop = layoutHeight - pointBottomMargin
                    - Math.abs(messageTextHeight - pointWidth) / 2 - pointWidth;
            // The dot sits flush left of the count. Example: text height 30 and pointWidth 10
            // inset it 10 px top and bottom, centring it on the text.
            int pointViewBottom = layoutHeight - pointBottomMargin
                    - Math.abs(messageTextHeight - pointWidth) / 2;
            pointView.layout(messageLeft - pointWidth, pointViewTop, messageLeft, pointViewBottom);
        }
    }

    @Override
    public final void bind(PluginInfo info) {
        // A null info is ignored. Otherwise base binding runs, then the circular icon gets a
        // transparent background.
        if (info != null) {
            super.bind(info);
            if ((ImageView) this.getChildAt(0) != null) {
                ((ImageView) this.getChildAt(0)).setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
