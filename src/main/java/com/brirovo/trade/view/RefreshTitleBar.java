package com.brirovo.trade.view;

import android.content.Context;
import android.util.AttributeSet;

/** Title bar of the trade pages: the SDK's refresh title bar under the names the trade pages use. */
public class RefreshTitleBar extends com.brirovo.sdk.cordova.RefreshTitleBar {

    public RefreshTitleBar(Context context) {
        super(context);
    }

    public RefreshTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startRefreshAnim() {
        startRefresh();
    }

    public void stopRefreshAnim() {
        stopRefresh();
    }
}
