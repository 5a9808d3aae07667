/*
 * Exposes three methods to WebView JavaScript through @JavascriptInterface, each relaying its
 * string argument to the wrapped Android object when one was supplied; getHistoryUrlCB is relayed
 * only when that object is also a MyJSInterface, otherwise the call is dropped.
 */
package com.garrira.android.v2.app.h5.bridge;

import android.webkit.JavascriptInterface;

import com.garrira.android.util.Android;

import garrira.android.fragment.MyJSInterface;

public class AndroidBridgeOld {
    private Android bridgeTarget;

    public AndroidBridgeOld(Android android) {
        this.bridgeTarget = android;
    }

    @JavascriptInterface
    public void SkipInto(String result) {
        if (bridgeTarget != null)
            bridgeTarget.SkipInto(result);
    }

    @JavascriptInterface
    public void GetJsFuncCallBack(String result) {
        if (bridgeTarget != null)
            bridgeTarget.GetJsFuncCallBack(result);
    }

    @JavascriptInterface
    public void getHistoryUrlCB(String historyUrl) {
        if (bridgeTarget != null && bridgeTarget instanceof MyJSInterface)
            ((MyJSInterface) bridgeTarget).getHistoryUrlCB(historyUrl);
    }
}
