/*
 * Shows a paged list of group investment items beneath a header that holds a sideways-scrolling
 * banner of "special" entries. GroupInvestPresenter fetches the pages and reports back through the
 * LoadCallback methods: onSuccess replaces or appends items depending on the page index returned,
 * onFailure2 shows a retry frame or a footer retry, and onComplete ends the loading and refresh
 * states. Pull-down, the retry frame, a successful login and a back result with refresh model 1
 * all go through reloadData, which starts again at page 1. Reaching the end of the list asks for
 * the nextPage given in the last response. Banner auto-scroll is switched on in onResume and off
 * in onPause.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.ui.AutoScrollBanner;
import com.garrira.android.ui.AutoScrollViewPager;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestListJsonDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.GroupInvestPresenter;
import com.garrira.android.v2.app.finance.ui.adapter.GroupInvestAdapter;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import service.garrira.common.LoginConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GroupInvestFragment extends GarriraPullableFragment implements EmbedDynamicFrame.ClickInterceptor,
        PullRefreshController.PullRefreshListener, LoadCallback, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener {

    /**
     * Last successful response; onLoadMore reads nextPage from it, so it is expected to be set
     * before load-more can fire.
     */
    private GroupInvestListJsonDataModel investData;
    private FinanceActionSlideExpandBottomFloatListView listView;
    private List<GroupInvestListJsonDataModel.Data> items;
    private GroupInvestAdapter adapter;
    private GroupInvestPresenter presenter;
    private RelativeLayout listContainer, emptyContainer;
    private ImageView gotopButton;
    /**
     * Both values are overwritten from each successful response.
     */
    private int pageIndex = 1, pageSize = 10;
    /**
     * Filled in ensureUI from AppStateCache and sent as strings in every request, with regionId
     * first and cityId second.
     */
    private int cityId, regionId;
    private AutoScrollViewPager bannerPager;
    private AutoScrollBanner banner;
    private LinearLayout horizontalLayout;
    private TextView titleText;
    /**
     * Banner page width on a scale of 640, used for the pager padding and for the ratio passed to
     * loadBanner; raised to 510 on lower-density screens.
     */
    private float bannerWidth = 485.0f;
    private List<GroupInvestListJsonDataModel.SpecialData.Special> specials;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.standard_common_listview_v3, null);
        titleView.setTitle("组合投资");
        parent.addView(view);
        View header = inflater.inflate(R.layout.fragment_group_invest_head, null);
        int bottomHeight = DensityUtil.dpToPx(20);
        int dH = DensityUtil.dpToPx(11.0f);
        listContainer = (RelativeLayout) view.findViewById(R.id.lay_list_container);

        listView = (FinanceActionSlideExpandBottomFloatListView) view.findViewById(R.id.list_view);
        listView.setDividerHeight(dH);
        // Bottom padding of 20 dp with clipping turned off lets the last row scroll clear of the
        // padding.
        listView.setClipToPadding(false);
        listView.setPadding(0, 0, 0, bottomHeight);
        gotopButton = (ImageView) view.findViewById(R.id.tab_gotop);

        setRefreshMode(1);

        listView.setGoTopButton(gotopButton);
        titleText = (TextView) header.findViewById(R.id.title_text);
        horizontalLayout = (LinearLayout) header.findViewById(R.id.horizontal_layout);
        emptyContainer = (RelativeLayout) header.findViewById(R.id.empty_container);

        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        listView.addHeaderView(header);
        listView.initFooter(getActivity());
        listView.setLoadMoreListener(this);

        setupBanner(header);

        items = new ArrayList<GroupInvestListJsonDataModel.Data>();
        adapter = new GroupInvestAdapter(getActivity(), items);
        listView.setAdapter(adapter);
        presenter = new GroupInvestPresenter(this, getActivity());

        cityId = AppStateCache.getInstance().getScreenWidth();
        regionId = AppStateCache.getInstance().getScreenHeight();
        // The first request asks for page 1 with 10 items per page.
        presenter.getGroupInvestList(pageIndex, pageSize, String.valueOf(regionId), String.valueOf(cityId));

        setBackCustomTag("group_invest");
        registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public String getPageName() {
                return GroupInvestFragment.class.getName();
            }

            @Override
            public void onLoginResult(LoginStateListener.LoginResult loginResult) {
                // Only result code 1 triggers a reload from page 1.
                if (loginResult.resultCode == 1) {
                    reloadData();
                }
            }
        });
    }

    private void setupBanner(View header) {
        banner = (AutoScrollBanner) header.findViewById(R.id.layout_advertise);
        banner.setShowPageIndicator(false);
        bannerPager = banner.getViewPager();
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        Logger.debug("GroupInvestBanner", "density====" + metric.density);
        Logger.debug("GroupInvestBanner", "densityDpi====" + metric.densityDpi);
        // Either condition alone is enough to choose 510.
        if (metric.density <= 2.0 || metric.densityDpi <= 480) {
            bannerWidth = 510.0f;
        }
        int pageMarginDp = 15;
        int pageWidthDp = 5;
        int pageMarginPX = DensityUtil.dpToPx(pageMarginDp);
        // Left padding in dp is 5 + (640 - bannerWidth) / 2, so 485 gives 82.5 dp and 510 gives 70
        // dp; the right padding and the page margin are both 15 dp.
        int paddingLeft = DensityUtil.dpToPx(pageWidthDp + (640 - bannerWidth) / 2);
        bannerPager.setPadding(paddingLeft, 0, pageMarginPX, 0);
        bannerPager.setPageMargin(pageMarginPX);
        // With clipping off, neighbouring banner pages show inside the padding.
        bannerPager.setClipToPadding(false);
    }

    @Override
    public boolean onEmbedClick(View view, int id, String tag) {
        if (id == 3) {
            reloadData();
        }
        return false;
    }

    public void reloadData() {
        if (null != presenter) {
            // Resets to page 1 before requesting, so onSuccess clears the list and rebinds the
            // banner; does nothing before the presenter exists.
            pageIndex = 1;
            presenter.getGroupInvestList(pageIndex, pageSize, String.valueOf(regionId), String.valueOf(cityId));
        }
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        if (backModel != null && backModel.getRefreshModel() == 1) {
            reloadData();
        }
    }

    @Override
    public void onPullDown() {
        reloadData();
    }

    @Override
    public void onPullUp() {
    }

    @Override
    public void onFinished(boolean success, String msg) {
        LoadingHelper.getInstance().show(getActivity(), msg, success);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
        finishRefresh();
        listView.hideFooter();
    }

    @Override
    public void onSuccess(JsonModel model) {
        if (model == null) {
            return;
        }
        // The cast assumes the presenter always delivers this model type.
        investData = (GroupInvestListJsonDataModel) model;
        pageIndex = investData.pageIndex;
        pageSize = investData.pageSize;
        // A page-1 response replaces the list and rebinds the specials; any later page, such as
        // page 2, is appended.
        if (pageIndex == 1) {
            items.clear();
            bindSpecials();
        }
        if (investData.data != null) {
            items.addAll(investData.data);
        }
        adapter.notifyDataSetChanged();

        // The empty frame (code 4) appears only when both the items and the specials are empty.
        if (items.isEmpty() && (specials == null || specials.size() == 0)) {
            EmbedFrameBuilder.of(4).into(listContainer);
        }
        listView.resetLoadMore();

    }

    @Override
    public void onFailure2(JsonModel model) {
        listView.resetLoadMore();
        if (items.isEmpty()) {
            // Frame code 3 is given this fragment as listener, so its retry click reaches
            // onEmbedClick with id 3 and calls reloadData.
            EmbedFrameBuilder.of(3).setListener(this).into(listContainer);
        } else {
            listView.showRetry();
        }
    }

    @Override
    public void onLoadMore() {
        int nextPage = investData.nextPage;
        // For example, pageIndex 2 with nextPage 3 requests page 3; a nextPage that is not greater
        // than pageIndex means the last page, so the footer is hidden.
        if (nextPage > pageIndex) {
            if (!items.isEmpty()) {
                listView.showLoadingMore();
            }
            presenter.getGroupInvestList(nextPage, pageSize, String.valueOf(regionId), String.valueOf(cityId));
        } else {
            listView.resetLoadMore();
            listView.hideFooter();
        }
    }

    @Override
    public String getScreenName() {
        return "syn_list";
    }

    @Override
    public void onResume() {
        super.onResume();
        setBannerAutoScroll(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setBannerAutoScroll(false);
    }

    private void setBannerAutoScroll(boolean isEnable) {
        if (banner != null) {
            banner.setAutoScrolling(isEnable);
        }
    }

    private void clearBanner() {
        if (banner != null) {
            banner.clearAdapter();
        }
        if (specials != null) {
            specials.clear();
        }
    }

    /**
     * 绑定Specials数据
     */
    public void bindSpecials() {
        // Empties the banner adapter and the current specials list before the new data is read.
        clearBanner();
        if (investData != null && investData.specialData != null && investData.specialData.special != null) {
            if (StringUtils.isNotEmpty(investData.specialData.title)) {
                titleText.setText(investData.specialData.title);
            }
            specials = investData.specialData.special;
        }
        if (specials != null && specials.size() > 0) {
            horizontalLayout.setVisibility(View.VISIBLE);
            // Lists with fewer than five entries are grown by appending the list to itself four
            // times, so the banner has more pages to cycle through.
            if (specials.size() < 5) {
                // 4个以下时，重复填充
                List<GroupInvestListJsonDataModel.SpecialData.Special> orignal = specials;
                for (int i = 0; i < 4; i++) {
                    specials.addAll(orignal);
                }
            }
            // The ratio is bannerWidth / 640, for example 485 / 640 ≈ 0.758.
            banner.loadBanner(getActivity(), specials, bannerClickListener, bannerWidth / 640f);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private AutoScrollBanner.ItemCreator bannerClickListener = new AutoScrollBanner.ItemCreator<SimpleDraweeView, GroupInvestListJsonDataModel.SpecialData.Special>() {
        @Override
        @SuppressWarnings({ "rawtypes", "unchecked" })
        public SimpleDraweeView createView(Context ctx, int pos, GroupInvestListJsonDataModel.SpecialData.Special item) {
            SimpleDraweeView imgView = new SimpleDraweeView(ctx);
            // The ad number, the position as a string and the click URL travel in the view tag, so
            // onClick can read them back without the item.
            HashMap map = new HashMap();
            map.put("product_id", item.adNo);
            map.put("address", String.valueOf(pos));
            map.put("clickUrl", item.clickUrl);
            imgView.setTag(map);
            // An empty showUrl shows only the default drawable; otherwise that drawable is the
            // placeholder while the URL loads.
            if (StringUtils.isEmpty(item.showUrl)) {
                ImageDisplayer.with(imgView).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).display(R.drawable.lu_loading_image_default);
            } else {
                ImageDisplayer.with(imgView).scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY).holderImage(R.drawable.lu_loading_image_default)
                        .display(item.showUrl);
            }

            return imgView;
        }

        @Override
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            Object obj = view.getTag();
            if (obj != null) {
                HashMap m = (HashMap) obj;
                String jumpUrl = (String) m.get("clickUrl");
                String productId = (String) m.get("product_id");
                String address = (String) m.get("address");
                // Opens the link and records the tracking event only when clickUrl is not empty.
                if (StringUtils.isNotEmpty(jumpUrl)) {
                    JumpRouter.open(getActivity(), jumpUrl);
                    TrackingHelper.trackAddressByProduct("syn_list", "recommend", productId, address);
                }
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

}
