/*
 * Compound tile whose layout, minimum height, background and text limits all follow one integer
 * itemType read from the view's XML attributes. The constructor reads itemType first and only then
 * calls init. init inflates the matching layout and looks up the title, subtitle and image views,
 * and setTitleAndSubtitle later cuts text to a per-type length.
 */
package com.garrira.android.v2.app.discovery.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garrira.android.R;
import com.garrira.android.util.helper.DensityUtil;

/**
 * 发现 理财市场模块View
 */
public class DiscoveryMarketingItemView extends RelativeLayout {

    private TextView titleView;
    private TextView subtitleView;
    private SimpleDraweeView imageView;

    /**
     * Values 0 to 4 select layouts a to e; any other value inflates nothing and leaves the child
     * views null, including the one getImageView returns.
     */
    public int itemType;

    public DiscoveryMarketingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DiscoveryMarketingItemView);
        // Index 0 of the styleable array, 0 when the attribute is absent; it must be read before
        // init, which depends on it.
        itemType = attributes.getInteger(0, 0);
        attributes.recycle();
        init(context);
    }

    public SimpleDraweeView getImageView() {
        return imageView;
    }

    /**
     * Types 3 and 4 keep 6 characters of each string, the others keep 4 of the title and 5 of the
     * subtitle, so "ABCDEFG" on type 0 shows "ABCD" and "ABCDE". Each string must be non-null when
     * its view exists.
     */
    public void setTitleAndSubtitle(String title, String subtitle, String realName) {
        if (titleView != null) {
            int count = 0;
            if (itemType == 3 || itemType == 4) {
                count = 6;
            } else {
                count = 4;
            }
            if (title.length() > count) {
                title = title.substring(0, count);
            }
            titleView.setText(title);
        }

        if (subtitleView != null) {
            if (itemType == 3 || itemType == 4) {
                int count = 6;
                if (subtitle.length() > count) {
                    subtitle = subtitle.substring(0, count);
                }
            } else {
                int count = 5;
                if (subtitle.length() > count) {
                    subtitle = subtitle.substring(0, count);
                }
            }

            subtitleView.setText(subtitle);
        }
    }

    private void init(Context context) {
        // Minimum heights in dp: 70 for types 0 and 4, 118 for 1, 145 for 2 and 120 for 3.
        int resourceId = 0;
        if (itemType == 2) {
            resourceId = R.layout.discovery_item_c;
            this.setMinimumHeight(DensityUtil.dpToPx(context, 145));
        } else if (itemType == 1) {
            resourceId = R.layout.discovery_item_b;
            this.setMinimumHeight(DensityUtil.dpToPx(context, 118));
        } else if (itemType == 0) {
            resourceId = R.layout.discovery_item_a;
            this.setMinimumHeight(DensityUtil.dpToPx(context, 70));
        } else if (itemType == 3) {
            resourceId = R.layout.discovery_item_d;
            this.setMinimumHeight(DensityUtil.dpToPx(context, 120));
        } else if (itemType == 4) {
            resourceId = R.layout.discovery_item_e;
            this.setMinimumHeight(DensityUtil.dpToPx(context, 70));
        }


        if (resourceId != 0) {
            if (itemType != 3 && itemType != 4 ) {
                // Only types 0, 1 and 2 get the tinted background; 51*5/2 is 127 in integer
                // arithmetic, about half of the 255 maximum alpha.
                this.setBackgroundColor(Color.parseColor("#e0edf2f6"));
                this.getBackground().setAlpha(51*5/2);
            }
            LayoutInflater.from(context).inflate(resourceId, this);
            // Lookups run after inflating into this view; a layout without one of these ids leaves
            // that field null, which setTitleAndSubtitle tolerates.
            titleView = (TextView) findViewById(R.id.item_title);
            subtitleView = (TextView) findViewById(R.id.item_subtitle);
            imageView = (SimpleDraweeView) findViewById(R.id.item_image);
        }
    }
}
