/*
 * Host callbacks for page load start, finish and error, closing the activity, and exposing the
 * WebView.
 */
package com.pingan.anydoor.hybrid.i;

import android.webkit.WebView;

public interface WebPageCallback {

    public abstract void onPageError(int errorCode);

    public abstract void onPageStart();

    public abstract void onPageFinish();

    public abstract void finishActivty();

    public abstract WebView getWebview();
}
