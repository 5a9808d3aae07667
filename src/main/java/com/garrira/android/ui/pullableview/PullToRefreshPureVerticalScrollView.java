/*
 * Deprecated variant of the scroll-view wrapper that changes only the view chosen below API 9:
 * there it uses a SimpleVerticalScrollView instead of the parent's fallback, while API 9 and above
 * keep the parent's choice.
 */
package com.garrira.android.ui.pullableview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.garrira.android.ui.SimpleVerticalScrollView;

@Deprecated
public class PullToRefreshPureVerticalScrollView extends PullToRefreshPureScrollView {

    @Override
    protected View createRefreshableView(final Context context, final AttributeSet attrs) {
        return createScrollView(context, attrs);
    }

    public PullToRefreshPureVerticalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createScrollView(final Context context, final AttributeSet attrs) {
        final ScrollView scrollView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // Delegating to the parent keeps its over-scroll reporting on newer devices.
            scrollView = super.createScrollView(context, attrs);
        } else {
            scrollView = new SimpleVerticalScrollView(context, attrs);
        }

        return scrollView;
    }

}
