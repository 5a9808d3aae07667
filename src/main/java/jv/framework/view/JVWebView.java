package jv.framework.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

/**
 * The web view of H5 pages. A page "http://host/root/module/path.html" loaded with useModule is
 * shown from the local copy of its module (saveRootPath + "module/path.html") when there is one;
 * otherwise its delegate downloads the module first, and the page is loaded from the network when
 * there is no module or the download is given up. The delegate is the page's JS object
 * AndroidBridge.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class JVWebView extends WebView {
    public static final String JS_BRIDGE = "AndroidBridge";

    /** 0 loading, 1 loaded, -1 failed. */
    public int loadStatus;

    private JVWebViewInterface delegate;
    private boolean scrollDisabled;
    private String requestedUrl;
    private boolean useModule;
    private boolean loadedFromModule;
    private boolean moduleDownloading;

    /** A page module as the module list describes it. */
    public static class Module {
        public String name;
        public String ver;
        public String min_ver;
        public String webviewRequestType;
    }

    /** Where a page's module is kept and, when it is to be downloaded, its url. */
    public static class PageModule {
        public String url;
        public String saveRootPath;
        public Module moduleDic;
    }

    public JVWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        setWebViewClient(new JVWebViewClient());
    }

    public void setJVWebViewDelegate(JVWebViewInterface delegate) {
        this.delegate = delegate;
        removeJavascriptInterface(JS_BRIDGE);
        if (delegate != null) {
            addJavascriptInterface(delegate, JS_BRIDGE);
        }
    }

    /**
     * Loads url; with useModule from the local copy of the page's module when there is one.
     */
    public void loadUrlString(String url, boolean useModule) {
        requestedUrl = url;
        this.useModule = useModule;
        loadStatus = 0;
        loadedFromModule = false;
        Uri uri = url == null ? null : Uri.parse(url);
        if (!useModule || delegate == null || uri == null || uri.getScheme() == null || !uri.getScheme().startsWith("http")
                || uri.getPathSegments().size() < 3) {
            loadUrl(url);
            return;
        }
        String root = "/" + uri.getPathSegments().get(0);
        String moduleName = uri.getPathSegments().get(1);
        PageModule pageModule = delegate.getModuleDicByContext(root, moduleName);
        if (pageModule == null || pageModule.saveRootPath == null) {
            loadUrl(url);
            return;
        }
        String inModule = uri.getPath().substring(root.length() + 1);
        File local = new File(pageModule.saveRootPath, inModule);
        if (local.isFile()) {
            loadedFromModule = true;
            String localUrl = Uri.fromFile(local).toString();
            if (uri.getEncodedQuery() != null) {
                localUrl += "?" + uri.getEncodedQuery();
            }
            if (uri.getEncodedFragment() != null) {
                localUrl += "#" + uri.getEncodedFragment();
            }
            loadUrl(localUrl);
        } else if (pageModule.url != null && !pageModule.url.isEmpty() && !moduleDownloading) {
            moduleDownloading = true;
            delegate.moduleWillDownload(pageModule.url, pageModule.saveRootPath, moduleName, pageModule.moduleDic);
        } else {
            loadUrl(url);
        }
    }

    /** Loads the last requested page again, from its module when it was asked so. */
    @Override
    public void reload() {
        reload(useModule);
    }

    public void reload(boolean useModule) {
        if (requestedUrl != null) {
            loadUrlString(requestedUrl, useModule);
        } else {
            super.reload();
        }
    }

    /** The module download failed: the page is loaded from the network. */
    public void giveUpDownload() {
        moduleDownloading = false;
        if (requestedUrl != null) {
            loadUrlString(requestedUrl, false);
        }
    }

    /** Whether the current page was loaded from its local module (offline package). */
    public boolean getWebViewTagIntercept() {
        return loadedFromModule;
    }

    /** The module download has ended, unpacked or not. */
    public void updateModuleDownloadState(boolean success) {
        moduleDownloading = false;
    }

    /** Runs js in the page on the main thread. */
    public void callJS(final String js) {
        post(new Runnable() {
            @Override
            public void run() {
                executeJS(js);
            }
        });
    }

    /** Runs js in the page now; call on the main thread. */
    public void executeJS(String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(js, null);
        } else {
            loadUrl("javascript:" + js);
        }
    }

    /** Keeps the page from scrolling. */
    public void disableScroll(boolean disable) {
        scrollDisabled = disable;
        setVerticalScrollBarEnabled(!disable);
        setHorizontalScrollBarEnabled(!disable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollDisabled && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (delegate != null) {
            delegate.jvWebViewDidScroll(l, t, oldl, oldt);
        }
    }

    /** Lets go of the page and the delegate when the page is closed. */
    public void recycle() {
        stopLoading();
        removeJavascriptInterface(JS_BRIDGE);
        delegate = null;
        destroy();
    }

    private class JVWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadStatus = 0;
            if (delegate != null) {
                delegate.jvWebViewDidStartLoad(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (loadStatus == 0) {
                loadStatus = 1;
            }
            if (delegate != null) {
                delegate.jvWebViewDidFinishLoad(view, url);
                delegate.jvWebViewDidAllFinishLoad(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadStatus = -1;
            if (delegate != null) {
                delegate.jvWebViewDidFailLoadWithError(view, failingUrl, errorCode, description);
                if (loadedFromModule) {
                    delegate.cleanModuleInfo();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return delegate != null && delegate.jvWebViewShouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return delegate != null ? delegate.jvWebViewshouldInterceptRequest(view, url) : null;
        }
    }
}
