/*
 * Shows a registration-success screen that counts down five seconds and then opens the
 * invest-prepare page, or opens it at once when the gesture view is tapped. The navigated flag
 * lets only the first of these two triggers navigate, and the SkipIntoNewInvestor extra is passed
 * on unchanged. When the app channel is "GoogleAPP", a conversion is reported on create.
 */
package com.garrira.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.garrira.android.user.R;
import com.garrira.android.v2.app.common.util.ChannelInfo;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

public class RegSuccessActivity extends GarriraBaseActivityV2 implements View.OnClickListener {

	private TitleView titleView;
	private TextView countdownText;
	public static String rsaPasswordKey  = "rsa_password";
	private boolean skipIntoNewInvestor;
	/**
	 * Set on the first navigation, so a tap followed by the timer finishing opens the next page
	 * only once.
	 */
	private boolean navigated;

	private static String googleAppChannel = "GoogleAPP";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (googleAppChannel.equals(ChannelInfo.getChannel())) {
			AdWordsConversionReporter.reportWithConversionId(
					getApplicationContext(), "YOUR_CONVERSION_ID",
					"YOUR_CONVERSION_LABEL", "0.00", true);
		}
		
	}

	@Override
	protected void initViews() {

		setContentView(R.layout.activity_reg_success);
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to false when the extra is absent.
			skipIntoNewInvestor = intent.getBooleanExtra("SkipIntoNewInvestor", false);
		}
		titleView = (TitleView) findViewById(R.id.titleView);
		titleView.setTitle("注册成功");
		titleView.setLeftVisible(false);

		countdownText = (TextView) findViewById(R.id.tv_reg_success_introduce);

		findViewById(R.id.tv_reg_success_gesture)
				.setOnClickListener(this);

		// Five seconds in total with a tick every second; each tick rewrites the countdown text.
		new CountDownTimer(5000L, 1000L) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 3990 ms remaining shows 3.
				countdownText.setText(String.format(
						getString(R.string.register_success_countdown),
						millisUntilFinished
								/ 1000L));
			}

			@Override
			public void onFinish() {
				// Writes 0 before navigating, since onFinish is the last update the text gets.
				countdownText.setText(String.format(
						getString(R.string.register_success_countdown), 0));
				proceedToNextPage();
			}
		}.start();
	}

	@Override
	protected void registerEvents() {
		
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (v.getId() == R.id.tv_reg_success_gesture) {
			proceedToNextPage();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private void proceedToNextPage() {
		if (!navigated) {
			navigated = true;

			Bundle bundle = new Bundle();
			bundle.putBoolean("SkipIntoNewInvestor", skipIntoNewInvestor);
			NavigationFacade.goInvestPrepareActivity(this, Intent.FLAG_ACTIVITY_SINGLE_TOP, bundle);

			finish();
		}
	}

	@Override
	protected String getScreenName() {
		return "register_success";
	}

}
