/*
 * Base for plugins that are both a task plugin, reaching the root controller through the inherited
 * weak reference, and a UI plugin. The view-creation hooks are final no-ops, so subclasses cannot
 * take over view setup. onViewAppear forwards the event to the page's JavaScript. The other
 * callbacks default to false or null, and subclasses override those they handle. The module key is
 * assigned only from inside this package, and each subclass must declare whether it is the main
 * plugin.
 */
package com.garrira.android.v2.base.h5;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import jv.framework.model.JVRequestModel;

import service.garrira.controller.GarriraRootViewController;

/**
 * v2 h5 插件, 支持 task 和 ui 能力的插件
 */
public abstract class AbstractH5PluginV2 extends AbstractH5TaskPlugin implements H5UiPlugin {
    /**
     * Empty until setModuleKey runs, so getModuleKey returns "" before registration.
     */
    private String mModuleKey = "";

    /**
     * 构造方法
     */
    public AbstractH5PluginV2(GarriraRootViewController controllerContext) {
        super(controllerContext);
    }

    @Override
    public final String getModuleKey() {
        return mModuleKey;
    }

    /**
     * Package-private, so only code in the h5 package can assign the key.
     */
    final void setModuleKey(String key) {
        mModuleKey = key;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public final View onCreateView(View parentView, LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Final; it returns the given parent view unchanged and adds nothing.
        return parentView;
    }

    @Override
    public final void addView(LayoutInflater layoutInflater, ViewGroup parentView) {

    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {

    }

    @Override
    public void onViewAppear() {
        // getTaskVC() is dereferenced directly, so the controller must still be alive when this is
        // called.
        if (getTaskVC().getJvWebView() != null) {
            // The && guard calls onViewAppear only if the page defined it, avoiding a JavaScript
            // reference error.
            getTaskVC().getJvWebView().callJS("window.onViewAppear&&onViewAppear()");
        }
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

    /**
     * Returns false by default; subclasses override this to report that they handled a network
     * change.
     */
    @Override
    public boolean onNetChanged(int netType, int state) {
        return false;
    }

    /**
     * Returns false by default, so back handling is left to the controller unless overridden.
     */
    @Override
    public boolean onKeyBack(boolean fromKeyBack) {
        return false;
    }

    @Override
    public boolean onBackToTarget(BackModel targetBackModel) {
        return false;
    }

    /**
     * No screen name by default.
     */
    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean requestDisallowLogScreen() {
        return false;
    }

    @Override
    public void jvWebViewDidStartLoad(WebView view, String url) {
    }

    @Override
    public void jvWebViewDidFinishLoad(WebView view, String url) {
    }

    @Override
    public void jvWebViewDidScroll(int scrollX, int scrollY, int oldX, int oldY) {
    }

    @Override
    public void jvWebViewDidFailLoadWithError(WebView view, String url, int errorCode, String description) {
    }

    /**
     * Returns false by default; subclasses that want to intercept navigation override it.
     */
    @Override
    public boolean jvWebViewShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * The request callbacks below all return false unless a subclass overrides them.
     */
    @Override
    public boolean requestStart(JVRequestModel model) {
        return false;
    }

    @Override
    public boolean requestDidFinished(String step, Object result, int statusCode, String errorMessage, JVRequestModel model) {
        return false;
    }

    @Override
    public boolean requestDidFailed(String step, int statusCode, String errorType, JVRequestModel model) {
        return false;
    }

    @Override
    public boolean requestAllFinished(String runnerType, Object extendRequestParams, int statusCode, String errorMessage, JVRequestModel model) {
        return false;
    }

    /**
     * 是否主 plugin
     * 
     * @return true主plugin false 子plugin
     */
    public abstract boolean isMainPlugin();
}
