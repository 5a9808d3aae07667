/*
 * Private fund list screen that switches between two presentations. One is an embedded
 * PrivateEquityProductController fragment shown in fixedIncomeRoot, with the tab strip and pager
 * hidden. The other is the base class's tabbed list. A LAST_PAGE_DATA argument with selectedIndex
 * 1 starts on the tabbed list; anything else starts on the embedded page. H5 actions drive the
 * rest: set_private_fund_title_view builds a plain title or a multi-tab header, and showHeadView
 * records each tab's display flag in tabDisplayMap and selects a tab. The flags titleViewSet and
 * headViewShown make each action apply once until a header tab is tapped.
 */
package com.garrira.android.v2.privateequity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrira.android.privateequity.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.ui.widget.MultiHeaderTitleView;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.fund.FundProductBaseController;
import com.garrira.android.v2.fund.FundProductListBaseController;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateEquityProductListController extends FundProductListBaseController {

    /**
     * True unless the launch arguments ask for selectedIndex 1.
     */
    private boolean showDefaultList = true;
    /**
     * Guard set by the first matching showHeadView; cleared when a header tab is tapped.
     */
    private boolean headViewShown;
    /**
     * Guard set by the first set_private_fund_title_view; cleared when a header tab is tapped.
     */
    private boolean titleViewSet;
    /**
     * Embedded fragment, created lazily by showPrivateEquityTab and reused afterwards.
     */
    private PrivateEquityProductController productController;
    /**
     * Guide key from showHeadView, reused when a header tab is tapped.
     */
    private String animationKey;
    /**
     * JS callback name from the title action; showPrivateEquityTab calls it as name(index).
     */
    private String callBackName;
    /**
     * Set the first time showFixedIncomePage runs, so its one-time setup is not repeated.
     */
    private boolean fixedIncomeLoaded;
    private int selectedTabIndex;
    private MultiHeaderTitleView headerTitleView;

    /**
     * Tab position to display flag ("YES"/"NO"), read when a header tab is tapped. A missing entry
     * gives null, which selectTab treats as the fixed income page.
     */
    private HashMap<Integer, String> tabDisplayMap = new HashMap<Integer, String>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Object obj = getArguments().get("LAST_PAGE_DATA");
            if (obj != null) {
                try {
                    JSONObject data = NBSJSONObjectInstrumentation.init(obj.toString());
                    //取传递过来的数据
                    if ((data != null)
                            && (data.optJSONObject("lastPageData") != null)) {
                        JSONObject pageData = data.optJSONObject("lastPageData");
                        int pagePosition = StringUtils.toInt(pageData.optString("selectedIndex"));
                        // Only position 1 switches to the base tabbed list; any other value keeps
                        // the embedded page.
                        if (pagePosition == 1) {
                            showDefaultList = false;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void initViews() {
        // The base views are built immediately only for the tabbed-list start. Otherwise the
        // embedded page is shown at index 0 with no JS callback.
        if (!showDefaultList) {
            super.initViews();
        } else {
            showPrivateEquityTab(null, 0);
        }
    }

    @Override
    public boolean handleAction(String action, JSONObject params) {
        boolean b = true;
        if ("set_private_fund_title_view".equals(action)) {
            // Already applied: report the action as handled without touching the title again.
            if (titleViewSet) return b;
            titleViewSet = true;
            // 设置私募JS Action Handler
            String titleType = params.optString("type");
            JSONArray titles = params.optJSONArray("titles");
            String index = params.optString("selectedIndex");
            callBackName = params.optString("callBack");
            selectedTabIndex = StringUtils.toInt(index);
            // Type "0" shows the first title as a plain title and drops any header. Type "1"
            // builds the multi-tab header once and then installs it.
            if ("0".equals(titleType)) {
                // 页面标题
                if (titles != null && titles.length() > 0 && titleView != null) {
                    titleView.setTitle(titles.optString(0));
                    titleView.setCustomTitle(titleView.getTitleTv());
                }
                headerTitleView = null;
            } else if ("1".equals(titleType)) {
                // 顶部多tab标题栏
                if (headerTitleView == null) {
                    createTitleView(titles, callBackName, index);

                    // Tracks the initially selected title only when the index is within range. For
                    // example, index "2" with two titles fails 2 <= 1 and is not tracked.
                    if (StringUtils.toInt(index) <= titles.length() - 1) {
                        trackTitleSelection(titles.optString(StringUtils.toInt(index)));
                    }
                }
                showCustomTitle();
            }
        } else if ("showHeadView".equalsIgnoreCase(action)) {
            if (headViewShown) return b;
            // Only showHeadView for this screen's own page is handled here; others go to the base
            // class.
            if (tabModel.matchesPage(params)) {
                headViewShown = true;
                if (tabModel.getPageData(false) != null) {
                    JSONObject defalutPanelPage = tabModel.getPageData(false).optJSONObject("lastPageData");
                    // Defaults to "YES" when the page data has no viewDisplay.
                    String defaultDisplay = "YES";
                    if (defalutPanelPage != null && StringUtils.isNotEmpty(defalutPanelPage.optString("viewDisplay"))) {
                        defaultDisplay = defalutPanelPage.optString("viewDisplay");
                    }
                    // Picks the other of two tabs: selected 0 maps to 1, and any other index maps
                    // to 0.
                    int anotherInt = 0;
                    if (selectedTabIndex == 0) {
                        anotherInt = 1;
                    }
                    String anotherDisplay = "YES";
                    // The other tab gets the opposite flag: "NO" maps to "YES" and anything else
                    // maps to "NO". For example, selected 0 with viewDisplay "NO" stores {0:"NO",
                    // 1:"YES"} and then shows the embedded page.
                    if (!StringUtils.isEmpty(defaultDisplay) && !"NO".equals(defaultDisplay)) {
                        anotherDisplay = "NO";
                    }
                    tabDisplayMap.put(selectedTabIndex, defaultDisplay);
                    tabDisplayMap.put(anotherInt, anotherDisplay);

                    animationKey = params.optString("animationKey");
                    // The callback passed on is the callback name with the tab index appended,
                    // e.g. "cb" and 0 give "cb0".
                    selectTab(defaultDisplay, animationKey, callBackName + selectedTabIndex, selectedTabIndex, false);
                }
                b = true;
            } else {
                b = super.handleAction(action, params);
            }
        } else {
            b = super.handleAction(action, params);
        }

        return b;
    }

    /**
     * Records the index first. "NO" shows the embedded private equity page; any other value,
     * including null, shows the fixed income (tabbed) page.
     */
    public void selectTab(String display, String guideKey, String callBack, int index, boolean animation) {
        selectedTabIndex = index;
        if (StringUtils.isNotEmpty(display) && "NO".equals(display)) {
            showPrivateEquityTab(callBack, index);
        } else {
            showFixedIncomePage(guideKey, animation);
        }
    }

    private void showFixedIncomePage(String guideKey, boolean animation) {
        if (guideKey == null) {
            guideKey = "";
        }
        // Lets the embedded private equity controllers in the tabs parse tasks again while the
        // tabbed list is visible.
        setInterceptAllTasks(false);
        tabStrip.setVisibility(View.VISIBLE);
        contentPager.setVisibility(View.VISIBLE);
        fixedIncomeRoot.setVisibility(View.GONE);

        // One-time setup. The flag is set before the productController check, so without an
        // embedded controller the base views are not built on this path and later calls take the
        // else branch.
        if (!fixedIncomeLoaded) {
            if (filterMask != null && filterMask.isMaskVisible()) {
                filterMask.hideWithAnimation();
            }
            fixedIncomeLoaded = true;
            if (productController != null){
                JSONObject pageData = null;
                if (tabModel != null) {
                    pageData = tabModel.getPageData(true);
                    if (pageData == null) {
                        pageData = new JSONObject();
                    }
                    JSONObject lastPageData = pageData.optJSONObject("lastPageData");
                    if (lastPageData == null) {
                        lastPageData = new JSONObject();
                    }
                    try {
                        // Marks the tabbed page data with selectedIndex "1" before the base views
                        // are built from the tab model.
                        lastPageData.put("selectedIndex", String.valueOf(1));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    tabModel.setPageData(pageData);
                }
                super.initViews();
            }
        } else {
            if (animation) { //动效走这里
                selectTab(0, true, true);
            }
        }
        // Runs on every call, both first load and switch back: tabs are rebound and the guide is
        // shown.
        bindTabs(tabModel.getTabs());
        showTabGuide(guideKey, 100);
    }

    /**
     * Applies the flag to every PrivateEquityProductController among the tab model's controllers.
     * Other controller types, or a missing model or map, are left alone.
     */
    private void setInterceptAllTasks(boolean shouldIntercept) {
        if (tabModel != null) {
            HashMap<Integer, FundProductBaseController> controllers = tabModel.getControllers();
            if (controllers != null) {
                for (Map.Entry<Integer, FundProductBaseController>
                        entry : controllers.entrySet()) {
                    FundProductBaseController fundProductBaseController = entry.getValue();
                    if (fundProductBaseController != null && (fundProductBaseController instanceof PrivateEquityProductController)) {
                        ((PrivateEquityProductController) fundProductBaseController).setInterceptAllTaskParser(shouldIntercept);
                    }
                }
            }
        }
    }

    private void showPrivateEquityTab(String jscall, int index) {
        // Stops the private equity controllers in the hidden tabs from parsing tasks while the
        // embedded page is in front.
        setInterceptAllTasks(true);
        tabStrip.setVisibility(View.GONE);
        contentPager.setVisibility(View.GONE);
        // Everything after this runs only when the pager sits in a RelativeLayout; otherwise the
        // tabs are hidden and nothing else is shown.
        if (contentPager.getParent() instanceof RelativeLayout) {
            fixedIncomeRoot.setVisibility(View.VISIBLE);
            // The first time, the fragment is created from tab 0's arguments, with the default
            // page data's selectedIndex set to this index, and added into
            // private_fund_fixed_income. On later calls the existing fragment is reset and told
            // the tab through JS, e.g. jscall "cb" and index 1 run "cb(1)".
            if (productController == null) {
                Bundle bundle = tabModel.createArguments(0);
                JSONObject data = tabModel.getDefaultPageData();
                if (data != null) {
                    try {
                        JSONObject lastPageData = data.optJSONObject("lastPageData");
                        if (lastPageData == null) {
                            lastPageData = new JSONObject();
                        }
                        lastPageData.put("selectedIndex", String.valueOf(index));
                        data.put("lastPageData", lastPageData);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // LAST_PAGE_DATA is null when the tab model has no default page data.
                String lastPageData = data == null ? null : (!(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data));


                bundle.putString("LAST_PAGE_DATA", lastPageData);
                productController = (PrivateEquityProductController)
                        Fragment.instantiate(getActivity(), PrivateEquityProductController.class.getName(), bundle);
                productController.setTargetFragment(this, 0);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.private_fund_fixed_income, productController);
                transaction.commitAllowingStateLoss();
            } else {
                productController.resetFixIncomePageTab();
                String jsCallBack = jscall + "(" + index + ")";
                productController.callJs(jsCallBack);
            }

            // The sort helper follows the embedded fragment's sort container while this page is
            // shown.
            getSortHelper().attach(productController.getFundSortContainer(), true);
            if (productController.isHidden()) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.show(productController);
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Inflates the header and sizes it to 180dp wide, centred in its parent. It only becomes
     * visible once showCustomTitle installs it.
     */
    private void createTitleView(JSONArray titles, String callback, String index) {
        headerTitleView = (MultiHeaderTitleView) getActivity().getLayoutInflater().inflate(R.layout.multi_header_title_view_white, null);
        setTitleItems(titles, callback, StringUtils.toInt(index));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getActivity(), 180.0F), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        headerTitleView.setGravity(Gravity.CENTER);
        headerTitleView.setLayoutParams(layoutParams);

    }

    /**
     * One tab item per title, with the selected index highlighted. A tap tracks the title and
     * switches via the stored display flag with animation. It then clears both guards so the next
     * title and head-view actions from the page are applied again. Exceptions in the tap handler
     * are printed and ignored.
     */
    private void setTitleItems(JSONArray titles, final String callback, int selected) {
        ArrayList<MultiHeaderTitleView.TabItem> items = new ArrayList<MultiHeaderTitleView.TabItem>();
        for (int i = 0; i < titles.length(); i ++) {
            MultiHeaderTitleView.TabItem item = new MultiHeaderTitleView.TabItem();
            item.text = titles.optString(i);
            items.add(item);
        }
        headerTitleView.setItems(items, selected);
        headerTitleView.setItemSelectListener(new MultiHeaderTitleView.ItemSelectListener() {
            @Override
            public void onItemSelected(View view, MultiHeaderTitleView.TabItem item, int position) {
                try {
                    trackTitleSelection(item.text);
                    selectTab(tabDisplayMap.get(position), animationKey, callback, position, true);
                    headViewShown = false;
                    titleViewSet = false;
                    selectedTabIndex = position;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showCustomTitle() {
        if (titleView != null) {
            titleView.setCustomTitle(headerTitleView);
        }
    }

    @Override
    protected FundType getFundType() {
        return FundType.PRIVATE_FUND;
    }

    public void showFilterBar() {
        // Replaces any custom header with the plain title view showing an empty title.
        if (titleView != null) {
            titleView.setTitle("");
            titleView.setCustomTitle(titleView.getTitleTv());
        }
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        super.onBackToTarget(backModel);
        String type = backModel.getArgumentTag();
        // Coming back with a tag other than "pe" restores the plain title and replaces this screen
        // with the finance list for that tag. A null tag or "pe" stays here.
        if (type != null && !"pe".equals(type)) {
            showFilterBar();
            FinanceAppFacade.gotoFinanceListReplace(getActivity(), type, null, null);
        }
    }

    public void trackTitleSelection(String selected) {
        // Reports the chosen header title under category "pe".
        Map<String, Object> eventData = new HashMap<String, Object>();
        eventData.put("category", "pe");
        eventData.put("title", selected);
        EventTracker.trackEvent("category",
                "title", "", "", eventData);
    }

    @Override
    public String getScreenName() {
        return "pe";
    }

    public TitleView getTitleView() {
        return titleView;
    }
}
