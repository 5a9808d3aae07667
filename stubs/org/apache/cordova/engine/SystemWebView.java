/*
 * Stand-in for the Apache Cordova framework: the page's WebView. Its JS bridge "_cordovaNative"
 * hands each exec(service, action, callbackId, args) to the plugin that res/xml/config.xml names
 * for the service, and answers through cordova.callbackFromNative. Navigation is allowed only where
 * a plugin's allow-list says so.
 */
package org.apache.cordova.engine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class SystemWebView extends WebView {

    /** Told of the page's load progress, 0 to 100. */
    public interface ProgressListener {
        void onProgressChanged(WebView view, int progress);
    }

    private final LinkedHashMap<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();
    private CordovaInterface cordova;
    private ProgressListener progressListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isInitialized() {
        return cordova != null;
    }

    /** Creates the plugins of config.xml for this host and opens the bridge to the page. */
    public void init(CordovaInterface cordova, ProgressListener listener) {
        this.cordova = cordova;
        this.progressListener = listener;
        getSettings().setJavaScriptEnabled(true);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(getContext());
        for (Map.Entry<String, String> entry : parser.getPluginClasses().entrySet()) {
            try {
                CordovaPlugin plugin = (CordovaPlugin) Class.forName(entry.getValue()).newInstance();
                plugin.privateInitialize(cordova, this);
                plugins.put(entry.getKey(), plugin);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        addJavascriptInterface(new Bridge(), "_cordovaNative");
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return !openUrl(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progressListener != null) progressListener.onProgressChanged(view, newProgress);
            }
        });
    }

    public CordovaPlugin getPlugin(String service) {
        return plugins.get(service);
    }

    /**
     * Lets the page move to url when a plugin allows the navigation; a URL a plugin allows to open
     * outside goes to the system, anything else is refused. Returns whether the page may load it.
     */
    public boolean openUrl(String url) {
        for (CordovaPlugin plugin : plugins.values()) {
            if (Boolean.TRUE.equals(plugin.shouldAllowNavigation(url))) return true;
        }
        for (CordovaPlugin plugin : plugins.values()) {
            if (Boolean.TRUE.equals(plugin.shouldOpenExternalUrl(url))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                return false;
            }
        }
        return false;
    }

    @Override
    public void loadUrl(String url) {
        if (url != null && url.startsWith("javascript:")) {
            super.loadUrl(url);
        } else if (cordova == null || openUrl(url)) {
            super.loadUrl(url);
        }
    }

    /**
     * Runs one exec of the page: the service's plugin gets the action with its JSON arguments;
     * an unknown service or action answers an error.
     */
    public void exec(String service, String action, String callbackId, String arguments) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = plugins.get(service);
        boolean handled = false;
        try {
            JSONArray args = new JSONArray(arguments == null || arguments.length() == 0 ? "[]" : arguments);
            handled = plugin != null && plugin.execute(action, args, callbackContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!handled) {
            callbackContext.error("Invalid action: " + service + "." + action);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /** Hands a plugin's answer to the page's callback. */
    public void sendPluginResult(final String callbackId, final boolean ok, final String jsonMessage) {
        final String js = "javascript:cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok
                + "," + (ok ? 1 : 9) + ",[" + jsonMessage + "],false);";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SystemWebView.super.loadUrl(js);
            }
        });
    }

    private class Bridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String arguments) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SystemWebView.this.exec(service, action, callbackId, arguments);
                }
            });
        }
    }
}
