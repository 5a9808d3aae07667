/*
 * Pull-to-refresh wrapper whose content is a LinearLayout tinted with the main background colour.
 * A pull from the start is allowed when the layout's scroll offset is 0, and a pull from the end
 * when it is scrolled past its first child's height.
 */
package com.garrira.android.ui.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garrira.android.component.R;

public class PullableLinearLayout extends PullToRefreshBase<LinearLayout> {

    @Override
    protected View createRefreshableView(final Context context, final AttributeSet attrs) {
        return createStyledLayout(context, attrs);
    }

    public PullableLinearLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final ScrollDirection getPullToRefreshScrollDirection() {
        return ScrollDirection.VERTICAL;
    }

    /**
     * Override to supply another LinearLayout subclass; createStyledLayout still applies the
     * background.
     */
    protected LinearLayout createLinearLayout(final Context context, final AttributeSet attrs) {
        return new LinearLayout(context, attrs);
    }

    protected LinearLayout createStyledLayout(final Context context, final AttributeSet attrs) {
        final LinearLayout layout = createLinearLayout(context, attrs);
        layout.setBackgroundColor(getResources().getColor(R.color.color_main_bg));
        return layout;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View scrollViewChild = mRefreshableView.getChildAt(0);
        if (null != scrollViewChild) {
            // Uses this wrapper's height: a 600 px first child in an 800 px wrapper gives -200, so
            // scrollY 0 already counts as the end; with no child it never does.
            return mRefreshableView.getScrollY() >= (scrollViewChild.getHeight() - getHeight());
        }
        return false;
    }

}
