/*
 * WebViewClient for hybrid pages. It sends mailto, geo, tel and sms links to other apps and
 * reports page start, finish and load errors as bus events 27, 28, 29 and 30. It answers requests
 * through an optional HFCache and, after each load, pushes page text, title and first image URL
 * out through JavaScript prompt calls. setContext must be called for external links to open, and
 * the same context goes to the network check. pageStartTime, set in onPageStarted, is what error
 * classification measures against.
 */
package com.pingan.anydoor.hybrid.presentor;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnonia.hyperion.core.hfcache.HFCache;
import com.garnonia.hyperion.core.hfcache.interfaces.HFCacheWebViewClientInterface;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.CommonTools;

public final class RymWebViewClient extends WebViewClient implements HFCacheWebViewClientInterface {

    /**
     * Wall-clock millis of the latest onPageStarted.
     */
    private long pageStartTime;
    private static String TAG = "RYMWebViewClient";
    /**
     * Error kinds carried by event 29; the classification code produces only 1, 2 and 5.
     */
    private static int errorKindOne = 1;
    private static int errorKindTwo = 2;
    private static int errorKindThree = 3;
    private static int errorKindFour = 4;
    private static int errorKindFive = 5;
    /**
     * A host-lookup failure counts as a timeout only if more than this many milliseconds have
     * passed since page start.
     */
    private static final int timeoutMillis = 2000;

    private HFCache cache;
    private Context mContext = null;
    private String pageUrl;


    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        HFLogger.i(TAG, "url===>>" + url);
        if (url == null)
            url = "";
        boolean flag = false;
        if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:") || url.startsWith("sms:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (mContext != null) {
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    HFLogger.i(TAG, "no activity to handle url===>>" + url);
                }
                flag = true;
            }
        } else if (RymWebViewClient.isPdfUrl(url)) {
            view.loadUrl(url);
            flag = true;
        }
        if (!flag)
            flag = super.shouldOverrideUrlLoading(view, url);
        return flag;
    }


    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        pageStartTime = System.currentTimeMillis();
        HFLogger.i(TAG, "onPageStarted====》");
        // These bridge objects are removed before the page's scripts run, so pages cannot call
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }
        EventBus.getDefault().post(new BusEvent(27, url));

    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // 5: no network, 1: timeout or late host lookup failure, 2: any other error
        int kind = errorKindTwo;
        // Example: with the network up, ERROR_HOST_LOOKUP 2500 ms after page start gives kind 1,
        // while 1500 ms gives kind 2; with no network every code gives 5.
        if (!CommonTools.isNetworkAvailable(mContext))
            kind = errorKindFive;
        else if (errorCode == WebViewClient.ERROR_TIMEOUT ||
                (errorCode == WebViewClient.ERROR_HOST_LOOKUP && System.currentTimeMillis() - this.pageStartTime > timeoutMillis))
            kind = errorKindOne;
        EventBus.getDefault().post(new BusEvent(29, failingUrl, kind));
        HFLogger.i(TAG, "onReceivedError====》code=" + errorCode);
    }

    private static boolean isPdfUrl(String url) {
        return (url != null && url.endsWith(".pdf"));
    }

    /**
     * Same classification as onReceivedError, returned instead of posted.
     */
    private int getErrorKind(int errorCode) {
        int kind = errorKindTwo;
        if (!CommonTools.isNetworkAvailable(mContext))
            kind = errorKindFive;
        else if (errorCode == WebViewClient.ERROR_TIMEOUT ||
                (errorCode == WebViewClient.ERROR_HOST_LOOKUP && System.currentTimeMillis() - this.pageStartTime > timeoutMillis))
            kind = errorKindOne;
        return kind;
    }


    @Override
    public final HFCache getHFCache() {
        return this.cache;
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
        super.onLoadResource(webView, url);
    }

    /**
     * Each prompt sends JSON naming a handler, with the page's html text, its title text or its
     * first img src, tagged with the WebView's toString. If a page has no title or img element,
     * that script throws in the page and its message is not sent.
     */
    @Override
    public final void onPageFinished(WebView view, String url) {
       String js1 = "JSON.stringify({\"method\":\"setHtmlContent\",\"types\":[\"string\",\"string\",\"string\"],\"args\":[\"\",\"\",{\"title\":document.getElementsByTagName('html')[0].innerText,\"webview\":\""+view.toString()+"\"}]})";
        view.loadUrl("javascript:var s = prompt("+js1+")");
        
       String js2 = "JSON.stringify({\"method\":\"setHtmlWebtitle\",\"types\":[\"string\",\"string\",\"string\"],\"args\":[\"\",\"\",{\"title\":document.getElementsByTagName('title')[0].innerText,\"webview\":\""+view.toString()+"\"}]})";
        view.loadUrl("javascript:var s = prompt("+js2+")");
       
       String js3 = "JSON.stringify({\"method\":\"setHtmlWebUrl\",\"types\":[\"string\",\"string\",\"string\"],\"args\":[\"\",\"\",{\"title\":document.getElementsByTagName('img')[0].src,\"webview\":\""+view.toString()+"\"}]})";
        view.loadUrl("javascript:var s = prompt("+js3+")");
        super.onPageFinished(view, url);
        HFLogger.i(TAG,"onPageFinished====》");
        // DownloadHelper posts this same event 28 on connection errors.
        EventBus.getDefault().post(new BusEvent(28, null));
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        HFLogger.i(TAG, "onReceivedSslError");
        String env = ADConfigManager.getInstance().getConfig("environment");
        if ("prd".equals(env)) {
            sslErrorHandler.cancel();
            EventBus.getDefault().post(new BusEvent(30, Integer.valueOf(3)));
        } else {
            sslErrorHandler.cancel();
        }
    }

    public final void setContext(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public final void setHFCache(HFCache cache) {
        this.cache = cache;
    }

    @SuppressLint("NewApi")
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        HFLogger.d(TAG, "拦截到 uri：" + url);
        WebResourceResponse response = null;
        if (cache != null) {
            response = cache.shouldInterceptRequest(view, url);
        } else {
            response = super.shouldInterceptRequest(view, url);
        }
        return response;
    }
}
