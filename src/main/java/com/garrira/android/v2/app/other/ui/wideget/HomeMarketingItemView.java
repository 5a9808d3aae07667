/*
 * Item view for the marketing area whose look is chosen by an integer style, given in code or by
 * the first attribute of the HomeMarketingItemView styleable. Both constructors set style before
 * calling inflateStyle, which inflates one of three item layouts into this view and caches its
 * title, subtitle and image children. setTexts and getImageView then work on those cached
 * children, which stay null when no layout was inflated.
 */
package com.garrira.android.v2.app.other.ui.wideget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrira.android.R;
import com.garrira.android.util.helper.DensityUtil;

/**
 * 定制的 ItemView  基于banner3的item 进行刻画
 */
public class HomeMarketingItemView extends RelativeLayout {
    /**
     * Values 0, 1 and 2 select home_item_a, home_item_b and home_item_c; any other value inflates
     * nothing. Public because the adapter reads it to pick an image placeholder.
     */
    public int style ;
    private TextView titleView ;
    private TextView subtitleView ;
    private SimpleDraweeView imageView ;

    public HomeMarketingItemView(Context context, int style) {
        super(context);
        this.style = style ;
        inflateStyle(context);
    }

    public HomeMarketingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeMarketingItemView);
        style = typedArray.getInteger(0, 0);
        typedArray.recycle();
        inflateStyle(context);
    }

    /**
     * Clips the title to 6 characters and the subtitle to 8 for style 2 or 5 otherwise; e.g. a
     * 10-character subtitle in style 0 shows only its first 5.
     */
    public void setTexts(String title , String subtitle, String url) {
        if (titleView != null) {
            if (style == 2) {
            }
            if (title.length() > 6) {
                title = title.substring(0, 6);
            }
            titleView.setText(title);
        }

        if (subtitleView != null) {
            int maxSubIndex = style == 2? 8: 5 ;
            if (subtitle.length() > maxSubIndex) {
                subtitle = subtitle.substring(0,maxSubIndex) ;
            }
            subtitleView.setText(subtitle);
        }
    }


    public SimpleDraweeView getImageView(){
        return imageView ;
    }

    private void inflateStyle(Context context) {
        int layout_id = 0 ;
        if (style == 2) {
            layout_id = R.layout.home_item_c ;
            // Minimum heights are 140, 118 and 70 dp for styles 2, 1 and 0, converted to pixels
            // for the device.
            setMinimumHeight(DensityUtil.dip2px(context, 140f));
        } else if (style == 1) {
            layout_id = R.layout.home_item_b ;
            setMinimumHeight(DensityUtil.dip2px(context, 118f));
        } else if (style == 0) {
            layout_id = R.layout.home_item_a ;
            setMinimumHeight(DensityUtil.dip2px(context, 70f));
        }

        if (layout_id != 0 ) {
            setBackgroundColor(0x70edf2f6);
            // Inflating with this view as root attaches the layout's children directly to it, so
            // the findViewById calls below search inside this view.
            LayoutInflater.from(context).inflate(layout_id, this) ;
            titleView = (TextView) findViewById(R.id.item_title) ;
            subtitleView = (TextView) findViewById(R.id.item_subtitle) ;
            imageView = (SimpleDraweeView) findViewById(R.id.item_image) ;
        }
    }
}
