/*
 * Connects a web page shown in a `GarriraRootViewController` to its native title bar. When the
 * view appears, the plugin tells the page through JavaScript. Methods marked with `JsMethodName`
 * take a `JSONObject` from the page and set up the title bar's right-hand button, so that a tap
 * runs a JavaScript callback named by the page. Each handler reaches the controller and its web
 * view through `getTaskVC()` at the moment it runs.
 */
package com.garrira.android.v2.app.h5.taskplugin.v2;

import android.util.TypedValue;
import android.view.View;

import com.garrira.android.R;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.h5.AbstractH5PluginV2;
import com.garrira.android.v2.base.h5.H5PluginKey;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

@H5PluginKey(value = "LumiClub")
public class LumiClubH5PluginV2 extends AbstractH5PluginV2 {

	public LumiClubH5PluginV2(GarriraRootViewController controller) {
		super(controller);
	}

	@Override
	public boolean isMainPlugin() {
		return true;
	}

	@Override
	public void onViewAppear() {
		Logger.log("onViewAppear", "LumiClubFragment onViewAppear");
		// The web view may not exist yet, so the call is skipped. The expression runs
		// `viewWillAppear` only if the page defines it, so pages without that function raise no
		// script error.
		if(getTaskVC().getJvWebView() != null) {
			getTaskVC().getJvWebView().callJS("window.viewWillAppear&&viewWillAppear()");
		}
	}

	@Override
	public boolean requestDisallowLogScreen() {
		return true;
	}

	@JsMethodName(value = "titleSearch")
	public void titleSearch(JSONObject object) {
		// `optString` gives an empty string when the key is missing, so the tap then does nothing.
		final String jsCallBack = object.optString("jsCallBack");
		TitleView titleView = getTaskVC().titleView;
		titleView.setTitle("会员俱乐部");
		titleView.getRightContainer().setVisibility(View.VISIBLE);
		// Applies the icon typeface to the right text view and sets the string resource on the
		// view it returns.
		GarriraUtils.buildIconfontTypeface(titleView.getRightTv(), getTaskVC().getActivity().getResources())
				.setText(getTaskVC().getActivity().getString(R.string.search_edit_in));
		titleView.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		titleView.getRightContainer().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (StringUtils.isNotEmpty(jsCallBack)) {
					getTaskVC().getJvWebView().callJS(jsCallBack);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		titleView.setVisibility(View.VISIBLE);
	}

	@JsMethodName(value = "right_button_highlight")
	public void rightButtonHighlight(JSONObject object) {

	}

	@JsMethodName(value = "right_button")
	public void rightButton(JSONObject object) {
		final TitleView titleView = getTaskVC().titleView;
		if (object == null || titleView == null) {
			return;
		}
		String text = object.optString("text");

		// When the text equals this literal, the method stops here, and the title bar keeps its
		// earlier state.
		if("签到".equals(text)){
			return;
		}
		// A missing `text` key gives an empty string, so any earlier label is cleared.
		titleView.setRightText(text);
		final String callBack = object.optString("jsCallBack");
		// The listener is replaced only when a callback is given; otherwise any listener set
		// earlier stays attached.
		if(StringUtils.isNotEmpty(callBack)){
			titleView.setRightOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					if(titleView != null){
						// Turns the corner flag off before the page's callback runs.
						titleView.setCorner(false);
					}
					getTaskVC().getJvWebView().callJS(callBack);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

		// Shown if either value is non-empty. For example, text "" with callback "go()" still
		// shows the button.
		titleView.setRightVisible(
				StringUtils.isNotEmpty(text) || StringUtils.isNotEmpty(callBack));
	}

}
