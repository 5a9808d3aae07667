/*
 * Shows a pie chart of the user's asset breakdown, plus one detail row per asset category, using
 * data fetched from the account service. loadAssetsData sends the request; on success,
 * populateChartData rebuilds the shared RecommendSection (rows, chart slices, total, tip text) and
 * refreshViews draws the insurance entrance, tip bar, chart and rows from it. A reload happens
 * when the view is created, when the fragment is unhidden, when a FRESH event arrives on the
 * "account_limit_upgrade" channel and when the login state turns true; a logout clears the section
 * instead. Rows and chart slices are appended in the same order, so each row's colour dot is
 * looked up by its position among the slices.
 */
package com.garrira.android.myaccount.ui;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.facade.MyAccountRouter;
import com.garrira.android.myaccount.model.MenuItem;
import com.garrira.android.myaccount.model.RecommendSection;
import com.garrira.android.myaccount.util.AccountTrackUtil;
import com.garrira.android.myaccount.util.SpannableUtil;
import com.garrira.android.myaccount.widget.AccountInfoBar;
import com.garrira.android.myaccount.widget.PieChartView;
import com.garrira.android.myaccount.widget.WaveItem;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AssetsAnalyticsModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.myaccount.security.AccountHelper;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class AssetsAnalyticsFragment extends GarriraBaseFragmentV2 {
    private PieChartView pieChartView;
    private RelativeLayout tipLayout;
    private TextView tipText;
    private TextView tipStatus;
    private IconFontTextView tipQuestion;
    private ViewGroup container;
    private RelativeLayout insuranceSubLayout;
    private LuFormLayout detailInfoContainer;
    /**
     * One model reused across reloads: populateChartData clears its lists and tip fields before
     * refilling them, and the logout listener calls clear on it.
     */
    private RecommendSection recommendSection = new RecommendSection();
    /**
     * Copied from the response in populateChartData and read by updateInsuranceLayout to decide
     * whether the insurance entrance is shown.
     */
    public boolean insuranceSwitchOn;
    /**
     * Reloads only on FRESH events and ignores every other event type on the channel. It is
     * subscribed in onCreateView and unsubscribed in onDestroy.
     */
    private service.garrira.common.EventBus2.Listener limitUpgradeListener = new service.garrira.common.EventBus2.Listener() {
        @Override
        public void channel(String key, service.garrira.common.EventBus2.EventType eventType, Object data) {
            switch (eventType) {
                case FRESH:
                    loadAssetsData();
                    break;
                default:
                    break;
            }
        }
    };
    private BusTarget loginStateListener = new BusTarget() {
        @BusInterface("onLoginStateChanged")
        public void onLoginStatusChanged(boolean loggedIn) {
            // On logout the section is cleared, the chart refreshed and the rows removed, so the
            // previous figures do not stay on screen. A login triggers a fresh load instead.
            if (!loggedIn) {
                recommendSection.clear();
                pieChartView.refresh();
                detailInfoContainer.removeAllViews();
            } else {
                loadAssetsData();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.myaccount_fragment_assets_analytics, null);
        bindViews(view);
        loadAssetsData();
        // Both listeners are registered each time the view is created and are removed only in
        // onDestroy.
        EventBus2.getInstance().registerTarget(loginStateListener);
        service.garrira.common.EventBus2.getInstance().subscribe("account_limit_upgrade", limitUpgradeListener);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isAfterOnCreate stops a reload before the views are bound. The chart is hidden here and
        // made visible again only in afterResponse, so old figures are not shown while the request
        // runs.
        if (isAfterOnCreate && !hidden) {
            pieChartView.setVisibility(View.INVISIBLE);
            loadAssetsData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus2.getInstance().unregister(loginStateListener);
        service.garrira.common.EventBus2.getInstance().unsubscribe("account_limit_upgrade", limitUpgradeListener);
    }

    private void bindViews(View view) {
        pieChartView = (PieChartView) view.findViewById(R.id.pie_chart_view);
        insuranceSubLayout = (RelativeLayout) view.findViewById(R.id.insurance_sub_layout);
        detailInfoContainer = (LuFormLayout) view.findViewById(R.id.detail_info_container_layout);
        tipLayout = (RelativeLayout) view.findViewById(R.id.tip_layout);
        tipText = (TextView) view.findViewById(R.id.tip_text);
        tipStatus = (TextView) view.findViewById(R.id.tip_status);
        tipQuestion = (IconFontTextView) view.findViewById(R.id.tip_question);
    }

    private void loadAssetsData() {
        // The loading indicator is dismissed in afterResponse, which also undoes the chart hiding
        // done in onHiddenChanged.
        LoadingHelper.getInstance().show(getActivity());
        // The request parameters are built from a small JSON string that carries version "1.0" and
        // source "android".
        Map<String, String> params = UrlBuilder.buildParams(
                String.format("{\"ver\":\"%s\" , \"source\":\"%s\"}", "1.0", "android"));
        AccountRequests.fetchAssetsAnalytics(params, new ResponseCallback(getActivity()) {
            @Override
            public void onMappFailure(JsonModel data, ResponseInfo responseInfo) {
                handleFailure((AssetsAnalyticsModel) data, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel data, ResponseInfo responseInfo) {
                handleSuccess((AssetsAnalyticsModel) data, responseInfo);
            }

            public void handleSuccess(AssetsAnalyticsModel data, ResponseInfo responseInfo) {
                // A null body leaves the previous section and views unchanged.
                if (data != null) {
                    populateChartData(data);
                    refreshViews();
                }
            }

            public void handleFailure(AssetsAnalyticsModel data, ResponseInfo responseInfo) {
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss(AssetsAnalyticsFragment.this.getActivity());
                pieChartView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Rebuilds the section only when the response has an asset block; otherwise the old rows and
     * slices remain and only insuranceSwitchOn is updated. Each category that is present adds one
     * row and one slice, in a fixed order and with a fixed colour, so the row order follows the
     * slice order that renderDetailBars depends on.
     */
    private void populateChartData(AssetsAnalyticsModel result) {
        if (result.asset != null) {
            recommendSection.menuItems.clear();
            recommendSection.widgetItems.clear();
            // The tip fields are reset so that a response without bankStatus hides the tip bar,
            // because updateTipLayout hides it when sectionKey is empty.
            recommendSection.sectionKey = null;
            recommendSection.sectionType = null;
            if (result.asset.demand != null) {
                addDetailItem(result.asset.demand, recommendSection.menuItems);
                addChartSlice(getResources().getColor(R.color.color_ffde92), result.asset.demand, recommendSection.widgetItems);
            }
            if (result.asset.regular != null) {
                addDetailItem(result.asset.regular, recommendSection.menuItems);
                addChartSlice(getResources().getColor(R.color.color_ffa052), result.asset.regular, recommendSection.widgetItems);
            }
            if (result.asset.peer2peer != null) {
                addDetailItem(result.asset.peer2peer, recommendSection.menuItems);
                addChartSlice(getResources().getColor(R.color.color_ef6b2c), result.asset.peer2peer, recommendSection.widgetItems);
            }
            if (result.asset.highEnd != null) {
                addDetailItem(result.asset.highEnd, recommendSection.menuItems);
                addChartSlice(getResources().getColor(R.color.color_9eacff), result.asset.highEnd, recommendSection.widgetItems);
            }
            if (result.asset.vspArea != null) {
                addDetailItem(result.asset.vspArea, recommendSection.menuItems);
                addChartSlice(getResources().getColor(R.color.color_d5dcff), result.asset.vspArea, recommendSection.widgetItems);
            }
            if (result.asset.fundAmount != null) {
                addDetailItem(result.asset.fundAmount, recommendSection.menuItems);
                addChartSlice(getResources().getColor(R.color.color_1388e1), result.asset.fundAmount, recommendSection.widgetItems);
            }

            // Balance and frozen amounts share one row but add two slices, balance first.
            // renderDetailBars matches this by moving two slice positions forward for any row
            // whose icon is set.
            if (result.asset.balanceAmount != null) {
                if (result.asset.frozenAmount != null) {
                    addPairedDetailItem(result.asset.balanceAmount, result.asset.frozenAmount, recommendSection.menuItems);
                    addChartSlice(getResources().getColor(R.color.color_afdafa), result.asset.balanceAmount, recommendSection.widgetItems);
                    addChartSlice(getResources().getColor(R.color.color_edf2f6), result.asset.frozenAmount, recommendSection.widgetItems);
                } else {
                    addDetailItem(result.asset.balanceAmount, recommendSection.menuItems);
                    addChartSlice(getResources().getColor(R.color.color_afdafa), result.asset.balanceAmount, recommendSection.widgetItems);
                }
            }

            if (result.asset.OnEntrustAmounts != null) {
                addDetailItem(result.asset.OnEntrustAmounts, recommendSection.menuItems);
                addChartSlice(getResources().getColor(R.color.color_d8e2e9), result.asset.OnEntrustAmounts, recommendSection.widgetItems);
            }

            // The total becomes the chart's centre text: remark as the title and text as the
            // subtitle, number-formatted when textType is "currency".
            if (result.asset.allAmount != null) {
                recommendSection.title = result.asset.allAmount.remark;
                if ("currency".equals(result.asset.allAmount.textType)) {
                    recommendSection.subtitle = NumberUtils.formatDecimal(result.asset.allAmount.text);
                } else {
                    recommendSection.subtitle = result.asset.allAmount.text;
                }
            }

            // The bankStatus text becomes the tip bar's message, and its remark becomes the target
            // opened by the question icon.
            if (result.asset.bankStatus != null) {
                recommendSection.sectionKey = result.asset.bankStatus.text;
                recommendSection.sectionType = result.asset.bankStatus.remark;
            }
        }

        insuranceSwitchOn = result.accountInsuranceSwitch;
    }


    /**
     * Builds one row from an entity: the remark becomes the styled title and the text becomes the
     * value. A "currency" value is number-formatted and gets the 元 suffix. visible is true only
     * when a schema is present, and that same schema is the route renderDetailBars uses to make
     * the row clickable.
     */
    private MenuItem addDetailItem(AssetsAnalyticsModel.Entity item, List<MenuItem> menuItems) {
        MenuItem menuItem = new MenuItem();
        menuItem.title = item.remark;
        menuItem.value = item.text;
        menuItem.route = item.schema;
        if ("currency".equals(item.textType)) {
            menuItem.value = SpannableUtil.buildStyledText(NumberUtils.formatDecimal(String.valueOf(menuItem.value)) +  "元",
                    R.style.text_14_13334D);
        }
        menuItem.title = SpannableUtil.buildStyledText(NumberUtils.formatDecimal(String.valueOf(menuItem.title)),
                R.style.text_14_697D91);
        menuItem.route = item.schema;
        menuItem.visible = StringUtils.isNotEmpty(item.schema);
        menuItems.add(menuItem);

        return menuItem;
    }

    /**
     * Works like addDetailItem but fills the row's second line from subItem: its remark goes into
     * icon and its text into extra, each styled on its own. Setting icon is what renderDetailBars
     * later uses to treat the row as paired, with two dots and a taller height.
     */
    private MenuItem addPairedDetailItem(AssetsAnalyticsModel.Entity item, AssetsAnalyticsModel.Entity subItem, List<MenuItem> menuItems) {
        MenuItem menuItem = new MenuItem();
        menuItem.title = item.remark;
        menuItem.icon = subItem.remark;
        menuItem.value = item.text;
        menuItem.extra = subItem.text;
        if ("currency".equals(item.textType)) {
            menuItem.value = SpannableUtil.buildStyledText(NumberUtils.formatDecimal(String.valueOf(menuItem.value)) + "元", R.style.text_14_13334D);
        }
        if ("currency".equals(subItem.textType)) {
            menuItem.extra = SpannableUtil.buildStyledText(NumberUtils.formatDecimal(String.valueOf(menuItem.extra)) + "元", R.style.text_14_13334D);
        }
        menuItem.title = SpannableUtil.buildStyledText(NumberUtils.formatDecimal(String.valueOf(menuItem.title)), R.style.text_14_697D91);
        menuItem.icon = SpannableUtil.buildStyledText(NumberUtils.formatDecimal(String.valueOf(menuItem.icon)), R.style.text_14_697D91);
        menuItem.route = item.schema;
        menuItem.visible = !TextUtils.isEmpty(item.schema);
        menuItems.add(menuItem);

        return menuItem;
    }

    /**
     * A slice is added only when the text parses as a float. For example, "1200.50" gives a 1200.5
     * slice, while non-numeric text is logged and no slice is added.
     */
    private void addChartSlice(int color, AssetsAnalyticsModel.Entity item, List<WaveItem> waveItems) {
        try {
            float amount = Float.parseFloat(item.text);
            waveItems.add(new WaveItem(amount, color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws, in order, the insurance entrance, the tip bar, the chart and the rows, all from the
     * section built by populateChartData.
     */
    private void refreshViews() {
        updateInsuranceLayout();
        updateTipLayout(recommendSection);
        updateChart(recommendSection);
        renderDetailBars(recommendSection);
    }

    private void updateTipLayout(final RecommendSection recommendSection) {
        // An empty sectionKey hides the whole tip bar. Otherwise its text is shown, and tipStatus
        // tracks a click and then calls AccountHelper.showQuotaCancel.
        if (StringUtils.isEmpty(recommendSection.sectionKey)) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
            tipText.setText(recommendSection.sectionKey);

            tipStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Map<String, Object> eventLabels = new HashMap<>();
                    eventLabels.put("category", "current_asset");
                    eventLabels.put("title", "cancel_quota");
                    EventTracker.trackEvent("category", "title", null, null, eventLabels);
                    AccountHelper.showQuotaCancel(getActivity());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // The question icon appears only when sectionType is set. Its click listener reads
            // sectionType from the section at the moment of the tap.
            if (StringUtils.isNotEmpty(recommendSection.sectionType)) {
                tipQuestion.setVisibility(View.VISIBLE);
                tipQuestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Map<String, Object> eventLabels = new HashMap<>();
                        eventLabels.put("category", "current_asset");
                        eventLabels.put("title", "FAQ");
                        EventTracker.trackEvent("category", "title", null, null, eventLabels);
                        ResponseHandler.create(getActivity(), 1).open(recommendSection.sectionType);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                tipQuestion.setVisibility(View.GONE);
            }
        }
    }

    private void updateChart(RecommendSection recommendSection) {
        // The centre text comes from the section's subtitle, footer and title; the chart is
        // redrawn and animated with a duration argument of 1400.
        pieChartView.setAboveTextColor(getResources().getColor(R.color.color_697D91));
        pieChartView.setData(recommendSection.widgetItems, recommendSection.subtitle, recommendSection.footer, recommendSection.title);
        pieChartView.animateChart(1400);
    }

    @Override
    public String getScreenName() {
        return "all_worth";
    }

    /**
     * Rebuilds every row from scratch. A row with a non-empty icon is a paired row: it gets two
     * colour dots, tighter spacing and a 75 dp height, while single rows are 50 dp. Example: rows
     * demand, regular and balance+frozen use slices 0, 1, then 2 and 3, leaving index at 4.
     */
    private void renderDetailBars(RecommendSection result) {
        detailInfoContainer.removeAllViews();
        // index into the chart slices; a paired row uses two of them
        int index = 0;
        for (int i = 0; i < result.menuItems.size(); i++) {
            AccountInfoBar accountInfoBar = new AccountInfoBar(getActivity());
            final MenuItem item = result.menuItems.get(i);
            accountInfoBar.setViewByData(item);

            // Only rows with a route get a click listener. It jumps to the route and tracks the
            // row title under the "all_worth" screen name.
            if (StringUtils.isNotEmpty(item.route)) {
                accountInfoBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        JumpRouter.jump(getActivity(), item.route);
                        AccountTrackUtil.trackEvent("all_worth", item.title.toString(), item.route);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }

            // Any exception while setting the dots, such as a position past the end of
            // widgetItems, is printed, index is not advanced for that row, and the row is still
            // added.
            try {
                if (TextUtils.isEmpty(item.icon)) {
                    setBarIndicator(result, accountInfoBar, index, true);
                } else {
                    accountInfoBar.setLineSpace(DensityUtil.dpToPx(3.0F));
                    accountInfoBar.setTopMargin(DensityUtil.dpToPx(0.0F));
                    accountInfoBar.setBelowMargin(DensityUtil.dpToPx(0.0F));

                    setBarIndicator(result, accountInfoBar, index, true);
                    setBarIndicator(result, accountInfoBar, index + 1, false);
                    // Counts the second slice used by the paired row; together with the shared
                    // increment below, the index moves forward by two.
                    index++;
                }
                index++;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            accountInfoBar.getTitleTv().setCompoundDrawablePadding(DensityUtil.dpToPx(5.0F));
            accountInfoBar.getBelowTitleTv().setCompoundDrawablePadding(DensityUtil.dpToPx(5.0F));

            LinearLayout.LayoutParams singleRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(50.0F));
            LinearLayout.LayoutParams doubleRowParams = singleRowParams;
            if (!TextUtils.isEmpty(item.icon)) {
                doubleRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(75.0F));
            }
            detailInfoContainer.addView(accountInfoBar, doubleRowParams);
        }
    }

    /**
     * Draws a 9 dp oval dot painted with the value getIndex returns for the slice at this
     * position. The dot goes left of the title line, or left of the second line when isTitle is
     * false. A position outside widgetItems throws, and renderDetailBars catches that.
     */
    private void setBarIndicator(RecommendSection result, AccountInfoBar accountInfoBar, int index, boolean isTitle) {
        ShapeDrawable indicatorDrawable = new ShapeDrawable();
        indicatorDrawable.setShape(new OvalShape());
        indicatorDrawable.getPaint().setColor(result.widgetItems.get(index).getIndex());
        indicatorDrawable.setBounds(0, 0, DensityUtil.dpToPx(9.0F), DensityUtil.dpToPx(9.0F));

        if (isTitle) {
            accountInfoBar.setTitleCompoundDrawables(indicatorDrawable, null, null, null);
        } else {
            accountInfoBar.setBelowTitleCompoundDrawables(indicatorDrawable, null, null, null);
        }
    }

    private void updateInsuranceLayout() {
        // When the switch is off, the entrance is cleared and hidden only if it is still visible
        // or has children, so later loads leave an already-cleared layout alone. When the switch
        // is on, MyAccountRouter fills the layout.
        if (!insuranceSwitchOn) {
            if (insuranceSubLayout != null && (insuranceSubLayout.getVisibility() != View.GONE || insuranceSubLayout.getChildCount() > 0)) {
                insuranceSubLayout.removeAllViews();
                insuranceSubLayout.setVisibility(View.GONE);
            }
        } else {
            MyAccountRouter.initAssetsInsuranceEntrance(getActivity(), insuranceSubLayout);
        }

    }
}
