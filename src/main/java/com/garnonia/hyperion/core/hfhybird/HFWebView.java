/*
 * Bridges page JavaScript to native code in two steps. A page's prompt() carrying a JSON call is
 * caught in onJsPrompt, which takes the callback names from args 0 and 1, records them as a
 * pending call, runs the native function at once and confirms the prompt with its text answer. A
 * later answer arrives as an HFHybridEvent on the event bus, and onEventMainThread runs the
 * matching page callback. The view registers on the bus in init() and unregisters in destroy().
 */
package com.garnonia.hyperion.core.hfhybird;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnonia.hyperion.core.hfcache.HFCache;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A WebView whose pages call the native functions of HFNativeFunManager through prompt(), and
 * get the answers that are posted as HFHybridEvent back in their success or failure callbacks.
 * Pages are served from the offline cache when one is set.
 */
public class HFWebView extends WebView {

    /**
     * Weak keys: a call stays pending only while something else still holds its param.
     * HFJsCallbackParam defines no equals, so contains() matches only the very object this view
     * created.
     */
    private final Set<HFJsCallbackParam> pendingCalls =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<HFJsCallbackParam, Boolean>()));
    private HFCache hfCache;
    private HFWebChromeClientInterface chromeClient;

    public HFWebView(Context context) {
        super(context);
        init();
    }

    public HFWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                JSONObject call = HFNativeFunManager.readCall(message);
                if (call == null) {
                    // Prompts that are not bridge calls get the normal prompt handling.
                    return super.onJsPrompt(view, url, message, defaultValue, result);
                }
                JSONArray args = call.optJSONArray("args");
                // Args 0 and 1 name the callbacks; the native function's own arguments are read
                // from index 2 on.
                HFJsCallbackParam param = new HFJsCallbackParam(args == null ? null : args.optString(0, null),
                        args == null ? null : args.optString(1, null));
                pendingCalls.add(param);
                String answer = HFNativeFunManager.callNativeFun(call, param);
                // The page's prompt() returns "" both when the function returned nothing and when
                // it failed or was not found.
                result.confirm(answer == null ? "" : answer);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (chromeClient != null) {
                    chromeClient.receiveTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (chromeClient != null) {
                    chromeClient.onProgressChanged(view, newProgress);
                }
            }
        });
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return hfCache != null ? hfCache.shouldInterceptRequest(view, url) : null;
            }
        });
        // Every registered view receives every HFHybridEvent, so onEventMainThread must filter by
        // its own pending calls.
        EventBus.getDefault().register(this);
    }

    /** Runs the answer of a call made from this view in the page's callback. */
    public void onEventMainThread(HFHybridEvent event) {
        HFJsCallbackParam param = event.getParam();
        // Answers to calls made from other views are ignored here.
        if (param == null || !pendingCalls.contains(param)) {
            return;
        }
        String callback = event.getCode() == HFHybridEvent.CODE_SUCCESS ? param.getSuccessCallback() : param.getFailCallback();
        if (callback != null && callback.length() > 0) {
            // The result is appended as it is: callback "done" with result "('ok')" loads
            // "javascript:done('ok')"; a null result calls "done()".
            loadUrl("javascript:" + callback + (event.getResult() == null ? "()" : event.getResult()));
        }
    }

    public void setHFCache(HFCache cache) {
        this.hfCache = cache;
    }

    /** Appends suffix to the browser's user agent. */
    public void setHFWebViewUserAgent(String suffix) {
        // Each call appends again: two calls with "/x" leave "/x/x" at the end.
        getSettings().setUserAgentString(getSettings().getUserAgentString() + suffix);
    }

    public void setHFWebCharomClient(HFWebChromeClientInterface client) {
        this.chromeClient = client;
    }

    @Override
    public void destroy() {
        // Unregistering first keeps the bus from holding or calling a destroyed view.
        EventBus.getDefault().unregister(this);
        super.destroy();
    }
}
