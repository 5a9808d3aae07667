/*
 * Shows a product's about-info entries as one horizontal row of inflated item cells. Each cell
 * gets an equal share of the screen width, and init places a divider between neighbouring cells.
 * setAboutInfos rebuilds the row only when the list it is given holds different entries from the
 * one already shown.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.gson.Product;

import java.util.List;

public class FinanceAboutInfoLayout extends LinearLayout {

    List<Product.AboutInfo> infos;

    public void setAboutInfos(List<Product.AboutInfo> aboutInfos) {
        // The two containsAll calls ignore order and duplicates and compare entries with their
        // equals method, so the same entries in a new order keep the current cells. A null list
        // leaves the row untouched.
        if (aboutInfos == null || (this.infos != null && this.infos.containsAll(aboutInfos) && aboutInfos.containsAll(this.infos))) {
            return;
        }
        this.infos = aboutInfos;
        this.removeAllViews();
        // 逐个加入About Info
        for (Product.AboutInfo info : aboutInfos) {
            FinanceAboutInfoItem postView = (FinanceAboutInfoItem) LayoutInflater.from(getContext()).inflate(R.layout.finance_about_info_item_cell, null);
            // The width divides the full screen width, not this layout's width: with 3 entries on
            // a 1080 px screen each cell is 360 px wide. An empty list never reaches this division
            // because the loop body does not run.
            postView.setLayoutParams(new ViewGroup.LayoutParams(DensityUtil.getScreenWidth() / aboutInfos.size(), DensityUtil.dpToPx(60)));
            postView.bindAboutInfo(info);
            this.addView(postView);
        }
    }

    public FinanceAboutInfoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    public FinanceAboutInfoLayout(Context context) {
        super(context);
    }
    
    public FinanceAboutInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setDividerDrawable(getResources().getDrawable(R.drawable.about_info_line));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }
}
