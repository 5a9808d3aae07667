/*
 * Stand-in for the Apache Cordova framework: an Activity hosting a SystemWebView and its plugins.
 * The subclass sets systemWebView from its layout; loadUrl opens the page.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Initialises the layout's SystemWebView on the first loadUrl and acts as the plugins' host
 * itself, where Cordova uses a separate host object.
 */
public class CordovaActivity extends Activity implements CordovaInterface {

    protected SystemWebView systemWebView;
    private final ExecutorService threadPool = Executors.newCachedThreadPool();
    private CordovaPlugin activityResultCallback;

    public void loadUrl(String url) {
        if (systemWebView == null) return;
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

    /** Load progress of the page, 0 to 100. */
    protected void onProgressed(WebView view, int progress) {
    }

    /** Ends a pull-to-refresh; the page has finished loading. */
    public void stopRefresh() {
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CordovaPlugin callback = activityResultCallback;
        activityResultCallback = null;
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        } else if (systemWebView != null) {
            // With no plugin waiting, the result goes to every plugin through the web view,
            // whereas Cordova passes it to none.
            systemWebView.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public Activity getActivity() {
        return this;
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
        requestPermissions(plugin, requestCode, new String[]{permission});
    }

    @Override
    public void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        // The plugin argument is dropped here, so it never hears the permission result, unlike
        // Cordova, which keeps the plugin and calls its onRequestPermissionResult.
        requestPermissions(permissions, requestCode);
    }

    @Override
    public boolean hasPermission(String permission) {
        return checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        threadPool.shutdown();
        if (systemWebView != null) {
            systemWebView.destroy();
        }
    }
}
