/*
 * Base for UI plugins. It supplies empty or false-returning versions of every H5UiPlugin callback
 * and holds the root controller weakly. It also looks up task plugins by name through the
 * controller's task-plugin manager. Unlike AbstractH5PluginV2, the view hooks here are not final,
 * so subclasses may build views.
 */
package com.garrira.android.v2.base.h5;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import java.lang.ref.WeakReference;

import jv.framework.model.JVRequestModel;

import service.garrira.controller.GarriraRootViewController;

/**
 * 这个 plugin只处理 controller 的关于页面实体的事件
 * 
 *
 */
public abstract class AbstractH5UiPlugin implements H5UiPlugin {

    /**
     * Weak, so this plugin does not keep the controller alive.
     */
    private WeakReference<GarriraRootViewController> controllerWeakReference;

    /**
     * 构造方法
     */
    public AbstractH5UiPlugin(GarriraRootViewController rootControllerContext) {
        controllerWeakReference = new WeakReference<>(rootControllerContext);
    }


    /**
     * @return null 或 root view controller
     */
    public GarriraRootViewController getTaskVC() {
        // Returns null after the controller has been collected.
        return controllerWeakReference.get();
    }




    /**
     * 获取 task plugin
     * 
     * @param pluginName
     *            目标插件名字
     * @return null 或目标插件
     */
    public H5TaskPlugin getTaskPlugin(String pluginName) {
        
        H5TaskPlugin taskPlugin = null;
        // Both the controller and its task-plugin manager must exist; otherwise the lookup is
        // skipped and null is returned.
        if (controllerWeakReference.get() != null && controllerWeakReference.get().getH5TaskPluginManager() != null) {
            // The manager's getPlugin resolves the name; an unknown name gives whatever that
            // method returns.
            taskPlugin = controllerWeakReference.get().getH5TaskPluginManager().getPlugin(pluginName);
        }

        return taskPlugin;
    }

    /**
     * Empty but overridable, unlike the final version in AbstractH5PluginV2.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
    }

    @Override
    public View onCreateView(View parentView, LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the parent view unchanged unless a subclass builds its own.
        return parentView;
    }

    /**
     * Adds nothing by default; subclasses inflate into parentView here.
     */
    @Override
    public void addView(LayoutInflater layoutInflater, ViewGroup parentView) {

    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        
    }

    @Override
    public void onViewAppear() {
        // Expects a live controller, because getTaskVC() is used without a null check.
        if (getTaskVC().getJvWebView() != null) {
            // The page-side handler runs only if the page defines window.onViewAppear.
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

    @Override
    public boolean onNetChanged(int netType, int state) {
        return false;
    }

    /**
     * Returns false by default; subclasses override it to take the back key.
     */
    @Override
    public boolean onKeyBack(boolean fromKeyBack) {
        return false;
    }

    /**
     * Returns false by default, leaving back-to-target handling to others.
     */
    @Override
    public boolean onBackToTarget(BackModel targetBackModel) {
        return false;
    }

    @Override
    public String getScreenName() {
        // No screen name by default.
        return null;
    }

    /**
     * Returns false by default; subclasses that started an activity override it to read the
     * result.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public boolean requestDisallowLogScreen() {
        return false;
    }

    /**
     * The web view load and scroll callbacks below are empty by default.
     */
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

    @Override
    public boolean jvWebViewShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * The request callbacks below all return false unless overridden.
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
}
