/*
 * Sets up a pull-to-refresh scroll container holding a JVWebView for a GarriraRootViewController
 * page. initPullListView builds the scroll view, a vertical content layout and the web view, and
 * adds them together with the pull header and footer to the inherited mSaberContentViewGroup. For
 * refresh type "3" it also adds a back-to-top button. Scroll callbacks from the web view then
 * trigger pull-up loading and show or hide that button. refreshInfoHistoryContent and
 * __resetRefreshWebView mark the start and the end of a pull-up load.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrira.android.component.R;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import jv.framework.view.JVWebView;
import jv.util.JVUtility;
import jv.util.SizeUtility;
import jv.vendor.pullableview.PullToRefreshScrollView;

import service.garrira.controller.GarriraRootViewController;

public class GarriraPullHeadController extends GarriraRootViewController {

    /**
     * Created in initPullListView. refreshInfoHistoryContent, __resetRefreshWebView and
     * jvWebViewDidScroll dereference it, so they rely on that setup having run first.
     */
    private PullToRefreshScrollView pullToRefreshView = null;
    private JVWebView webView = null;
    protected LinearLayout contentLayout = null;

    @Override
    public PullToRefreshBase getPullToRefreshBase() {
        return pullToRefreshView;
    }

    @Override
    public JVWebView getJvWebView() {
        return webView;
    }

    /**
     * Exposes the vertical layout that holds the web view, so callers can add views above or below
     * it.
     */
    public LinearLayout getPullToRefreshContent(){
        return contentLayout;
    }

    @Override
    protected void initPullListView(View pullView) {
        Context context = pullView.getContext();

        pullToRefreshView = new PullToRefreshScrollView(context);
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(0xFFFEFEFE);
        webView = new JVWebView(context);
        // The controller registers itself as the web view's delegate, which is how
        // jvWebViewDidScroll receives scroll events.
        webView.setJVWebViewDelegate(this);
        webView.setFocusable(false);
        // A height of 0 with weight 1 lets the web view take whatever vertical space remains in
        // the content layout.
        contentLayout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        pullToRefreshView.addView(contentLayout);
        pullToRefreshView.setOnRefreshListener(this);

        // The inherited content group is cast to RelativeLayout, so it must be one or the cast
        // throws ClassCastException.
        RelativeLayout layout = (RelativeLayout)mSaberContentViewGroup;
        layout.addView(pullToRefreshView);
        // The header is added to the outer RelativeLayout and pinned to the top, not placed inside
        // the scroll view. Its content is then resized to 140x25 dip, its icon to 25x25 and its
        // large icon to 33x33, each converted to pixels for the current screen.
        if(pullToRefreshView.mHeaderLayout != null){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout.addView(pullToRefreshView.mHeaderLayout,lp);
            LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)pullToRefreshView.mHeaderLayout.headerContent.getLayoutParams();
            contentParams.width = SizeUtility.dip2px(getActivity(), 140);
            contentParams.height = SizeUtility.dip2px(getActivity(), 25);

            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)pullToRefreshView.mHeaderLayout.headerIcon.getLayoutParams();
            iconParams.width = SizeUtility.dip2px(getActivity(), 25);
            iconParams.height = SizeUtility.dip2px(getActivity(), 25);

            RelativeLayout.LayoutParams largeIconParams = (RelativeLayout.LayoutParams)pullToRefreshView.mHeaderLayout.headerLargeIcon.getLayoutParams();
            largeIconParams.width = SizeUtility.dip2px(getActivity(), 33);
            largeIconParams.height = SizeUtility.dip2px(getActivity(), 33);
        }
        // The footer likewise goes into the outer layout, pinned to the bottom.
        if(pullToRefreshView.mFooterLayout != null){
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(pullToRefreshView.mFooterLayout,lp);
        }
        // The scroll view was added before the header and footer, so it is raised here to draw
        // over them.
        layout.bringChildToFront(pullToRefreshView);
        setModeByRefreshType();

        // equals is called on model.refreshType, so a null value throws here. The button is 50 dip
        // square at the bottom right, with a 15 dip right margin and a 25 dip bottom margin, and
        // stays hidden until the page scrolls.
        if (this.model.refreshType.equals("3")) {
            this.topButton = new View(getActivity());
            topButton.setBackgroundResource(R.drawable.backtotop);
            topButton.setVisibility(View.GONE);
            int buttonWidth = SizeUtility.dip2px(this.getActivity(), 50);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(buttonWidth, SizeUtility.dip2px(getActivity(), 50));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.setMargins(0, 0, SizeUtility.dip2px(getActivity(), 15), SizeUtility.dip2px(getActivity(), 25));
            layout.addView(topButton, params);
            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Scrolls the refreshable view back to its top-left origin.
                    getPullToRefreshBase().getRefreshableView().scrollTo(0, 0);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }


    @Override
    public void refreshInfoHistoryContent() {

        // isPullUpRefreshing keeps a second load from starting while one is running.
        // pullUpRefreshing sets that state and resetPullUpRefreshing in __resetRefreshWebView
        // clears it.
        if(!pullToRefreshView.isPullUpRefreshing){
            JVUtility.DLOG_DEBUG("refreshInfoHistoryContent" + pullToRefreshView.isPullUpRefreshing);
            pullToRefreshView.pullUpRefreshing();
            // Asks the page's JavaScript to load more by calling pullUp with null and the current
            // JS parameter.
            __callJSIfSuccess("pullUp(null," + getJSParameter() + ")");

        }
    }

    @Override
    public void __resetRefreshWebView(String isLastPage) {
        // "1" marks that no more content exists and "0" marks that more does. Any other value,
        // including null, leaves that state unchanged, and the refresh is ended in every case.
        if(isLastPage!=null&&isLastPage.equals("1")) {
            pullToRefreshView.noMoreHistoryContent();
        }else if(isLastPage!=null&&isLastPage.equals("0")){
            pullToRefreshView.hasMoreHistoryContent();
        }
        pullToRefreshView.onRefreshComplete();
        pullToRefreshView.resetPullUpRefreshing();
    }


    @Override
    public void jvWebViewDidScroll(int l, int t, int oldl, int oldt) {

        if (this.model.refreshType.equals("3")) {
            // Only refreshType "3" loads more on scroll, and only when isReadyTriggerPullEnd
            // reports that the top offset t has reached the end.
            boolean trigger = pullToRefreshView.isReadyTriggerPullEnd(t);
            if(trigger){
                refreshInfoHistoryContent();
            }
        }

        // At the top (t of 0 or less) the button is hidden. Anywhere else it is shown with a 1200
        // ms bounce that scales it from 0 to full size around its centre. The isShown checks stop
        // the animation from restarting on every scroll event.
        if (t <= 0) {
            if (topButton != null && topButton.isShown()) {
                topButton.clearAnimation();
                topButton.setVisibility(View.GONE);
            }
        } else {
            if (topButton != null && !topButton.isShown()) {
                ScaleAnimation alphaAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                alphaAnimation.setDuration(1200);
                alphaAnimation.setInterpolator(new BounceInterpolator());
                topButton.startAnimation(alphaAnimation);
                topButton.setVisibility(View.VISIBLE);
            }
        }
    }

}
