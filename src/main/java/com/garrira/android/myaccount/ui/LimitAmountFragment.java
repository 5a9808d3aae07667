/*
 * Shows limit amounts as swipeable pages, with a sliding tab strip and a footer whose opacity
 * follows the user's swipe. ensureUI inflates the layout and registers this fragment as the page
 * and tab listener. onActivityCreated hides the tab strip, builds LimitAmountPresenter with the
 * optional "limitType" argument and requests data. The presenter fills the content and updates the
 * footer on each page selection, and onResume may repeat the request. The page callbacks keep the
 * tabs in sync and use previousPage and pageChanging so the footer fades only while the user is
 * dragging.
 */
package com.garrira.android.myaccount.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.common.widget.PageLayout;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.investdetail.LimitAmountPresenter;
import com.garrira.android.myaccount.widget.WavePageTransformer;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class LimitAmountFragment extends GarriraBaseUIFragment implements ViewPager.OnPageChangeListener,
        HorizonalSlideTab.OnTabClickListener {
    HorizonalSlideTab slideTab;
    PageLayout pageLayout;
    ViewGroup footerView;
    GarriraMaskView maskView;
    LimitAmountPresenter presenter;

    /**
     * The page index when the current drag started, or the previous item after a settled
     * selection; -1 before either happens.
     */
    int previousPage = -1;
    /**
     * Set when a page is selected while pageLayout's state is not 0; it stops footer fading until
     * the scroll goes idle.
     */
    boolean pageChanging = false;
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        // Inflated without a parent and attached below with match_parent size in both directions.
        View layout = inflater.inflate(R.layout.limit_amount_fragment, null);
        slideTab = (HorizonalSlideTab) layout.findViewById(R.id.horizonalTab);
        pageLayout = (PageLayout) layout.findViewById(R.id.pageLayout);
        maskView = (GarriraMaskView) layout.findViewById(R.id.maskView);
        // Inflated with pageLayout's layout params but not attached here; the presenter receives
        // it in selectQuota.
        footerView = (ViewGroup) inflater.inflate(R.layout.limit_amount_footer, pageLayout, false);
        pageLayout.setPageListener(this);
        pageLayout.setPageTransformer(new WavePageTransformer());
        slideTab.setTabClickListener(this);
        parent.addView(layout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setTabVisible(false);

        String fromType = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An absent bundle or key leaves fromType null, and that null is passed to the
            // presenter.
            fromType = bundle.getString("limitType");
        }
        presenter = new LimitAmountPresenter(this, fromType);
        // The first request passes an empty string; the resume-time request passes null.
        presenter.requestLimitAmount(false, "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request is repeated only when consumeJumpPending returns true; the wave update runs
        // on every resume and is paused again in onPause.
        boolean needRequest = presenter.consumeJumpPending(true);
        if (needRequest) {
            presenter.requestLimitAmount(false, null);
        }
        presenter.updateWaves(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.updateWaves(false);
    }

    /**
     * The margin changes only when the visibility actually flips, and -1 marks "no change".
     * Showing the tabs sets a top margin of 45dp converted to pixels; hiding them sets 0.
     */
    public void setTabVisible(boolean visible) {
        int pageMargin = -1;
        int visibility = slideTab.getVisibility();
        if (!visible && visibility == View.VISIBLE) {
            slideTab.setVisibility(View.GONE);
            pageMargin = 0;
        }
        if (visible && visibility != View.VISIBLE) {
            slideTab.setVisibility(View.VISIBLE);
            pageMargin = 45;
            pageMargin = DensityUtil.dp2px(pageMargin);
        }
        if (pageMargin != -1) {
            // Walk up to the ancestor directly inside the mask view and shift it below the tab
            View v = pageLayout;
            // The loop stops at the view directly inside maskView. If maskView is not an ancestor,
            // it stops at the topmost View ancestor. That view's layout params must be
            // MarginLayoutParams, or the cast throws.
            while (v != null && v.getParent() instanceof View && v.getParent() != maskView) {
                v = (View) v.getParent();
            }
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            lp.topMargin = pageMargin;
            v.requestLayout();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The tab indicator tracks every scroll, even when the footer is not faded.
        slideTab.onScroll(position, positionOffset);

        // Fading happens only while pageLayout's state is 1 and no selection is settling.
        if (!pageChanging && pageLayout.getCurrentState() == 1) {
            // backSlide means moving below the page where the drag started with a nonzero offset;
            // slideSelection means still on that start page.
            boolean backSlide = previousPage > position && positionOffset != 0F;
            boolean slideSelection = position == previousPage;

            if (backSlide || slideSelection) {
                // Alpha stays in the range 0.2 to 1.0. For slideSelection with offset 0.25, 0.25
                // becomes 0.75 and then 0.2 + 0.6 = 0.8. For backSlide with offset 0.25, 0.75
                // becomes 0.25 and then 0.2 + 0.2 = 0.4.
                float newAlpha = slideSelection ? positionOffset : 1.0F - positionOffset;
                newAlpha = 1.0F - newAlpha;
                newAlpha = 0.2F + newAlpha * 0.8F;
                footerView.setAlpha(newAlpha);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The trace-engine enter and exit calls bracket the whole body of this method.
        NBSEventTraceEngine.onPageSelectedEnter(position, this);
        slideTab.selectTab(position);
        pageChanging = false;
        int currentState = pageLayout.getCurrentState();
        // In state 0 the previous item is recorded for later fading; in any other state the flag
        // suppresses fading until idle.
        if (currentState == 0) {
            previousPage = pageLayout.getPrevItem();
        } else {
            pageChanging = true;
        }
        // The presenter updates the footer content for the newly selected page.
        presenter.selectQuota(footerView, position);
        NBSEventTraceEngine.onPageSelectedExit();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        slideTab.onScrollStateChanged(state, pageLayout.getCurrentItem());

        // When a drag starts, any running footer animation is cleared and the starting page is
        // recorded for onPageScrolled.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            footerView.clearAnimation();
            previousPage = pageLayout.getCurrentItem();
        }
        // An idle state ends a settling selection, so the next drag can fade the footer again.
        if (state == ViewPager.SCROLL_STATE_IDLE && pageChanging) {
            pageChanging = false;
        }
    }

    public GarriraMaskView getMaskView() {
        return maskView;
    }

    public ViewGroup getFooterView() {
        return footerView;
    }

    public PageLayout getPageLayout() {
        return pageLayout;
    }

    public HorizonalSlideTab getSlideTab() {
        return slideTab;
    }

    @Override
    public boolean onTabClick(HorizonalSlideTab widget, View tab, int currentIndex, View oldTab, int oldIndex) {
        // Tab clicks scroll the page layout; returning false is the result passed back to the tab
        // widget.
        pageLayout.scrollToPage(currentIndex, 0, -1);
        return false;
    }

    @Override
    public String getScreenName() {
        return "limit_amount";
    }
}
