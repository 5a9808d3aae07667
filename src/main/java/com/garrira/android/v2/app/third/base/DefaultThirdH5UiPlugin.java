/*
 * Hosts an H5 page in the fragment's WebView and connects it to an AbsThirdH5TaskPlugin.
 * onCreateView installs a chrome client and a web client that toggles the loading indicator per
 * page and cancels on certificate errors, then registers a JsBridge object under the plugin's
 * module key. Page JavaScript calls the bridge, which hops to the main thread and either parses
 * task JSON and invokes the plugin method named by its "task" field, or hands raw page content to
 * the plugin. Lifecycle, network, back-key and activity-result events reach the plugin, each in a
 * fixed order with the superclass.
 */
package com.garrira.android.v2.app.third.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.common.component.BitFlags;
import com.garrira.android.util.QuotaChromeClient;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.third.AbsThirdH5UiPlugin;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultThirdH5UiPlugin extends AbsThirdH5UiPlugin {

    /**
     * Bits held in mFlag; while FLAG_SHOW_ENTER_FLOATVIEW is set, showProgress only records in
     * FLAG_NEED_PROGRESS_AFTER_FLOATVIEW whether a spinner is wanted.
     */
    protected static final int FLAG_SHOW_ENTER_FLOATVIEW = 0x01;
    protected static final int FLAG_NEED_PROGRESS_AFTER_FLOATVIEW = 0x02;
    /**
     * FLAG_WEBGOBACK_WHEN_SOFTMEUN and FLAG_WEBGOBACK_WHEN_HARDMEUN let onKeyBack step back in web
     * history for menu-key and back-key presses respectively.
     */
    protected static final int FLAG_WEBGOBACK_WHEN_SOFTMEUN = 0x04;
    protected static final int FLAG_WEBGOBACK_WHEN_HARDMEUN = 0x08;

    protected AbsThirdH5TaskPlugin mTaskPlugin;
    protected BitFlags mFlag;

    public DefaultThirdH5UiPlugin(ThirdH5Fragment vc) {
        super(vc);
        // Both web-back bits start set (0x04 | 0x08 = 0x0C), so by default either key walks back
        // through page history.
        mFlag = BitFlags.obtain(FLAG_WEBGOBACK_WHEN_SOFTMEUN | FLAG_WEBGOBACK_WHEN_HARDMEUN);
    }

    protected void setTaskPlugin(AbsThirdH5TaskPlugin plugin) {
        mTaskPlugin = plugin;
        // Registration needs the WebView, so a plugin set before onCreateView is registered there
        // by calling this method again. The base getModuleKey returns null, which gives the name
        // "AndroidBridge" unless a subclass supplies a key.
        if (mWebView != null && mTaskPlugin != null) {
            String jsMethodName = mTaskPlugin.getModuleKey();
            mWebView.addJavascriptInterface(new JsBridge(),
                    StringUtils.isEmpty(jsMethodName) ? "AndroidBridge" : jsMethodName);
        }
    }

    public AbsThirdH5TaskPlugin getTaskPlugin() {
        return mTaskPlugin;
    }

    public void showProgress(boolean show, String message) {
        if (getTaskVC().getActivity() == null) {
            return;
        }
        // While the float view is showing, the spinner is deferred: show=true sets the pending
        // bit, show=false clears it, and nothing is drawn.
        if (mFlag.contains(FLAG_SHOW_ENTER_FLOATVIEW)) {
            if (show) {
                // 浮出层隐藏之后再开始显示进度
                mFlag.add(FLAG_NEED_PROGRESS_AFTER_FLOATVIEW);
            } else {
                mFlag.remove(FLAG_NEED_PROGRESS_AFTER_FLOATVIEW);
            }
        } else {
            if (show) {
                LoadingHelper.getInstance().show(getTaskVC().getActivity());
            } else {
                LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
            }
        }
    }

    @Override
    public View onCreateView(View parentView, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        parentView = super.onCreateView(parentView, inflater, container, savedInstanceState);
        if (mWebView != null) {
            mWebView.setDefaultWebChrome(new QuotaChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                    return super.onConsoleMessage(consoleMessage);
                }
            });

            mWebView.setDefaultWebClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showProgress(true, null);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    showProgress(false, null);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    showProgress(false, null);
                    // After the spinner is hidden, a reload view for the failing URL is shown.
                    showWebViewReload(failingUrl);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // 证书校验失败时不加载页面
                    handler.cancel();
                }
            });
            if (mTaskPlugin != null) {
                setTaskPlugin(mTaskPlugin);
            }
        }
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mTaskPlugin != null) {
            mTaskPlugin.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTaskPlugin != null) {
            mTaskPlugin.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mTaskPlugin != null) {
            mTaskPlugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mTaskPlugin != null) {
            mTaskPlugin.onDestroy();
        }
    }

    @Override
    public boolean onNetChanged(int netType, int netSubType) {
        // The task plugin is asked first; super.onNetChanged runs only when the plugin returns
        // false.
        return (mTaskPlugin != null && mTaskPlugin.onNetChanged(netType, netSubType)) || super.onNetChanged
                (netType,
                        netSubType);
    }

    @Override
    public boolean onKeyBack(boolean isMenuKey) {
        // Handlers run in order: superclass, then task plugin, then web history. Example: a
        // menu-key press with the default flags and a WebView that can go back runs goBack and
        // returns true; with no page to go back to, it returns false.
        boolean isHandled = super.onKeyBack(isMenuKey);
        if (!isHandled && mTaskPlugin != null) {
            isHandled = mTaskPlugin.onKeyBack(isMenuKey);
        }
        if (!isHandled && mWebView != null && mWebView.canGoBack()
                && ((isMenuKey && mFlag.contains(FLAG_WEBGOBACK_WHEN_SOFTMEUN))
                    || (!isMenuKey && mFlag.contains(FLAG_WEBGOBACK_WHEN_HARDMEUN)))) {

            mWebView.goBack();
            isHandled = true;
        }
        return isHandled;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Same short-circuit order as onNetChanged: plugin first, and the superclass only if the
        // plugin declines.
        return (mTaskPlugin != null && mTaskPlugin.onActivityResult(requestCode, resultCode, data))
                || super.onActivityResult(requestCode, resultCode, data);
    }

    protected void parseTaskDispatcher(String taskJson) throws Exception {
        // Text starting with '[' and ending with ']' is a batch: for [{"task":"a"},{"task":"b"}],
        // invokeTask runs "a" then "b", each receiving its own object as the single argument. Text
        // with leading whitespace goes to the single-object branch.
        if (taskJson.startsWith("[") && taskJson.endsWith("]")) {
            JSONArray taskArray = NBSJSONArrayInstrumentation.init(taskJson);

            for (int i = 0; i < taskArray.length(); i++) {
                JSONObject taskInfo = taskArray.getJSONObject(i);
                // optString gives "" for a missing "task" key, so such an entry looks up the empty
                // name and invokeTask returns false. A non-object array element makes
                // getJSONObject throw, which stops the rest of the batch.
                String taskName = taskInfo == null ? null : taskInfo.optString("task");
                mTaskPlugin.invokeTask(taskName, taskInfo);
            }
        } else {
            JSONObject taskInfo = NBSJSONObjectInstrumentation.init(taskJson);
            String taskName = taskInfo == null ? null : taskInfo.optString("task");
            mTaskPlugin.invokeTask(taskName, taskInfo);
        }
    }

    @Override
    public void onFragmentVisibleChanged(boolean visible, boolean firstVisitTime) {

    }

    public class JsBridge {

        private void dispatchToUiThread(final String content, final boolean isTask) {
            // Empty content, a collected fragment, a missing activity or a finishing activity drop
            // the call without any callback.
            if (StringUtils.isNotEmpty(content) && getTaskVC() != null
                    && getTaskVC().getActivity() != null && !getTaskVC().getActivity().isFinishing()) {
                // JavascriptInterface methods run on a WebView worker thread, so work is posted to
                // the main thread unless it is already running there.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    processContent(content, isTask);
                } else {
                    getTaskVC().getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            processContent(content, isTask);
                        }
                    });
                }
            }
        }

        private void processContent(String content, boolean isTask) {
            try {
                if (isTask) {
                    parseTaskDispatcher(content);
                } else {
                    if (mTaskPlugin != null) {
                        mTaskPlugin.onReceiveH5Content(content);
                    }
                }
            } catch (Exception e) {
                // Parse and task errors are only printed; the page receives no result.
                e.printStackTrace();
            }
        }

        /**
         * Entry point for task JSON sent from page script, reached as jvWebViewDidCallFromJS on
         * the registered bridge name.
         */
        @JavascriptInterface
        public void jvWebViewDidCallFromJS(String taskJson) {
            dispatchToUiThread(taskJson, true);
        }

        /**
         * Entry point for page HTML or other text, which goes to onReceiveH5Content rather than to
         * task dispatch.
         */
        @JavascriptInterface
        public void getWebContent(String htmlContent) {
            dispatchToUiThread(htmlContent, false);
        }

    }
}
