/*
 * The fragment is its own CordovaInterface. loadUrl initializes the web view once, with this
 * fragment as host and a progress listener, and a load reaching 100 ends the title-bar refresh and
 * closes the loading dialog. A plugin that starts an activity is remembered so that the next
 * result goes to it; otherwise results go to the web view. Permission requests pass to the
 * fragment's own request. The thread pool and dialog last as long as the fragment and are closed
 * in onDestroy.
 */
package com.brirovo.trade.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.R;
import com.brirovo.trade.view.RefreshTitleBar;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.engine.SystemWebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the trade pages shown as fragments: hosts the page's SystemWebView and its plugins (the
 * host activity hands plugin calls here), reads the title-bar style from QHTConfig and shows a
 * loading dialog until the page has loaded.
 */
public class TradeBaseFragment extends Fragment implements CordovaInterface {

    /**
     * May be null; onProgressed checks it before touching the refresh state.
     */
    public RefreshTitleBar titleBar;
    protected SystemWebView systemWebView;
    /**
     * These start at -1 and are filled from QHTConfig in onCreate, so they hold the configured
     * style only after onCreate has run.
     */
    protected int titleBarColor = -1;
    protected int titleTextColor = -1;
    protected int titleBarLeftRes = -1;
    protected int titleBarRightRes = -1;
    protected int titleBarRes = -1;

    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private CordovaPlugin activityResultCallback;
    private Dialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBarColor = QHTConfig.getInstance().getTitleBarColor();
        titleTextColor = QHTConfig.getInstance().getTitleTextColor();
        titleBarLeftRes = QHTConfig.getInstance().getTitleBarLeftRes();
        titleBarRightRes = QHTConfig.getInstance().getTitleBarRightRes();
        titleBarRes = QHTConfig.getInstance().getTitleBarRes();
    }

    public void loadUrl(String url) {
        // Nothing loads while no web view is set.
        if (systemWebView == null) return;
        // init runs only on the first load; later loads reuse the same host and listener.
        if (!systemWebView.isInitialized()) {
            systemWebView.init(this, new SystemWebView.ProgressListener() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    onProgressed(view, progress);
                }
            });
        }
        systemWebView.loadUrl(url);
    }

    /** At 100 the refresh ends and the loading dialog closes. */
    protected void onProgressed(WebView view, int progress) {
        // Only the final value closes the dialog; reports such as 40 or 80 leave it open.
        if (progress == 100) {
            if (titleBar != null && titleBar.isRefreshing()) {
                titleBar.stopRefresh();
            }
            dismissProgressDialog();
        }
    }

    protected void progressDialog(Context context) {
        // Closing any earlier dialog first means at most one loading dialog is held, so none is
        // left showing without a reference.
        dismissProgressDialog();
        loadingDialog = new Dialog(context, R.style.KWLTradeDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.kwl_stock_trade_dialog, null);
        loadingDialog.setContentView(view);
        loadingDialog.show();
    }

    protected void dismissProgressDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when it was not showing, so the next progressDialog starts fresh.
        loadingDialog = null;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        // The plugin is stored before the activity starts so that onActivityResult can hand the
        // result back to it.
        activityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The callback is taken and cleared before it is called, so one result reaches the plugin
        // once, and a later result with no new request goes to the web view.
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        } else if (systemWebView != null) {
            systemWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }

    @Override
    public void requestPermission(CordovaPlugin plugin, int requestCode, String permission) {
        // Both permission methods drop the plugin argument and request through the fragment; a
        // single permission is wrapped in a one-element array.
        requestPermissions(new String[]{permission}, requestCode);
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        requestPermissions(permissions, requestCode);
    }

    @Override
    public boolean hasPermission(String permission) {
        Activity activity = getActivity();
        // With no attached activity the answer is false.
        return activity != null && activity.checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets tasks already running finish but takes no new ones.
        threadPool.shutdown();
        dismissProgressDialog();
    }
}
