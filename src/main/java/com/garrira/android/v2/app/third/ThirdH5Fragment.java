/*
 * Hosts a ThirdWebView for third-party H5 pages and hands most decisions to an AbsThirdH5UiPlugin.
 * onCreate reads title, navigation title, url and plugin class from the arguments and builds the
 * plugin, falling back to DefaultThirdH5UiPlugin. onCreateView inflates the layout, sets the user
 * agent and title bar, and lets the plugin replace the root; onViewCreated then loads the url.
 * Lifecycle, back, network, activity-result, HTTP-code and visibility events are forwarded to the
 * plugin, whose answer decides whether the superclass handling runs. loadPage is the single entry
 * for both urls and JavaScript calls, with optional rewriting by urlRewriter first.
 */
package com.garrira.android.v2.app.third;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.http.HttpCallback;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.third.base.DefaultThirdH5UiPlugin;
import com.garrira.android.v2.app.third.base.WrapUiPlugin;
import com.garrira.android.v2.app.third.base.webview.ThirdWebView;
import com.garrira.android.v2.base.component.ChannelHub;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.listener.FragmentVisibilityListener;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

import service.garrira.common.PageHandler;

/**
 * 第三方H5页面的Fragment
 *
 */
public final class ThirdH5Fragment extends GarriraBaseFragmentV2 implements ResponseHandler.ResponseListener, FragmentVisibilityListener {
    public static String URL_KEY = "KEY_WEB_URL"; // bundle 键
    public static String TITLE_KEY = "KEY_WEB_TITLE"; // bundle 键
    public static String NAVI_KEY = "KEY_WEB_NAVI"; // bundle 键
    public static String LOG_KEY = "KEY_WEB_LOG"; // bundle 键

    LinearLayout topContainer;
    RelativeLayout contentView;
    LinearLayout bottomContainer;

    TitleView titleView;
    ThirdWebView webView;
    /**
     * Created in onCreate; it stays null when the fragment has no arguments, which is why every
     * forward below checks it.
     */
    private AbsThirdH5UiPlugin uiPlugin;
    /**
     * When set, loadPage passes every url and JavaScript call through rewriteUrl first.
     */
    HttpCallback urlRewriter = null;
    /**
     * -1 means no visibility reported since creation or the last pause, 1 visible, 0 hidden;
     * onResume and onPause use it to report each transition once.
     */
    private int visibleState = -1;

    CharSequence title = null;
    CharSequence naviTitle = null;
    String url = null;

    /**
     * Handlers added through registerChannel; onDestroy unregisters them from the activity's
     * ChannelHub.
     */
    private List<PageHandler> channels = new ArrayList<PageHandler>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            title = args.getCharSequence(TITLE_KEY);
            naviTitle = args.getCharSequence(NAVI_KEY);
            url = args.getString(URL_KEY);

            try {
                // Any reflection or cast failure, such as a class without a ThirdH5Fragment
                // constructor, is logged and leads to the default plugin below.
                Class<AbsThirdH5UiPlugin> pluginCls = (Class<AbsThirdH5UiPlugin>) args.getSerializable("key_ui_plugin");
                if (args.getBoolean(LOG_KEY, false)) {
                    // With the log flag set, the given class is wrapped by WrapUiPlugin instead of
                    // being constructed here.
                    uiPlugin = new WrapUiPlugin<DefaultThirdH5UiPlugin>(this, (Class<? extends DefaultThirdH5UiPlugin>) (Class<?>) pluginCls);
                } else if (pluginCls != null) {
                    uiPlugin = pluginCls.getConstructor(ThirdH5Fragment.class).newInstance(this);
                }
            } catch (Exception e) {
                Logger.print("ui plugin initialize failed.");
                e.printStackTrace();
            }

            if (uiPlugin == null) {
                uiPlugin = new DefaultThirdH5UiPlugin(this);
            }
        }

        // Runs before the plugin's onCreate; onDestroy stops the SDK again with the same activity.
        initShareSdk();

        if (uiPlugin != null) {
            uiPlugin.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
        if (uiPlugin != null) {
            uiPlugin.onResume();
        }
        // Reports visible only from -1, so a fragment resumed while hidden (state 0) is not
        // reported visible; onHiddenChanged reports that change instead.
        if (visibleState == -1) {
            visibleState = 1;
            onFragmentVisibleChanged(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }

        if (uiPlugin != null) {
            uiPlugin.onPause();
        }

        // Only a visible fragment reports becoming invisible on pause; a hidden one was already
        // reported when it was hidden.
        if (visibleState == 1) {
            visibleState = -1;
            onFragmentVisibleChanged(false, true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isResume is false here, marking changes from show or hide rather than from resume or
        // pause.
        visibleState = hidden ? 0 : 1;
        onFragmentVisibleChanged(visibleState == 1, false);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (uiPlugin != null) {
            uiPlugin.onStop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (uiPlugin != null) {
            uiPlugin.onViewCreated(view, savedInstanceState);
        }

        // Runs after the plugin's onViewCreated, so the plugin can set a urlRewriter before the
        // first load.
        if (StringUtils.isNotEmpty(url)) {
            loadPage(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_third_h5, container, false);
        titleView = (TitleView) root.findViewById(R.id.titleView);
        topContainer = (LinearLayout) root.findViewById(R.id.top_container);

        contentView = (RelativeLayout) root.findViewById(R.id.content_view);
        // The web view is looked up inside the content view and may be null, which later code
        // checks.
        webView = (ThirdWebView) contentView.findViewById(R.id.webView);

        bottomContainer = (LinearLayout) root.findViewById(R.id.bottom_container);

        if (webView != null) {
            setUserAgent(webView.getSettings());
        }

        // The light title style is applied only when updateTitleBar leaves the bar shown.
        if (updateTitleBar(title, naviTitle)) {
            ViewUtils.setLightTitleBarStyle(getActivity(), titleView);
        }

        // Called after the view fields are set, so the plugin's onCreateView can copy them; a null
        // result or the same root keeps the fragment's own layout.
        if (uiPlugin != null) {
            View pluginRoot = uiPlugin.onCreateView(root, inflater, container, savedInstanceState);
            if (pluginRoot != null && pluginRoot != root) {
                return pluginRoot;
            }
        }

        return root;
    }

    /**
     * 此方法可在插件中被调用, 如果有自定义的需求.
     */
    public boolean updateTitleBar(CharSequence title, CharSequence naviTitle) {
        if (titleView != null) {
            boolean hasTitle = StringUtils.isNotEmpty(title);
            boolean hasNaviTitle = StringUtils.isNotEmpty(naviTitle);

            // Hides the bar when neither text is non-empty but at least one was given: title ""
            // with naviTitle null hides it, while both null shows the bar with a null title and
            // the default back text.
            if (!hasTitle && !hasNaviTitle && (title != null || naviTitle != null)) {
                ViewUtils.setVisibilityIfChanged(titleView, View.GONE);
            } else {
                titleView.setTitle(title);
                // naviTitle为空字符串时隐藏左侧按钮;
                if (!hasNaviTitle && naviTitle != null) {
                    titleView.setLeftVisible(false);
                } else {
                    // For example, title "A" with naviTitle null shows "A" and the back string on
                    // the left button.
                    titleView.setLeftText(hasNaviTitle ? naviTitle : getString(R.string.back));
                    titleView.setLeftVisible(true);
                }
                return true;
            }
        }

        return false;
    }

    @Override
    public void onDestroy() {
        LoadingHelper.getInstance().dismiss(getActivity());
        super.onDestroy();
        if (webView != null) {
            // The page is blanked and stopped before destroy; the plugin's onDestroy runs only
            // after the web view is destroyed.
            stopWebView();
            webView.destroy();
        }

        if (uiPlugin != null) {
            uiPlugin.onDestroy();
        }

        // Only a GarriraBaseActivityV2 host had handlers registered through registerChannel, so
        // only that host needs them unregistered.
        if (getActivity() instanceof GarriraBaseActivityV2) {
            ChannelHub helper = ((GarriraBaseActivityV2) getActivity()).getChannelHelper();
            if (helper != null) {
                helper.unregister(channels);
            }
        }
        ShareSDK.stopSDK(getActivity());
    }

    public void stopWebView() {
        if (webView != null) {
            Logger.log(getClass().getSimpleName() + " stop webView!");
            // Loading about:blank replaces the current page before loading is stopped.
            webView.loadUrl("about:blank");
            webView.stopLoading();
        }
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        if (uiPlugin != null) {
            uiPlugin.onBackToTarget(backModel);
        }
    }

    @Override
    public void onViewAppear() {
        if (uiPlugin != null) {
            uiPlugin.onViewAppear();
        }
    }

    @Override
    public boolean onKeyBack(boolean fromTitleButton) {
        boolean isHandled = false;
        if (uiPlugin != null) {
            isHandled = uiPlugin.onKeyBack(fromTitleButton);
        }

        // Because || short-circuits, super.onKeyBack runs only when the plugin did not consume the
        // press; onNetChanged below follows the same rule.
        return isHandled || super.onKeyBack(fromTitleButton);
    }

    @Override
    public boolean onNetChanged(int oldStatus, int newStatus) {
        boolean isHandled = false;
        if (uiPlugin != null) {
            isHandled = uiPlugin.onNetChanged(oldStatus, newStatus);
        }

        return isHandled || super.onNetChanged(oldStatus, newStatus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean isHandled = false;
        if (uiPlugin != null) {
            isHandled = uiPlugin.onActivityResult(requestCode, resultCode, data);
        }

        // The default result handling runs only when the plugin returns false.
        if (!isHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    public void setUserAgent(WebSettings webSettings) {
        String packageName = getActivity().getPackageName();
        try {
            String versionName = DeviceUtils2.getAppVersion();
            String originalUserAgent = webSettings.getUserAgentString();
            String angenstStr = "garrira/" + versionName;

            // The tag is added once, even across repeated calls. For example, "Mozilla/5.0 ..."
            // becomes "Mozilla/5.0 ... garrira/1.0". If an exception is thrown, the user agent stays
            // unchanged.
            if (originalUserAgent.lastIndexOf(angenstStr) == -1) {
                Logger.logWithTag("game", "user agent before set:" + webSettings.getUserAgentString());
                webSettings.setUserAgentString(originalUserAgent + " " + angenstStr);
                Logger.logWithTag("game", "user agent after set:" + webSettings.getUserAgentString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setUrlRewriter(HttpCallback urlRewriter) {
        this.urlRewriter = urlRewriter;
    }

    /**
     * 加载页面
     */
    public void loadPage(String pageUrl) {
        if (webView != null && StringUtils.isNotEmpty(pageUrl)) {

            if (urlRewriter != null) {
                // A null result keeps the original url.
                String result = urlRewriter.rewriteUrl(pageUrl);
                if (result != null) {
                    pageUrl = result;
                }
            }

            // A scheme followed by "://" or ":///" is loaded as a url. Anything else is taken as
            // JavaScript: "doShare" becomes "javascript:doShare()", while "doShare('a')" already
            // ends with ")" and is loaded as "javascript:doShare('a')".
            if (pageUrl.matches("\\w+:///?.*")) {
                webView.loadUrl(pageUrl);
            } else {

                if (!pageUrl.endsWith(")")) {
                    pageUrl += "()";
                }

                webView.loadUrl("javascript:" + pageUrl);
            }

        }
    }

    protected void initShareSdk() {
        // 注册一个第三方应用到微信
        ShareSDK.initSDK(getActivity(), "YOUR_SHARESDK_APP_KEY");
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("Id", "1");
        map.put("SortId", "1");
        map.put("AppId", "YOUR_WECHAT_APP_ID");
        map.put("BypassApproval", "false");
        map.put("Enable", "true");
        ShareSDK.setPlatformDevInfo(Wechat.NAME, map);
    }


    public AbsThirdH5UiPlugin getUiPlugin() {
        return uiPlugin;
    }

    @Override
    public void registerChannel(String channel, PageHandler handler) {
        // Handlers are tracked only when the host is a GarriraBaseActivityV2, the same check
        // onDestroy uses to unregister them.
        if (getActivity() instanceof GarriraBaseActivityV2) {
            ((GarriraBaseActivityV2) getActivity()).registerChannel(channel, handler);
            channels.add(handler);
        }
    }

    @Override
    public boolean requestDisallowLogScreen() {
        // Screen logging stays allowed when there is no plugin.
        return uiPlugin != null && uiPlugin.requestDisallowLogScreen();
    }

    @Override
    public String getScreenName() {
        // ui 插件存在并 且返回非空字符串时, 将使用ui插件所提供的日志名;
        if (uiPlugin != null && StringUtils.isNotEmpty(uiPlugin.getScreenName())) {
            return uiPlugin.getScreenName();
        }

        // 如果插件认为不需要日志
        if (requestDisallowLogScreen()) {
            return "";
        }

        return super.getScreenName();
    }

    @Override
    public boolean onPreHandleHttpCode(int type, ResponseContext responseContexts) {
        // False without a plugin, which leaves the default HTTP-code handling in place.
        return (uiPlugin != null) && uiPlugin.onPreHandleHttpCode(type, responseContexts);
    }

    @Override
    public void onAfterHandleHttpCode(int type, ResponseContext responseContexts, boolean success) {
        if (uiPlugin != null) {
            // The plugin's boolean result is not used here.
            uiPlugin.onAfterHandleHttpCode(type, responseContexts, success);
        }
    }

    @Override
    public void onFragmentVisibleChanged(boolean isVisible, boolean isResume) {
        if (uiPlugin != null) {
            // isResume tells the plugin whether the change came from resume or pause (true) or
            // from show or hide (false).
            uiPlugin.onFragmentVisibleChanged(isVisible, isResume);
        }

    }
}
