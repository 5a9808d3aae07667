/*
 * Base fragment for fund list pages that are hosted inside a FundProductListBaseController, found
 * as the target fragment or else the parent fragment. It lays a bottom sort bar over the web view
 * and drives it from one BitFlags value. Web view tasks (showFootView, jsLoaded) and native calls
 * (onSortTabDataObtained, onRequestFilter) set or clear flags, then showSortTabsIfNeeded decides
 * whether to rebuild and show the bar. A filter call made from settings before the page JS reports
 * jsLoaded is buffered in pendingFilter with reloadFlag and replayed later. Head, foot and guide
 * tasks are passed to the host's handleAction, and any other task goes to the superclass.
 */
package com.garrira.android.v2.fund;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.fund.R;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.fund.controls.FundSortContainer;
import com.garrira.android.v2.fund.model.FundTabItem;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.ref.WeakReference;
import java.util.List;

import jv.framework.model.JVRequestModel;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * 基金自选/推荐页面之base
 * <p/>
 * 注：
 * 1.h5与native的交互包括:加载js,加载模板;顶部筛选和排序;分页;筛选后刷新数据;滚动到底部无更多数据;<p/>
 * 只有调用callJs(js)的方式由native触发,剩下的均由webview触发.<p/>
 * 所以,对于筛选而言,如果由native触发,可能会遇到webview未加载的情况,
 * 需要暂存参数(buffer filter),等待webview加载完成后再执行.
 */
public abstract class FundProductBaseController extends GarriraRootViewController {
    /**
     * Use when navigate to target fund controller. If you need load fidelity list. Set value TRUE.
     */
    public static String loadSortKey = "KEY_FUND_LOAD_SORT";

    /**
     * Argument keys: tabKey holds the parcelable FundTabItem read in onCreate, and tabIndexKey
     * holds the index into the host's tab items that resetLastPageData uses when no tab was passed
     * (default 0).
     */
    public static String tabKey = "KEY_FUND_TAB";
    public static String tabIndexKey ="KEY_FUND_TAB_INDEX";

    /**
     * 控制flags
     */
    private static int visibleFlag = 0x01;
    /**
     * Each flag is the previous bit shifted left once: visible 0x01, theme 0x02, jsLoaded 0x04,
     * sortLoaded 0x08, reload 0x10, tabChanged 0x20, so they can be combined in one BitFlags
     * value.
     */
    private static int themeFlag = visibleFlag<<1;
    private static int jsLoadedFlag = themeFlag<<1;
    private static int sortLoadedFlag = jsLoadedFlag<<1;
    private static int reloadFlag = sortLoadedFlag<<1;
    private static int tabChangedFlag = reloadFlag<<1;

    /**
     * Per-instance state shared by the lifecycle and JS callbacks; it starts with no bits set.
     */
    BitFlags flags = BitFlags.obtain(0);
    /**
     * Weak handle to the host list controller, filled lazily by getTaget and cleared in onDestroy.
     */
    WeakReference<FundProductListBaseController> targetRef = null;

    /**
     * Defines which tab should display in the List page. Value assigned from the arguments under {@link #tabKey}.
     */
    private FundTabItem tabItem = null;
    /**
     * JS call buffered by onRequestFilter while the page JS is not loaded yet; it is replayed on
     * jsLoaded or when the sort bar is rebuilt.
     */
    private String pendingFilter = null;
    //-- view layer
    protected FundSortContainer sortContainer;

    /**
     * Receives web view scroll offsets from jvWebViewDidScroll; it is set to null in
     * onDestroyView.
     */
    FundRootViewCallback scrollListener = null;

    /**
     * Logs under the funds tag, prefixed with the tab name, or ALL when no tab is set.
     */
    public void dd(String msg) {
        Logger.log("funds", (tabItem == null ? "ALL" : tabItem.getName()) + ">" + msg + "\n");
    }

    /**
     * Returns null when the target (else the parent) fragment is missing or is not a FundProductListBaseController.
     */
    protected FundProductListBaseController getTaget() {
        // The host is looked up again only when nothing is cached or the referent was collected,
        // and the target fragment wins over the parent. If neither fragment is a list controller,
        // any stale reference is kept and null is returned.
        if (targetRef == null || targetRef.get() == null) {
            Fragment target = getTargetFragment() != null ? getTargetFragment() : getParentFragment();
            if (target instanceof FundProductListBaseController) {
                targetRef = new WeakReference<FundProductListBaseController>((FundProductListBaseController) target);
            }
        }
        return targetRef == null ? null : targetRef.get();
    }

    @Override
    public boolean requestDisallowLogScreen() {
        return true;
    }

    public FundSortContainer getFundSortContainer() {
        return sortContainer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate runs. A missing bundle leaves tabItem null,
        // which logging and the sort bar tag show as ALL.
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.tabItem = bundle.getParcelable(tabKey);
            // Require load fidelity list.
            if (bundle.getBoolean(loadSortKey)) {
                // With sort data marked as loaded up front, parseAndJudgeTaskFoot goes straight to
                // showSortTabsIfNeeded instead of looking for monthType.
                flags.add(sortLoadedFlag);
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads sortContainer, so it must run between onCreateView and onDestroyView. The bar is
     * rebuilt only when the host has sort data and the bar either has no tab provider yet or
     * tabChangedFlag is set; it is then shown or hidden.
     */
    protected void showSortTabsIfNeeded(FundProductListBaseController target,String from) {
        //控制区域含义 0=>Visible,1=>Theme,2=>js loaded,3=>sort data loaded
        boolean sortEnable = target != null && target.getTabModel().hasSortData();
        // Taken before any flag changes. For example, with sort data and viewDisplay YES the bar
        // becomes VISIBLE, but without sort data it is GONE whatever visibleFlag says.
        boolean lastVisiable = sortEnable && flags.contains(visibleFlag);
        // The block runs only when sort data exists, and then when no provider is set yet or
        // tabChangedFlag is set.
        if (sortEnable && (sortContainer.getTabProvider() == null || flags.contains(tabChangedFlag))) {
            // Cleared first, so one theme change causes at most one rebuild.
            flags.remove(tabChangedFlag);
            boolean currentTheme = flags.contains(themeFlag);
            // Filter sorts are reloaded only when none are set or the bar's theme differs from
            // themeFlag, so a tabChanged signal with an unchanged theme does nothing. The tab key,
            // or an empty key on the ALL page, selects the sorts.
            if (sortContainer.getTabProvider() == null || sortContainer.isThemeEnabled() != currentTheme) {
                if(this.tabItem != null)  {
                    sortContainer.setFilterSorts(target.getTabModel().getFilterSorts(currentTheme,this.tabItem.getKey()), false);
                } else {
                   sortContainer.setFilterSorts(target.getTabModel().getFilterSorts(currentTheme,""), false);
                }
                sortContainer.updateVisibility(currentTheme, true);
                // After a rebuild, when flags hold the combined jsLoaded and reload mask, a filter
                // buffered before the JS loaded is replayed and cleared; reloadFlag is dropped
                // even if no filter was waiting.
                if (flags.contains(jsLoadedFlag | reloadFlag)) {
                    flags.remove(reloadFlag);
                    if (pendingFilter != null) {
                        onRequestFilter(true,pendingFilter,"showSortTabsIfNeed with reload delayed");
                        pendingFilter = null;
                    }
                }
            }
        }
        //控制显示
        ViewUtils.setVisibilityIfChanged(sortContainer, lastVisiable ? View.VISIBLE : View.GONE);
        dd("show sort tabs visible=" + (sortContainer.getVisibility() == View.VISIBLE) + ",require visible is " + flags.contains(visibleFlag) + ",tag=" + from);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is wrapped in a FrameLayout so the sort bar can sit over its bottom
        // edge.
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.addView(super.onCreateView(inflater, container, savedInstanceState), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sortContainer = (FundSortContainer) inflater.inflate(R.layout.fund_layout_product_list_bottom, null);
        sortContainer.setVisibility(View.GONE);
        // 80 / 2.0f gives a 40 dp high bar pinned to the left and bottom; it stays hidden until
        // showSortTabsIfNeeded decides otherwise.
        FrameLayout.LayoutParams lTmp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(80 / 2.0f));
        lTmp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        layout.addView(sortContainer, lTmp);

        // The tag carries the tab name, or ALL.
        sortContainer.setTag(tabItem == null ? "ALL" :tabItem.getName());
        //customize
        if (titleView != null) {
            titleView.setVisibility(View.GONE);
        }
        mSaberContentViewGroup.setBackgroundColor(0xffEDF2F6);
        if (topButton != null && topButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) topButton.getLayoutParams();
            // Left and top margins become 0, the right margin is kept and the bottom margin is
            // tripled, e.g. 20 px becomes 60 px.
            lParams.setMargins(0, 0, lParams.rightMargin, (int) (lParams.bottomMargin * 3.0f));
        }
        // If the host already has sort data, sortLoadedFlag is set and the non-theme sorts for
        // this tab are preloaded; without a host or tab model only the flag state is logged.
        FundProductListBaseController target = getTaget();
        if (target == null || target.getTabModel() == null) {
            dd("onCreateView has load sort "  + flags.contains(sortLoadedFlag));
        } else {
            if(target.getTabModel().hasSortData()) {
                flags.add(sortLoadedFlag);
            }
            if (flags.contains(sortLoadedFlag)) {
                sortContainer.setFilterSorts(target.getTabModel().getFilterSorts(false,tabItem == null ? "" : tabItem.getKey()), false);
            }
        }
        return layout;
    }

    /**
     * 解析任务的bottom
     *
     * @return 是否除了load sort 之外需要做额外的处理(包括showHeadView)
     */
    protected boolean parseAndJudgeTaskFoot(FundProductListBaseController target, JSONObject jsonObject) {
        // The result is true only when sort data is not loaded yet and the foot params hold a
        // monthType object; in that case the caller passes the task on to the host.
        boolean needHandle = false;
        try {
            // The visible flag follows viewDisplay, matched as YES in any case.
            if ("YES".equalsIgnoreCase(String.valueOf(jsonObject.opt("viewDisplay")))) {
                flags.add(visibleFlag);
            } else {
                flags.remove(visibleFlag);
            }
            // The theme before and after is compared, so only a change of showTheme (the string 1
            // means theme on) sets tabChangedFlag and forces a recheck in showSortTabsIfNeeded.
            boolean last = flags.contains(themeFlag);
            if ("1".equals(String.valueOf(jsonObject.opt("showTheme")))) {
                flags.add(themeFlag);
            } else {
                flags.remove(themeFlag);
            }
            if(last != flags.contains(themeFlag)){
                flags.add(tabChangedFlag);
            }
            if (!flags.contains(sortLoadedFlag)) {
                // params is a JSON string. If parsing it throws, the catch returns false and the
                // flag updates above stay applied.
                JSONObject objectTmp = NBSJSONObjectInstrumentation.init(jsonObject.optString("params"));
                if (objectTmp != null && objectTmp.optJSONObject("monthType") != null) {
                    needHandle = true;
                }
            } else {
                // With sort data loaded, the bar is updated here and false is returned, so the
                // host's handleAction is skipped for this foot task.
                showSortTabsIfNeeded(target, "from showFootTask");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return needHandle;
    }

    /**
     * Acts only on a page that has no tab. It initialises from the host's page model and picks the
     * tab at the tabIndexKey argument; an index out of range leaves tabItem null. It is called
     * only after a handled head task, which requires a non-null host.
     */
    protected void resetLastPageData(FundProductListBaseController target) {
        if(tabItem != null) {
            return;
        }
        //重置tabItem
       if(target.getTabModel().getPageModel(false) != null)  {
           initModel(target.getTabModel().getPageModel(false));
           int index = getArguments() == null ? 0 : getArguments().getInt(tabIndexKey,0);
           List<FundTabItem> tabItems = target.getTabModel().getTabItems();
           if(index < 0 || index >= tabItems.size()) {
               return;
           }
           tabItem = tabItems.get(index);
       }
    }

    //顶部底部任务
    @Override
    protected void subControllerJsCallBack(JSONObject jsonObject) {
        // Task names match in any case: the seven listed tasks are handled here or by the host,
        // jsLoaded only changes state, and every other task goes to the superclass.
        String task = jsonObject.optString("task");
        boolean isTitleTask = "showHeadView".equalsIgnoreCase(task);
        boolean isBottomTask = "showFootView".equalsIgnoreCase(task);
        boolean isGuideTask = "fullScreanGuide".equalsIgnoreCase(task);
        boolean isSearchTask = "titleSearch".equalsIgnoreCase(task);
        boolean isPrivateTask = "set_private_fund_title_view".equalsIgnoreCase(task);
        boolean isShortTermGuideTask = "shortTermDebtFundGuide".equalsIgnoreCase(task);
        boolean isCurrencyGuider = "currencyGuider".equalsIgnoreCase(task);
        if (isTitleTask || isBottomTask || isGuideTask || isSearchTask || isPrivateTask || isShortTermGuideTask || isCurrencyGuider) {
            if(isCurrencyGuider){
                // isHide is true only for the string 1, and both heights are dp values that
                // default to 0 when absent.
                boolean isHide = "1".equals(jsonObject.optString("isHide"));
                int transparentMarginTop = jsonObject.optInt("transparentHeight");
                int distanceNavigationBar = jsonObject.optInt("distanceToNavigationbar");
                showMmfGuider(transparentMarginTop,distanceNavigationBar,isHide);
            } else {
                FundProductListBaseController target = getTaget();
                // parsed starts true, so every non-foot task reaches the host, while a foot task
                // reaches it only when parseAndJudgeTaskFoot asks for it; a missing host makes
                // parsed false.
                boolean parsed = true;
                if (isBottomTask) {
                    parsed = parseAndJudgeTaskFoot(target, jsonObject);
                }
                parsed = parsed && (target == null ? false : target.handleAction(task, jsonObject));
                //只在head任务时清空数据
                if (parsed && isTitleTask) {
                    // The tab is resolved only after a head task that the host accepted.
                    resetLastPageData(target);
                }
            }
        } else {
            if ("jsLoaded".equalsIgnoreCase(task)) {
                // Marks the page JS ready so later onRequestFilter calls run at once, and replays
                // a filter buffered under reloadFlag.
                flags.add(jsLoadedFlag);
                if (flags.contains(reloadFlag|sortLoadedFlag)) {
                    flags.remove(reloadFlag);
                    if (pendingFilter != null) {
                        onRequestFilter(true, pendingFilter,"jsLoaded with reload delayed");
                    }
                }
            } else {
                super.subControllerJsCallBack(jsonObject);
            }
        }
    }

    /**
     * 请求数据.js已加载则立即执行,否则在fromSetting时暂存,等待js加载后再执行
     */
    public void onRequestFilter(boolean fromSetting,String jsCall,String tag) {
        // An empty call is ignored. Once JS is loaded, the call runs only if a host exists and a
        // tab is set, and any host clears reloadFlag. Before that, only calls from settings are
        // buffered, replacing an earlier one; all others are dropped.
        if (StringUtils.isNotEmpty(jsCall)) {
            FundProductListBaseController target = getTaget();
            if (flags.contains(jsLoadedFlag)) {
                if (target != null) {
                    flags.remove(reloadFlag);
                    if(tabItem != null) {
                        this.callJs(jsCall);
                        dd("call " + jsCall + " with tag:"+tag);
                    }
                }
            } else if (fromSetting) {
                pendingFilter = jsCall;
                flags.add(reloadFlag);
            }
        }
    }

    /**
     * 数据排序tab获取到之后,显示排序tab
     */
    public void onSortTabDataObtained() {
        // Acts only the first time; later notifications are only logged.
        dd("onSortTabDataObtained has load sort "  + flags.contains(sortLoadedFlag));
        if (!flags.contains(sortLoadedFlag)) {
            flags.add(sortLoadedFlag);
            showSortTabsIfNeeded(getTaget(),"from notify sort data obtained");
        }
    }

    /**
     * 下拉刷新时不显示进度框
     */
    @Override
    public void requestStart(JVRequestModel requestModel) {
        // The superclass start handling is skipped while a pull-to-refresh is running, and also
        // when no pull-to-refresh view exists.
        if (getPullToRefreshBase() != null && !getPullToRefreshBase().isRefreshing()) {
            super.requestStart(requestModel);
        }
    }

    @Override
    protected void hideLoading(JVRequestModel requestModel) {
        // An isShowLoading of 2 hides the loading view only on a page with a tab. In every other
        // case the host's progress is hidden first, and the superclass hides its own when there is
        // no host or setProgressVisible(false) returns false.
        int showLoading = requestModel.isShowLoading.equals("2") ? View.INVISIBLE : View.VISIBLE;
        if(showLoading==View.INVISIBLE){
            if(tabItem !=null){
                super.hideLoading(requestModel);
            }
        }else {
            FundProductListBaseController target = getTaget();
            if (target != null ? !target.setProgressVisible(false) : true) {
                super.hideLoading(requestModel);
            }
        }
    }

    @Override
    public void jvWebViewDidScroll(int l, int t, int oldl, int oldt) {
        super.jvWebViewDidScroll(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Each scroll is forwarded to the listener after the superclass has handled it.
            scrollListener.onRootViewLayout(this, l, t, oldl, oldt);
        }
    }

    public void setJvWebViewScrollerListener(FundRootViewCallback listener) {
        this.scrollListener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (sortContainer != null) {
            // The bar is released together with the view, and the next onCreateView builds a new
            // one.
            sortContainer.release();
            sortContainer = null;
        }
        setJvWebViewScrollerListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host reference and tab are dropped on destroy; a later getTaget call looks the host
        // up again.
        if (targetRef != null) {
            targetRef.clear();
            targetRef = null;
        }
        this.tabItem = null;
    }

    /**
     * Shows or dismisses the guide with key mmf_guider. Its vertical position is the web view's
     * window y plus distanceNavigationBar in dp, e.g. y 200 px and 44 dp at density 2 give 288,
     * which goes to setRectLeft; transparentMarginTop becomes the y margin and the x offset is 16
     * dp.
     */
    private void showMmfGuider(int transparentMarginTop,int distanceNavigationBar,boolean isHide){
        if(isHide){
            GuideManager.getInstance().dismiss("mmf_guider");
        } else {
            int[] location = new int[2];
            pullToRefreshWebView.getLocationInWindow(location);
            int marginTop = location[1] + DensityUtil.dp2px(distanceNavigationBar);
            GuideManager.GuideParams params = new GuideManager.GuideBuilder(getActivity(), getActivity().getWindow().getDecorView(), "mmf_guider", R.drawable.fund_list_mmf_guider).setRectLeft(marginTop).setMarginY(DensityUtil.dp2px(transparentMarginTop)).setOffsetX(DensityUtil.dp2px(16f)).setUseRect(true).build();
            GuideManager.getInstance().show(params);
        }
    }
}
