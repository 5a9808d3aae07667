/*
 * Changes the trading password: the user types the current password, a new one and a confirmation,
 * which are checked locally in a fixed order. Once the checks pass, the current and new passwords
 * are encrypted by a JavaScript bridge running in a WebView. The request is sent only when the
 * bridge has returned both encrypted values. The window is marked secure so its content is kept
 * out of screenshots.
 */
package com.garrira.android.fragment.inforetrieve;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.R;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.HttpErrorHandler;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.ui.BasicEditItem;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.otp.TextPadUtil;
import com.garrira.android.v2.app.myaccount.request.ApiCallRequests;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class TradingPwdModifyFragment extends GarriraBaseUIFragment implements View.OnClickListener {
	private BasicEditItem oldPwdItem, newPwdItem, confirmPwdItem;
	private WebView rsaWebView;
	private JsBridge jsBridge;
	/**
	 * Encrypted values from the bridge; both are cleared before each new encrypt request so an old
	 * result cannot trigger a submit.
	 */
	private String currentPwd;
	private String newPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE stops screenshots and display on non-secure screens.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	@Override
	protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
		titleView.setTitle("修改交易密码");
		ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
		View root = inflater.inflate(R.layout.fragment_tradingpwd_modify, null);
		root.findViewById(R.id.pwd_retrieve_current_password).setVisibility(View.VISIBLE);
		oldPwdItem = (BasicEditItem) root.findViewById(R.id.pwd_retrieve_current);
		TextPadUtil.padText(oldPwdItem.getTitleView(), 5);
		newPwdItem = (BasicEditItem) root.findViewById(R.id.pwd_retrieve_pre);
		confirmPwdItem = (BasicEditItem) root.findViewById(R.id.pwd_retrieve_confirm);
		oldPwdItem.requestFocus();
		root.findViewById(R.id.pwd_retrieve_tip).setPadding(DensityUtil.dip2px(getActivity(), 125.0F), 0, 0, 0);
		rsaWebView = (WebView) root.findViewById(R.id.wv_tp_rsawebview);
		rsaWebView.setBackgroundColor(Color.TRANSPARENT);
		// JavaScript must be on for the bridge to run its encryption in this WebView.
		rsaWebView.getSettings().setJavaScriptEnabled(true);
		rsaWebView.setWebViewClient(new WebViewClient());
		// Each result is stored under its type tag, and the submit waits until both are non-empty,
		// so results may arrive in either order.
		jsBridge = new JsBridge(rsaWebView, new JsBridge.JsCallback() {
			@Override
			public void onResult(String encryptKey, String type) {
				switch (type) {
				case "currentPwd":
					currentPwd = encryptKey;
					break;
				case "newPwd":
					newPwd = encryptKey;
					break;
				}
				if (StringUtils.isNotEmpty(currentPwd) && StringUtils.isNotEmpty(newPwd)) {
					submitChangePwd(currentPwd, newPwd);
				}
			}
		});
		root.findViewById(R.id.btn_pwd_retrieve_confirm).setOnClickListener(this);
		container.addView(root);
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if (getActivity().getCurrentFocus() != null) {
					InputMethodUtil.hideSoftInputToken(getActivity().getCurrentFocus().getWindowToken());
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.btn_pwd_retrieve_confirm:
			if (validateInput()) {
				// Clearing both first means a fresh pair of bridge results is needed before
				// anything is sent.
				currentPwd = "";
				newPwd = "";
				// Values are trimmed before encrypting; the confirmation is never sent, only
				// compared locally.
				jsBridge.encrypt(oldPwdItem.getEditString().trim(), "currentPwd");
				jsBridge.encrypt(newPwdItem.getEditString().trim(), "newPwd");
			} else {
				showValidationError();
			}
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * The first failing check sets validationError and returns false. Checks run in this order:
	 * current empty (1), new empty (2), contains a space (4), length outside 6 to 16 inclusive
	 * (5), not strong (6), confirmation empty (3), mismatch (7). For example, a 17-char new
	 * password stops at 5.
	 */
	private boolean validateInput() {
		String oldPwd, pwd, confirm;
		oldPwd = oldPwdItem.getEditString();
		pwd = newPwdItem.getEditString();
		confirm = confirmPwdItem.getEditString();
		if (StringUtils.isEmpty(oldPwd)) {
			validationError = 1;
		} else if (StringUtils.isEmpty(pwd)) {
			validationError = 2;
		} else if (pwd.contains(" ")) {
			validationError = 4;
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			validationError = 5;
		} else if (!StringUtils.isStrongPassword(pwd)) {
			validationError = 6;
		} else if (StringUtils.isEmpty(confirm)) {
			validationError = 3;
		} else if (!pwd.equals(confirm)) {
			validationError = 7;
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Written by validateInput and read by showValidationError, so validation must run before the
	 * error is shown.
	 */
	private int validationError = 0;

	private void showValidationError() {
		// Shows the toast for the last code and focuses the field to fix; a mismatch leaves focus
		// as it was.
		switch (validationError) {
		case 1:
			AlertHelper.showToast("请填当前交易密码");
			oldPwdItem.requestFocus();
			break;
		case 2:
			AlertHelper.showToast("请填写新交易密码");
			newPwdItem.requestFocus();
			break;
		case 3:
			AlertHelper.showToast("请再填写一遍新交易密码");
			confirmPwdItem.requestFocus();
			break;
		case 4:
			AlertHelper.showToast("交易密码不能包含空格");
			newPwdItem.requestFocus();
			break;
		case 5:
			AlertHelper.showToast("交易密码必须为6~16位字符");
			newPwdItem.requestFocus();
			break;
		case 6:
			AlertHelper.showToast("交易密码至少包含数字、字母（区分大小写）、符号中的2种");
			newPwdItem.requestFocus();
			break;
		case 7:
			AlertHelper.showToast("两次密码输入不一致");
			break;
		case 8:
			AlertHelper.showToast("交易密码必须与登录密码不同");
			break;
		default:
			break;
		}
	}

	@Override
	public String getScreenName() {
		return "myaccount_pwd_change";
	}

	private void goToSuccess() {
		JumpRouter.fromFragment(this).jumpToFragment(TradingPwdModifySuccessFragment.class);
	}

	private void submitChangePwd(String current, String newPwd) {
		startProgress();
		// The encrypted values are placed raw inside single-quoted fields. The progress closes
		// before the response check, and only a successful response opens the success screen.
		ApiCallRequests.modifyTradePassword(
				UrlBuilder.buildParams(String.format("{'oldPassword':'%s' , 'newPassword':'%s' }", current, newPwd)),
				new ResponseCallback() {
					@Override
					public void callback(String url, String content, NetResponse response) {
						closeProgress();
						if (HttpErrorHandler.handleResponseOk(getActivity(), response, false, content)) {
							goToSuccess();
						}
					}
				});
	}
}
