/*
 * Demo screen showing sample widgets: two countdown buttons, a bank logo and a text view with
 * clickable phrases. getIocString sets the navigation bar style and the "V3Demo" title. ensureUI
 * inflates the layout and wires the widgets with this controller as click listener, and onClick
 * dispatches by view id. ensureUI also sends one FaceAuthController request with body "dd" each
 * time it runs, and the reply changes nothing.
 */
package com.garrira.android.authentication;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.R;
import com.garrira.android.http.GarriraMappJson;
import com.garrira.android.ui.BankLogoView;
import com.garrira.android.ui.CountDownButton;
import com.garrira.android.ui.LinkClickSpanTextView;
import com.garrira.android.util.helper.Toasts;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import service.garrira.controller.LuwaViewController;
import service.garrira.model.LuJson;
import service.garrira.model.LuwaViewModel;

public class V3StyleDemoFragment extends LuwaViewController {
	CountDownButton sendSmsButton;
	CountDownButton resendSmsButton;
	BankLogoView bankLogoView;

	/**
	 * Shows a toast with the index of the clicked link.
	 */
	private LinkClickSpanTextView.OnLinkClickListener spanClickListener = new LinkClickSpanTextView.OnLinkClickListener() {
		@Override
		public void onLinkClick(LinkClickSpanTextView view, int positon) {
			Toasts.showText("click positon " + positon);
		}
	};

	@Override
	public String getIocString(String data) {
		LuwaViewModel model = new LuwaViewModel();
		model.setDefaultValue();
		model.naviBarStyle = "1";
		model.naviBarTitle = "V3Demo";
		model.pullMode = "-1";
		return model.toControllerJsonString();
	}

	@Override
	public void ensureUI(ViewGroup parent) {
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.v3_style_demo_fragment, parent, false);
		parent.addView(layout);

		// This controller's onClick handles these buttons and the countdown buttons wired below.
		layout.findViewById(R.id.btn1).setOnClickListener(this);
		layout.findViewById(R.id.btn3).setOnClickListener(this);

		sendSmsButton = (CountDownButton) layout.findViewById(R.id.countdown_btn);
		sendSmsButton.setTexts("发送短信", "重新发送(%s)").setOnClickListener(this);
		sendSmsButton.setOnCountDownListener(new CountDownButton.OnCountDownListener() {

			@Override
			public void onFinish() {
			}

			@Override
			public void onTick(int seconds, int totalSeconds, int currentTime, boolean isPlaying) {
				// On every tick, shows a toast with the seconds, total seconds, current time and
				// playing flag joined by dashes.
				Toasts.showText(seconds + "-" + totalSeconds + "-" + currentTime + "-" + isPlaying);
			}
		});

		resendSmsButton = (CountDownButton) layout.findViewById(R.id.countdown_btn1);
		resendSmsButton.setOnClickListener(this);
		resendSmsButton.setTexts("重发短信", "重新发送(%s)");

		bankLogoView = (BankLogoView) layout.findViewById(R.id.bank_logo);
		// Uses a fixed sample bank code; btn1 plays the logo's entrance animation.
		bankLogoView.setBankCode("308");

		LinkClickSpanTextView spanTextView = (LinkClickSpanTextView) layout.findViewById(R.id.link_click);
		// The strings after the first argument choose which phrases become links; the listener's
		// position argument identifies which one was clicked.
		spanTextView.setTextWithLinks("• 测试字符串中的单击效果测试字符串中的单击效果测试字符串中的单击效果", "测试字符串", "符串",
				"单击", "字符串");
		spanTextView.setOnLinkClickListener(spanClickListener).applyLinks();

		FaceAuthController.getInstance(getActivity()).request("dd", new AuthBase.ResultCallback() {
			@Override
			public void onResult(String resultId, GarriraMappJson mappJson, String responseBody) {
				if (mappJson.isSuccess()) {

				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (v.getId() == R.id.btn1) {
			bankLogoView.animateIn();
		} else if (v.getId() == R.id.countdown_btn) {
			// The send button counts down from 6 in steps of 1; the resend button below uses 10.
			sendSmsButton.startCountDown(6, 1);
		} else if (v.getId() == R.id.countdown_btn1) {
			resendSmsButton.startCountDown(10, 1);
		} else if (v.getId() == R.id.btn3) {
			// btn3 resumes both countdowns.
			sendSmsButton.resume();
			resendSmsButton.resume();
		} else {
			// Ids not handled here go to the base controller.
			super.onClick(v);
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void refreshData(LuJson json, String data) {

	}

	@Override
	public void pullFromEndData(LuJson json, String data) {

	}
}
