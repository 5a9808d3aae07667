/*
 * Shows a paged product list inside a pullable fragment, with a filter header above it and a
 * bottom bar below it. On the first time the fragment becomes visible, it asks FinanceListLoader
 * to load the list. If the filter header already exists, it reloads page one of the products
 * instead. Later pull-down, load-more and tab clicks go back to the same loader, which answers
 * through onListLoaded, onData and setTagDescription. When the data has a page title, a touch
 * listener turns vertical drags at the list bottom into scrolling of an enclosing SlidFrameLayout
 * and snaps that frame to either end on release. An outside ScrollListener receives scroll deltas,
 * slide changes and named actions.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.finance.R;
import com.garrira.android.finanace.saxo.helper.SaxoFlowHelper;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.ui.GuideView;
import com.garrira.android.ui.pullableview.PullableViewGroup;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInfo;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.api.gson.TagDescriptionModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.callback.ViewDataCallback;
import com.garrira.android.v2.app.finance.invest.FinanceListLoader;
import com.garrira.android.v2.app.finance.model.BannerModel;
import com.garrira.android.v2.app.finance.model.ProductCategory;
import com.garrira.android.v2.app.finance.model.ProductItemContext;
import com.garrira.android.v2.app.finance.ui.activity.JuheFinanceListActivity;
import com.garrira.android.v2.app.finance.ui.adapter.TagDescriptionAdapter;
import com.garrira.android.v2.app.finance.ui.widget.FreshGuideOverlay;
import com.garrira.android.v2.app.finance.ui.widget.MarginAnimation;
import com.garrira.android.v2.app.finance.ui.widget.SlidFrameLayout;
import com.garrira.android.v2.app.finance.ui.widget.TagDescriptionView;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.AbstractSlideExpandableListAdapter;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.FinanceListChannel;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.ProductTracker;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.listener.FragmentVisibilityListener;

import java.lang.ref.WeakReference;

public class FinanceListFragment extends GarriraPullableFragment implements EmbedDynamicFrame.ClickInterceptor, PullRefreshController.PullRefreshListener,
        FinanceListLoader.ArgsProvider, FinanceListLoader.ListLoadedListener, ViewDataCallback<Object>, MarginAnimation.OnAnimationEndListener,
        AbstractSlideExpandableListAdapter.ExpandCollapseListener, FinanceActionSlideExpandBottomFloatListView.LoadMoreListener, FragmentVisibilityListener {
    /**
     * Read from the "listType" argument in ensureUI; it picks which guide is shown and is the
     * category passed to booking-click tracking.
     */
    public String listType;
    private LinearLayout topLayout;
    /**
     * Fetches pages, owns the filter header widget and binds the list; it is created in ensureUI,
     * so the callbacks that use it assume ensureUI has already run.
     */
    private FinanceListLoader listPresenter;
    private FinanceActionSlideExpandBottomFloatListView listView;
    private RelativeLayout listContainer;
    private ImageView gotopView;
    private TextView entryView;
    private RelativeLayout entryContainer;
    /**
     * Taken from the "data" argument; a non-empty pageTitle turns on both the slide touch handling
     * and the bottom-bar offset.
     */
    public ProductListGson productListData;
    private Handler handler = new Handler();
    /**
     * Set to false when the data has exactly one list title, otherwise to the inverse of the
     * "slideListTypeIsTheSameTitleListType" argument; it stays true when no data arrives.
     */
    public boolean needTitleSwitch = true;
    private boolean isTouching = false;
    /**
     * Built lazily on the first call to initTouchListener and reused after that.
     */
    private View.OnTouchListener touchListener = null;
    /**
     * Weak cache of the nearest SlidFrameLayout ancestor, so the parent walk runs again only after
     * the cached view has been collected.
     */
    private WeakReference<SlidFrameLayout> slidFrameRef = null;
    /**
     * Tri-state per gesture: null means not yet decided, and it is reset to null on every up or
     * cancel so the next gesture checks the list position again.
     */
    private Boolean atListBottom = null;

    /**
     * Supplied from outside through setScrollListener2 and may be null, so every use checks it
     * first.
     */
    ScrollListener scrollListener;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private View investContainer;
    private View bottomView;
    /**
     * Holds the single key under which GuideManager records that the booking guide has been shown.
     */
    private String[] guideKeys = new String[]{"reserve_new_guider"};
    private FreshGuideOverlay filterPopup;
    public FilterSortsGson filterSorts;
    /**
     * Filled when a row's sub-list is opened in onChildSlideOpen and handed to the next screen in
     * onAnimationEnd.
     */
    private Bundle productBundle;
    private TagDescriptionModel tagDescription;
    TagDescriptionView tagDescriptionPopup;
    /**
     * Sequence number copied from the list data in ensureUI and passed on to the loader.
     */
    private String seqNum;


    /**
     * Installs a listener that tracks the finger's y position and turns each move into a delta for
     * handleListSlide; it returns false, so the list still receives every event and scrolls as
     * usual.
     */
    private void initTouchListener() {
        if (touchListener == null) {
            touchListener = new View.OnTouchListener() {

                // lastY of -1 means no position is recorded yet; lastDelta keeps the delta of the
                // last event that actually moved.
                float lastY = -1, lastDelta;

                @Override
                public boolean onTouch(View v, MotionEvent ev) {

                    float delta;

                    int action = ev.getAction();

                    // The first event of a gesture, unless it is a cancel, only records the y
                    // position, so deltas start from the second event.
                    if (lastY != -1 || action == MotionEvent.ACTION_CANCEL) {

                        float y = ev.getY();

                        // A cancel that arrives before any position was recorded gives a delta of
                        // 0.
                        if (lastY == -1) {
                            delta = 0;
                        } else {
                            // The delta is positive when the finger moves up: lastY 300 and y 280
                            // give 20.
                            delta = lastY - y;
                        }

                        // lastDelta changes only on real movement, so a release at the same y as
                        // the last move still carries the direction of that move.
                        if (lastY != y) {
                            lastDelta = delta;
                            lastY = y;
                        }

                        // Release or cancel snaps the frame, then clears all per-gesture state,
                        // including atListBottom, so the next gesture starts fresh.
                        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            handleListSlide(delta, lastDelta, true);
                            lastY = -1;
                            atListBottom = null;
                            lastDelta = 0;
                        } else if (delta != 0) {
                            handleListSlide(delta, lastDelta, false);
                        }
                    } else {
                        lastY = ev.getY();
                    }

                    return false;
                }
            };
        }

        listView.setOnTouchListener(touchListener);
    }

    /**
     * Acts only when the list is judged to be at its bottom. In that case moves drag the enclosing
     * SlidFrameLayout directly, and a release animates it to 0 or to its full scroll range.
     */
    private void handleListSlide(float moveDistance, float lastDistance, boolean isUpEvent) {

        boolean slideTop;
        boolean slideBottom;

        // Decided once per gesture. The list counts only if it can scroll both ways; and if the
        // last adapter item is on screen, it counts only when the gap below that item is smaller
        // than the frame's scroll range.
        if (atListBottom == null) {
            atListBottom = ViewUtils.canScrollUp(listView) && ViewUtils.canScrollDown(listView);
            if (atListBottom) {
                int count = listView.getAdapter() == null ? 0 : listView.getAdapter().getCount();
                int position = listView.getLastVisiblePosition();
                SlidFrameLayout slidFrameLayout = findSlidFrameLayout();
                if (slidFrameLayout != null && count > 0 && position > 0 && position == count - 1) {
                    // Example: list height 1000, last child bottom 900 and scroll range 200 give a
                    // gap of 100, which is less than 200, so this is true.
                    atListBottom = listView.getHeight() - listView.getChildAt(listView.getChildCount() - 1).getBottom() < slidFrameLayout.getScrollRange();
                }
            }
        }

        if (atListBottom != null && atListBottom) {
            SlidFrameLayout slidFrameLayout = findSlidFrameLayout();
            if (slidFrameLayout == null) {
                return;
            }
            int scrollY = slidFrameLayout.getScrollY();
            int scrollRange = slidFrameLayout.getScrollRange();
            // On release, only a frame left part way between 0 and its range is snapped; one at
            // either end is left alone.
            if (isUpEvent) {
                if (scrollY > 0 && scrollY < scrollRange) {
                    if (!slidFrameLayout.isScrollFinished()) {
                        slidFrameLayout.stopScroll();
                    }
                    // With no last movement, the frame snaps to the nearer end: range 200 and
                    // scrollY 80 go to 0. Otherwise it follows the last direction, and a downward
                    // finger move (negative delta) goes to 0.
                    if (lastDistance == 0) {
                        slideBottom = scrollY < scrollRange / 2;
                    } else {
                        slideBottom = lastDistance < 0;
                    }

                    Logger.debug("rexy_rexy", "release>scrollY=" + scrollY + ",moveDistance=" + moveDistance + ",lastDistance=" + lastDistance + ",scrollY=" + scrollY + ",slideToZero=" + slideBottom);
                    // The offset runs to the chosen end, and the duration is 6 ms per dp of
                    // distance, clamped to 150–1200 ms: an offset of -80 px at density 2 is 40 dp,
                    // so 240 ms.
                    int offset = (slideBottom ? 0 : scrollRange) - scrollY;
                    int duration = (int) (Math.abs(offset) * 6 / getActivity().getResources().getDisplayMetrics().density);
                    duration = Math.max(150, Math.min(1200, duration));
                    slidFrameLayout.smoothScrollBy(0, offset, duration);
                }
            } else {
                // During a move, an upward finger raises scrollY and a downward finger lowers it;
                // both results are clamped to the range 0 to scrollRange.
                slideTop = moveDistance > 0 && scrollY >= 0;
                slideBottom = moveDistance < 0 && scrollY <= scrollRange;
                // The step is |delta| to the power 0.8, with a minimum of 1 px, so small moves
                // pass almost unchanged and large ones are damped: a 32 px move scrolls 16 px.
                float detaMoveDistance = (float) (Math.pow(Math.abs(moveDistance), 0.800000011920929f));
                Logger.debug("rexy_rexy", "move>slideTop=" + slideTop + ",slideBottom=" + slideBottom + ",moveDistance=" + moveDistance + ",lastDistance=" + lastDistance + ",detaMoveDistance=" + detaMoveDistance);
                if (slideTop || slideBottom) {
                    slidFrameLayout.scrollTo(0, slideBottom ? Math.max(0, (int) (scrollY - (Math.max(1.0f, detaMoveDistance)))) : Math.min((int) (scrollY + (Math.max(1.0f, detaMoveDistance))), scrollRange));
                }
            }
        }
    }


    /**
     * Walks up the parent chain from the fragment's root view to the first SlidFrameLayout and
     * caches it; returns null when there is no view yet or no such ancestor.
     */
    private SlidFrameLayout findSlidFrameLayout() {
        if (slidFrameRef == null || slidFrameRef.get() == null) {
            View view = getView();
            if (view != null) {
                while (view.getParent() instanceof View) {
                    view = (View) view.getParent();
                    if (view instanceof SlidFrameLayout) {
                        slidFrameRef = new WeakReference((SlidFrameLayout) view);
                        break;
                    }
                }
            }
        }
        return slidFrameRef == null ? null : slidFrameRef.get();
    }


    /**
     * Redraws the loader's filter header, but only when both the loader and its widget exist.
     */
    public void refreshHeader() {
        if (listPresenter != null && listPresenter.getFilterWidget() != null) {
            listPresenter.getFilterWidget().refresh();
        }
    }

    @Override
    protected void initView(RelativeLayout parentView, LayoutInflater inflater) {
        // The tag goes on the parent before super.initView runs, so it is already present during
        // that call.
        parentView.setTag(R.id.tag_key_float_bottom, true);
        super.initView(parentView, inflater);
        // If the bottom bar exists by now, it is raised above its siblings so the list does not
        // draw over it.
        if (bottomView != null) {
            bottomView.bringToFront();
        }
    }

    /**
     * Reads the arguments, inflates the top stub, the list layout and the bottom stub, then links
     * the list and the loader; no data is requested here, because loading waits for
     * onFragmentVisibleChanged.
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        Bundle bundle = getArguments();

        if (bundle != null) {
            listType = bundle.getString("listType");
            productListData = (ProductListGson) bundle.getSerializable("data");
            filterSorts = (FilterSortsGson) bundle.getSerializable("filterSortGson");
            if (productListData != null) {
                // A single list title means there is nothing to switch between.
                if (productListData.listTitles != null && productListData.listTitles.size() == 1) {
                    needTitleSwitch = false;
                } else {
                    needTitleSwitch = !bundle.getBoolean("slideListTypeIsTheSameTitleListType");
                }
                seqNum = productListData.seqNum;
            }
        }

        initTopView();

        View view = inflater.inflate(R.layout.finance_common_listview_v3, null);
        listContainer = (RelativeLayout) view.findViewById(R.id.lay_list_container);
        listView = (FinanceActionSlideExpandBottomFloatListView) view.findViewById(R.id.list_view);
        listView.setExpandMutiItem(true);
        listView.setExpandCollapseListener(this);

        vsBottom.setLayoutResource(R.layout.reserve_invest_bottom);
        bottomView = vsBottom.inflate();

        investContainer = bottomView.findViewById(R.id.lay_invest_container);
        gotopView = (ImageView) bottomView.findViewById(R.id.tab_gotop);

        updateTabBottomState(1);

        listView.setDividerHeight(0);
        container.addView(view);

        listView.setLoadMoreListener(this);
        listView.setGoTopButton(gotopView);
        listView.initFooter(getActivity());
        // scrollListener may still be null at this point; setScrollListener2 binds it to the list
        // again once it is supplied.
        listView.setScrollListener(scrollListener);
        // The loader takes this fragment as its ArgsProvider, and the next three calls register
        // this fragment as its frame callback and its loaded listener.
        listPresenter = new FinanceListLoader(getActivity(), this);
        listPresenter.setListContainer(listContainer);
        listPresenter.setFrameCallback(this);
        listPresenter.setLoadedListener(this);

        titleView.setVisibility(View.GONE);

        listPresenter.bindListView(listView);
        listPresenter.setSeqNum(seqNum);
        slideInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        slideOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);

        pullableViewGroup.setRewriteScrollToListener(scrollListener);

        // The slide touch handling is installed only for data with a page title, the same
        // condition that offsets the bottom bar in updateBookingEntry.
        if (productListData != null && StringUtils.isNotEmpty(productListData.pageTitle)) {
            initTouchListener();
        }

    }

    /**
     * After a load, fixed lists and the "trans_p2p" type get a guide posted 50 ms later; the
     * runnable returns early if the row or tab it points at is not present.
     */
    @Override
    public void onListLoaded() {
        //定投，定派详情列表数据下拉加载完毕后显示滑动指引
        if (listView != null && (FinanceAppFacade.isFixed(listType) || "trans_p2p".equals(listType))) {
            listView.postDelayed(new SlideGuideRunnable(listType), 50);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (listPresenter != null) {
            // Asks the loader to refresh its banner every time the fragment resumes.
            listPresenter.refreshSaxoBanner(false, true);
        }
    }

    /**
     * Shows one guide depending on the list type it was built with. Fixed types point at the
     * product count text in the first visible row, and "trans_p2p" points at the fourth tab of the
     * slide tab in the top layout. Nothing is shown when the target view is missing or the
     * fragment has no activity.
     */
    class SlideGuideRunnable implements Runnable {

        private String guideKey;

        public SlideGuideRunnable(String guideType) {
            this.guideKey = guideType;
        }

        @Override
        public void run() {
            GuideManager.GuideParams params;
            if (FinanceAppFacade.isFixed(guideKey)) {
                View childView = listView.getChildAt(0);
                if (childView == null || childView.findViewById(R.id.product_count_desc) == null) {
                    return;
                }
                View view = childView.findViewById(R.id.product_count_desc);
                if (getActivity() != null) {
                    GuideManager.Margins margins = new GuideManager.Margins(0f, 0.78f, 0.68f, 0.22f);
                    params = new GuideManager.GuideBuilder(getActivity(), getView(), "REFRESH_GUIDER_FIXED", R.drawable.fresh_guide_fixed_seeall).setTarget(view).
                            setOffsetX(DensityUtil.dp2px(-28.0F)).setRadius(DensityUtil.dp2px(10.0F)).setPadding(margins).setDismissListener(new GuideView.InsideTouchListener() {
                        @Override
                        public void onDismiss(boolean insideTouch) {
                            // Only a touch inside the highlighted area dismisses this guide.
                            if (insideTouch) {
                                GuideManager.getInstance().dismiss("REFRESH_GUIDER_FIXED");
                            }
                        }
                    }).build();
                    GuideManager.getInstance().show(params);
                }
            } else if ("trans_p2p".equals(guideKey)) {
                View horizonalView = topLayout.getChildAt(0);
                if (horizonalView == null || !(horizonalView instanceof HorizonalSlideTab)) {
                    return;
                }
                HorizonalSlideTab horizonalSlideTab = (HorizonalSlideTab) horizonalView;
                // Index 3 is the fourth tab, so a tab strip with fewer tabs shows no guide.
                if (horizonalSlideTab.getTabContainer() == null || horizonalSlideTab.getTabContainer().getChildAt(3) == null) {
                    return;
                }
                if (getActivity() != null) {
                    View view = horizonalSlideTab.getTabContainer().getChildAt(3);
                    params = new GuideManager.GuideBuilder(getActivity(), getView(), "REFRESH_GUIDER_TRANS_P2P", R.drawable.transfer_p2p_filter).setOffsetY(1).
                            setTarget(view).setOffsetX(DensityUtil.dp2px(5.0F)).setGravity(GuideView.TipPosition.BELOW).build();
                    GuideManager.getInstance().show(params);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            // Lets the list free its own resources when the fragment is destroyed.
            listView.release();
        }
    }

    @Override
    public String getScreenName() {
        // Maps the loader's list type to a channel name, so this needs listPresenter to exist.
        return FinanceListChannel.valueForKey(listPresenter.getListType());
    }

    @Override
    public boolean requestDisallowLogScreen() {
        // The screen is logged by this fragment itself, through EventTracker.trackScreen calls in
        // onFragmentVisibleChanged and onHiddenChanged.
        return true;
    }

    @Override
    public void onFragmentVisibleChanged(boolean isVisibleToUser, boolean isVisibleUpEver) {
        // Runs only on the first time the fragment becomes visible. Without a filter header shown,
        // the loader builds the header and loads the list; with one shown but nothing loaded yet,
        // only page 1 of the products is fetched.
        if (isVisibleToUser && !isVisibleUpEver) {
            if (!listPresenter.isFilterShown()) {
                listPresenter.loadListWithRefresh(this, topLayout, listContainer, false, true);
            } else if (!listPresenter.isLoaded()) {
                listPresenter.setPageNum(1);
                listPresenter.loadProducts(this, true, true);
            }
            EventTracker.trackScreen(getScreenName());
        }
        // When the fragment is hidden with slide handling active, a half-open frame snaps to its
        // nearer end with the same timing that handleListSlide uses.
        if (!isVisibleToUser && touchListener != null) {
            SlidFrameLayout slidFrameLayout = findSlidFrameLayout();
            if (slidFrameLayout == null) {
                return;
            }
            int scrollY = slidFrameLayout.getScrollY();
            int scrollRange = slidFrameLayout.getScrollRange();
            if (scrollY > 0 && scrollY < scrollRange) {
                // Example: range 200 and scrollY 120 are past the midpoint of 100, so the frame
                // scrolls forward by 80 to reach 200.
                boolean slideToZero = (scrollY < scrollRange / 2);
                int offset = (slideToZero ? 0 : scrollRange) - scrollY;
                int duration = (int) (Math.abs(offset) * 6 / getActivity().getResources().getDisplayMetrics().density);
                duration = Math.max(150, Math.min(1200, duration));
                slidFrameLayout.smoothScrollBy(0, offset, duration);
            }
        }
    }

    private void initTopView() {
        vsTop.setLayoutResource(R.layout.lu_linearlayout);
        // The inflate listener keeps the inflated LinearLayout as topLayout, which the loader
        // receives as the filter header's parent and which the "trans_p2p" guide searches.
        vsTop.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub stub, View inflated) {
                topLayout = (LinearLayout) inflated;
            }
        });
        vsTop.inflate();
        vsTop.setVisibility(View.VISIBLE);
    }

    public void updateBookingEntry(final ProductListGson.BookingProduct bookingProduct, boolean disableReserve) {
        // Disabled booking or no booking product hides the bar and leaves every other field
        // unchanged.
        if (disableReserve || bookingProduct == null) {
            ViewUtils.setVisibilityIfChanged(investContainer, View.GONE);
            return;
        }
        TextView title = (TextView) investContainer.findViewById(R.id.entry_title);
        // The title has two lines: the priority tip at size 15, then the booking tip at size 13,
        // or a default built from the global booking prefix and a fixed suffix.
        String title1 = "";
        String title2 = "" + AppStateCache.getInstance().getGlobalInfo().getBookingPrefix()
                + "\u9884\u7ea6\uff0c\u7b49\u5f85\u4e5f\u80fd\u4eab\u6536\u76ca";
        if (bookingProduct != null) {
            if (StringUtils.isNotEmpty(bookingProduct.extBookingPriorityTip)) {
                title1 = bookingProduct.extBookingPriorityTip;
            }
            if (StringUtils.isNotEmpty(bookingProduct.extBookingTip)) {
                title2 = bookingProduct.extBookingTip;
            }
            // A click handler is set only when there is a link; a click tracks "book1" under
            // listType and then opens that link.
            if (StringUtils.isNotEmpty(bookingProduct.schemaLink)) {
                investContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TrackingHelper.trackEvent(listType, "book1");
                        JumpRouter.jump(getActivity(), bookingProduct.schemaLink);
                    }
                });
            }
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        FinanceUtils.appendColorText(getActivity(), builder, title1, R.color.color_strong_1, 15);
        builder.append("\n");
        FinanceUtils.appendColorText(getActivity(), builder, title2, R.color.color_strong_1, 13);
        title.setText(builder);
        entryView = (TextView) investContainer.findViewById(R.id.reserve_entry_view1);
        entryContainer = (RelativeLayout) investContainer.findViewById(R.id.reserve_entry_view2);
        // For page-titled data, the bar is offset after layout by getSlideOffset, so its position
        // matches how far the enclosing frame is from its full range.
        if (productListData != null && StringUtils.isNotEmpty(productListData.pageTitle)) {
            bottomView.post(new Runnable() {
                @Override
                public void run() {
                    bottomView.setTranslationY(getSlideOffset());
                }
            });
        }
        ViewUtils.setVisibilityIfChanged(investContainer, View.VISIBLE);
        if (pullableViewGroup != null && pullableViewGroup.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // If the bar has not been measured yet, a one-shot layout listener waits for the first
            // layout pass, removes itself (the older method name before Jelly Bean) and then sets
            // the margin.
            if (investContainer.getMeasuredHeight() <= 0) {
                investContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            investContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            investContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        adjustListBottomMargin(investContainer.getMeasuredHeight());
                    }
                });
            } else {
                adjustListBottomMargin(investContainer.getMeasuredHeight());
            }
        }
        //定期固收显示滑动指引
        if (FinanceAppFacade.isFixedTrans(listType) && !GuideManager.getInstance().hasShown(guideKeys[0])) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideManager.GuideParams params = new GuideManager.GuideBuilder(getActivity(), getView(), guideKeys[0], R.drawable.reserve_new_guider).
                            setTarget(investContainer).setOffsetX(DensityUtil.dp2px(5.0F)).setGravity(GuideView.TipPosition.ABOVE).setOffsetY(1).build();
                    GuideManager.getInstance().show(params);
                }
            }, 100);
        }
    }

    /**
     * Hides the booking bar without changing the pull view's bottom margin.
     */
    public void hideInvestContainer() {
        ViewUtils.setVisibilityIfChanged(investContainer, View.GONE);
    }

    private void adjustListBottomMargin(int measuredHeight) {
        // Gives the pull view a bottom margin equal to the bar's measured height, so the list
        // content ends above the bar; a layout is requested only when the margin changes.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pullableViewGroup.getLayoutParams();
        if (params.bottomMargin != measuredHeight) {
            params.bottomMargin = investContainer.getMeasuredHeight();
            pullableViewGroup.requestLayout();
        }
    }

    //获取需要滑动的高度
    private int getSlideOffset() {
        // Walks up the parents to the nearest SlidFrameLayout and returns its scrollY minus its
        // range, which is 0 or negative within range: scrollY 50 and range 200 give -150. It
        // returns 0 when there is no view or no such ancestor.
        View view = getView();
        if (view != null && view.getParent() != null) {
            while (view.getParent() instanceof View) {
                if (view.getParent() instanceof SlidFrameLayout) {
                    SlidFrameLayout slide = (SlidFrameLayout) view.getParent();
                    return slide.getScrollY() - slide.getScrollRange();
                }
                view = (View) view.getParent();
            }
            return 0;
        }
        return 0;
    }

    @Override
    public void onPullDown() {
        // A pull-down restarts paging at page 1 before reloading.
        listPresenter.setPageNum(1);
        listPresenter.loadProducts(this, false, true);
    }

    @Override
    public void onPullUp() {
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        // One second after the fragment is shown again, the screen is tracked, but only after
        // onCreate has run and only when the screen name is not empty.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hidden && isAfterOnCreate) {
                    if (StringUtils.isNotEmpty(getScreenName())) {
                        EventTracker.trackScreen(getScreenName());
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onBackToTarget(BackModel target) {
        // Returning with an argument tag refreshes the adapter first, then passes the tag to the
        // scroll listener as a named action.
        if (target.getArgumentTag() != null) {
            listPresenter.refreshAdapter();
            if (scrollListener != null) {
                scrollListener.onNamedAction(target.getArgumentTag());
            }
        }
    }

    @Override
    public ProductItemContext getArgs() {
        ProductItemContext args = new ProductItemContext();
        // Assumes arguments are set. A non-empty "listType" is normalized through
        // ProductCategory.find and written back into the arguments bundle itself, and that bundle
        // goes out as the extras, with this fragment as the callback.
        Bundle bundle = getArguments();
        String key = bundle.getString("listType");
        if (StringUtils.isNotEmpty(key)) {
            ProductCategory category = ProductCategory.find(key);
            bundle.putString("listType", category.getKey());
        }
        args.setExtras(bundle);
        args.setCallback(this);
        return args;
    }

    public static abstract class PageScrollListener extends ScrollListener {
    }

    /**
     * Works out scroll distance in pixels from the on-screen movement of an anchor row, because
     * the list's scroll callbacks report only positions; the abstract hooks receive the results.
     */
    public static abstract class ScrollListener implements AbsListView.OnScrollListener, PullableViewGroup.PullableScrollListener {

        abstract void onItemAction(Object model);

        abstract void onNamedAction(String action);

        abstract void onScrollOffsetChanged(AbsListView view, int delta, int totalDelta);

        abstract void onSlideChanged(boolean slideOpen);

        abstract void onScrollStateUpdated(AbsListView view, int lastDeltaY, int totalDeltaY, int scrollState);

        abstract void setSlideEnabled(boolean slideEnabled);

        /**
         * Reused buffer for getLocationOnScreen, so no array is allocated per scroll event.
         */
        private int[] location = new int[2];
        private int lastFirstPosition;
        /**
         * Stays -1 until a touch scroll sets the first anchor, and onScroll ignores every event
         * before that.
         */
        private int lastAnchorPosition = -1;
        private int lastChildTop;
        private int lastDelta = 0;
        private int totalDelta = 0;
        protected boolean isFlinging = false;
        protected boolean isScrolling = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (view.getCount() <= 0) {
                return;
            }
            // The flags are updated and the state is reported on every change; anchor setup
            // happens only when a touch scroll begins with the first item visible.
            isFlinging = scrollState == SCROLL_STATE_FLING;
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                isScrolling = true;
            } else if (scrollState == SCROLL_STATE_IDLE) {
                isScrolling = false;
            }
            onScrollStateUpdated(view, lastDelta, totalDelta, scrollState);
            if (scrollState != SCROLL_STATE_TOUCH_SCROLL || view.getFirstVisiblePosition() != 0 || view.getCount() <= 0) {
                return;
            }

            boolean updateAnchor = false;
            //第一项位置变化，需要更新
            int firstPosition = view.getFirstVisiblePosition();
            //在可见列表中间挑一项作为锚点
            int anchor = (view.getLastVisiblePosition() + firstPosition) / 2;
            if (firstPosition != lastFirstPosition || anchor != lastAnchorPosition) {
                updateAnchor = true;
            }

            // With the same first item and anchor, a reset happens only if the anchor row has
            // moved on screen since the last reading.
            if (!updateAnchor) {
                View anchorView = view.getChildAt(anchor - firstPosition);
                if (anchorView != null) {
                    anchorView.getLocationOnScreen(location);
                    updateAnchor = location[1] != lastChildTop;
                }
            }

            // A reset zeroes both deltas, so totalDelta counts only from this touch scroll onward.
            if (updateAnchor) {
                totalDelta = 0;
                lastDelta = 0;
                lastFirstPosition = view.getFirstVisiblePosition();
                lastAnchorPosition = anchor;
                View anchorView = view.getChildAt(lastAnchorPosition - firstPosition);
                anchorView.getLocationOnScreen(location);
                lastChildTop = location[1];
            }
        }

        //根据锚点在屏幕上的位置变化计算滑动距离
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItem) {
            // The delta is the anchor row's previous screen y minus its current one, so content
            // moving up gives a positive value: 500 to 460 yields 40. An anchor that has left the
            // visible range is clamped to the nearest visible row.
            if (view.getCount() <= 0 || lastAnchorPosition == -1) {
                return;
            }
            // The middle row becomes the next anchor: first visible 10 and 7 visible rows give 10
            // + 3 = 13.
            int middle = firstVisibleItem + ((visibleItemCount) - 1) / 2;
            int last = firstVisibleItem + visibleItemCount - 1;
            //当前可见范围内的锚点
            int anchor = lastAnchorPosition <= last ? lastAnchorPosition : last;
            anchor = lastAnchorPosition < firstVisibleItem ? firstVisibleItem : anchor;
            View anchorView = view.getChildAt(anchor - firstVisibleItem);
            // If the row has no view, location keeps its previous reading and this event gives no
            // delta.
            if (anchorView != null) {
                anchorView.getLocationOnScreen(location);
            }
            int delta = lastChildTop - location[1];

            if (lastFirstPosition != firstVisibleItem) {
                lastFirstPosition = firstVisibleItem;
            }
            //中间项与上一次锚点不同时，更新锚点
            if (lastAnchorPosition != middle) {
                lastAnchorPosition = middle;
                anchorView = view.getChildAt(lastAnchorPosition - firstVisibleItem);
                if (anchorView != null) {
                    anchorView.getLocationOnScreen(location);
                }
            }
            // Stores the screen y of the new anchor, so the next call measures movement from it.
            lastChildTop = location[1];

            // Only non-zero deltas are added to the running total and reported through
            // onScrollOffsetChanged.
            if (delta != 0) {
                int previousTotal = totalDelta;
                lastDelta = delta;
                totalDelta = previousTotal + delta;
                onScrollOffsetChanged(view, delta, totalDelta);
            }
        }
    }

    @Override
    public void onListPositionChanged(View view, int position) {

    }

    @Override
    public void onTabClicked(View view, int position) {

    }

    @Override
    public void onData(Object v, String id, boolean mbind, int position) {
        // Every item is tracked first. An empty id with a banner entry goes to banner click
        // handling, and anything else goes to the shared list-item click with the loader's filter
        // flag and sort id.
        ProductTracker.trackProduct(v, id, listPresenter.getListType(), listPresenter.getSortName());
        if ("".equals(id) && v instanceof BannerModel.BannerEntry) {
            SaxoFlowHelper.onBannerClick(listView, (BannerModel.BannerEntry) v);
        } else {
            FinanceAppFacade.financeListItemClick(this, v, id, mbind, position, "list", FinanceListFragment.class.getSimpleName(), false, listPresenter.getFilterIdFlag(), listPresenter.getSortId());
        }
    }

    @Override
    public boolean onChildSlideOpen(View parentView, View childView, boolean close, int position) {
        // When close is true and the child is a ListView, the product info and id stored in its
        // tags are saved to productBundle. An overlay is then shown 160 dp above the row's top on
        // screen, and "open" is tracked. The method returns true whenever close is true.
        if (close) {
            if (childView instanceof ListView) {
                int[] location = new int[2];
                parentView.getLocationOnScreen(location);
                ListView subListView = (ListView) childView;
                ProductInfo infoModel = (ProductInfo) subListView.getTag(R.id.key_id_fifth);
                String productId = (String) subListView.getTag(R.id.key_id_third);
                productBundle = new Bundle();
                productBundle.putSerializable("productInfo", infoModel);
                productBundle.putString("productId", productId);
                filterPopup = new FreshGuideOverlay(getActivity(), AppStateCache.getInstance().getScreenHeight(),
                        location[1] - DensityUtil.dp2px(160.0F), null, this);
                filterPopup.show();
                ProductTracker.trackWithType("open", listPresenter.getListType(), listPresenter.getSortName());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(View parentView, int position) {
        // Position 1 shows tag descriptions: cached data is shown at once, and otherwise the
        // loader fetches them and returns through setTagDescription.
        if (position == 1) {
            if (tagDescription != null && tagDescription.tagDescriptions != null) {
                showTagDescriptionPopup();
            } else {
                listPresenter.loadUserTags(this);
            }
        }
    }

    private void showTagDescriptionPopup() {
        tagDescriptionPopup = new TagDescriptionView(getActivity(), listContainer, null);
        int screenHeight = DensityUtil.dp2px(480.0F);
        // The popup height is the smaller of 480 dp and 75% of the screen height: at density 2 on
        // a 1920 px screen that is min(960, 1440) = 960.
        tagDescriptionPopup.setHeight((int) Math.min(screenHeight, AppStateCache.getInstance().getScreenHeight() * 0.75));
        tagDescriptionPopup.show();
        tagDescriptionPopup.setTitle(tagDescription.tagDescriptions.titleName);
        TagDescriptionAdapter adapter = new TagDescriptionAdapter(getActivity(), tagDescription.tagDescriptions.data);
        tagDescriptionPopup.setAdapter(adapter);
    }

    /**
     * Expects non-null data. It stores the data, passes any customer-service entry to the scroll
     * listener, and opens the popup when descriptions are present.
     */
    public void setTagDescription(TagDescriptionModel data) {
        tagDescription = data;
        if (scrollListener != null && tagDescription.customerService != null) {
            scrollListener.onItemAction(tagDescription.customerService);
        }
        if (data.tagDescriptions != null) {
            showTagDescriptionPopup();
        }
    }

    public void collapseAllItems() {
        if (listView != null) {
            listView.collapseAll();
        }
    }

    @Override
    public void onLoadMore() {
        // With more pages, the loader moves to the next page and loads it with the footer showing
        // loading; without more, the footer shows that nothing more remains and load-more ends.
        if (listPresenter.hasMore()) {
            listPresenter.nextPage();
            listView.showLoadingMore();
            listPresenter.loadProducts(this, false, false);
        } else {
            listView.showNoMore();
            listView.finishLoadMore();
        }
    }


    @Override
    public boolean onEmbedClick(View view, int position, String data) {
        // Position 3 builds the header and the first page when the loader has no filter widget,
        // and otherwise reloads the products; the method always returns false.
        if (position == 3) {
            if (listPresenter.getFilterWidget() == null) {
                listPresenter.loadListFirstPage(this, topLayout, listContainer, true);
            } else {
                listPresenter.loadProducts(this, true, true);
            }
        }
        updateTabBottomState(1);
        return false;
    }

    @Override
    public void onAnimationEnd() {
        // The list stays hidden while the next screen opens; onPause shows it again later and
        // reports the slide as open.
        listView.setVisibility(View.GONE);
        if (scrollListener != null) {
            scrollListener.onSlideChanged(false);
        }
        if (filterPopup != null) {
            filterPopup.hide();
        }
        // Opens the aggregated list screen with the bundle saved in onChildSlideOpen.
        JumpRouter.with(getActivity()).setBundle(productBundle).
                setFragment(JuHeFinanceListFragment.class).setTheme(R.style.None_Activity_Theme).start(JuheFinanceListActivity.class);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the hiding done in onAnimationEnd 700 ms after pausing, and reports the slide as
        // open to the listener.
        if (listView.getVisibility() == View.GONE) {
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.setVisibility(View.VISIBLE);
                    if (scrollListener != null) {
                        scrollListener.onSlideChanged(true);
                    }
                }
            }, 700);
        }
    }

    public void setBottomTranslation(int position, int top, int delta) {
        // The bar's translation is top minus delta: top 300 and delta 120 move it to 180.
        bottomView.setTranslationY(top - delta);
    }

    public void toggleBottomView(View parent, boolean hide, int delta) {
        // Hiding is immediate, while showing waits 200 ms.
        if (hide) {
            ViewUtils.setVisibilityIfChanged(bottomView, View.GONE);
        } else {
            bottomView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setVisibilityIfChanged(bottomView, View.VISIBLE);
                }
            }, 200);
        }
    }

    /**
     * Stores the listener and binds it to the list if the list already exists; if not, ensureUI
     * binds it when the list is created.
     */
    public void setScrollListener2(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        if (listView != null) {
            listView.setScrollListener(this.scrollListener);
        }
    }

    public void setScrollEnabled(boolean enabled) {
        // Forwards the flag to the scroll listener, and does nothing when none is set.
        if (scrollListener != null) {
            scrollListener.setSlideEnabled(enabled);
        }
    }

}
