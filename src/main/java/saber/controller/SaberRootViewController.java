/*
 * Runs a page that combines a pull-to-refresh web view with native Archer views, and lets top and
 * bottom wrapper views be placed around the content area. onCreateView inflates the layout, sets
 * up the title bar, and builds the web view only when the model has a webUrl. It then asks the
 * subclass to add its own content and parses the Archer UI once the content area has a real size.
 * When the page finishes loading, beforeRender runs, and then either the model's HTTP request
 * starts or the no-request JS init function is called. Request callbacks are routed to abstract JS
 * hooks and reset the refresh control, and the model's refreshType string picks the pull mode and
 * whether the back-to-top button is used.
 */
package saber.controller;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import archer.engine.ArcherEngine;
import archer.model.ArcherEngineModel;
import archer.protocal.ArcherUIInterface;
import archer.view.ArcherButton;

import com.garrira.android.component.R;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.h5.tracker.H5Tracker;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.LuButtonWrapper;
import extra.view.TitleView;

import jv.framework.controller.JVViewController;
import jv.framework.http.JVHttpRequest;
import jv.framework.http.JVHttpRequestInterface;
import jv.framework.model.JVActionModel;
import jv.framework.model.JVLocalModel;
import jv.framework.model.JVRequestModel;
import jv.framework.view.JVPullToRefreshWebView;
import jv.framework.view.JVWebView;
import jv.framework.view.JVWebViewInterface;
import jv.util.SizeUtility;
import jv.util.ViewUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import saber.model.SaberRootVCModel;
import saber.view.SaberWrapperView;

/**
 * SaberRootViewController
 * <p/>
 * 页面控制器基类：内容区域由可下拉刷新的 JVWebView 和原生 Archer 视图组成，顶部和底部可放置 wrapperView
 */

public abstract class SaberRootViewController<T extends SaberRootVCModel> extends JVViewController
        implements ArcherButton.ArcherButtonInterface, PullToRefreshBase.OnRefreshListener, LuButtonWrapper.LuButtonWrapperDelegate,
        JVHttpRequestInterface, JVWebViewInterface, SaberWrapperView.SaberWrapperViewDelegate {
    /**
     * Becomes false only in onResume, and only once a web view exists, so the first resume always
     * sends viewWillAppear even if the page is not yet visible.
     */
    public boolean isFirstLoad = true;
    public LinearLayout topContainer;
    public LinearLayout bottomContainer;

    /**
     * Returns the web view wrapper, which is null when the model had no webUrl, so refresh-mode
     * changes are skipped in that case.
     */
    protected PullToRefreshBase getPullToRefreshBase() {
        return pullToRefreshWebView;
    }
    /**
     * Filled lazily by uiEngine() with the shared engine instance; use that accessor rather than
     * reading this field directly.
     */
    protected ArcherEngine uiEngine;
    /**
     * Floating back-to-top view, created only when refreshType is "3" and shown or hidden from
     * jvWebViewDidScroll.
     */
    protected View topButton;
    protected T model;
    protected ViewGroup mSaberContentViewGroup;
    protected JVPullToRefreshWebView pullToRefreshWebView;

    /**
     * Null whenever initPullListView was not run (no webUrl), which is why every JS helper checks
     * this before calling into the page.
     */
    public JVWebView getJvWebView() {
        return pullToRefreshWebView != null ? pullToRefreshWebView.mRefreshableView : null;
    }

    /**
     * Does nothing when there is no web view, so callers may use it before or without a page.
     */
    public void callJs(String js) {
        if (getJvWebView() != null) getJvWebView().callJS(js);
    }

    public void executeJs(String js) {
        if (getJvWebView() != null) getJvWebView().executeJS(js);
    }

    /**
     * 初始化webView或者listView*
     */
    protected void initPullListView(View rootView) {
        // The wrapper is added to the content group, which is cast to RelativeLayout, so the
        // saber_view_controller layout must use a RelativeLayout for saber_content_view.
        pullToRefreshWebView = new JVPullToRefreshWebView(getActivity());
        pullToRefreshWebView.setJVWebViewDelegate(this);
        pullToRefreshWebView.setOnRefreshListener(this);
        RelativeLayout wrapperNestedRelativeLayout = (RelativeLayout) mSaberContentViewGroup;
        wrapperNestedRelativeLayout.addView(pullToRefreshWebView);
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The header and footer indicators are separate children of the content group, pinned to
        // its top and bottom, rather than living inside the scrolling view.
        wrapperNestedRelativeLayout.addView(pullToRefreshWebView.mHeaderLayout, headerParams);

        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        wrapperNestedRelativeLayout.addView(pullToRefreshWebView.mFooterLayout, footerParams);

        // In a RelativeLayout, later children draw on top, and the header and footer were added
        // after the web view, so this moves the web view to the end to keep it above them.
        wrapperNestedRelativeLayout.bringChildToFront(pullToRefreshWebView);

        // Resizes the header's text, arrow image and spinner to fixed dp sizes converted to
        // pixels; the casts assume those children sit in LinearLayout and RelativeLayout parents
        // respectively.
        LinearLayout.LayoutParams header_text_params = (LinearLayout.LayoutParams) pullToRefreshWebView.mHeaderLayout.mHeaderText.getLayoutParams();
        header_text_params.width = SizeUtility.dip2px(getActivity(), 140);
        header_text_params.height = SizeUtility.dip2px(getActivity(), 25);
        RelativeLayout.LayoutParams header_img_params = (RelativeLayout.LayoutParams) pullToRefreshWebView.mHeaderLayout.mHeaderImage.getLayoutParams();
        header_img_params.width = SizeUtility.dip2px(getActivity(), 25);
        header_img_params.height = SizeUtility.dip2px(getActivity(), 25);
        RelativeLayout.LayoutParams header_spin_params = (RelativeLayout.LayoutParams) pullToRefreshWebView.mHeaderLayout.mHeaderProgress.getLayoutParams();
        header_spin_params.width = SizeUtility.dip2px(getActivity(), 33);
        header_spin_params.height = SizeUtility.dip2px(getActivity(), 33);

        // Must run after the wrapper exists, because getPullToRefreshBase returns this new wrapper
        // and setMode is applied to it.
        setModeByRefreshType();
        if (model.refreshType.equals("3")) {
            topButton = new View(getActivity());
            topButton.setBackgroundResource(R.drawable.backtotop);
            topButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams topButtonLayoutParams = new RelativeLayout.LayoutParams(SizeUtility.dip2px(getActivity(), 50), SizeUtility.dip2px(getActivity(), 50));
            topButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            topButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            topButtonLayoutParams.setMargins(0, 0, SizeUtility.dip2px(getActivity(), 15), SizeUtility.dip2px(getActivity(), 25));
            wrapperNestedRelativeLayout.addView(topButton, topButtonLayoutParams);
            topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // Scrolls the inner web view to the top; the scroll callback then sees scrolly
                    // <= 0 and hides this button.
                    pullToRefreshWebView.mRefreshableView.scrollTo(0, 0);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    public void initNavigationBar(View rootView) {
        titleView = (TitleView) rootView.findViewById(R.id.titleView);

        // Style "1" shows the title bar; any other value hides it. A naviBarTitleDict takes
        // priority over a plain naviBarTitle string.
        if (model.naviBarStyle.equals("1")) {
            titleView.setVisibility(View.VISIBLE);

            if (model.naviBarTitleDict != null) {
                parseTitleView(model.naviBarTitleDict);
            } else if (StringUtils.isNotEmpty(model.naviBarTitle)) {
                titleView.setTitle(model.naviBarTitle);
            }

        } else {
            titleView.setVisibility(View.GONE);
        }
        // Back button value "0" hides the left button; any other value shows it and routes its
        // clicks to this controller as the listener.
        if (model.naviBarBackBtn.equals("0")) {
            titleView.setLeftVisible(false);
        } else {
            titleView.setLeftVisible(true);
            titleView.setLeftOnClickListener(this);
        }
    }

    /**
     * Stored and returned as-is by the setter and getter below; defaults to "0".
     */
    protected String mListenLoginCallback = "0";

    /**
     * Maps refreshType to a pull mode: "0" disables pulling, "1" and "3" pull from the start only,
     * and "2" pulls from both ends. Type "3" uses scroll-triggered loading at the bottom instead
     * of a pull-up gesture (see jvWebViewDidScroll).
     */
    public void setModeByRefreshType() {
        PullToRefreshBase pullListViewAbstract = getPullToRefreshBase();
        if (pullListViewAbstract != null) {
            if (model.refreshType.equals("0")) {
                pullListViewAbstract.setMode(PullToRefreshBase.PullFrom.DISABLED);
            } else if (model.refreshType.equals("1")) {
                pullListViewAbstract.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
            } else if (model.refreshType.equals("2")) {
                pullListViewAbstract.setMode(PullToRefreshBase.PullFrom.BOTH);
            } else if (model.refreshType.equals("3")) {
                pullListViewAbstract.setMode(PullToRefreshBase.PullFrom.PULL_FROM_START);
            }
        }

        // When the type is no longer "3", an existing back-to-top button is hidden; clearing its
        // animation first stops a running scale from keeping it drawn.
        if (!model.refreshType.equals("3") && topButton != null) {
            topButton.clearAnimation();
            topButton.setVisibility(View.GONE);
        }

        // Creates the back-to-top button lazily when the type becomes "3" after setup, sized 50dp
        // and pinned bottom-right with 15dp and 25dp margins.
        if (model.refreshType.equals("3") && topButton == null) {
			RelativeLayout wrapperNestedRelativeLayout = (RelativeLayout) mSaberContentViewGroup;
			topButton = new View(getActivity());
			topButton.setBackgroundResource(R.drawable.backtotop);
			topButton.setVisibility(View.GONE);
			RelativeLayout.LayoutParams topButtonLayoutParams = new RelativeLayout.LayoutParams(SizeUtility.dip2px(getActivity(), 50), SizeUtility.dip2px(getActivity(), 50));
			topButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			topButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			topButtonLayoutParams.setMargins(0, 0, SizeUtility.dip2px(getActivity(), 15), SizeUtility.dip2px(getActivity(), 25));
			wrapperNestedRelativeLayout.addView(topButton, topButtonLayoutParams);
			topButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					pullToRefreshWebView.mRefreshableView.scrollTo(0, 0);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
        }
    }


    public void setListenLoginCallback(String callback) {
        mListenLoginCallback = callback;
    }

    public String getListenLoginCallback() {
        return mListenLoginCallback;
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.saber_view_controller,
                container, false);
        topContainer = (LinearLayout) rootView.
                findViewById(R.id.saber_top_container);
        bottomContainer = (LinearLayout) rootView.
                findViewById(R.id.saber_bottom_container);
        mSaberContentViewGroup = (ViewGroup) rootView.findViewById(R.id.saber_content_view);
        initNavigationBar(rootView);

        // Without a webUrl no web view is built, so all web-view-dependent helpers later become
        // no-ops.
        if (model.webUrl != null) {
            initPullListView(rootView);
        }
        // Subclass content is added after the web view, so in the RelativeLayout it draws above it
        // unless the subclass reorders children.
        addView(inflater, mSaberContentViewGroup);

        // Archer views are placed relative to the content area, so parsing waits until a pre-draw
        // pass reports a non-zero width and height; __hasMeasured makes this happen once even
        // though the listener stays registered.
        if (model.archerEngineModel.archerUI != null) {
            final View __wrapperView = mSaberContentViewGroup;
            rootView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            if (!__hasMeasured) {
                                int width = __wrapperView.getWidth();
                                int height = __wrapperView.getHeight();
                                if (width != 0 && height != 0) {
                                    __hasMeasured = true;
                                    parseArcherView(model.archerEngineModel);
                                }
                            }
                            // Returning false from onPreDraw would cancel the current frame.
                            return true; // 这里必须返回true
                        }
                    });
        }
        return rootView;
    }

    /**
     * 需要子类重载，添加内容视图
     */
    protected abstract void addView(
            LayoutInflater inflater, ViewGroup contentArea);

    @Override
    public void onResume() {
        super.onResume();
        // Fires on the first resume and on later resumes when the fragment is visible; without a
        // web view it returns before clearing isFirstLoad, so the first-load branch stays armed.
        if (isFirstLoad || this.isVisible()) {
            if (getJvWebView() == null)
                return;
            isFirstLoad = false;
            callViewWillAppearJS();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycled after super.onDestroy so the web view's resources are released with the page.
        if (getJvWebView() != null)
            getJvWebView().recycle();
    }

    @Override
    public Bundle getBundle(String urlString) {
        Bundle bundle = new Bundle();
        bundle.putString("LAST_PAGE_DATA", urlString);
        // This stores the name of the concrete class that is running.
        bundle.putString("fragment_instace", getClass().getName());
        return bundle;
    }

    @Override
    public void initModel(JSONObject jsonObject) {
        // Always builds a base SaberRootVCModel and fills it from the JSON; a subclass that needs
        // a richer model type must override this.
        model = (T) new SaberRootVCModel();
        model.modelFromJsonObject(jsonObject);
    }

    /**
     * Caches ArcherEngine.sharedInstance() on first use, so each later call returns the same
     * engine.
     */
    public ArcherEngine uiEngine() {
        if (uiEngine == null) uiEngine = ArcherEngine.sharedInstance();
        return uiEngine;
    }

    /**
     * False from the start of a page load until either the no-request init JS runs or the page's
     * own request returns.
     */
    protected boolean isJSRendered;

    /**
     * 调用jsCallbackWhenNoRequest字段指定的JS函数
     */
    private void __callJSWhenNoRequest() {
        // For example, a callback name of "init" produces the call init("init", <parameters>),
        // where the parameters come from getJSParameter.
        getJvWebView().callJS(model.jsCallbackWhenNoRequest
                + "(\"init\"," + getJSParameter() + ")");
    }

    private void __beforeRender() {
        // The "beforeRender&&" guard lets pages that do not define beforeRender skip the call
        // without a script error.
        getJvWebView().callJS("beforeRender&&beforeRender(null," + getJSParameter() + ")");
    }

    /**
     * Goes through __callJSIfSuccess, so if the page has not loaded, the URL is reloaded instead
     * of running viewWillAppear.
     */
    public void callViewWillAppearJS() {
        __callJSIfSuccess("viewWillAppear(null," + getJSParameter() + ")");
    }

    /**
     * 把从url中拿到的参数传到webView
     */
    public void callLocalJsModel(JVLocalModel localModel, String url) {
        // The URL is passed through JSONObject.quote, so quotes and backslashes in it become a
        // valid JS string literal argument.
        getJvWebView().callJS(localModel.callback
                + "(" + JSONObject.quote(url) + "," + getJSParameter() + ")");
    }


    /**
     * 重置刷新控件的状态
     */
    public void __resetRefreshWebView(String moreFlag) {
        // "1" marks that no more history is available, "0" re-enables loading more, and any other
        // value, including null, leaves that flag unchanged; the refresh spinner and pull-up state
        // are reset in every case.
        if (moreFlag != null && moreFlag.equals("1")) {
            pullToRefreshWebView.noMoreHistoryContent();
        } else if (moreFlag != null && moreFlag.equals("0")) {
            pullToRefreshWebView.hasMoreHistoryContent();
        }

        pullToRefreshWebView.onRefreshComplete();
        pullToRefreshWebView.resetPullUpRefreshing();
    }

    /** 重新加载页面url */
    public void __refreshWebView(String webUrl) {
        // Reapplies the pull mode first, so a refreshType change takes effect on reload. The load
        // is skipped when loadStatus is 1, the status __callJSIfSuccess treats as loaded.
        setModeByRefreshType();
        if (webUrl != null && getJvWebView().loadStatus != 1) {
            // The second argument is true only when webViewLoadType is "0".
            getJvWebView().loadUrlString(webUrl, model.webViewLoadType.equals("0"));
        }
    }

    //按类名创建ViewController
    private JVViewController getClass(String name) {
        // Instantiates a controller by class name through its no-argument constructor; any failure
        // (missing class, no public constructor, wrong type) is printed and yields null. This
        // overload takes a String, so the no-argument getClass() in getBundle is still Object's.
        JVViewController viewController = null;
        try {
            viewController = (JVViewController) Class.forName(name).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return viewController;
    }

    /**
     * 如果加载失败就重新下载html，否则执行js函数
     */
    protected void __callJSIfSuccess(String js) {
        // If loadStatus is not 1, the page is reloaded and the given JS is dropped rather than
        // queued, so callers must expect the call to be lost when the page has failed.
        JVWebView webView = getJvWebView();
        if (webView == null) return;
        if (webView.loadStatus != 1) {
            __refreshWebView(model.webUrl);
        } else {
            callJs(js);
        }
    }

    /**
     * 网络请求 下载页面主体内容<br>
     * 由子类实现<br>
     */
    public abstract JVHttpRequest httpRequest();

    @Override
    public void jvWebViewDidStartLoad(WebView view, String url) {
        // Each new load resets the rendered flag, so a reload must render again through the
        // finish-load path.
        isJSRendered = false;
    }

    @Override
    public void jvWebViewDidScroll(int scrollx, int scrolly, int oldx, int oldy) {
        // Only refreshType "3" reacts to scrolling: reaching the bottom threshold loads history
        // content, and the back-to-top button appears when the page scrolls away from the top.
        if (model.refreshType.equals("3")) {
            if (pullToRefreshWebView.isReadyTriggerPullEnd(scrolly)) {
                refreshInfoHistoryContent();
            }

            if (scrolly <= 0) {
                if (topButton != null && topButton.isShown()) {
                    topButton.clearAnimation();
                    topButton.setVisibility(View.GONE);
                }
            } else {
                if (topButton != null && !topButton.isShown()) {
                    // Scales from 0 to 1 around the view's centre over 1200 ms with a bounce; the
                    // isShown check keeps it from restarting on every scroll event.
                    ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(1200);
                    animation.setInterpolator(new BounceInterpolator());
                    topButton.startAnimation(animation);
                    topButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void jvWebViewDidFinishLoad(WebView view, String url) {
        // A detached fragment has no activity to post to, so the callback is dropped.
        if (getActivity() == null) return;
        // Posted to the UI thread so that beforeRender, the request start and the init JS run
        // there whatever thread reports the finish.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                __beforeRender();
                // With a request URL, rendering is completed later by requestDidFinished; without
                // one, the init callback runs at once and the page counts as rendered.
                if (model.requestModel.url != null) {
                    httpRequest().requestByRequestModel(model.requestModel);
                } else {
                    // 没有网络请求调用JS 初始化函数
                    __callJSWhenNoRequest();
                    isJSRendered = true;
                }
            }
        });
    }

    @Override
    public boolean jvWebViewShouldOverrideUrlLoading(WebView view, String url) {
        // Returns false for every URL; subclasses override this to take over navigation.
        return false;
    }

    @Override
    public void jvWebViewDidFailLoadWithError(WebView view, String url,
                                              int errorCode, String description) {

    }

    @Override
    public void jvWebViewDidAllFinishLoad(WebView view, String url) {

    }

    @Override
    public WebResourceResponse jvWebViewshouldInterceptRequest(WebView view,
                                                               String url) {
        return null;
    }


    @Override
    public void saberWrapperViewPosition(int position, SaberWrapperView saberWrapperView) {
        // Position 0 inserts the wrapper just before the content group in its parent, and 1 just
        // after it; other values are ignored. For example, with the content at index 2, 0 inserts
        // at 2 (the content moves to 3) and 1 inserts at 3.
        switch (position) {
            case 0:
            case 1:
                // The view is detached from any current parent first, because Android refuses to
                // add a view that already has a parent.
                if (saberWrapperView.getParent() != null) {
                    ((ViewGroup) saberWrapperView.getParent()).removeView(saberWrapperView);
                }
                ViewGroup parent = (ViewGroup) mSaberContentViewGroup.getParent();
                parent.addView(saberWrapperView, parent.indexOfChild(mSaberContentViewGroup) + position);
                break;
            default:
                break;
        }
    }

    @Override
    public void requestStart(JVRequestModel model) {

    }

    @Override
    public void requestDidFinished(String className, Object object,
                                   int errorCode, String errorMessage, JVRequestModel requestModel) {
        // Only the page's own request (matched by reference, not by equality) marks the page as
        // rendered; other requests sharing this delegate do not.
        if (!isJSRendered && model.requestModel == requestModel) {
            isJSRendered = true;
        }
        // A null result is treated as a failure, so only the failure hook runs for it.
        if (object == null) {
            requestDidFailed(className, errorCode, errorMessage, requestModel);
            return;
        }
        String str = "";
        if (object instanceof String) {
            str = (String) object;
        } else if (object != null) {
            str = object.toString();
        }

        // 调用本页面的JS方法
        callSuccessJSByRequestModel(requestModel, str);

        // Called after the success JS, with the result's string form and the class name.
        H5Tracker.trackProductIds(object.toString(), className);
    }

    public abstract void callSuccessJSByRequestModel(JVRequestModel requestModel, String str);

    public abstract void callFinishedJSByRequestModel(JVRequestModel requestModel);

    public abstract void callErrorJSByRequestModel(JVRequestModel requestModel, int errorCode, String str);

    @Override
    public void requestDidFailed(String className, int errorCode,
                                 String errorMessage, JVRequestModel requestModel) {
        // The error message is not forwarded; the error hook always receives an empty string with
        // the code.
        callErrorJSByRequestModel(requestModel, errorCode, "");
    }

    @Override
    public void requestAllFinished(String className, Object object,
                                   int errorCode, String errorMessage, JVRequestModel requestModel) {
        // Runs the subclass's finished hook, then resets the refresh control with "0", which also
        // re-enables loading more history.
        callFinishedJSByRequestModel(requestModel);
        __resetRefreshWebView("0");
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull from the top reloads the main content, and a pull from the bottom loads history;
        // other modes do nothing.
        switch (refreshView.getCurrentMode()) {
            case PULL_FROM_START:
                refreshInfoContent();
                break;
            case PULL_FROM_END:
                refreshInfoHistoryContent();
                break;
            default:
                break;
        }
    }

    protected abstract void subControllerJsCallBack(JSONObject callback);

    /**
     * Set by the pre-draw listener in onCreateView so that the Archer UI is parsed only once.
     */
    private boolean __hasMeasured = false;

    /**
     * Resolves a target view by parentTag and applies archerAction to it: "1" clears a ViewGroup's
     * children, "2" removes the view, "3" and "4" show or hide it, and "5" and "6" enable or
     * disable an ArcherUIInterface view. With no tag, or no view found, the target is the content
     * group and no action is applied.
     */
    public void parseArcherView(ArcherEngineModel archerModel) {
        boolean doneAction = false;
        // 1. 获得父控件
        View parentView = null;
        if (archerModel.parentTag != null) {
            parentView = getView().findViewWithTag(archerModel.parentTag);
        }
        if (parentView == null) {
            parentView = mSaberContentViewGroup;
            doneAction = false;
        } else {
            // 2. 移除子控件
            if (archerModel.archerAction.equals("1")) {
                // A non-ViewGroup parent does not count as done, so no UI is parsed into it.
                if (ViewGroup.class.isAssignableFrom(parentView.getClass())) {
                    ((ViewGroup) parentView).removeAllViews();
                    doneAction = true;
                } else {
                    doneAction = false;
                }
            }
            // 3 移除当前控件
            else if (archerModel.archerAction.equals("2")) {
                ViewUtility.removeFromSuperview(parentView);
                doneAction = true;
            }
            // 4. 显示当前控件
            else if (archerModel.archerAction.equals("3")) {
                parentView.setVisibility(View.VISIBLE);
                doneAction = true;
            }
            // 5. 隐藏当前控件
            else if (archerModel.archerAction.equals("4")) {
                parentView.setVisibility(View.INVISIBLE);
                doneAction = true;
            }
            // 6. 设置当前控件可响应事件 "1":表示可响应事件
            else if (archerModel.archerAction.equals("5")) {
                if (parentView instanceof ArcherUIInterface) {
                    ((ArcherUIInterface) parentView).archerEnable("1");
                    doneAction = true;
                } else {
                    doneAction = true;
                }
            }
            // 7. 设置当前控件不可响应事件 "0":表示不可响应事件
            else if (archerModel.archerAction.equals("6")) {
                if (parentView instanceof ArcherUIInterface) {
                    ((ArcherUIInterface) parentView).archerEnable("0");
                    doneAction = true;
                } else {
                    doneAction = true;
                }
            }
        }

        // 8. UI原生插件
        if (archerModel.archerAction.equals("0") || archerModel.archerAction.equals("1") && doneAction) {
            JSONArray uiArray = archerModel.archerUI;
            if (uiArray != null) {
                uiEngine().parseArcherArray(
                        getActivity(), uiArray, this, (ViewGroup) parentView);
            }
        }
    }

    /**
     * 解析NaviToolBar上自定义视图
     * @param naviTitleDict 后台配置titleDic
     */
    public void parseTitleView(JSONObject naviTitleDict) {
        if (naviTitleDict != null) {
            // Reads the nested "naviBarTitleDict" entry inside the given object; the engine's
            // result replaces the title only when it is non-null.
            JSONObject pageLoadObject = naviTitleDict.optJSONObject("naviBarTitleDict");
            View customTitleViews = uiEngine().parseArcherJsonObject(getActivity(), pageLoadObject, this, null, false);
            if (customTitleViews != null) {
                titleView.setCustomTitle(customTitleViews);
            }
        }
    }


    public abstract void refreshInfoContent();

    public abstract void refreshInfoHistoryContent();

    @Override
    public void archerBtnClicked(View btn) {
        // The cast requires that every sender be an ArcherButton, including views forwarded from
        // luBottomButtonClicked.
        ArcherButton eventBtn = (ArcherButton) btn;
        JVActionModel actionModel = eventBtn.model.jvActionModel;
        // Action id "-1" means the button only notifies the page through its JS callback; any
        // other id is handled by the inherited doJVAction.
        if (actionModel.actionId.equals("-1")) {
            btnClickCallJS(eventBtn);
            return;
        } else {
            super.doJVAction(actionModel);
        }
    }

    @Override
    public void luBottomButtonClicked(Object obj, Object block) {
        archerBtnClicked((View) obj);
    }

    // 把按钮回调传到web
    private void btnClickCallJS(ArcherButton btn) {
        // Calls the callback name with no arguments, for example "onTap" becomes onTap(); it is
        // skipped when no callback is set or there is no web view.
        if (btn.model.jsCallBack != null && getJvWebView() != null) {
            getJvWebView().callJS(btn.model.jsCallBack + "()");
        }
    }

}
