/*
 * Declares the callbacks for a plugin that shares an H5 page's screen: view creation and
 * life-cycle, back and activity-result handling, screen logging, web view load, scroll and URL
 * events, and request steps.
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

/**
 * A plugin that takes part in an H5 page's view: the page hands it its life-cycle, web view and
 * request events. The boolean hooks return true when the plugin has handled the event.
 */
public interface H5UiPlugin {
    void onCreate(Bundle savedInstanceState);

    /**
     * Gets the page's own parent view as well as the usual inflater, container and saved state,
     * and returns the view it builds.
     */
    View onCreateView(View parentView, LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Returns nothing, so anything it inflates must be attached to parentView itself.
     */
    void addView(LayoutInflater layoutInflater, ViewGroup parentView);

    void onViewCreated(View rootView, Bundle savedInstanceState);

    void onViewAppear();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    boolean onNetChanged(int netType, int state);

    boolean onKeyBack(boolean fromKeyBack);

    boolean onBackToTarget(BackModel targetBackModel);

    String getScreenName();

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    boolean requestDisallowLogScreen();

    void jvWebViewDidStartLoad(WebView view, String url);

    void jvWebViewDidFinishLoad(WebView view, String url);

    /**
     * Gets the new and old scroll offsets, so each change is the difference of a pair.
     */
    void jvWebViewDidScroll(int scrollX, int scrollY, int oldX, int oldY);

    void jvWebViewDidFailLoadWithError(WebView view, String url, int errorCode, String description);

    boolean jvWebViewShouldOverrideUrlLoading(WebView view, String url);

    boolean requestStart(JVRequestModel model);

    boolean requestDidFinished(String step, Object result, int statusCode, String errorMessage, JVRequestModel model);

    boolean requestDidFailed(String step, int statusCode, String errorType, JVRequestModel model);

    /**
     * Unlike the per-step hooks, gets the runner type and extra request parameters in place of a
     * step name.
     */
    boolean requestAllFinished(String runnerType, Object extendRequestParams, int statusCode, String errorMessage, JVRequestModel model);
}
