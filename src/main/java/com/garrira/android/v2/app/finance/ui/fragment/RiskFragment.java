/*
 * Screen controller that refreshes its content after a successful login and handles the
 * "fullScreenShow" script task by showing a FundGuiderView over the container. While that overlay
 * is up the back model is cleared, and it is restored either when the overlay is dismissed or when
 * the back key is pressed.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;

import com.garrira.android.finanace.guider.FundGuiderView;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import org.json.JSONObject;

import service.garrira.common.LoginConstants;
import service.garrira.controller.GarriraRootViewController;

public class RiskFragment extends GarriraRootViewController {
	public static final String backTag = RiskFragment.class.getSimpleName();
	
	private BackModel savedBackModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers this class's simple name as the custom back tag.
		setBackCustomTag(backTag);
		
		registerChannel(LoginConstants.loginType, new LoginStateListener() {
			@Override
			public void onLoginResult(LoginResult result) {
				// Only a result code of 1 refreshes the content.
				if (result.resultCode == 1) {
					RiskFragment.this.refreshInfoContent();    
				}
			}

			@Override
			public String getName() {
				return RiskFragment.class.getName();
			}
		});
	}
	
	@Override
	public boolean onKeyBack(boolean needRefresh) {
		// Puts back the model stashed by the fullScreenShow task, so back navigation still carries
		// it even if the overlay was never dismissed.
		if (savedBackModel != null) {
			setBackModel(savedBackModel);
		}
		
		return super.onKeyBack(needRefresh);
	}
	
	@Override
	protected void subControllerJsCallBack(JSONObject data) {
		String task = data == null ? null : data.optString("task");
		
		if (StringUtils.isNotEmpty(task) && "fullScreenShow".equals(task)) {
			// The back model is stashed and cleared while the overlay is shown.
			savedBackModel = getBackModel();
			setBackModel(null);

			// An earlier overlay reference is dropped only when its dismiss call returns true.
			if (fullScreenController != null && fullScreenController.dismiss()) {
				fullScreenController = null;
			}

			fullScreenController = new FundGuiderView(RiskFragment.this, container, data, new FundGuiderView.DismissCallback() {
				@Override
				public void onDismiss() {
					if (RiskFragment.this.savedBackModel != null) {
						RiskFragment.this.setBackModel(RiskFragment.this.savedBackModel);
					}
				}
			});
		} else {
			// Every other task, including a null payload, goes to the parent handler.
			super.subControllerJsCallBack(data);
		}
	}
}
