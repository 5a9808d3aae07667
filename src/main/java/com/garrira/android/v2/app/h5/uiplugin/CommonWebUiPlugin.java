/*
 * Shows the task controller's loading indicator while http(s) pages load and hides it on finish or
 * on load error. After each load it reads document.title and uses it as the native title when that
 * title is empty. Back presses that are not system back presses step back through the WebView
 * history when it has any.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import jv.framework.view.JVWebView;

import service.garrira.controller.GarriraRootViewController;

public class CommonWebUiPlugin extends AbstractH5UiPlugin {

    /**
     * evaluateJavascript hands the result back JSON-encoded, so the title arrives wrapped in
     * double quotes, and any escapes in it are decoded in applyTitle.
     */
    private final String script = "javascript:function get() {return document.title} get();";

    public CommonWebUiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public void jvWebViewDidStartLoad(WebView webView, String url) {
        if (webView != null && url != null) {
            String _url = url.trim();
            // Only URLs starting with "http" (so https as well) toggle the indicator; other
            // schemes, such as javascript:, do not.
            if (_url.startsWith("http")) {
                getTaskVC().showLoading();
            }
        }
    }

    @Override
    public void jvWebViewDidFinishLoad(WebView webView, String url) {
        if (webView != null && url != null) {
            String _url = url.trim();
            if (_url.startsWith("http")) {
                getTaskVC().hideLoading();
            }
            // 设置H5标题
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getTaskVC().getJvWebView().evaluateJavascript(script, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        applyTitle(s);
                    }

                    public void applyTitle(String h5Title) {
                        // H5 顶部显示Title Android 隐藏标题，如果出现这种情况，显示标题
                        if (getTaskVC() != null && getTaskVC().getTitleView() != null && getTaskVC().getTitleView().getTitleTv() != null) {
                            // The page title is used only when the native title is empty and the
                            // page returned a non-empty string.
                            if (!StringUtils.isNotEmpty(getTaskVC().getTitleView().getTitleTv().getText()) && StringUtils.isNotEmpty(h5Title)) {
                                String title = h5Title;
                                // Strips one leading and one trailing quote, so "\"Home\"" becomes
                                // Home, then decodes escapes if needed; if decoding throws, the
                                // title is set to "".
                                if (title.indexOf("\"") == 0) {
                                    title = title.substring(1, title.length());
                                }
                                if (title.lastIndexOf("\"") == title.length() - 1) {
                                    title = title.substring(0, title.length() - 1);
                                }
                                String unicodeToStringTitle = "";
                                try {
                                    unicodeToStringTitle = StringUtils.decodeUnicodeIfNeeded(title);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                getTaskVC().getTitleView().setTitle(unicodeToStringTitle);
                            }
                        }
                    }
                });
            }

        }
    }

    @Override
    public void jvWebViewDidFailLoadWithError(WebView webView, String errorUrl, int errorCode, String message) {
        super.jvWebViewDidFailLoadWithError(webView, errorUrl, errorCode, message);
        String _url = errorUrl.trim();
        if (_url.startsWith("http")) {
            getTaskVC().hideLoading();
        }
    }

    @Override
    public boolean onKeyBack(boolean isSysBack) {
        JVWebView jvWebView = getTaskVC().getJvWebView();
        boolean running = false;
        // A back press that is not a system back press, on a WebView with history, goes back a
        // page and is reported as handled; every other case is left to the base class.
        if (jvWebView != null && !isSysBack && jvWebView.canGoBack()) {
            // 按了返回键 且 WebView 可以回退
            jvWebView.goBack();
            running = true;
        } else {
            running = super.onKeyBack(isSysBack);
        }
        return running;
    }
}
