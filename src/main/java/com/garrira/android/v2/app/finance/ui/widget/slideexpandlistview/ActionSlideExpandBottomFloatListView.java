package com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.garrira.android.finance.R;

/**
 * Expandable list that is its own scroll listener and can be pulled at its ends: pulling down is
 * allowed at the top, pulling up at the bottom. Keeps the footer it is given, so the "no more"
 * tip and the loading body of a footer_storelist footer can be switched.
 */
public class ActionSlideExpandBottomFloatListView extends SlideExpandableListView implements AbsListView.OnScrollListener {

    private View footer;

    public ActionSlideExpandBottomFloatListView(Context context) {
        super(context);
    }

    public ActionSlideExpandBottomFloatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionSlideExpandBottomFloatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void addFooterView(View v) {
        footer = v;
        super.addFooterView(v);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public boolean isAtTop() {
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    public boolean isAtBottom() {
        return getChildCount() == 0 || getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }

    public boolean canPullDown() {
        return isAtTop();
    }

    public boolean canPullUp() {
        return isAtBottom();
    }

    public void collapseAll() {
        collapseExpanded();
    }

    /** Shows the footer's "no more" tip in place of its loading body. */
    public void showNoMore() {
        if (footer != null) {
            setVisible(footer.findViewById(R.id.layout_footview_mainbody), View.GONE);
            setVisible(footer.findViewById(R.id.layout_footer_tip_nomore), View.VISIBLE);
        }
    }

    /** Ends the footer's loading state: its progress indicator is hidden. */
    public void finishLoadMore() {
        if (footer != null) {
            setVisible(footer.findViewById(R.id.pb_circle_progress), View.GONE);
        }
    }

    /** Drops the listeners this list holds, for when its page is destroyed. */
    public void release() {
        setOnScrollListener(null);
        setExpandCollapseListener(null);
    }

    private static void setVisible(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
