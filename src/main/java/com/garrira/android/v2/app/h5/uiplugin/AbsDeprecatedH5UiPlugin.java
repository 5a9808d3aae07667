/*
 * Gives a base for UI plugins that attach to a `DeprecatedH5Fragment`, with a do-nothing default
 * for every hook of `H5UiPlugin`. Subclasses override only the lifecycle, web view, network or
 * request callbacks they need. Each boolean hook returns false, `getTitleHeight` returns -1 and
 * `getScreenName` returns null unless overridden. The fragment is held only weakly, so the plugin
 * does not keep it alive.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.common.ui.fragment.DeprecatedH5Fragment;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.h5.H5UiPlugin;

import java.lang.ref.WeakReference;

import jv.framework.model.JVRequestModel;

import org.json.JSONObject;

public abstract class AbsDeprecatedH5UiPlugin implements H5UiPlugin {
    /**
     * A weak link to the owning fragment; once the fragment is collected, `get()` yields null.
     */
    public WeakReference<DeprecatedH5Fragment> controllerWeakReference;

    public AbsDeprecatedH5UiPlugin(DeprecatedH5Fragment controller) {
        controllerWeakReference = new WeakReference<>(controller);
    }

    /**
     * Can return null after the fragment has been garbage-collected, so subclasses should check
     * the result before using it.
     */
    public DeprecatedH5Fragment getTaskVC() {
        return controllerWeakReference.get();
    }

    public void initVariables() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(final View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return rootView;
    }

    @Override
    public void addView(LayoutInflater layoutInflater, ViewGroup container) {
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
    }

    @Override
    public void onViewAppear() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    public boolean onHiddenChanged(boolean hidden) {
        return false;
    }

    @Override
    public boolean onNetChanged(int newType, int oldType) {
        return false;
    }

    /**
     * Returns false by default, so this plugin never claims the back key.
     */
    @Override
    public boolean onKeyBack(boolean requestDisallowLogScreen) {
        return false;
    }

    @Override
    public boolean onBackToTarget(BackModel command) {
        return false;
    }

    /**
     * Returns -1, a value that is never a real pixel height; subclasses that own a title bar
     * override it.
     */
    public int getTitleHeight() {
        return -1;
    }

    @Override
    public String getScreenName() {
        // No screen name is given unless a subclass supplies one.
        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean refresh() {
        return false;
    }

    @Override
    public boolean requestDisallowLogScreen() {
        return false;
    }

    @Override
    public void jvWebViewDidStartLoad(WebView webView, String url) {
    }

    @Override
    public void jvWebViewDidFinishLoad(WebView webView, String url) {
    }

    @Override
    public void jvWebViewDidScroll(int newV, int oldV, int x, int y) {
    }

    @Override
    public void jvWebViewDidFailLoadWithError(WebView webView, String errorCode, int description, String reason) {
    }

    /**
     * Returning false here leaves the URL loading to the web view itself.
     */
    @Override
    public boolean jvWebViewShouldOverrideUrlLoading(WebView webView, String url) {
        return false;
    }

    @Override
    public boolean requestStart(JVRequestModel request) {
        return false;
    }

    @Override
    public boolean requestDidFinished(String name, Object object, int flag, String msg, JVRequestModel request) {
        // Each request hook returns false, so this plugin does not claim the request result.
        return false;
    }

    @Override
    public boolean requestDidFailed(String tag, int errorCode, String errorMsg, JVRequestModel request) {
        return false;
    }

    @Override
    public boolean requestAllFinished(String name, Object object, int flag, String msg, JVRequestModel request) {
        return false;
    }

    /**
     * Pull-to-refresh on the web view does nothing here; subclasses override it to reload.
     */
    public void onRefresh(PullToRefreshBase<GarriraWebView> refreshView) {
    }

    /**
     * Empty by default; subclasses read the navigation action from the JSON object.
     */
    public void skipInto(JSONObject action) {

    }
}
