/*
 * Shows one asset entry in one of two layouts, a single-line row or a cell in a two-column grid,
 * chosen by inflateLayout. Callers must call inflateLayout before any setter, because the setters
 * use the view fields that it binds. After that, the title and tag setters fill the header, and
 * one of three style setters fills the description area. Each style setter shows its own block and
 * hides the other two, so the last one called decides what appears. setJumpTarget stores a route
 * and an activity, and a click on the whole item hands that route to JumpRouter.
 */
package com.garrira.android.myaccount.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

/**
 * 单个资产item view
 */
public class AccountAssetItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Every view field stays null until inflateLayout binds it, and the setters dereference these
     * fields without a null check.
     */
    private TextView titleTv, tagTv, desc1Tv, valueTv, unitTv, type3FirstValueTv, type3SecondValueTv;
    private LinearLayout desc2Layout, desc3Layout;
    private IconFontTextView rightArrowIcon;
    private View rootView;
    private Context context;
    private String jumpUrl;
    private Activity activity;

    public AccountAssetItemView(Context context) {
        this(context, null);
        this.context = context;
    }

    /**
     * Neither constructor inflates a layout; the content is added only when inflateLayout runs.
     */
    public AccountAssetItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 根据item是否单行，填充布局
     */
    public void inflateLayout(boolean isSingleLine) {
        if (isSingleLine) {
            // Inflating with this as the root attaches the layout under this LinearLayout and
            // returns this view itself, so rootView is this item and the click listener covers the
            // whole item.
            rootView = LayoutInflater.from(context).inflate(R.layout.account_asset_single_line_view, this);
            titleTv = (TextView) rootView.findViewById(R.id.account_asset_single_line_title);
            tagTv = (TextView) rootView.findViewById(R.id.account_asset_single_line_tag);

            desc1Tv = (TextView) rootView.findViewById(R.id.account_asset_single_line_desc_type_1);

            desc2Layout = (LinearLayout) rootView.findViewById(R.id.account_asset_single_line_desc_type_2);
            // Both layouts use the same ids value_tv and unit_tv, so these two lookups match in
            // each branch.
            valueTv = (TextView) rootView.findViewById(R.id.value_tv);
            unitTv = (TextView) rootView.findViewById(R.id.unit_tv);

            desc3Layout = (LinearLayout) rootView.findViewById(R.id.account_asset_single_line_desc_type_3);

            type3FirstValueTv = (TextView) rootView.findViewById(R.id.account_asset_single_line_type_3_first_value);
            type3SecondValueTv = (TextView) rootView.findViewById(R.id.account_asset_single_line_type_3_second_value);

            // The arrow icon is bound only in the single-line layout and stays null for grid
            // cells.
            rightArrowIcon = (IconFontTextView) rootView.findViewById(R.id.account_asset_single_line_right_arrow);
            rootView.setOnClickListener(this);
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.account_asset_view, this);
            titleTv = (TextView) rootView.findViewById(R.id.account_asset_title);
            tagTv = (TextView) rootView.findViewById(R.id.account_asset_tag);

            desc1Tv = (TextView) rootView.findViewById(R.id.account_asset_desc_type_1);

            desc2Layout = (LinearLayout) rootView.findViewById(R.id.account_asset_desc_type_2);
            valueTv = (TextView) rootView.findViewById(R.id.value_tv);
            unitTv = (TextView) rootView.findViewById(R.id.unit_tv);

            desc3Layout = (LinearLayout) rootView.findViewById(R.id.account_asset_desc_type_3);

            type3FirstValueTv = (TextView) rootView.findViewById(R.id.account_asset_type_3_first_value);
            type3SecondValueTv = (TextView) rootView.findViewById(R.id.account_asset_type_3_second_value);
            rootView.setOnClickListener(this);
        }
    }

    /**
     * 设置标题，如果标题为空，则隐藏标题。
     */
    public void setTitle(CharSequence title) {
        // An empty title is made INVISIBLE, so it still takes up its space, while an empty tag is
        // made GONE and its space collapses.
        if (StringUtils.isNotEmpty(title)) {
            this.titleTv.setText(title);
            this.titleTv.setVisibility(VISIBLE);
        } else {
            this.titleTv.setVisibility(INVISIBLE);
        }
    }

    /**
     * 设置tag，如果tag为空，则隐藏tag
     */
    public void setTagString(CharSequence tag) {
        if (StringUtils.isNotEmpty(tag)) {
            this.tagTv.setText(tag);
            this.tagTv.setVisibility(VISIBLE);
        } else {
            this.tagTv.setVisibility(GONE);
        }
    }

    /**
     * 第一种样式,类似 "查看资产"
     */
    public void setType1Value(CharSequence value) {
        // An empty value falls back to the fixed text "查看资产", so the first-style text is never
        // blank.
        if (StringUtils.isNotEmpty(value)) {
            desc1Tv.setText(value);
        } else {
            desc1Tv.setText("查看资产");
        }
        desc1Tv.setVisibility(VISIBLE);
        desc2Layout.setVisibility(GONE);
        desc3Layout.setVisibility(GONE);
    }

    /**
     * 第二种样式
     */
    public void setValueAndUnit(CharSequence value, CharSequence unit) {
        // An empty value or unit each becomes "--" on its own; for example, value "12.5" with no
        // unit shows "12.5" and "--".
        if (StringUtils.isNotEmpty(value)) {
            valueTv.setText(value);
        } else {
            valueTv.setText("--");
        }

        if (StringUtils.isNotEmpty(unit)) {
            unitTv.setText(unit);
        } else {
            unitTv.setText("--");
        }

        desc1Tv.setVisibility(GONE);
        desc2Layout.setVisibility(VISIBLE);
        valueTv.setVisibility(VISIBLE);
        unitTv.setVisibility(VISIBLE);
        desc3Layout.setVisibility(GONE);
    }

    /**
     * 第三种样式
     */
    public void setType3Values(CharSequence firstValue, CharSequence secondValue) {
        // Each value hides on its own; if both are empty, desc3Layout is still shown but has
        // nothing visible inside it.
        if (StringUtils.isNotEmpty(firstValue)) {
            type3FirstValueTv.setText(firstValue);
            type3FirstValueTv.setVisibility(VISIBLE);
        } else {
            type3FirstValueTv.setVisibility(GONE);
        }

        if (StringUtils.isNotEmpty(secondValue)) {
            type3SecondValueTv.setText(secondValue);
            type3SecondValueTv.setVisibility(VISIBLE);
        } else {
            type3SecondValueTv.setVisibility(GONE);
        }

        desc1Tv.setVisibility(GONE);
        desc2Layout.setVisibility(GONE);
        desc3Layout.setVisibility(VISIBLE);
    }

    /**
     * The values are only stored here and are read when the item is clicked; the activity is the
     * context passed to the router.
     */
    public void setJumpTarget(Activity activity, String jumpUrl) {
        this.jumpUrl = jumpUrl;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // A null or empty URL makes the click do nothing beyond the paired enter/exit tracing
        // calls around the handler.
        if (StringUtils.isNotEmpty(jumpUrl)) {
            JumpRouter.jump(activity, jumpUrl);
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
