/*
 * Builds one asset module card from a CachedAssetData: a header with an icon-font logo, a summary
 * name and an update time, followed by a container of item views. setData stores the data and
 * rebuilds all three parts. A single item becomes one single-line AccountAssetItemView. Two or
 * more items are laid out as two-column rows separated by dividers. Modules titled
 * "ACTIVITY_REWARD" use plain text cells that jump and record an analytics event. setActivity
 * should be called before setData, because item views copy the activity when they are created.
 */
package com.garrira.android.myaccount.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.model.CachedAssetData;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.List;

public class AccountAssetModuleView extends LinearLayout {

    private IconFontTextView logoIcon;
    private TextView nameTv, descTv;
    private LinearLayout itemContainer;
    private Context context;
    /**
     * Held so the private bind methods can read it; setData replaces it on each call.
     */
    private CachedAssetData data;

    /**
     * Normal item views copy this reference in createItemView, so setting it after setData does
     * not reach them, while reward cells read the field only when clicked.
     */
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Unlike AccountAssetItemView, this view is inflated by both constructors, because this call
     * delegates to the two-argument constructor, which runs initViews.
     */
    public AccountAssetModuleView(Context context) {
        this(context, null);
        this.context = context;
    }

    public AccountAssetModuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        // 填充底层布局
        View view = LayoutInflater.from(context).inflate(R.layout.account_asset_module_layout, this);

        logoIcon = (IconFontTextView) view.findViewById(R.id.account_asset_module_logo);
        nameTv = (TextView) view.findViewById(R.id.account_asset_module_name);
        descTv = (TextView) view.findViewById(R.id.account_asset_module_desc);
        itemContainer = (LinearLayout) view.findViewById(R.id.account_asset_module_container);
    }

    /**
     * Every call rebinds the logo, the name and description, and the items from the new data.
     */
    public void setData(CachedAssetData data) {
        this.data = data;
        bindLogo();
        bindNameAndDesc();
        bindItems();
    }

    private void bindLogo() {
        // With null data or title, or with a title that matches no case, the method returns
        // without a change, so the logo keeps whatever glyph it showed before.
        if (data == null || data.assetTitle == null) {
            return;
        }
        switch (data.assetTitle) {
            case "OTHER_ASSET":
                // The logo text comes from a string resource and is drawn by an icon-font view.
                this.logoIcon.setText(getResources().getString(R.string.other_asset));
                break;
            case "ASSET_EXCHANGE":
                this.logoIcon.setText(getResources().getString(R.string.asset_exchange));
                break;
            case "INVEST_SERVICE":
                this.logoIcon.setText(getResources().getString(R.string.invest_service));
                break;
            case "ACTIVITY_REWARD":
                this.logoIcon.setText(getResources().getString(R.string.activity_reward));
                break;
        }
    }

    private void bindNameAndDesc() {
        // A missing summary clears the name to "", and a missing update time hides the description
        // line entirely.
        if (data != null && StringUtils.isNotEmpty(data.assetSummary)) {
            this.nameTv.setText(data.assetSummary);
        } else {
            this.nameTv.setText("");
        }

        if (data != null && StringUtils.isNotEmpty(data.updateTime)) {
            this.descTv.setText(data.updateTime);
            this.descTv.setVisibility(VISIBLE);
        } else {
            this.descTv.setVisibility(GONE);
        }
    }

    private void bindItems() {
        // The container is emptied first so that a repeated setData replaces the rows instead of
        // adding to them; null data or an empty list leaves it empty.
        this.itemContainer.removeAllViews();

        if (data == null) {
            return;
        }
        List<CachedAssetData.Item> items = data.items;

        if (items == null || items.isEmpty()) {
            return;
        }

        // For example, one item gives a divider and one single-line view, while three items give
        // two two-column rows; the reward flag switches all cells to plain text.
        if (items.size() == 1) {
            addSingleItem(items.get(0));
        } else {//多个的话两列展示
            addItemRows(items, "ACTIVITY_REWARD".equals(data.assetTitle));
        }
    }

    /**
     * 如果只有一个item，则填充一个单行item。
     */
    private void addSingleItem(CachedAssetData.Item item) {
        // 添加横着的分割线
        View splitLine = createHorizontalDivider();
        itemContainer.addView(splitLine);

        // 填充一个item View
        AccountAssetItemView itemView = createItemView(true, item);
        itemContainer.addView(itemView);
    }

    /**
     * 增加两列的资产item。如果有空值，则填充一个空白占位
     */
    private void addItemRows(List<CachedAssetData.Item> items, boolean reward) {
        // 先填充一个空白占位
        if (items.size() % 2 == 1) {
            // Item is an inner class, so it needs an outer CachedAssetData instance. The blank
            // item is appended to the caller's list itself, so data.items grows by one, and a
            // later setData on the same data finds an even count and adds no more.
            items.add(new CachedAssetData().new Item());
        }

        // A row is created at each even index and added to the container at the next odd index.
        // Because of the padding, every row reaches that step; for example, 3 items padded to 4
        // give rows (0,1) and (2,3), the last with a blank right cell.
        LinearLayout rowLayout = null;

        for (int i = 0; i < items.size(); i++) {
            final CachedAssetData.Item item = items.get(i);
            View leftItemView = null;

            if (i % 2 == 0) {// 第一个item
                // 添加横着的分割线
                View splitLine = createHorizontalDivider();
                itemContainer.addView(splitLine);

                // 添加行view
                rowLayout = new LinearLayout(context);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                // Reward rows wrap their content, while other rows have a fixed height of 65dp
                // converted to pixels.
                if (reward) {
                    rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                } else {
                    rowLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(65f)));
                }

                if (reward) {
                    // A reward cell shows item.value; its click routes to item.unit and records
                    // item.value as the tracked button name.
                    TextView view = new TextView(context);
                    view.setText(item.value);
                    view.setTextColor(getResources().getColor(R.color.color_13334d));
                    view.setTextSize(15);

                    LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    layoutParams.setMargins(0, DensityUtil.dp2px(15), 0, DensityUtil.dp2px(15));
                    view.setLayoutParams(layoutParams);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            JumpRouter.jump(activity, item.unit);
                            trackClick(item.value);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });

                    leftItemView = view;
                } else {
                    // 填充左侧item
                    leftItemView = createItemView(false, item);
                    // 给view设置权重
                    LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    leftItemView.setLayoutParams(layoutParams);
                }
                rowLayout.addView(leftItemView);

                //添加中间分割线
                View dividerView = createVerticalDivider();
                rowLayout.addView(dividerView);
            }

            // 第二个item
            if (i % 2 == 1) {
                View rightItemView = null;

                // Only right-hand items are checked for an empty key, so a real item with an empty
                // key at an odd index also becomes a blank cell, and left items are always drawn.
                if (StringUtils.isNotEmpty(item.key)) {// 空的item不填充
                    if (reward) {
                        TextView view = new TextView(context);
                        view.setText(item.value);

                        view.setText(item.value);
                        view.setTextColor(getResources().getColor(R.color.color_13334d));
                        view.setTextSize(15);

                        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1;
                        layoutParams.setMargins(0, DensityUtil.dp2px(15), 0, DensityUtil.dp2px(15));
                        view.setLayoutParams(layoutParams);

                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                JumpRouter.jump(activity, item.unit);
                                trackClick(item.value);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });

                        rightItemView = view;
                    } else {
                        // 填充右侧item
                        rightItemView = createItemView(false, item);
                        // 给view设置权重
                        LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 1;
                        rightItemView.setLayoutParams(layoutParams);
                    }
                } else {
                    // 如果item为空，填充一个占位view
                    rightItemView = new View(context);

                    // 给view设置权重
                    LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                    layoutParams.weight = 1;
                    rightItemView.setLayoutParams(layoutParams);
                }
                rowLayout.addView(rightItemView);

                itemContainer.addView(rowLayout);
            }
        }
    }


    /**
     * Maps the item's fields: value becomes the title, remark the tag, and unit the jump route.
     * The description style is chosen in order: label (second style), then subText together with
     * textType (third style), then subText alone or textType alone (first style).
     */
    private AccountAssetItemView createItemView(boolean isSingleLine, CachedAssetData.Item item) {
        AccountAssetItemView itemView = new AccountAssetItemView(context);
        itemView.inflateLayout(isSingleLine);
        itemView.setTitle(item.value);
        itemView.setTagString(item.remark);
        itemView.setJumpTarget(activity, item.unit);

        // For example, label "100" with an empty text shows "100" and "--". If label, subText and
        // textType are all empty, no style setter runs, and the description blocks keep the
        // visibility set in the layout XML.
        if (StringUtils.isNotEmpty(item.label)) {//第二种类型
            itemView.setValueAndUnit(item.label, item.text);
        } else if (StringUtils.isNotEmpty(item.subText) && StringUtils.isNotEmpty(item.textType)) {//第三种类型
            itemView.setType3Values(item.subText, item.textType);
        } else if (StringUtils.isNotEmpty(item.subText)) {//第一种类型
            itemView.setType1Value(item.subText);
        } else if (StringUtils.isNotEmpty(item.textType)) {//第一种类型
            itemView.setType1Value(item.textType);
        }

        return itemView;
    }

    /**
     * 创建一个水平的分割线
     */
    private View createHorizontalDivider() {
        View splitLineView = new View(context);
        splitLineView.setBackgroundColor(getResources().getColor(R.color.color_d8e2e9));
        // The line is 1 pixel tall and spans the full width of the container.
        splitLineView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        return splitLineView;
    }

    /**
     * 创建一个垂直的分割线
     */
    private View createVerticalDivider() {
        View splitLineView = new View(context);
        splitLineView.setBackgroundColor(getResources().getColor(R.color.color_d8e2e9));
        LayoutParams layoutParams = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        // setMargins takes raw pixels, so these 50 and 20 values are not scaled for screen
        // density.
        layoutParams.setMargins(50, 20, 50, 20);
        splitLineView.setLayoutParams(layoutParams);
        return splitLineView;
    }

    public void trackClick(String buttonName) {
        // Records an event in the "my_account" category, named by the text of the clicked cell,
        // with no extra parameters.
        EventTracker.trackEvent("my_account", buttonName, null);
    }
}
