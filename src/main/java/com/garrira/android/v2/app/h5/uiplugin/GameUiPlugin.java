/*
 * Hosts a game web page. onCreate registers GameTaskPlugin, and onCreateView sets the hosting
 * activity's click-block threshold to 0. Each page start resets the navigation buttons and title
 * to their defaults. The loading indicator is shown for http URLs and hidden on finish or failure,
 * unless mIsJsLoading, set through setIsJsLoading, is true. Request failures, and responses whose
 * resultId is not "0", become JS error callbacks.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.taskplugin.GameTaskPlugin;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.h5.AbstractH5UiPlugin;

import org.json.JSONObject;

import jv.framework.model.JVRequestModel;
import jv.framework.view.JVWebView;
import jv.util.JVUtility;

import service.garrira.controller.GarriraRootViewController;

public class GameUiPlugin extends AbstractH5UiPlugin {

	protected GameTaskPlugin mGameTaskPlugin;
	private boolean mIsJsLoading;

	public GameUiPlugin(GarriraRootViewController controller) {
		super(controller);
	}
	
	public static Bundle getExtra(String title, String url,Class clazz) {
		String data = String.format(
				"{\"naviBarTitle\":\"%s\",\"webViewLoadType\":\"1\",\"refreshType\":\"0\",\"webUrl\":\"%s\",\"alias\":\"%s\"}", title, url,clazz.getSimpleName());
		Bundle args = new Bundle();
		args.putString("LAST_PAGE_DATA", data);
		args.putString("fragment_instace",clazz.getName());
		args.putSerializable("key_ui_plugin", GameUiPlugin.class);
		return args;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGameTaskPlugin = new GameTaskPlugin(getTaskVC());
		getTaskVC().getH5TaskPluginManager().registerPlugin(mGameTaskPlugin);
	}

	@Override
	public View onCreateView(View inflateView, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflateView, inflater, container, savedInstanceState);
		// Runs only when the host activity is a GarriraBaseActivityV2. Other activities keep their
		// threshold.
		if (getTaskVC().getActivity() instanceof GarriraBaseActivityV2) {
			((GarriraBaseActivityV2) getTaskVC().getActivity()).setBlockClickThreshold(0);
		}
		return view;
	}

	/**
	 * Clears the JS-loading flag, passes null to both button setters and shows the title view.
	 */
	private void resetDefaultStatus() {
		mIsJsLoading = false;
		mGameTaskPlugin.showLeftBtn(null);
		mGameTaskPlugin.showRightBtn(null);
		getTaskVC().getTitleView().setVisibility(View.VISIBLE);
	}

	@Override
	public void jvWebViewDidStartLoad(WebView webView, String url) {
		if (webView == null || url == null) {
			return;
		}
		// After trimming, "http" also matches "https". Other schemes do not show the loading
		// indicator.
		if (url.trim()
				.startsWith("http")) {
			getTaskVC().showLoading();
		}
		Logger.log("game",
				"game onPageStart call jvWebViewDidStartLoad url:" + url
						+ " GarriraApplication.mExtranceUrl:"
						+ GarriraApplication.mGameInfo.entranceUrl);
		// Runs after the loading check, so every new page clears a JS-loading flag left by the
		// previous page.
		resetDefaultStatus();
	}

	@Override
	public void jvWebViewDidFinishLoad(WebView webView, String url) {
		if (webView == null || url == null) {
			return;
		}
		// While mIsJsLoading is true, the indicator stays up after the page finishes.
		if (!mIsJsLoading
				&& url.trim()
						.startsWith("http")) {
			getTaskVC().hideLoading();
		}
		Logger.log("game", "game onPageFinished call jvWebViewDidFinishLoad");
	}

	@Override
	public void jvWebViewDidFailLoadWithError(WebView webView,
			String failingUrl, int errorCode, String description) {
		super.jvWebViewDidFailLoadWithError(webView, failingUrl, errorCode,
				description);
		if (!mIsJsLoading
				&& failingUrl.trim()
						.startsWith("http")) {
			getTaskVC().hideLoading();
		}
	}

	@Override
	public boolean requestDidFailed(String requestFrom, int errCode, String msg,
			JVRequestModel model) {
		boolean result = false;
		// With errorCallback "onErr" and errCode 500, this runs "onErr(500,<JS parameter>)" and
		// returns true. With no callback it returns false.
		if (StringUtils.isNotEmpty(model.errorCallback)) {
			getTaskVC().callJs(model.errorCallback + "(" + errCode + ","
					+ getTaskVC().getJSParameter() + ")");
			result = true;
		}
		return result;
	}

	@Override
	public boolean requestDidFinished(String requestFrom, Object obj,
			int errCode, String msg, JVRequestModel model) {
		boolean result = false;
		// A missing or empty resultId, or any value other than "0", triggers the model's error JS
		// and returns true. Only "0" returns false.
		JSONObject dic = JVUtility.STRING_TO_JSON_OBJECT((String) obj);
		String resultId = dic.optString("resultId");
		if (StringUtils.isEmpty(resultId)) {
			getTaskVC().callErrorJSByRequestModel(model, errCode,
					obj != null ? obj.toString() : "");
			result = true;
		} else if (!resultId.equals("0")) {
			getTaskVC().callErrorJSByRequestModel(model, errCode,
					obj != null ? obj.toString() : "");
			result = true;
		}
		return result;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns false if a result arrives before onCreate has created the task plugin.
		if (mGameTaskPlugin == null) {
			return false;
		}
		return mGameTaskPlugin.onActivityResult(requestCode, resultCode, data);
	}

	public void loadWebUrl(String webUrl, boolean clearBackStack) {
		// Empty URLs and a missing web view are ignored. clearBackStack is passed through to
		// loadUrlString.
		if (StringUtils.isEmpty(webUrl)) {
			return;
		}
		JVWebView jvWebView = getTaskVC().getJvWebView();
		if (jvWebView != null) {
			jvWebView.loadUrlString(webUrl, clearBackStack);
		}
	}

	public boolean isJsLoading() {
		return mIsJsLoading;
	}

	public void setIsJsLoading(boolean isLoading) {
		mIsJsLoading = isLoading;
	}

}
