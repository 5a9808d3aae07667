/*
 * Builds the two-tab gift screen. A title bar sits above an inflated layout containing two tab
 * labels, a sliding cursor image, and a pull-to-refresh area that holds a ViewPager with two
 * GiftListLayout pages. A tab click or a pull-to-refresh reloads the first page of the chosen tab
 * through selectTab, while a page change recolours the labels and animates the cursor. The cursor
 * is scaled to half the screen width, and its start position is baked into its image matrix, so
 * the cursor animations are expressed relative to initialTab. The GiftModel loader is shared with
 * the fragment, and release tears down the views, the pages and that loader.
 */
package com.garrira.android.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.lumiworld.home.LumiTabPagerAdapter;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullableLinearLayout;
import com.garrira.android.ui.pullableview.PullableLinearLayoutContainer;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.base.component.jump.JumpRouter;

import extra.view.TitleView;

import java.util.ArrayList;

import garrira.android.widget.ListProgressBar;

public class GiftRootView extends LinearLayout {
    /**
     * Used as the source height for the cursor bitmap after conversion through
     * DensityUtil.toPixels.
     */
    private final static int ONE_PX = DensityUtil.dpToPx(1);

    private ImageView cursor;
    private TextView tab1;
    private TextView tab2;

    /**
     * Container of views when it is created by GiftRootView.
     */
    protected LinearLayout contentLayout;

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ArrayList<View> pages;
    private PullableLinearLayout pullLayout;

    private ListProgressBar progressBar;
    private Activity activity;

    private GiftModel loader;
    /**
     * Index of the page currently shown. It is updated in onPageSelected and read by tab clicks
     * and pull-to-refresh.
     */
    private int currentTab;
    /**
     * The tab the cursor was first drawn at. The cursor animations are offsets from this position,
     * because the image matrix is never moved afterwards.
     */
    private int initialTab;
    private GiftFragment fragment;
    private int cursorOffset;
    private int cursorWidth;

    private TitleView titleView;

    public GiftRootView(Activity activity, GiftFragment fragment, GiftModel loader, int defaultTabIndex) {
        super(activity);
        this.activity = activity;
        this.fragment = fragment;
        this.loader = loader;
        currentTab = defaultTabIndex;
        initialTab = defaultTabIndex;
        LayoutInflater inflator = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews(inflator);
    }

    private void initViews(LayoutInflater inflator) {
        View root = inflator.inflate(R.layout.gift_root_view, null);
        cursor = (ImageView) root.findViewById(R.id.cursor);
        tab1 = (TextView) root.findViewById(R.id.gift1);
        tab2 = (TextView) root.findViewById(R.id.gift2);
        tab1.setOnClickListener(new TabClickListener(0));
        tab2.setOnClickListener(new TabClickListener(1));
        tab1.setTextColor(currentTab == 0 ? 0xFFFC7946 : 0xFF9DACB6);
        tab2.setTextColor(currentTab == 1 ? 0xFFFC7946 : 0xFF9DACB6);
        progressBar = (ListProgressBar) root.findViewById(R.id.pb);
        // The pull-to-refresh container wraps the actual pullable layout, which holds the content
        // and the refresh header.
        pullLayout = (PullableLinearLayout) ((PullableLinearLayoutContainer)root.findViewById(R.id.pull_scrollview_new)).getPullableView();
        pullLayout.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
        pullLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LinearLayout>() {
            @Override
            public void onRefresh(final PullToRefreshBase<LinearLayout> refreshView) {
                // Only pulls from the start are enabled, and such a pull reloads the tab that is
                // currently shown.
                switch (refreshView.getCurrentMode()) {
                    case PULL_FROM_START:
                        selectTab(currentTab);
                        break;
                }
            }
        });
        pullLayout.getHeaderLayout().setVisibility(View.VISIBLE);
        // contentLayout must be set before initPager, which adds the pager into it.
        contentLayout = pullLayout.getRefreshableView();
        setOrientation(VERTICAL);
        // The cursor must be sized before initPager builds the page listener, because that
        // listener reads cursorWidth and cursorOffset when it is created.
        resizeCursor();
        initPager();
        // Loads the first page of the starting tab. This needs the pages created in initPager.
        selectTab(currentTab);

        titleView = new TitleView(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(50));
        // The title view is added before the inflated layout, so it sits above it in this vertical
        // layout.
        addView(titleView, layoutParams);

        addView(root);
        setupTitle();
    }

    protected void setupTitle() {
        titleView.setTitle("我的礼包");
        titleView.setRightText("活动规则");
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens the rules screen from the hosting fragment.
                JumpRouter.from(GiftRootView.this.fragment).jumpTo(GiftRuleFragment.class);
            }
        });

        ViewUtils.setDefaultTitleBarStyle(fragment.getActivity(), titleView);
    }

    public void showProgress() {
        if (progressBar != null) {
        }
    }

    public void hideProgress() {
        if (progressBar != null) {
        }
    }

    /**
     * Needs a drawable with positive intrinsic width and height, because Bitmap.createBitmap
     * rejects sizes of zero or less.
     */
    static Bitmap drawableToBitmap(Drawable drawable) // drawable 转换成 bitmap
    {
        int width = drawable.getIntrinsicWidth();   // 取 drawable 的长宽
        int height = drawable.getIntrinsicHeight();
        // A drawable that is not fully opaque keeps its alpha with ARGB_8888. An opaque one uses
        // the smaller RGB_565 format.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;   // 取 drawable 的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应 bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应 bitmap 的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把 drawable 内容画到画布中
        return bitmap;
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Computed once, when the listener is built in initPager, after resizeCursor has set the
         * sizes. For example, on a 1080 px screen with a 540 px cursor, the offset is 0 and
         * tabDistance is 540.
         */
        int tabDistance = cursorWidth + cursorOffset * 2;

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            switch (position) {
                case 0:
                    tab1.setTextColor(0xFFFC7946);
                    tab2.setTextColor(0xFF9DACB6);
                    // The cursor is animated only when coming from the other tab. Selecting the
                    // page that is already current gives no animation.
                    if (currentTab == 1) {
                        if (initialTab == 0) {
                            // Starting from tab 0, the cursor's resting place is x = 0 relative to
                            // its matrix, so moving back slides it from tabDistance to
                            // cursorOffset.
                            animation = new TranslateAnimation(tabDistance, cursorOffset, 0, 0);
                        } else {
                            // Starting from tab 1, the matrix already places the cursor on tab 1,
                            // so moving to tab 0 shifts it left by one tabDistance.
                            animation = new TranslateAnimation(cursorOffset, cursorOffset - tabDistance, 0, 0);
                        }
                    }
                    break;
                case 1:
                    tab2.setTextColor(0xFFFC7946);
                    tab1.setTextColor(0xFF9DACB6);
                    if (currentTab == 0) {
                        if (initialTab == 0) {
                            // On a 1080 px screen, this slides the cursor from 0 to 540 px, which
                            // puts it under the second label.
                            animation = new TranslateAnimation(cursorOffset, tabDistance, 0, 0);
                        } else {
                            animation = new TranslateAnimation(cursorOffset - tabDistance, cursorOffset, 0, 0);
                        }
                    }
                    break;
            }
            // Updated only after the animation is chosen, because the choice depends on the
            // previous tab.
            currentTab = position;
            if (animation != null) {
                // A translate animation does not move the view itself, so fillAfter keeps the
                // cursor drawn at the end position.
                animation.setFillAfter(true);
                animation.setDuration(300);
                cursor.startAnimation(animation);
            }
        }
    }

    public void resizeCursor() {
        Bitmap srcBmp = drawableToBitmap(getResources().getDrawable(R.drawable.tab_indicator_orange));
        int screenW = getResources().getDisplayMetrics().widthPixels;
        // Stretches the indicator to half the screen width, so the two tab positions together span
        // the full width.
        Bitmap cursorBmp = scaleBitmap(srcBmp, screenW / 2, DensityUtil.toPixels(activity, ONE_PX));
        cursorWidth = cursorBmp.getWidth();
        cursor.setImageBitmap(cursorBmp);
        cursor.setVisibility(View.VISIBLE);
        // Spreads the width left over by the two cursors across four margins, one on each side of
        // each tab. For example, 1081 px with a 540 px cursor gives (1081 - 1080) / 4 = 0.
        cursorOffset = (screenW - cursorWidth * 2) / 4;
        Logger.log("cursor", "resizeBmp mBmWidth:" + cursorWidth + " mOffSet:" + cursorOffset);
        Matrix matrix = new Matrix();
        // Tab 0 starts at cursorOffset, and tab 1 starts at cursorWidth + 3 × cursorOffset. On a
        // 1080 px screen, that is 0 and 540.
        matrix.setTranslate(initialTab * (cursorWidth + cursorOffset + cursorOffset) + cursorOffset, 0);
        cursor.setImageMatrix(matrix);
    }

    public void initPager() {
        View root = LayoutInflater.from(activity).inflate(R.layout.gift_viewpager_container, null);
        contentLayout.addView(root);
        viewPager = (ViewPager) root.findViewById(R.id.pager);

        pages = new ArrayList<View>();
        // Exactly two pages are created, and each GiftListLayout gets its own index so that
        // pages.get(tab) matches the pager position.
        for (int i = 0, totalCount = 2; i < totalCount; i++) {
            GiftListLayout childLayout = new GiftListLayout(activity, i, fragment, loader);
            pages.add(childLayout);
        }
        pagerAdapter = new LumiTabPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        // The listener is created here, so tabDistance picks up the sizes computed by
        // resizeCursor.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentTab);
    }

    public void notifyLoader() {
        // The loader ends the pull layout's refresh state.
        loader.finishRefresh(pullLayout);
    }

    /**
     * Reloads data only and does not move the pager. Callers move the pager themselves. The index
     * must be 0 or 1, and after release the null loader makes this a no-op.
     */
    public void selectTab(int tabIndex) {
        if (loader != null) {
            hideProgress();
            ((GiftListLayout)pages.get(tabIndex)).reloadFirstPage();
        }
    }

    private Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        // For example, a 60 × 4 source scaled to 540 × 3 gives factors 9.0 and 0.75. The resulting
        // bitmap is filtered when scaled.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
        return newBM;
    }

    public void release() {
        // Views are detached first, then each page is released before the list is cleared, and
        // finally the shared loader is released and all references are dropped.
        removeAllViews();

        pagerAdapter = null;

        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                ((GiftListLayout) pages.get(i)).release();
            }
            pages.clear();
            pages = null;
        }

        if (viewPager != null) {
            viewPager.removeAllViews();
            viewPager = null;
        }

        cursor = null;
        tab1 = null;
        tab2 = null;
        if (loader != null){
            loader.release();
            loader = null;
        }

        contentLayout = null;
        if (pullLayout != null){
            pullLayout.removeAllViews();
            pullLayout = null;
        }

        progressBar = null;
        activity = null;
        fragment = null;
    }

    public class TabClickListener implements OnClickListener {
        private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }

        @Override
        public void onClick(View v) {
            // Clicking the tab already shown does nothing.
            if (tabIndex == currentTab) {
                return;
            }
            // Any pull refresh in progress is finished before switching tabs.
            notifyLoader();
            // Moving the pager also runs onPageSelected, which updates currentTab and animates the
            // cursor before the data reload below.
            viewPager.setCurrentItem(tabIndex);
            selectTab(tabIndex);
        }
    }
}
