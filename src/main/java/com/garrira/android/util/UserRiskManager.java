/*
 * Lazily created singleton that copies one risk value onto the current user's info.
 * updateRiskStatus acts only when the name equals "v8RiskStatus", ignoring case; any other name is
 * ignored.
 */
package com.garrira.android.util;

import com.garrira.android.common.component.GlobalApp;

public class  UserRiskManager {
	
	private static UserRiskManager instance;

	private UserRiskManager() {
	}
	
	public static synchronized UserRiskManager getInstance(){
		if( instance == null ){
			instance = new UserRiskManager();
		}
		return instance;
	}
	
	/**
	 * 保存用户风险评级信息
	 */
	public void updateRiskStatus(String riskName, String riskValue){
		if ("v8RiskStatus".equalsIgnoreCase(riskName)) {
			GlobalApp.user.getUserInfo().setRiskStatus(riskValue);
		}
	}
}
