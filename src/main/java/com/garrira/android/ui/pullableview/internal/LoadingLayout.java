package com.garrira.android.ui.pullableview.internal;

import android.content.Context;
import android.content.res.TypedArray;

import com.garrira.android.ui.pullableview.PullToRefreshBase.PullFrom;
import com.garrira.android.ui.pullableview.PullToRefreshBase.ScrollDirection;

/** The pull-to-refresh loading layout under the name the web view pull classes import. */
public class LoadingLayout extends com.garrira.android.ui.pullableview.loading.LoadingLayout {

    public LoadingLayout(Context context, PullFrom mode, ScrollDirection scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
    }
}
