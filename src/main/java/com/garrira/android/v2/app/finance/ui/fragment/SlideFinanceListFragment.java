/*
 * Builds a finance product list screen in code: a sliding frame wraps a vertical layout holding a
 * title bar with a small tab and sort subtitle, a big tab, and a keyboard-aware frame around a
 * ViewPager. A FinanceListLoader, built in onCreateView with this fragment as its arguments
 * provider, loads the list. A loaded ProductListGson passed to showProductList creates the pager
 * adapter and binds the page titles to one of the two tabs. Child pages report scrolling through
 * pageListener, which slides the outer frame to hide or reveal the title bar. currentPage and
 * visibleState decide which child page gets visibility callbacks, and keyboard events save and
 * restore the slide position.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.SoftKeyboardListener;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.WeChatUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.ResizeKeyBoardFrame;
import com.garrira.android.finance.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.pullableview.PullableViewGroup;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.api.gson.TagDescriptionModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.invest.FinanceListLoader;
import com.garrira.android.v2.app.finance.invest.VipServicePopController;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.model.ProductCategory;
import com.garrira.android.v2.app.finance.model.ProductItemContext;
import com.garrira.android.v2.app.finance.ui.adapter.CustomerServiceAdapter;
import com.garrira.android.v2.app.finance.ui.adapter.SlideFinanceListAdapter;
import com.garrira.android.v2.app.finance.ui.widget.SlidFrameLayout;
import com.garrira.android.v2.app.finance.ui.widget.TagDescriptionView;
import com.garrira.android.v2.app.finance.ui.widget.TouchViewPage;
import com.garrira.android.v2.app.finance.util.ProductTracker;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.listener.FragmentVisibilityListener;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SlideFinanceListFragment extends GarriraBaseUIFragment implements SoftKeyboardListener.KeyboardListener,
        EmbedDynamicFrame.ClickInterceptor, FinanceListLoader.ArgsProvider
        , SlidFrameLayout.ScrollListener, FragmentVisibilityListener {

    /**
     * Pager with one child page per list title; its id is set to android.R.id.tabcontent and its
     * adapter is replaced on each showProductList.
     */
    private TouchViewPage viewPager;
    /**
     *  容纳ViewPager
     */
    protected ResizeKeyBoardFrame keyboardFrame;
    /**
     * Tab inside the title bar; it carries the page titles only when the list has no pageTitle,
     * and otherwise shows pageTitle as a single label.
     */
    protected HorizonalSlideTab smallTab;
    /**
     * Tab below the title bar; it carries the page titles only when the list has a pageTitle, and
     * is emptied otherwise.
     */
    protected HorizonalSlideTab bigTab;
    /**
     * Subtitle under the small tab, visible only when sortIdTitle is non-empty and there is
     * exactly one title.
     */
    protected TextView sortTitleView;
    /**
     * 标题栏
     */
    protected TitleView titleView;
    /**
     * Root view returned by onCreateView; its vertical scroll, bounded by its slide range, hides
     * or reveals the title bar.
     */
    protected SlidFrameLayout slideFrame;
    private LinearLayout rootLayout;
    private SlideFinanceListAdapter adapter;
    /**
     * Set by onNamedAction after reloading with a new list type, so that the next adapter is told
     * to restore its fragments.
     */
    private boolean filterChanged = false;
    /**
     * 处理网络请求>服务器列表状态
     */
    private FinanceListLoader listLoader;
    /**
     * 页面顶部菜单,是否有>的图标
     */
    private boolean rightMenuEnabled = false;
    /**
     * Loads the popup opened by the "more" icon on the right of the title bar.
     */
    private VipServicePopController vipPopController;

    /**
     * Null until showCustomerService or pageListener.onItemAction supplies it; while null, a click
     * on the right action asks the loader for it instead of showing the popup.
     */
    private TagDescriptionModel.CustomerServiceEntity customerService;
    /**
     * Index of the selected pager page; used for visibility callbacks and for finding the page
     * that receives scroll and keyboard events.
     */
    private int currentPage = 0;
    /**
     * -1 means not yet shown or paused, 0 hidden, 1 visible; onResume notifies only from -1 and
     * onPause only from 1, so a page hidden through onHiddenChanged is not shown again by
     * onResume.
     */
    private int visibleState = -1;
    /**
     * 优选标题是否隐藏
     * Determines whether the title is hidden.
     */
    private boolean titleHidden = false;

    /**
     * sortId, filterIdFlag and extrasMap are filled from the fragment arguments by getArgs and
     * passed to each new adapter; they stay null until getArgs runs.
     */
    private String sortId;
    private String filterIdFlag;
    private HashMap<String, String> extrasMap;
    /**
     * Set through applyFilterSorts and used only by the next adapter built in showProductList.
     */
    private FilterSortsGson filterSorts;
    /**
     * 平台排序列表类型
     */
    private String listType;

    /**
     * True once showProductList has built an adapter; stops onFragmentVisibleChanged from loading
     * the list again.
     */
    private boolean adapterReady = false;

    /**
     * The whole view tree is built here synchronously. The loader is created only after
     * keyboardFrame and rootLayout exist, because they are handed to it as containers. The first
     * load runs here only when the title is shown; with the title hidden it waits for
     * onFragmentVisibleChanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();

        slideFrame = new SlidFrameLayout(context);
        //init root layout
        rootLayout = new LinearLayout(context, null);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.color_weak_2));
        //init small title
        titleView = new TitleView(context);
        titleView.setBackgroundColor(getResources().getColor(R.color.color_title_bar));
        LinearLayout titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Minimum width is 40% of the screen width, e.g. 432 px on a 1080 px screen.
        titleLayout.setMinimumWidth((int) (AppStateCache.getInstance().getScreenWidth() * 0.4));
        smallTab = createTab(context, false);
        sortTitleView = new TextView(context);
        sortTitleView.setTextColor(Color.WHITE);
        sortTitleView.setTextSize(11);
        LinearLayout.LayoutParams sortTitleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sortTitleParams.topMargin = DensityUtil.dp(2);
        titleLayout.addView(smallTab);
        titleLayout.addView(sortTitleView, sortTitleParams);
        titleView.setCustomTitle(titleLayout);
        rootLayout.addView(titleView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //init big title
        bigTab = createTab(context, true);
        rootLayout.addView(bigTab);

        //init viewpager container
        keyboardFrame = new ResizeKeyBoardFrame(context);
        viewPager = new TouchViewPage(context, null);
        viewPager.setId(android.R.id.tabcontent);
        keyboardFrame.addView(viewPager);
        rootLayout.addView(keyboardFrame);
        listLoader = new FinanceListLoader(getActivity(), this);
        listLoader.setListContainer(keyboardFrame);
        listLoader.setContentContainer(rootLayout);
        listLoader.setFrameCallback(this);
        vipPopController = new VipServicePopController(getActivity());
        // Inside this branch titleHidden is false, so the fifth argument is always true here.
        if (!titleHidden) {
            listLoader.loadListWithFlags(this, null, keyboardFrame, true, !titleHidden, isP2pOrZgjhlc());
        }

        slideFrame.addView(rootLayout);

        slideFrame.setScrollListener(this);

        // Paired with the unregistration in onDestroy.
        keyboardFrame.setKeyBoardListener(this, true);
        titleView.setVisibility(titleHidden ? View.GONE : View.VISIBLE);
        return slideFrame;
    }

    /**
     * Must be called before onCreateView, because that method reads titleHidden to decide on the
     * first load and on title bar visibility.
     */
    public void setInHomePage(boolean titleHidden) {
        this.titleHidden = titleHidden;
    }

    /**
     * create tab
     *
     * @param context
     * @param isBigTab big tab
     * @return
     */
    private HorizonalSlideTab createTab(Context context, boolean isBigTab) {
        //initialize slidetab
        HorizonalSlideTab slideTab = new HorizonalSlideTab(context);
        // Shared styling for both tabs; the big variant then overrides text size and adds vertical
        // padding and an indicator offset.
        slideTab.setMinimumWidth((int) (AppStateCache.getInstance().getScreenWidth() * 0.4));
        slideTab.setBackgroundColor(0xff5c6bc2);
        slideTab.setIndicatorColor(Color.WHITE);
        slideTab.setIndicatorHeight(DensityUtil.dp(2));
        slideTab.setUnderlineColorRes(R.color.color_weak_1);
        slideTab.setTextColor(Color.WHITE);
        slideTab.setTextColorResource(0);
        // Converts 14sp into pixels, e.g. 28 px when the scaled density is 2.0.
        slideTab.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getActivity().getResources().getDisplayMetrics()));
        slideTab.setDividerPadding(DensityUtil.dp(3));
        slideTab.setDividerWidth(0);
        slideTab.setItemPaddingHorizonal(DensityUtil.dp(14));
        slideTab.setTopLineHeight(0);
        slideTab.setBottomlineHeight(0);
        if (isBigTab) {
            slideTab.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15, getActivity().getResources().getDisplayMetrics()));
            slideTab.setItemPaddingTop(DensityUtil.dp(14));
            slideTab.setItemPaddingBottom(DensityUtil.dp(14));
            slideTab.setIndicatorOffsetBottom(DensityUtil.dp(4.5f));
            slideTab.setIndicatorOffsetLeftRightFactor(0.3f);
        }
        return slideTab;
    }

    /**
     * Left empty because onCreateView already builds the complete UI.
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        //should do nothing
        //we will ensure ui synchronously.
    }

    /**
     * Builds a fresh adapter from the list and the values getArgs last read. It must be set on the
     * pager before updateTitles, because bindTabs reads the adapter's count and moves the pager to
     * the selected page.
     */
    public void showProductList(ProductListGson list) {
        adapterReady = true;
        adapter = new SlideFinanceListAdapter(getActivity(), getChildFragmentManager(), list, pageListener, sortId, filterIdFlag, filterSorts, extrasMap);
        adapter.setSlideListType(listType);
        // Fragment restoring is requested only after a reload caused by onNamedAction.
        if (filterChanged) {
            //only restore on refresh
            adapter.setRestoreFragments(true);
        }
        viewPager.setAdapter(adapter);

        updateTitles(list);
    }

    /**
     * Takes effect only when the next adapter is created.
     */
    public void applyFilterSorts(FilterSortsGson gson) {
        filterSorts = gson;
    }

    /**
     * update the titles according to the list.
     * 根据列表更新UI上的标题sortId 产品标签
     *
     * @param list
     */
    private void updateTitles(ProductListGson list) {
        // The title list is used without a null check, so a loaded list must carry it.
        List<ProductListGson.Title> titles = list.listTitles;
        // rightMenuEnabled has to be set before bindTabs runs, because updateRightAction reads it.
        if (list.rightMenuEntranceFlag) {
            rightMenuEnabled = true;
        } else {
            rightMenuEnabled = false;
        }
        if (StringUtils.isNotEmpty(list.sortIdTitle) && titles.size() == 1) {
            sortTitleView.setVisibility(View.VISIBLE);
            sortTitleView.setText(list.sortIdTitle);
        } else {
            sortTitleView.setVisibility(View.GONE);
        }
        // Without a pageTitle the small tab holds the titles and the slide range is 0, so the
        // frame does not slide; the big tab is unbound and emptied.
        if (StringUtils.isEmpty(list.pageTitle)) {
            // Several titles get a 16sp tab with an indicator; a single title gets an 18sp tab
            // with no indicator.
            if (titles.size() > 1) {
                //multiple titles.
                smallTab.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getActivity().getResources().getDisplayMetrics()));
                smallTab.setIndicatorHeight(DensityUtil.dp(2));
                smallTab.setItemPaddingHorizonal(DensityUtil.dp(14));
                smallTab.setItemPaddingTop(DensityUtil.dp(8));
                smallTab.setItemPaddingBottom(DensityUtil.dp(9));
            } else {
                smallTab.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getActivity().getResources().getDisplayMetrics()));
                smallTab.setIndicatorHeight(DensityUtil.dp(0));
                // The padding depends on the subtitle visibility set a few lines above, so that
                // step must come first.
                if (sortTitleView.getVisibility() == View.GONE) {
                    smallTab.setPadding(0, DensityUtil.dp(10), 0, 0);
                    smallTab.setMinimumHeight(DensityUtil.dp(38));
                } else {
                    smallTab.setMinimumHeight(DensityUtil.dp(20));
                    smallTab.setPadding(0, DensityUtil.dp(5), 0, 0);
                }
            }
            slideFrame.setSliderange(0);
            bindTabs(smallTab, titles);
            bigTab.setViewPager(null);
            bigTab.setTitles(null, 0);
            bigTab.getTabContainer().removeAllViews();
        } else {
            // With a pageTitle the frame may slide by the title bar height; the big tab holds the
            // titles and the small tab shows only pageTitle.
            slideFrame.setSliderange(titleView.getHeight());
            bindTabs(bigTab, titles);
            smallTab.setViewPager(null);
            smallTab.setTitles(null, 0);
            smallTab.getTabContainer().removeAllViews();
            smallTab.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getActivity().getResources().getDisplayMetrics()));
            smallTab.setIndicatorHeight(DensityUtil.dp(0));
            if (sortTitleView.getVisibility() == View.GONE) {
                smallTab.setPadding(0, DensityUtil.dp(10), 0, 0);
                smallTab.setMinimumHeight(DensityUtil.dp(38));
            } else {
                smallTab.setMinimumHeight(DensityUtil.dp(20));
                smallTab.setPadding(0, DensityUtil.dp(5), 0, 0);
            }
            smallTab.showSingleTitle(list.pageTitle, true);
        }
        titleView.setCheckNeedRelayout(true);
    }

    /**
     * Selects the first title flagged selected, or index 0 if none is, and updates currentPage to
     * match. updateRightAction runs for each visited index, so the last one visited decides the
     * right action. An empty title list selects nothing.
     */
    private void bindTabs(HorizonalSlideTab targetTab, final List<ProductListGson.Title> titles) {
        targetTab.setViewPager(viewPager);

        for (int i = 0; i < titles.size(); i++) {
            ProductListGson.Title title = titles.get(i);
            final int index = i;
            updateRightAction(titles, i);
            if (title.selected) {
                targetTab.selectTab(index, true);
                viewPager.setCurrentItem(i, true);
                currentPage = index;
                // The visible callback is posted 10 ms later instead of called directly, and only
                // when the adapter has pages.
                if (adapter.getCount() > 0) {
                    slideFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyFragmentVisibility(index, true, false);
                        }
                    }, 10);
                }
                break;
            } else if (i == titles.size() - 1) {
                targetTab.selectTab(0, true);
                viewPager.setCurrentItem(0, true);
                currentPage = 0;
                if (adapter.getCount() > 0) {
                    slideFrame.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            notifyFragmentVisibility(0, true, false);
                        }
                    }, 10);
                }
            }
        }
        // On a page change the old page is told it is hidden before the new one is told it is
        // visible, and currentPage is updated in between so later lookups use the new page.
        targetTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int newPosition) {
                updateRightAction(titles, newPosition);

                int oldPage = currentPage;
                currentPage = newPosition;
                notifyFragmentVisibility(oldPage, false, false);
                notifyFragmentVisibility(currentPage, true, false);
                CharSequence title = adapter.getPageTitle(newPosition);
                // 产品tracking
                TrackingHelper.trackFinancialDetailTitle(listLoader.getListType(), (String) title);
            }
        });
        /**
         *  当用户点击了tab以后  刷新所有fragment的header
         *
         */
        targetTab.setTabClickListener(new HorizonalSlideTab.TabClickListener() {
            @Override
            public boolean onTabClick(final HorizonalSlideTab tab, View tabView, int preSelectIndex, View preSelectedTabView, int newSelectIndex) {
                // Tab clicks are not consumed (false is returned), and every page header is
                // refreshed.
                GarriraUtils.postDoubleClick(tab.getContext(), 300);
                refreshAllHeaders();
                return false;
            }
        });
    }

    /**
     * refresh all header text
     */
    public void refreshAllHeaders() {
        // Does nothing without an adapter or with no fragments; only FinanceListFragment pages get
        // refreshHeader.
        ArrayList<Fragment> fragments = adapter == null ? null : adapter.getFragments();
        if (fragments == null || fragments.size() <= 0) {
            return;
        }
        for (int index = 0; index < fragments.size(); index++) {
            Fragment fragment = fragments.get(index);
            if (fragment instanceof FinanceListFragment) {
                ((FinanceListFragment) fragment).refreshHeader();
            }
        }
    }

    /**
     * updateRightAction 设置客服咨询
     *
     * @param titles
     * @param index
     */
    private void updateRightAction(List<ProductListGson.Title> titles, int index) {
        // Three cases: a list type for which FinanceAppFacade.isXinKe is true gets a customer
        // service text button, rightMenuEnabled gets an iconfont "more" button, and anything else
        // hides the right text.
        if (FinanceAppFacade.isXinKe(titles.get(index).listType)) {

            titleView.getRightTv().setVisibility(View.VISIBLE);
            titleView.setRightText("客服咨询");
            titleView.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first click loads the customer service data through the loader; once it
                    // is cached, later clicks open the popup directly.
                    if (customerService == null) {
                        listLoader.loadUserTags(SlideFinanceListFragment.this);
                    } else {
                        showCustomerServicePopup();
                    }
                }
            });
        } else if (rightMenuEnabled) {
            titleView.getRightContainer().setVisibility(View.VISIBLE);
            titleView.getRightTv().setVisibility(View.VISIBLE);
            titleView.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            GarriraUtils.buildIconfontTypeface(titleView.getRightTv(), getResources()).setText(getString(R.string.more_three_points));
            titleView.getRightTv().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vipPopController.loadVipPopup();
                    //点击更多tracking
                    if ("broker1".equals(listType) || "broker2".equals(listType) || "trust".equals(listType) || "haiwai".equals(listType)) {
                       EventTracker.trackEvent(listType, "lu_app_touchmore", null);
                    }
                }
            });
        } else {
            titleView.getRightTv().setVisibility(View.GONE);
        }
    }

    /**
     * Caches the entity, so later clicks on the right action skip the load.
     */
    public void showCustomerService(TagDescriptionModel.CustomerServiceEntity customerService) {
        this.customerService = customerService;
        showCustomerServicePopup();
    }

    /**
     * show CustomerServiceAdapter
     * 客服电话
     */
    private void showCustomerServicePopup() {
        // Only items that are CustomerServiceDataEntity act: a phone channel with a non-empty
        // number opens a call confirmation, and a wechat channel opens the WeChat guide.
        TagDescriptionView popup = new TagDescriptionView(getActivity(), slideFrame, new TagDescriptionView.OnTagItemClickListener() {
            @Override
            public void onItemClick2(AdapterView<?> parent, View view, int position, long id) {
                Object item = null;
                if (parent != null && parent.getAdapter() != null && parent.getAdapter().getItem(position) != null) {
                    item = parent.getAdapter().getItem(position);
                    if (item instanceof TagDescriptionModel.CustomerServiceDataEntity) {
                        TagDescriptionModel.CustomerServiceDataEntity data = (TagDescriptionModel.CustomerServiceDataEntity) parent.getAdapter().getItem(position);
                        if (TextUtils.equals("phone", data.channel) && StringUtils.isNotEmpty(data.number)) {
                            showCallDialog(data.number);
                        } else if (TextUtils.equals("wechat", data.channel)) {
                            WeChatUtils.showWeChatGuide(getActivity(), SlideFinanceListFragment.class.getSimpleName());
                        }
                    }
                }

            }
        });
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.show();
        // Relies on customerService being non-null; both callers make sure of that, one by setting
        // it and one by checking it.
        popup.setTitle(customerService.titleName);
        // This local adapter shadows the pager adapter field.
        CustomerServiceAdapter adapter = new CustomerServiceAdapter(getActivity(), customerService.data);
        popup.setAdapter(adapter);
    }

    private void showCallDialog(final String num) {
        // The number is shown as the dialog message; the phone call is placed only for result 4
        // from the dialog listener.
        AlertHelper.newBuilder(getActivity()).setMessage(num).setButtons("取消", "呼叫").setListener(new AlertHelper.AlertActionListener() {
            @Override
            public void onAlertAction(AlertBuilder alert, int result) {
                if (result == 4) {
                    DeviceUtils2.callPhone(getActivity(), num);
                }
            }
        }).show();
    }

    @Override
    public boolean onEmbedClick(View view, int type, String url) {
        if (listLoader != null) {
            listLoader.loadListFirstPage(this, null, keyboardFrame, true);
        }
        return false;
    }

    @Override
    public ProductItemContext getArgs() {
        ProductItemContext itemContext = new ProductItemContext();
        Bundle bundle = getArguments();
        String rawListType = getArguments().getString("listType");
        sortId = getArguments().getString("sortId");
        filterIdFlag = getArguments().getString("filterIdFlag");
        extrasMap = (HashMap<String, String>) getArguments().getSerializable("extras_map");

        if (StringUtils.isNotEmpty(rawListType)) {
            ProductCategory category = ProductCategory.find(rawListType);
            listType = category.getKey();
            bundle.putString("listType", listType);
        }
        itemContext.setExtras(bundle);
        return itemContext;
    }

    @Override
    public boolean onKeyBack(boolean finishActivityWhenFalse) {
        //we override the default method.
        boolean handled = listLoader != null;
        if (handled) {
            //pass to loader
            handled = listLoader.checkFilter(finishActivityWhenFalse);
            if (!handled) {
                ProductTracker.trackWithType("return", listLoader.getListType(), listLoader.getSortName());
            }
        }
        handled = handled || super.onKeyBack(finishActivityWhenFalse);
        return handled;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visibleState = hidden ? 0 : 1;
        notifyFragmentVisibility(currentPage, visibleState == 1, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (visibleState == -1) {
            visibleState = 1;
            notifyFragmentVisibility(currentPage, true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visibleState == 1) {
            visibleState = -1;
            notifyFragmentVisibility(currentPage, false, true);
        }
    }

    /**
     * Returns quietly when no SlideFinanceListAdapter is set or the index is out of range; the
     * child is found through its title and notified only if it implements
     * FragmentVisibilityListener.
     */
    private void notifyFragmentVisibility(int pageIndex, boolean visible, boolean byLifeCycle) {
        if (viewPager == null || !(viewPager.getAdapter() instanceof SlideFinanceListAdapter)) {
            return;
        }
        SlideFinanceListAdapter pagerAdapter = (SlideFinanceListAdapter) viewPager.getAdapter();

        if (pageIndex >= 0 && pageIndex < pagerAdapter.getCount()) {
            ProductListGson.Title title = pagerAdapter.getTitle(pageIndex);
            Fragment fragment = pagerAdapter.getFragment(title);
            if (fragment instanceof FragmentVisibilityListener) {
                ((FragmentVisibilityListener) fragment).onFragmentVisibleChanged(visible, byLifeCycle);
            }
        }
    }
    // -- scroll changed.

    private FinanceListFragment getCurrentFinanceFragment() {
        // Returns null before an adapter exists, for a negative or out-of-range currentPage, or
        // when the page is not a FinanceListFragment.
        if (viewPager == null || currentPage < 0 || !(viewPager.getAdapter() instanceof SlideFinanceListAdapter)) {
            return null;
        }
        SlideFinanceListAdapter pagerAdapter = (SlideFinanceListAdapter) viewPager.getAdapter();
        if (currentPage >= pagerAdapter.getCount()) {
            return null;
        }
        ProductListGson.Title title = pagerAdapter.getTitle(currentPage);
        Fragment fragment = pagerAdapter.getFragment(title);
        if (fragment instanceof FinanceListFragment) {
            return (FinanceListFragment) fragment;
        } else {
            return null;
        }
    }

    /**
     * Acts only when the frame can slide. The current page always gets the new offset. When the
     * frame rests at 0 or at the full range, every other page gets the same offset too, so all
     * pages share the resting position.
     */
    @Override
    public void onScrollChanged3(int l, int t, int oldl, int oldt) {
        //if is not current scroller frame.
        //do nothing
        if (slideFrame.getScrollRange() > 0) {
            FinanceListFragment fragment = getCurrentFinanceFragment();
            if (fragment != null) {
                fragment.setBottomTranslation(l, t, slideFrame.getScrollRange());
            }

            if (t == 0
                    || t == slideFrame.getScrollRange()) {
                // Other pages are updated only when the pager has more than one child view.
                if (viewPager != null && viewPager.getChildCount() > 1 && viewPager.getAdapter() instanceof SlideFinanceListAdapter) {
                    SlideFinanceListAdapter pagerAdapter = (SlideFinanceListAdapter) viewPager.getAdapter();
                    int count = pagerAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        if (i != currentPage) {
                            ProductListGson.Title title = pagerAdapter.getTitle(i);
                            Fragment otherFragment = pagerAdapter.getFragment(title);
                            if (otherFragment instanceof FinanceListFragment) {
                                FinanceListFragment currentFragment = (FinanceListFragment) otherFragment;
                                currentFragment.setBottomTranslation(l, t, slideFrame.getScrollRange());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * -1000 means no position is saved and -2000 is set in onDestroy; the delayed keyboard
     * runnables test against -1000, so neither of them acts after destroy.
     */
    int savedScrollY = -1000;

    /**
     * when keyboard is disappear, we should restore the view position to before scrolling.
     *
     * @param v
     * @param visible
     * @param heightDiff
     */
    @Override
    public void onKeyboardVisibilityChanged(View v, boolean visible, int heightDiff) {
        // When the keyboard opens on a partly slid frame, the current offset is saved after 100 ms
        // and the frame slides fully to hide the title bar. When it closes, the saved offset is
        // restored after 150 ms. Example: range 120 and offset 40 slide to 120, then return to 40.
        // If the keyboard closes before the save runs, nothing is restored.
        if (slideFrame.getScrollRange() > 0) {

            if (visible) {
                savedScrollY = -1000;
                if (slideFrame.getScrollY() < slideFrame.getScrollRange()) {
                    postRunable(new Runnable() {
                        @Override
                        public void run() {
                            if (savedScrollY >= -1000) {
                                savedScrollY = slideFrame.getScrollY();
                                slideFrame.smoothScrollTo(0, slideFrame.getScrollRange());
                            }

                        }
                    }, 100);
                }
            } else if (savedScrollY > -1000) {
                postRunable(new Runnable() {
                    @Override
                    public void run() {
                        if (savedScrollY > -1000) {
                            slideFrame.smoothScrollTo(0, savedScrollY);
                            savedScrollY = -1000;
                        }
                    }
                }, 150);
            }
        }

        // The current page is told about the keyboard whether or not the frame can slide.
        FinanceListFragment fragment = getCurrentFinanceFragment();
        if (fragment != null) {
            fragment.toggleBottomView(v, visible, heightDiff);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        savedScrollY = -2000;
        if (keyboardFrame != null) {
            keyboardFrame.setKeyBoardListener(this, false);
        }
        if (slideFrame != null) {
            slideFrame.setScrollListener(null);
        }
        if (listLoader != null) {
            listLoader.dismissGuide();
        }
    }

    @Override
    public void onFragmentVisibleChanged(boolean visible, boolean byLifeCycle) {
        //load with the default list type if the adapter is not created yet
        if (visible && !byLifeCycle) {
            if (!adapterReady) {
                listLoader.loadListWithFlags(this, null, keyboardFrame, true, !titleHidden, isP2pOrZgjhlc());
            }
        }
    }

    /**
     * Substring check on the loader's list type; false when there is no loader or no list type.
     */
    private boolean isP2pOrZgjhlc() {
        return listLoader != null && listLoader.getListType() != null && (listLoader.getListType().contains("p2p") || listLoader.getListType().contains("zgjhlc"));
    }

    /**
     * Receives the child pages' scroll events and turns them into sliding of the outer frame.
     * pendingDelta carries the rounding remainder between calls, and every delta is divided by
     * scrollFactor.
     */
    FinanceListFragment.PageScrollListener pageListener = new FinanceListFragment.PageScrollListener() {
        float pendingDelta = 0;
        float scrollFactor = 2.5f;

        @Override
        public int onPullableScroll(PullableViewGroup v, int deltaY) {
            if (slideFrame.getScrollRange() > 0) {
                if (slideFrame.getScrollY() > 0 && deltaY < 0) {
                    float floatDelta = deltaY / scrollFactor + pendingDelta;
                    int intDelta = Math.round(floatDelta);
                    pendingDelta = floatDelta - intDelta;
                    deltaY = 0;
                    int offsetY = slideFrame.getScrollY();
                    offsetY = Math.min(slideFrame.getScrollRange(), Math.max(0, intDelta + offsetY));
                    slideFrame.scrollTo(0, offsetY);
                }
            }
            return deltaY;
        }

        @Override
        void onScrollOffsetChanged(AbsListView view, int deltaY, int offset) {
            // Only while isScrolling is set; a move that would push past either end of the range
            // is ignored.
            if (isScrolling && slideFrame.getScrollRange() > 0) {
                //we can scroll
                int range = slideFrame.getScrollRange();
                int scrollY = slideFrame.getScrollY();
                if (scrollY <= 0 && deltaY < 0) {
                    return;
                }
                if (scrollY >= range && deltaY > 0) {
                    return;
                }

                trySlide(deltaY);
            }
        }

        // Scales the delta, clamps the result to [0, range] and scrolls only the clamped
        // difference. Example: y=10 gives 4; at offset 118 with range 120 the frame moves by 2.
        // When the clamp leaves no movement, the remainder is cleared so it cannot build up at an
        // edge.
        private void trySlide(int y) {
            float floatDelta = y / scrollFactor + pendingDelta;
            int intDelta = Math.round(floatDelta);
            pendingDelta = floatDelta - intDelta;
            int range = slideFrame.getScrollRange();
            int scrollY = slideFrame.getScrollY();
            scrollY += intDelta;
            scrollY = Math.min(range, Math.max(scrollY, 0));
            y = scrollY - slideFrame.getScrollY();
            if (y == 0) {
                pendingDelta = 0;
                return;
            }
            slideFrame.scrollBy(0, y);
        }

        @Override
        void onScrollStateUpdated(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int scrollState) {
            // animate smooth scroll.
            if (slideFrame.getScrollRange() > 0) {
                int range = slideFrame.getScrollRange();
                int scrollY = slideFrame.getScrollY();
                if (scrollY <= 0 || scrollY >= range) {
                    return;
                }
                if (!slideFrame.isScrollFinished()) {
                    slideFrame.stopScroll();
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    pendingDelta = 0;
                    boolean toggle = slideFrame.getScrollY() < (slideFrame.getScrollRange() / 2);
                    int target = toggle ? 0 : slideFrame.getScrollRange();
                    int duration = target - slideFrame.getScrollY();
                    duration = Math.abs(duration);
                    float density = getActivity().getResources().getDisplayMetrics().density;
                    duration = (int) (duration * 6 / density);
                    duration = Math.max(150, Math.min(1200, duration));
                    slideFrame.smoothScrollBy(0, target - slideFrame.getScrollY(), duration);

                }
            }
        }

        // The title's middle and left parts, and the tab container of the active tab (the big tab
        // when the frame can slide, otherwise the small one), are shown only while the top is
        // visible.
        @Override
        public void onSlideChanged(boolean topVisible) {
            titleView.getMiddleContainer().setVisibility(topVisible ? View.VISIBLE : View.INVISIBLE);
            titleView.setLeftVisible(topVisible);
            if (slideFrame != null && bigTab != null && smallTab != null) {
                HorizonalSlideTab tab = slideFrame.getScrollRange() > 0 ? bigTab : smallTab;
                tab.getTabContainer().setVisibility(topVisible ? View.VISIBLE : View.GONE);
            }
        }

        // Caches customer service data reported by a page, so the right action can open the popup
        // without a load.
        @Override
        void onItemAction(Object item) {
            if (item instanceof TagDescriptionModel.CustomerServiceEntity) {
                customerService = (TagDescriptionModel.CustomerServiceEntity) item;
            }
        }

        // Switches the loader to the new list type, reloads the first page and sets filterChanged,
        // so the next adapter restores its fragments.
        @Override
        public void onNamedAction(String listType) {
            if (StringUtils.isNotEmpty(listType) && listLoader != null) {
                //reload the first page with the new list type
                listLoader.setListType(listType);
                listLoader.loadListFirstPage(SlideFinanceListFragment.this, null, keyboardFrame, true);
                filterChanged = true;
            }
        }

        // Forwards the page's flag unchanged to keyboardFrame.setKeyboardVisible.
        @Override
        void setSlideEnabled(boolean enabled) {
            keyboardFrame.setKeyboardVisible(enabled);
        }
    };
}
