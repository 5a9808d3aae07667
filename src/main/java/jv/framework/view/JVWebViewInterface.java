package jv.framework.view;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * The delegate of a JVWebView: it hears the page's loading and scrolling, the calls from the
 * page's JS (the JS object AndroidBridge), and supplies and downloads the page modules that pages
 * are loaded from.
 */
public interface JVWebViewInterface {
    void jvWebViewDidStartLoad(WebView view, String url);

    void jvWebViewDidFinishLoad(WebView view, String url);

    void jvWebViewDidAllFinishLoad(WebView view, String url);

    void jvWebViewDidScroll(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    void jvWebViewDidFailLoadWithError(WebView view, String url, int errorCode, String description);

    boolean jvWebViewShouldOverrideUrlLoading(WebView view, String url);

    WebResourceResponse jvWebViewshouldInterceptRequest(WebView view, String url);

    /** Called from the page's JS with a JSON object, or an array of them, as text. */
    void jvWebViewDidCallFromJS(String json);

    /**
     * The local copy of moduleName is missing: the delegate downloads url, unpacks it under
     * saveRootPath and then calls reload() and updateModuleDownloadState, or giveUpDownload().
     */
    void moduleWillDownload(String url, String saveRootPath, String moduleName, JVWebView.Module moduleDic);

    /** Where the module of a page lives (saveRootPath) and where to download it (url); null when there is none. */
    JVWebView.PageModule getModuleDicByContext(String path, String moduleName);

    /** A page failed to load from its module's local files: the module list is to be fetched again. */
    void cleanModuleInfo();
}
