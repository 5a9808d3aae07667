/*
 * Base for UI plugins attached to a ThirdH5Fragment. It holds the fragment weakly, copies the
 * fragment's view references in onCreateView, clears them in onDestroy, and gives no-op defaults
 * for the lifecycle and H5UiPlugin callbacks. The legacy web-view and request callbacks are final
 * no-ops. callFunction sends JavaScript through the fragment's loadPage. showWebViewReload and
 * hideWebViewReload manage an error frame in the fragment's content view, with mFailueUrl marking
 * that a frame was shown; onKeyBack uses hideWebViewReload so that a back press first dismisses
 * that frame.
 */
package com.garrira.android.v2.app.third;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.v2.app.third.base.webview.ThirdWebView;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.h5.H5UiPlugin;
import com.garrira.android.v2.base.listener.FragmentVisibilityListener;

import extra.view.TitleView;

import java.lang.ref.WeakReference;

import jv.framework.model.JVRequestModel;

public abstract class AbsThirdH5UiPlugin implements FragmentVisibilityListener, H5UiPlugin {

    protected TitleView mTitleView;
    protected ThirdWebView mWebView;

    protected RelativeLayout mContentView;
    protected LinearLayout mBottomContainer;
    protected LinearLayout mTopContainer;

    /**
     * Holds the failing url while a reload frame counts as shown. A click on the frame or
     * hideWebViewReload clears it, and onKeyBack depends on it being non-null.
     */
    String mFailueUrl = null;

    /**
     * Held weakly, so the plugin does not keep the fragment alive; getTaskVC returns null once the
     * fragment is gone, which is why callers check it.
     */
    public WeakReference<ThirdH5Fragment> controllerWeakReference;

    public AbsThirdH5UiPlugin(ThirdH5Fragment controller) {
        controllerWeakReference = new WeakReference<>(controller);
    }

    public ThirdH5Fragment getTaskVC() {
        return controllerWeakReference.get();
    }
    /**
     * True only when the fragment is still reachable and GarriraUtils reports its activity alive.
     */
    public boolean isContextAlive() {
        return getTaskVC() != null && GarriraUtils.isContextAlive(getTaskVC().getActivity());
    }

    /**
     * 调用html里定义的Javascript函数
     *
     * @param format 函数模板,可以有参数占位符
     * @param args   具体的参数
     */
    public void callFunction(String format, Object... args) {
        // With no args the format is passed unchanged, so a literal '%' is not treated as a
        // placeholder. For example, callFunction("onShare(%d)", 1) passes "onShare(1)" to
        // loadPage, which loads "javascript:onShare(1)".
        if (isContextAlive()) {
            if (args == null || args.length == 0) {
                getTaskVC().loadPage(format);
            } else {
                getTaskVC().loadPage(String.format(format, args));
            }
        }
    }


    /**
     * The cast is unchecked; a wrong view type fails with ClassCastException where the result is
     * assigned.
     */
    public <X extends View> X view(View root, int id) {
        return (X) root.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(View frameLayout, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment sets these fields before calling this method, so these are its current
        // views; if the fragment is gone they stay null.
        ThirdH5Fragment f = getTaskVC();
        if (f != null) {
            mTitleView = f.titleView;
            mWebView = f.webView;
            mTopContainer = f.topContainer;
            mBottomContainer = f.bottomContainer;
            mContentView = f.contentView;
        }

        // Returning the given root makes ThirdH5Fragment keep its own layout; a subclass can
        // return a different view to replace it.
        return frameLayout;
    }

    /**
     * @deprecated 避免继承时重写此方法.
     */
    @Override
    @Deprecated
    public final void addView(LayoutInflater inflater, ViewGroup container) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onViewAppear() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        // Dropping the view references lets the views be collected once the fragment is destroyed;
        // from here on the fields are null.
        mTopContainer = null;
        mContentView = null;
        mBottomContainer = null;
        mTitleView = null;
        mWebView = null;
    }

    @Override
    public boolean onNetChanged(int oldStatus, int newStatus) {
        return false;
    }

    @Override
    public boolean onBackToTarget(BackModel backModel) {
        return false;
    }

    @Override
    public boolean onKeyBack(boolean fromTitleButton) {
        // When a reload frame was dismissed, the press is consumed even if the web view has no
        // history; otherwise false lets the fragment fall back to its default back handling.
        if (hideWebViewReload()) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
            }

            return true;
        }

        return false;
    }

    /**
     * 页面跳转Result
     *
     * @param requestCode requestCode
     * @param resultCode  ResultCode
     * @param data        Intent data
     * @return 若不需要外层调用super方法, 则返回true
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public boolean requestDisallowLogScreen() {
        return false;
    }

    /**
     * This and the following legacy callbacks are final no-ops, so subclasses cannot hook into
     * them; only jvWebViewShouldOverrideUrlLoading stays overridable.
     */
    @Override
    @Deprecated
    public final void jvWebViewDidStartLoad(WebView view, String url) {
        // nothing to do here.
    }

    @Override
    @Deprecated
    public final void jvWebViewDidFinishLoad(WebView view, String url) {
        // nothing to do here.
    }

    @Override
    @Deprecated
    public final boolean requestStart(JVRequestModel model) {
        return false;
    }

    @Override
    @Deprecated
    public final boolean requestDidFinished(String urlKey, Object result, int errorCode, String message, JVRequestModel model) {
        return false;
    }

    @Override
    @Deprecated
    public final boolean requestDidFailed(String urlKey, int errorCode, String message, JVRequestModel model) {
        return false;
    }

    @Override
    @Deprecated
    public final boolean requestAllFinished(String urlKey, Object result, int errorCode, String message, JVRequestModel model) {
        return false;
    }

    @Override
    @Deprecated
    public final void jvWebViewDidScroll(int l, int t, int oldl, int oldt) {
        // nothing to do here.
    }

    @Override
    @Deprecated
    public final void jvWebViewDidFailLoadWithError(WebView view, String failingUrl, int errorCode, String description) {
        // nothing to do here.
    }

    @Override
    @Deprecated
    public boolean jvWebViewShouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /**
     * 在内容区域显示加载失败提示, 点击后重新加载页面.
     */
    public boolean showWebViewReload(String url) {
        boolean isShow = false;
        // Nothing is shown, and false is returned, when the fragment or its content view is
        // missing.
        if (getTaskVC() != null && getTaskVC().contentView != null) {
            // The url is recorded before the frame is built, so it stays recorded even when into
            // returns null.
            mFailueUrl = url;
            View targetView = EmbedFrameBuilder.of(3)
                    .setViewProvider(new DefaultEmbedViewProvider())
                    .setListener(new EmbedDynamicFrame.ClickInterceptor() {
                        @Override
                        public boolean onEmbedClick(View view, int viewId, String accept_tag) {
                            // A click on the frame reloads the fragment's current web view and
                            // clears the marker.
                            if (getTaskVC().webView != null) {
                                getTaskVC().webView.reload();
                            }
                            mFailueUrl = null;
                            return false;
                        }
                    })
                    .into(getTaskVC().contentView);
            if (targetView != null) {
                isShow = true;
            }
        }
        return isShow;
    }

    public boolean hideWebViewReload() {
        boolean isHide = false;
        // Needs the marker set and the frame visible. isFrameVisible dismisses a shown frame and
        // takes it out of contentView; this then clears the marker and reports true.
        if (mFailueUrl != null && getTaskVC() != null && getTaskVC().contentView != null) {
            boolean isShow = EmbedFrameBuilder.isFrameVisible(getTaskVC().contentView);
            if (isShow) {
                mFailueUrl = null;
                isHide = true;
            }
        }

        return isHide;
    }

    /**
     * 网络请求响应失败时的前置处理.
     *
     * @param type             错误类型
     * @param responseContexts {@link ResponseContext}
     * @return 默认返回false
     */
    public boolean onPreHandleHttpCode(int type, ResponseContext responseContexts) {
        return false;
    }

    /**
     * 网络请求响应失败时的后置处理.
     *
     * @param type             错误类型
     * @param responseContexts {@link ResponseContext}
     * @return 默认返回false
     */
    public boolean onAfterHandleHttpCode(int type, ResponseContext responseContexts, boolean isFinished) {
        return false;
    }

}
