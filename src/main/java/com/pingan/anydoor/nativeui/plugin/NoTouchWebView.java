/*
 * A WebView whose onTouchEvent always returns false, so it never consumes touches through that
 * path.
 */
package com.pingan.anydoor.nativeui.plugin;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 屏蔽touch事件webview
 */
public final class NoTouchWebView extends WebView {

    public NoTouchWebView(Context context) {
        super(context);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
