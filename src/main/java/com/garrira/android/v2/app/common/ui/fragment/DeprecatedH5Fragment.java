/*
 * Hosts a WebView page whose setup comes from the fragment arguments. onCreate builds the
 * H5PageData, a UI plugin and the task plugins, and onCreateView wires the pull view, title and
 * bottom bar, then loads the initial URL or HTML. Each finished load then runs loadPage, which
 * either fetches pageData.dataUrl through handleRequest and sendRequest, with RequestCallback
 * routing the reply to handleResponse, or calls the page's render function. The page calls in
 * through the "Android" bridge (SkipInto, getHistoryUrlCB), and tasks go to plugins through
 * TaskManager. Native results go back as javascript: URLs built by callJs, evaluate and
 * dispatchCallback, coordinated by the shared flags htmlLoading, dataUrlMode and silentLoad.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.R;
import com.garrira.android.account.AccountInfo;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.crypto.Base64Codec;
import com.garrira.android.ui.BottomBar;
import com.garrira.android.ui.pullableview.PullToRefreshBase;
import com.garrira.android.ui.pullableview.PullToRefreshWebView;
import com.garrira.android.ui.pullableview.PullableContainer;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.DeviceIdUtil;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.common.h5.tracker.H5Tracker;
import com.garrira.android.v2.app.h5.H5WebCache;
import com.garrira.android.v2.app.h5.uiplugin.AbsDeprecatedH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.DeprecatedBaseH5UiPlugin;
import com.garrira.android.v2.app.myaccount.service.ResultCallback;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.BottomBarHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.v2.base.h5.H5CallbackModel;
import com.garrira.android.v2.base.h5.H5TaskPlugin;
import com.garrira.android.v2.base.h5.H5UiPlugin;
import com.garrira.android.v2.base.h5.TaskManager;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.NetCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.TitleView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jv.util.JVUtility;

import garrira.android.listener.AddressDataListener;
import garrira.android.fragment.H5PageData;
import garrira.android.fragment.GarriraBaseFragmentV2;
import garrira.android.fragment.MyJSInterface;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.EventBus2;
import service.garrira.common.LoginConstants;

/**
 * The fragment is its own click listener for bottom-bar tabs, refresh listener for the pull view,
 * JavaScript interface, address-data listener and EventBus2 listener, so all these entry points
 * share the fields below.
 */
@Deprecated
public final class DeprecatedH5Fragment extends GarriraBaseFragmentV2
		implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<GarriraWebView>,AddressDataListener, MyJSInterface,
		EventBus2.Listener {

	/**
	 * Created by reflection from the "key_ui_plugin" argument, or a DeprecatedBaseH5UiPlugin when
	 * that fails. Several lifecycle hooks let it claim an event by returning true, which skips the
	 * default handling here.
	 */
	private AbsDeprecatedH5UiPlugin uiPlugin;
	/**
	 * Created at the start of onCreate, before the arguments are read, so it is non-null after
	 * onCreate even when there are no arguments.
	 */
	private TaskManager taskManager;

	/**
	 * Set by loadHtml and consumed by onPageFinished, so finishing an HTML-string load does not
	 * start loadPage again. Without it, turning a dataUrl response into HTML would trigger another
	 * fetch-and-render round.
	 */
	private boolean htmlLoading = false;
	/**
	 * Turned on by loadPage whenever pageData.dataUrl is non-empty, and turned off only by a
	 * successful response. While it is on, a success renders the page rather than calling the
	 * request's own JS callback.
	 */
	private Boolean dataUrlMode = false;
	/**
	 * True for a pull-to-refresh load: the loading dialog is neither shown nor dismissed.
	 * handleResponse resets it after one response.
	 */
	private boolean silentLoad = false;

	/**
	 * The last script passed to evaluate, already ending in ")"; the UI-thread runnable in
	 * evaluate reads it back when it runs.
	 */
	private String callbackJs;
	/**
	 * Callback of the request in flight. Non-MAPP requests cancel any previous one; MAPP requests
	 * cancel only one whose id equals the new mappRequestCode.
	 */
	private RequestCallback pendingCallback;

	public View rootView, maskView;
	public WebView webView;
	public TitleView titleView;

	public ViewGroup container;
	public PullToRefreshWebView refreshView;
	public PullableContainer pullableContainer;
	public ViewStub bottomStub, topStub;

	public boolean leftButtonVisible = true;
	/**
	 * Last JSON received through onAddressData. onDestroy hands it to the fragment tagged
	 * pageData.tag.
	 */
	public String addressData = "";
	/**
	 * Name of the JS function that receives address data; seeded from pageData.popCallbackJs in
	 * onCreate.
	 */
	public String loadCallback = "";
	public boolean destroyed;
	public boolean needsReload = false;
	public String popData;
	public boolean addressDataRegistered;
	public boolean imageLoadDisabled;
	/** Whether the page has history to go back through, as of its last load. */
	public boolean canGoBack;
	/**
	 * Notified by finishRefresh each time a pull or a request finishes.
	 */
	public ResultCallback resultCallback;
	/**
	 * Empty default, replaced in onCreate by a "LAST_PAGE_DATA" argument of this type.
	 */
	public H5PageData pageData = new H5PageData();
	/**
	 * From "title_style_white"; applied to the title bar at the end of onCreateView.
	 */
	private boolean whiteTitle;

	/**
	 * Reads the arguments in a fixed order: screen name, back model, page data, UI plugin, task
	 * plugins. With no arguments, uiPlugin stays null, and every later use of it is guarded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// you can use extra.getString("KEY_SCREEN_NAME") to bind ui with data
		// analytics if have
		Bundle extra = getArguments();
		taskManager = new TaskManager();
		if (extra != null) {
			mScreenName = extra.getString("KEY_SCREEN_NAME");
			whiteTitle = extra.getBoolean("title_style_white", false);

			// init backTag
			BackModel backModel = BackModel.fromBundle(extra);
			if (backModel != null) {
				setBackModel(backModel);
			}

			// init pageData
			Serializable serializable = extra
					.getSerializable("LAST_PAGE_DATA");
			// Only an H5PageData replaces the default. Its popCallbackJs becomes loadCallback so
			// address data reaches that function.
			if (serializable != null && serializable instanceof H5PageData) {
				pageData = (H5PageData) serializable;
				if(StringUtils.isNotEmpty(pageData.popCallbackJs)){
					loadCallback = pageData.popCallbackJs;
				}
			}

			// init uiPlugin
			try {
				// The plugin class needs a public constructor taking this fragment. Any failure,
				// including a missing key that leaves clazz null, is logged and leaves uiPlugin
				// null for the fallback below.
				Class<? extends AbsDeprecatedH5UiPlugin> clazz = (Class<? extends AbsDeprecatedH5UiPlugin>) extra
						.getSerializable("key_ui_plugin");
				uiPlugin = clazz.getConstructor(DeprecatedH5Fragment.class).newInstance(this);
			} catch (Exception e) {
				Logger.d("ui plugin initialize failed.");
				e.printStackTrace();
			}

			// init taskPlugins
			ArrayList<Class<? extends H5TaskPlugin>> taskPlugins = (ArrayList<Class<? extends H5TaskPlugin>>) extra
					.getSerializable("key_task_plugin_list");
			// Each task plugin is built the same way; one that fails is skipped and the rest are
			// still added in list order.
			if (taskPlugins != null && taskPlugins.size() > 0) {
				for (Class<? extends H5TaskPlugin> pluginClazz : taskPlugins) {
					try {
						H5TaskPlugin plugin = pluginClazz.getConstructor(DeprecatedH5Fragment.class)
								.newInstance(this);
						taskManager.addPlugin(plugin);
					} catch (Exception e) {
						Logger.d("task plugin initialize failed.");
						e.printStackTrace();
					}
				}
			}

			if (uiPlugin == null) {
				uiPlugin = new DeprecatedBaseH5UiPlugin(this);
			}

			// After the fallback uiPlugin is never null here, so this rejects only a supplied
			// class that does not extend DeprecatedBaseH5UiPlugin, and onCreate then fails hard.
			if (uiPlugin instanceof DeprecatedBaseH5UiPlugin) {
				uiPlugin.onCreate(savedInstanceState);
			} else {
				throw new RuntimeException("must be DeprecatedBaseH5UiPlugin!");
			}
		}
	}

	/**
	 * The order matters. initVariables runs before initViews so plugin state exists when views are
	 * looked up. Listeners are bound before loadInitialPage so the WebViewClient sees the first
	 * load. The plugin's onCreateView runs last so it can wrap or replace the inflated root.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the container is kept for plugins.
		rootView = inflater.inflate(R.layout.product_detail_layout, null);
		this.container = container;

		if (uiPlugin != null) {
			uiPlugin.initVariables();
		}
		// use rootView to find each view in this container
		initViews(rootView);
		bindListeners();
		// a flow control :load url if pageData.url is not empty first,then load
		// htmlString
		loadInitialPage();
		if (uiPlugin != null) {
			// sometimes uiPlugin will return a new rootView itself instead of
			// using the original one
			View newRootView = uiPlugin.onCreateView(rootView, inflater, container, savedInstanceState);
			if (newRootView != null && newRootView != rootView) {
				rootView = newRootView;
			}
		}

		// A login result with code 1 reloads the page, giving the plugin the first chance to
		// refresh.
		registerChannel(LoginConstants.loginType, new LoginStateListener() {
			@Override
			public void onLoginResult(LoginStateListener.LoginResult loginResult) {
				if (loginResult.resultCode == 1) {
					reload();
				}
			}

			@Override
			public String getPageName() {
				return DeprecatedH5Fragment.class.getName();
			}
		});

		if (whiteTitle) {
			ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
		}

		return rootView;
	}

	/**
	 * The pull mode comes from two flags. refreshPullingStatus "1" allows pulling from the start,
	 * and historyPullingStatus "1" allows pulling from the end. For example, "1" and "0" give
	 * PULL_FROM_START, "" and "1" give PULL_FROM_END, and "1" and "1" give BOTH.
	 */
	protected void initViews(View rootView) {
		if (rootView != null) {
			pullableContainer = (PullableContainer) rootView.findViewById(R.id.pullableContainer);
			// The layout must contain pullableContainer; this line dereferences it without a
			// check.
			refreshView = (PullToRefreshWebView) pullableContainer.getPullableView();
			
			PullToRefreshBase.PullFrom mode = PullToRefreshBase.PullFrom.DISABLED;
			if (pageData != null) {
				if (StringUtils.isNotEmpty(pageData.refreshPullingStatus)) {
					if ("1".equals(pageData.refreshPullingStatus)) {
						mode = PullToRefreshBase.PullFrom.PULL_FROM_START;
						refreshView.getHeaderLayout().setVisibility(View.VISIBLE);
					}
				}
				if (StringUtils.isNotEmpty(pageData.historyPullingStatus)) {
					if ("1".equals(pageData.historyPullingStatus)) {
						refreshView.getFooterLayout().setVisibility(View.VISIBLE);
						if (mode == PullToRefreshBase.PullFrom.PULL_FROM_START) {
							mode = PullToRefreshBase.PullFrom.BOTH;
						} else if (mode == PullToRefreshBase.PullFrom.DISABLED) {
							mode = PullToRefreshBase.PullFrom.PULL_FROM_END;
						}
					}
				}
			}
			refreshView.setMode(mode);
			
			webView = refreshView.getRefreshableView();
			webView.setBackgroundColor(Color.TRANSPARENT);
			H5WebCache.bindWebView(webView);
			
			maskView = rootView.findViewById(R.id.mask);
			titleView = (TitleView)rootView.findViewById(R.id.titleView);
			// applyTitle may clear leftButtonVisible, which setupBottomBar reads next, so the
			// title must be applied first.
			applyTitle(titleView);
		
			bottomStub = (ViewStub) rootView.findViewById(R.id.vsBottom);

			topStub = (ViewStub) rootView.findViewById(R.id.vsTop);
			setupBottomBar(rootView);
		}
	}

	/**
	 * The bridge exposes this fragment to the page as window.Android, making SkipInto,
	 * GetJsFuncCallBack and getHistoryUrlCB callable from JavaScript.
	 */
	private void bindListeners() {
		refreshView.setOnRefreshListener(this);

		// register the "Android" object in JavaScript
		refreshView.addJsBridge(this, "Android");
		refreshView.setWebClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (StringUtils.isNotEmpty(url)) {
					String protocol = Uri.parse(url).getScheme();
					// URLs with either in-app scheme are opened by JumpRouter, and the WebView
					// load is stopped.
					if ("garrira".equals(protocol) || "lfxm".equals(protocol)) {
						JumpRouter.open(getActivity(), url);
						view.stopLoading();
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Snapshot only; it is refreshed on each finished load, not on every navigation
				// step.
				canGoBack = view.canGoBack();

				// Every finished load except an HTML-string load runs loadPage(false), which
				// fetches dataUrl or calls render.
				if (!htmlLoading) {
					loadPage(false);
				} else {
					htmlLoading = false;
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

		});

		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, which blocks selection and copy; only
				// canClip "1" lets it through.
				return pageData == null || !("1".equalsIgnoreCase(pageData.canClip));
			}
		});
	}

	/**
	 * A non-empty url wins. htmlContent is loaded only when url is empty and loadHtmlString is
	 * exactly "1".
	 */
	private void loadInitialPage() {
		if (pageData != null) {
			if (StringUtils.isNotEmpty(pageData.url)) {
				loadUrl(pageData.url);
			} else {
				if (StringUtils.isNotEmpty(pageData.loadHtmlString)
						&& "1".equals(pageData.loadHtmlString)) {
					loadHtml(pageData.htmlContent);
				}
			}
		}
	}

	/**
	 * Only a page without a left title button gets the home bottom bar and an exit-app back tag.
	 * The inflate listener wires the tabs to onClick, which passes the view id to BottomBarHelper.
	 */
	protected void setupBottomBar(View rootView) {
		if (rootView != null && !leftButtonVisible) {
			setBackModel(BackModel.ofTag(BackModel.exitAppTag));
			bottomStub.setLayoutResource(R.layout.home_bottom_bar_layout);
			bottomStub.setOnInflateListener(new ViewStub.OnInflateListener() {
				public void onInflate(ViewStub stub, View inflated) {
					((BottomBar) inflated).setTabClickListeners(
							DeprecatedH5Fragment.this, getActivity());
				}
			});
			bottomStub.inflate();
		}
	}

	/**
	 * An empty navTitleDesc hides the whole title bar and returns early, leaving leftButtonVisible
	 * at its default true. An empty navTitle hides the left button and marks the page as a root,
	 * so setupBottomBar adds the bottom bar.
	 */
	private void applyTitle(TitleView titleView) {
		if (titleView != null && pageData != null) {
			if (StringUtils.isEmpty(pageData.navTitleDesc)) {
				titleView.setVisibility(View.GONE);
				return;
			} else {
				titleView.setTitle(pageData.navTitleDesc);
				if (StringUtils.isNotEmpty(pageData.rightButtonFlag)
						&& "1".equalsIgnoreCase(pageData.rightButtonFlag)) {
					titleView.setRightButtonResource(pageData.rightButtonResource);
				}
				if (StringUtils.isEmpty(pageData.navTitle)) {
					leftButtonVisible = false;
					titleView.setLeftVisible(false);
				} else {
					titleView.setLeftVisible(true);
					// Only this exact left label gets the configured side text size and is written
					// as the left text.
					if ("取消".equals(pageData.navTitle)) {
						titleView.setLeftTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.title_bar_side_text_size));
						titleView.setLeftText(pageData.navTitle);
					}
					leftButtonVisible = true;
				}
			}
		}
	}

	/**
	 * dataUrlMode stays on until a successful response, so after a failure the next load fetches
	 * again. "method" is put into the params before the default below, but handleRequest also
	 * treats an empty method as GET. For example, method "" gives pageData.method "GET" and a
	 * request with just the url. A method other than POST, GET or MAPP puts no url, so sendRequest
	 * sends nothing.
	 */
	public void loadPage(boolean isSilent) {
		if (pageData != null && StringUtils.isNotEmpty(pageData.dataUrl)) {
			dataUrlMode = true;
		}
		if (dataUrlMode) {
			silentLoad = isSilent;
			JSONObject requestParams = new JSONObject();
			try {
				requestParams.put("isShowLoading", pageData.isShowLoading);
				requestParams.put("isLoadingMask", pageData.isLoadingMask);
				requestParams.put("method", pageData.method);
				if (StringUtils.isEmpty(pageData.method)) {
					pageData.method = "GET";
				}
				if ("POST".equalsIgnoreCase(pageData.method)) {
					requestParams.put("url", pageData.dataUrl);
					requestParams.put("postData", pageData.postData);
				} else if ("GET".equalsIgnoreCase(pageData.method)) {
					requestParams.put("url", pageData.dataUrl);
				} else if ("MAPP".equalsIgnoreCase(pageData.method)) {
					requestParams.put("url", pageData.dataUrl);
					requestParams.put("postData", pageData.postData);
					requestParams.put("mappRequestCode", pageData.mappRequestCode);
					requestParams.put("mappVersion", pageData.mappVersion);
				}
				handleRequest(requestParams);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// Without a dataUrl the page renders from what it already has: render({},
			// lastPageData).
			callJs("render", null);
		}
	}

	/**
	 * Builds and loads "javascript:js(data,lastPageData[,extra])". Empty data becomes {} and empty
	 * lastPageData becomes the literal null, so the function always gets its first two arguments.
	 * needHardInfo picks the third: "1" login, screen and new-user info, "2" the city name, "3"
	 * extraArg verbatim, anything else none. For example, js "render", empty data, empty
	 * lastPageData and needHardInfo "" give "javascript:render({},null)".
	 */
	public void callJs(String js, String data) {
		if (StringUtils.isEmpty(pageData.lastPageData)) {
			pageData.lastPageData = "null";
		}
		if (StringUtils.isEmpty(data)) {
			data = "{}";
		} 
		// The values are joined as raw text, so data and lastPageData must already be valid JS
		// expressions.
		if ("1".equals(pageData.needHardInfo)) {
			String glLogined = "0";
			if (GlobalApp.user.isLoggedIn()) {
				glLogined = "1";
			}

			// Defaults to "1" when there is no account info or its newUser is empty.
			String isNewUser = "1";
			if (GlobalApp.user != null) {
				AccountInfo acc = GlobalApp.user.getAccountInfo();
				if (acc != null && StringUtils.isNotEmpty(acc.newUser)) {
					isNewUser = acc.newUser;
				}
			}

			// For example, logged in on a 360x615 dp screen with newUser "0":
			// ...,{glLogined:1,glDeviceHeight:615,glDeviceWidth:360,isNewUser:0}.
			loadUrl("javascript:" + js + "(" + data + "," + pageData.lastPageData + ",{"
							+ "glLogined:" + glLogined + buildDeviceInfo() + ",isNewUser:" + isNewUser
							+ "})");
		} else if ("2".equals(pageData.needHardInfo)) {

			loadUrl("javascript:" + js + "(" + data + "," + pageData.lastPageData + ",{"
					+ "glCityInfo:" + AppStateCache.getInstance().getAreaInfo().getCityName() + "})");
		} else if ("3".equals(pageData.needHardInfo)) {
			loadUrl("javascript:" + js + "(" + data + "," + pageData.lastPageData + "," + pageData.extraArg + ")");
		} else {
			loadUrl("javascript:" + js + "(" + data + "," + pageData.lastPageData + ")");
		}
	}

	/**
	 * Empty URLs are ignored. Page tracking runs only when no screen name came in the arguments
	 * and H5Tracker yields a non-empty path tail.
	 */
	public void loadUrl(String url) {
		if (StringUtils.isNotEmpty(url)) {
			webView.loadUrl(url);
			if (!url.startsWith("javascript://") && StringUtils.isEmpty(mScreenName)) {
				String pathTail = H5Tracker.getPathTail(url);
				if (StringUtils.isNotEmpty(pathTail)) {
					EventTracker.track(pathTail);
				}
			}
		}
	}

	/**
	 * Returns text that starts with a comma, ready to splice into the object literal in callJs.
	 * The height loses the status-bar dimension, then both sides are divided by density to get dp.
	 * For example, 1080x1920 px at density 3 with a 75 px bar gives
	 * ",glDeviceHeight:615,glDeviceWidth:360". On any exception, such as no activity, it returns
	 * "," alone.
	 */
	private String buildDeviceInfo() {
		String result = ",";
		try {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			float density = dm.density;
			Rect frame = new Rect();
			getActivity().getWindow().getDecorView()
					.getWindowVisibleDisplayFrame(frame);

			screenHeight = (int) (screenHeight - getActivity().getResources()
					.getDimension(R.dimen.status_bar_default_height));
			int deviceHeight = (int) (screenHeight / density);
			int deviceWidth = (int) (screenWidth / density);
			result = ",glDeviceHeight:" + deviceHeight + ",glDeviceWidth:"
					+ deviceWidth;
		} catch (Exception ex) {
		}
		return result;
	}

	/**
	 * The flag is set before loading so the matching onPageFinished clears it instead of calling
	 * loadPage. Empty HTML leaves the flag untouched.
	 */
	private void loadHtml(String htmlString) {
		if (StringUtils.isNotEmpty(htmlString)) {
			htmlLoading = true;
			webView.loadDataWithBaseURL("", htmlString, "text/html", "UTF-8", "");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (uiPlugin != null) {
			uiPlugin.onViewCreated(view, savedInstanceState);
		}
	}

	/**
	 * The plugin gets the first chance; a true return keeps the result from the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (uiPlugin != null && uiPlugin.onActivityResult(requestCode, resultCode, data)) {
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The UI plugin is asked first, then each task plugin in order until one returns true; that
	 * flag is the result.
	 */
	@Override
	public boolean onNetChanged(int oldNet, int newNet) {
		boolean isNetChanged = false;
		if (uiPlugin != null) {
			isNetChanged = uiPlugin.onNetChanged(oldNet, newNet);
		}
		if (!isNetChanged) {
			for (H5TaskPlugin plugin : taskManager.getPlugins()) {
				isNetChanged = plugin.onNetChanged(oldNet, newNet);
				if (isNetChanged) {
					break;
				}
			}
		}
		return isNetChanged;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (uiPlugin != null) {
			uiPlugin.onResume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (uiPlugin != null) {
			uiPlugin.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (uiPlugin != null) {
			uiPlugin.onStop();
		}
	}

	/**
	 * Before teardown, the address data goes to the fragment whose tag is pageData.tag, which
	 * createPageData sets to the launching fragment's tag, if it is an AddressDataListener.
	 */
	@Override
	public void onDestroy() {
		if (pageData != null
				&& StringUtils.isNotEmpty(pageData.tag)) {
			if (getFragmentManager() != null) {
				Fragment fragment = getFragmentManager().findFragmentByTag(
						pageData.tag);
				if (fragment != null && fragment instanceof AddressDataListener) {
					((AddressDataListener) fragment).onAddressData(addressData);
				}
			}
		}
		EventBus2.getInstance().unsubscribe("addressdata", this);
		needsReload = false;
		super.onDestroy();
		if (uiPlugin != null) {
			uiPlugin.onDestroy();
		}
		release();
	}

	/**
	 * Marks the fragment finished through the public destroyed flag.
	 */
	private void release() {
		destroyed = true;
		System.gc();
	}

	public H5UiPlugin getUiPlugin() {
		return uiPlugin;
	}

	/**
	 * Tasks from the page land here on the UI thread. The plugin sees every task through skipInto,
	 * but that does not stop dispatch. The task name comes from the "task" key. Dispatch always
	 * tries the "_DEPRECATED_MODULE_" key first, because the literal is non-empty, then
	 * "__default__" only if unhandled and an active plugin exists.
	 */
	public void handleTask(JSONObject taskJson) {
		if (getActivity() == null || taskJson == null) {
			return;
		}

		if (uiPlugin != null) {
			uiPlugin.skipInto(taskJson);
		}

		String task = taskJson.optString("task");
		boolean handled = false;
		if (StringUtils.isNotEmpty("_DEPRECATED_MODULE_")) {
			handled = taskManager.dispatch(getActivity(),
						"_DEPRECATED_MODULE_", task, taskJson);
		}
		if (!handled && taskManager.getActivePlugin() != null) {
			handled = taskManager.dispatch(getActivity(),
					"__default__", task, taskJson);
		}

		if (handled) {
			Logger.info("taskJson handle success : " + taskJson);
		} else {
			Logger.d("taskJson handle failed : " + taskJson);
		}
	}

	public TaskManager getTaskManager() {
		return taskManager;
	}

	public H5TaskPlugin getTaskPlugin() {
		if (taskManager != null) {
			return taskManager.getActivePlugin();
		}
		return null;
	}

	/**
	 * A plugin whose refresh returns true has handled it; otherwise the page data is loaded again.
	 */
	public void reload() {
		if (uiPlugin == null || (!uiPlugin.refresh())) {
			loadPage(false);
		}
	}

	/**
	 * Unless the plugin claims it, a back model with refresh model 1 reloads this page instead of
	 * the default back handling.
	 */
	@Override
	public void onBackToTarget(BackModel backModel) {
		if (uiPlugin == null || (!uiPlugin.onBackToTarget(backModel))) {
			if (backModel != null && backModel.getRefreshModel() == 1) {
				reload();
			} else {
				super.onBackToTarget(backModel);
			}
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		BottomBarHelper.handleBottomBarClick(v.getId());
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		if (uiPlugin == null || (!uiPlugin.onHiddenChanged(hidden))) {
			super.onHiddenChanged(hidden);
		}
	}

	/**
	 * WebView calls bridge methods off the main thread, so parsing and dispatch are posted to the
	 * UI thread. A JSON parse error is printed and the task dropped; with no activity nothing
	 * happens.
	 */
	@Override
	public void SkipInto(final String json) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						handleTask(NBSJSONObjectInstrumentation.init(json));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void GetJsFuncCallBack(String js) {
		// not implement
	}

	/**
	 * Answer to the page's getHistoryUrl() after a pull from the end. An empty url means no more
	 * history, so only the refresh indicator is closed, on the UI thread. Otherwise the URL is
	 * fetched, the refresh is ended either way, and a success is rendered with the response as
	 * data.
	 */
	@Override
	public void getHistoryUrlCB(String url) {
        if(StringUtils.isEmpty(url)){
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishRefresh();
                    }
                });
            }
        } else {
            CommonApi.fetchByName(
                    UrlBuilder.buildMsUrl(url),
                    new NetCallback(getActivity()){
                        @Override
                        public void onResponse(boolean isSuccess, String code, String responseData, NetResponse response) {
                            finishRefresh();
                            if(!isSuccess){
                                Toasts.showText("加载更多失败");
                            } else {
                                callJs("render", responseData);
                            }
                        }
                    });
        }
	}

	/**
	 * Runs after every response and pull. onRefreshComplete is called only while a refresh is
	 * showing.
	 */
	public void finishRefresh() {
		if (resultCallback != null) {
			resultCallback.onResult();
		}
		if (refreshView != null && refreshView.isRefreshing()) {
			refreshView.onRefreshComplete();
		}
	}

	/**
	 * A pull from the start lets the page refresh itself through pullRefresh() when
	 * isDataUrlChange is "1", and otherwise reloads silently. A pull from the end asks the page
	 * for its history URL, answered in getHistoryUrlCB. The plugin is told after either.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<GarriraWebView> refreshView) {
		switch (refreshView.getCurrentMode()) {
		case PULL_FROM_START:
			if(pageData.isDataUrlChange != null && pageData.isDataUrlChange.equals("1")){
				webView.loadUrl("javascript:pullRefresh()");
			} else {
				loadPage(true);
			}
			onPullRefresh();
			break;
		case PULL_FROM_END:
			webView.loadUrl("javascript:getHistoryUrl()");
			onPullLoad();
			break;
		default:
			break;
		}
		if (uiPlugin != null) {
			uiPlugin.onRefresh(refreshView);
		}
	}

	/**
	 * Hooks called after each pull; empty here.
	 */
	public void onPullRefresh() {
	}

	public void onPullLoad() {
	}

	/**
	 * Only ADDRESS_DATA events carrying a String are acted on; others are ignored.
	 */
	@Override
	public void channel(String channel, EventBus2.EventType type, Object param) {
		if (type == EventBus2.EventType.ADDRESS_DATA) {
			if(param != null && (param instanceof String)){
				onAddressData((String)param);
			}
		}
	}

	/**
	 * The data is stored even without a callback so onDestroy can pass it on. For example,
	 * loadCallback "setAddr" and data {"a":1} load "javascript:setAddr({"a":1})".
	 */
	@Override
	public void onAddressData(String jsonData) {
		addressData = jsonData;
		if (StringUtils.isNotEmpty(loadCallback)) {
			StringBuilder js = new StringBuilder();
			js.append("javascript:");
			js.append(loadCallback).append("(");
			js.append(addressData).append(")");
			loadUrl(js.toString());
		}
	}

	/**
	 * Closes the soft keyboard before the base class handles back.
	 */
	@Override
	public boolean onKeyBack(boolean triggerByTitleBack) {
		hideKeyboard();
		return super.onKeyBack(triggerByTitleBack);
	}
	
	public void hideKeyboard(){
		if(rootView != null)
			InputMethodUtil.hideSoftInputToken(rootView.getWindowToken());
	}

	/**
	 * The dialog shows only when isShowLoading is non-empty and not "0" and the load is not
	 * silent; createPageData always sets it to "1". If building the request throws a
	 * JSONException, the dialog is dismissed here because no callback will run.
	 */
	public void handleRequest(JSONObject requestParams){
		String withTokenCode = requestParams.optString("withTokenCode");
		String httpMethod = requestParams.optString("method");
		if(StringUtils.isEmpty(httpMethod))httpMethod = "GET";
		boolean showLoading = false;
		String isShowLoading = requestParams.optString("isShowLoading");
		if(StringUtils.isNotEmpty(isShowLoading)){
			if(!"0".equals(isShowLoading)){
				showLoading = true;
			}
		}
		if((!silentLoad) && showLoading){
			String loadingContent = requestParams.optString("loadingContent");
			LoadingHelper.getInstance().show(getActivity(), loadingContent);
		}
		try {
			sendRequest(requestParams, withTokenCode, httpMethod);
		} catch (JSONException e) {
			e.printStackTrace();
			hideLoading();
		}
	}

	/**
	 * An empty url sends nothing. GET uses UrlBuilder.formatUrl when restfulSwitch is "1", and
	 * buildMsUrl otherwise. POST and MAPP may first add a device token to postData. POST then
	 * sends the top-level JSON keys as a map, and MAPP sends buildRequestParams(mappRequestCode,
	 * postData).
	 */
	private void sendRequest(final JSONObject requestParams, String withTokenCode,
			String httpMethod) throws JSONException {
		String webUrl = requestParams.optString("url");
		String restfulSwitch = requestParams.optString("restfulSwitch");
		String mappRequestCode = requestParams.optString("mappRequestCode");
		String postData = requestParams.optString("postData");

		if(StringUtils.isNotEmpty(webUrl)){
			if ("MAPP".equalsIgnoreCase(httpMethod)){
				if(pendingCallback != null && pendingCallback.getCallbackId() != null && pendingCallback.getCallbackId().equals(mappRequestCode)){
					pendingCallback.cancel();
				}
				// MAPP requests pass the title bar height as the loading style; other requests
				// pass 0.
				pendingCallback = createCallback(requestParams, true, titleView.getHeight());
				pendingCallback.setCallbackId(mappRequestCode);
			} else {
				if(pendingCallback != null){
					pendingCallback.cancel();
				}
				pendingCallback = createCallback(requestParams, false, 0);
			}
			if ("GET".equalsIgnoreCase(httpMethod)) {
				if (!TextUtils.isEmpty(restfulSwitch) && "1".equals(restfulSwitch)) {
					CommonApi.fetchByName(UrlBuilder.formatUrl(webUrl), pendingCallback);
				} else {
					CommonApi.fetchByName(UrlBuilder.buildMsUrl(webUrl), pendingCallback);
				}
			} else if ("POST".equalsIgnoreCase(httpMethod) || "MAPP".equalsIgnoreCase(httpMethod)) {
				if("1".equals(withTokenCode)){
					String otpToken = DeviceIdUtil.getDeviceToken();
					if(StringUtils.isNotEmpty(otpToken)){
						// Single quotes become double quotes so JS-style data parses. For example,
						// {'a':'b'} becomes {"a":"b","otpValidationCode":token}; an empty token
						// leaves postData unchanged.
						JSONObject obj = NBSJSONObjectInstrumentation.init(postData.replaceAll("'", "\""));
						obj.put("otpValidationCode", otpToken );
						postData = NBSJSONObjectInstrumentation.toString(obj);
					}
				}
				if ("POST".equalsIgnoreCase(httpMethod)){
				    
					JSONObject jsonObject = NBSJSONObjectInstrumentation.init(postData);
					Map<String,Object> params = new HashMap<String, Object>(); 
					if(jsonObject != null){
						Iterator<String> keys = jsonObject.keys();
						while(keys.hasNext()){
							String key = keys.next();
							params.put(key, jsonObject.get(key));
						}
					    CommonApi.postMapRequest(webUrl, params, pendingCallback);
					}
				    
				} else if ("MAPP".equalsIgnoreCase(httpMethod)){
					requestParams.optString("mappVersion");
					CommonApi.postRequest(webUrl, UrlBuilder.buildRequestParams(mappRequestCode, postData),
							pendingCallback);
				}
			}
		}
	}
	
	/**
	 * Captures the JS callback names from "callback" and "errorCallback" when the request is made.
	 * For MAPP, mappMsgLevel "1" disables the loading options; otherwise they are always enabled.
	 */
	private RequestCallback createCallback(final JSONObject requestParams, boolean isMapp, int successLayout){
		String successCallback = requestParams.optString("callback");
		String errorCallback = requestParams.optString("errorCallback");
		LoadingOptions options = new LoadingOptions();
		options.setActivity(getActivity());
		if(isMapp){
			options.setEnabled(!("1".equalsIgnoreCase(requestParams.optString("mappMsgLevel"))));
		} else {
			options.setEnabled(true);
		}
		options.setStyle(successLayout);
		RequestCallback callback = new RequestCallback(options);
		callback.successCallback = successCallback;
		callback.errorCallback = errorCallback;
		return callback;
	}
	
	/**
	 * Every response first ends loading (or just resets silentLoad) and ends the refresh. In
	 * dataUrl mode a success clears the mode. loadHtmlString "1" loads the response's "result" as
	 * HTML, "2" wraps it in a fixed mobile template, and otherwise or on a parse failure
	 * render(responseData) is called. Outside dataUrl mode a success goes to successCallback
	 * through callJs, so it also gets lastPageData and any needHardInfo argument. A failure calls
	 * errorCallback() with no arguments.
	 */
	public void handleResponse(boolean isSuccess, String code,
			String responseData, NetResponse response, String successCallback, String errorCallback) {
		if (silentLoad) {
			silentLoad = false;
		} else {
			LoadingHelper.getInstance().dismiss(getActivity());
		}
		finishRefresh();
		if (isSuccess) {
			if (dataUrlMode) {
				dataUrlMode = false;
				if(pageData != null){
					// loadHtml sets htmlLoading, so the resulting page finish does not start
					// another loadPage.
					if (StringUtils.isNotEmpty(pageData.loadHtmlString)) {//is html
						if("1".equals(pageData.loadHtmlString)){
							try{
								JSONObject jresponseData = NBSJSONObjectInstrumentation.init(responseData);
								if(jresponseData != null){
									loadHtml(jresponseData.getString("result"));
									return;
								}
							} catch(Exception e) {}
						} else if ("2".equals(pageData.loadHtmlString)) {//is result's value
							try{
								JSONObject jresponseData = NBSJSONObjectInstrumentation.init(responseData);
								if(jresponseData != null){
									loadHtml("<!DOCTYPE html><html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1,maximum-scale=1.0,user-scalable=no\"/>" +
											"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"/>" +
											"<style>" +
											"* {margin:0; padding:0;}" +
											"body {font-family: Arial, Helvetica, STHeiti;color: #333;background-color: #fff;}" +
											".tab-content {font-size: 14px;line-height: 180%;padding:20px 5%;width:90%;}" +
											".tab-content img {width:100%;margin:20px 0;}" +
											"table { table-layout:fixed; word-break: break-all; overflow:hidden; border-top:1px solid #000;border-left:1px solid #000;} " +
											" table td {border-right:1px solid #000;border-bottom:1px solid #000;} " +
											"td{width:auto !important;}" +
											"</style>" +
											"</head><body><div class=\"tab-content\">"
											+ jresponseData.getString("result") + "</div></body></html>");
									return;
								}
							} catch(Exception e) {}
						}
					}
					callJs("render",responseData);
				}
			} else {
				if(StringUtils.isNotEmpty(successCallback)){
					callJs(successCallback, responseData);
				}
			}
		} else {
			if(StringUtils.isNotEmpty(errorCallback)){
				loadUrl("javascript:"+errorCallback+"()");
			}
		}
	
	}

	/**
	 * Called from RequestCallback.onFinish and after a JSONException while building a request;
	 * silent loads never had a dialog to dismiss.
	 */
	public void hideLoading(){
		if (!silentLoad) {
			LoadingHelper.getInstance().dismiss(getActivity());
		}
	}
	
	public void launchH5(JSONObject obj, GarriraBaseFragmentV2 target){
		launchH5(obj, target, null);
	}
	/**
	 * Builds the child page data with this fragment's tag as parent, so the child sends its
	 * address data back here when destroyed. trackScreenName overrides the tracked name when
	 * present. The plugin class is passed on only when given.
	 */
	public void launchH5(JSONObject obj, GarriraBaseFragmentV2 target, Class<? extends DeprecatedBaseH5UiPlugin> plugin){
		if(obj != null){
			try{
				DeprecatedH5Launcher.Builder builder = DeprecatedH5Launcher.create(getActivity());
				H5PageData pageData = DeprecatedH5Fragment.createPageData(obj, getTag(),true);
				String url = obj.optString("trackScreenName");
				if(StringUtils.isNotEmpty(url)){
					pageData.trackScreenName = url;
				}
				
				builder.setPageData(pageData);
				if(plugin != null){
					builder.setUiPluginClass(plugin);
				}
				
				builder.launch();
			} catch(Exception e){}
		}
	}
	
	/**
	 * Carries the JS callback names fixed at request time to handleResponse, and ends loading in
	 * onFinish. callbackId holds the mappRequestCode so a repeat MAPP request with the same code
	 * can cancel it.
	 */
	class RequestCallback extends NetCallback {
		
		public String successCallback;
		public String errorCallback;
		private String callbackId;

		public RequestCallback(LoadingOptions options) {
			super(options);
		}

		@Override
		public void onResponse(boolean isSuccess, String code,
				String responseData, NetResponse response) {
			handleResponse(isSuccess, code, responseData, response, successCallback, errorCallback);
		}

		@Override
		public void onFinish() {
			hideLoading();
		}

		public void setCallbackId(String callbackId) {
			this.callbackId = callbackId;
		}

		public String getCallbackId() {
			return callbackId;
		}


	}
	
	/**
	 * Uses org.json optString, so a missing key gives an empty string, never null. isRemoteUrl "1"
	 * keeps webUrl as it is; otherwise the local webapp URL is prefixed, so "a/index.html" becomes
	 * that URL followed by "a/index.html". Loading flags are always "1". When expire is true, a
	 * non-empty trackedViewName sends a page event.
	 */
	public static H5PageData createPageData(JSONObject jsonObj, String parentTag,boolean expire){
		H5PageData pageData = new H5PageData();
		pageData.url = "1".equals(jsonObj.optString("isRemoteUrl")) ? 
				jsonObj.optString("webUrl") : HybridUpdateManager.getLocalWebappUrl() + jsonObj.optString("webUrl");
		pageData.dataUrl = jsonObj.optString("dataUrl");
		pageData.navTitleDesc = jsonObj.optString("navTitleDesc");
		pageData.navTitle = jsonObj.optString("navTitle");
		pageData.lastPageData = jsonObj.optString("lastPageData");
		pageData.loadHtmlString = jsonObj.optString("loadHtmlString");
		pageData.isShowLoading = "1";
		pageData.isLoadingMask = "1";
		
		pageData.refreshPullingStatus = jsonObj.optString("refreshPullingStatus");
		pageData.historyPullingStatus = jsonObj.optString("historyPullingStatus");
		pageData.needHardInfo = jsonObj.optString("needHardInfo");
	
		pageData.canClip = jsonObj.optString("canClip");
		pageData.method = jsonObj.optString("method");
		pageData.mappRequestCode = jsonObj.optString("mappRequestCode");
		pageData.postData = jsonObj.optString("postData");
		pageData.mappVersion = jsonObj.optString("mappVersion");
		pageData.tag = parentTag;
		pageData.isDataUrlChange = jsonObj.optString("isDataUrlChange");
		pageData.popCallbackJs =  jsonObj.optString("popCallbackJS");
		
		if(expire){
			String trackedViewName = jsonObj.optString("trackedViewName");
			if (StringUtils.isNotEmpty(trackedViewName)) {
				AnalyticsTracker.sendEvent("page", trackedViewName,null,null);
			}
		}
		return pageData;
	}

	/**
	 * Never null: a missing screen name is returned as an empty string.
	 */
	@Override
	public String getScreenName() {
		return StringUtils.isEmpty(mScreenName) ? "" : mScreenName;
	}
	
	/**
	 * Runs on the UI thread and sends nothing when the callback or its extra is null. In the
	 * version-2 format, extra gets callbackId = type and result = data as a JSON object if it
	 * parses, else as the raw string. For example, "{\"ok\":1}" gives an object and "done" gives
	 * "done". The whole extra is Base64-encoded without line wraps for window.Bridge.appCallback.
	 * Otherwise window.<type> is called with the data as a quoted string.
	 */
	public void dispatchCallback(final H5CallbackModel callback){
		if(getActivity() != null && !getActivity().isFinishing()){
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						if(callback != null){
							JSONObject extra = callback.extra;
							if(extra != null){
								if(H5Tracker.isVersion2(extra)){
									if(callback.type != null){
										extra.put("callbackId", callback.type);
									}
									if(callback.data == null){
										callback.data = "";
									}

									JSONObject result = null;
									try {
										result = NBSJSONObjectInstrumentation.init(callback.data);
									} catch (JSONException e) {}
									
									if(result != null){
										extra.put("result", result);
									} else {
										extra.put("result", callback.data);
									}
									String js = "window.Bridge.appCallback('" + Base64Codec.encode(NBSJSONObjectInstrumentation.toString(extra).getBytes(),Base64.NO_WRAP) +"')";
									evaluate(js);
								} else {
									if(callback.type != null){
										evaluate("window." + callback.type + "(" + JSONObject.quote(String.valueOf(callback.data)) + ")");
									}
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * A script not ending in ")" gets "()" appended, so "refresh" becomes "refresh()". It is
	 * stored in callbackJs and loaded on the UI thread only if the WebView already has a URL. The
	 * runnable reads the field when it runs, so the latest stored script is the one loaded.
	 */
	public void evaluate(String js) {
		if (webView != null){
			if(!js.endsWith(")")){
				js = js + "()";
				setPopCallbackJs(js);
			} else {
				setPopCallbackJs(js);
			}
			JVUtility.DLOG_DEBUG(js);
			getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					if(webView.getUrl() != null){
						loadUrl("javascript:" + getPopCallbackJs());
					}
				}
			});
		}
	}

	/**
	 * From here most members are aliases that pass their arguments unchanged to getTaskManager,
	 * launchH5, loadUrl, loadPage, dispatchCallback, callJs, evaluate, handleRequest, hideKeyboard
	 * or finishRefresh.
	 */
	public AbsDeprecatedH5UiPlugin getH5UiPlugin() {
		return uiPlugin;
	}

	public TaskManager getPluginManager() {
		return getTaskManager();
	}

	public TaskManager getTaskPluginManager() {
		return getTaskManager();
	}

	public TaskManager getH5TaskPluginManager() {
		return getTaskManager();
	}

	/**
	 * Asks the TaskManager for its main plugin, unlike getTaskPlugin, which returns the active
	 * one.
	 */
	public H5TaskPlugin getMainPlugin() {
		return getTaskManager().getMainPlugin();
	}

	public void pushH5Fragment(JSONObject obj, GarriraBaseFragmentV2 target) {
		launchH5(obj, target);
	}

	public void pushH5FragmentWithUiPlugin(JSONObject obj, GarriraBaseFragmentV2 target, Class<? extends DeprecatedBaseH5UiPlugin> plugin) {
		launchH5(obj, target, plugin);
	}

	public void pushH5Page(JSONObject obj, GarriraBaseFragmentV2 target, Class<? extends DeprecatedBaseH5UiPlugin> plugin) {
		launchH5(obj, target, plugin);
	}

	public void openFragment(JSONObject obj, GarriraBaseFragmentV2 target, Class<? extends DeprecatedBaseH5UiPlugin> plugin) {
		launchH5(obj, target, plugin);
	}

	public void jumpToFragment(JSONObject obj, GarriraBaseFragmentV2 target, Class<? extends DeprecatedBaseH5UiPlugin> plugin) {
		launchH5(obj, target, plugin);
	}

	public void loadWebUrl(String url) {
		loadUrl(url);
	}

	public void refresh(boolean isSilent) {
		loadPage(isSilent);
	}

	public void invokeCallback(H5CallbackModel callback) {
		dispatchCallback(callback);
	}

	public void callJsFunction(String js, String data) {
		callJs(js, data);
	}

	public void callJavascript(String js) {
		evaluate(js);
	}

	public void requestData(JSONObject requestParams) {
		handleRequest(requestParams);
	}

	public void hideSoftInput() {
		hideKeyboard();
	}

	/** Ends the history paging that is under way. */
	public void resetLoadMore() {
		finishRefresh();
	}

	/** The action button of a page's bottom bar was pressed: the keyboard goes. */
	public void onActionClick() {
		hideKeyboard();
	}

	public String getTagName() {
		return getTag();
	}

	/** Closes this page as the back key does. */
	public void closePage(boolean triggerByTitleBack) {
		GarriraUtils.invokeKeyBack(getActivity(), triggerByTitleBack);
	}

	/**
	 * With no argument, closing is treated as a title-bar back.
	 */
	public void closePage() {
		closePage(true);
	}

	/**
	 * Returns the last script stored by evaluate, which is separate from loadCallback used for
	 * address data.
	 */
	public String getPopCallbackJs() {
		return callbackJs;
	}

	public void setPopCallbackJs(String callbackJs) {
		this.callbackJs = callbackJs;
	}
}
