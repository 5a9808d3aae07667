/*
 * Response listener that turns HTTP code 701 into a jump to the insurance list page on the account
 * tab and leaves every other code unhandled.
 */
package com.garrira.android.v2.app.finance.handler;

import android.app.Activity;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;

public class MyInsuranceRedirectHandler implements ResponseHandler.ResponseListener {

	private Activity activity = null;

	public MyInsuranceRedirectHandler() {
		super();
	}

	public MyInsuranceRedirectHandler(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean onPreHandleHttpCode(int httpCode, ResponseContext responseContext) {
		// Reports handled only when an activity was supplied and the jump threw nothing; with the
		// no-argument constructor, 701 also returns false.
		boolean handled = false;
		switch (httpCode) {
		case 701:
			// jump to my insurance list page
			if (activity != null) {
				try {
					HomeJumpBuilder.create(activity).setNaviTab(NaviTab.NAVI_ACCOUNT).setUrl("garrira://myinsurancelist?status=1&needlogin=1").jump();
					handled = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
		return handled;
	} 

	@Override
	public void onAfterHandleHttpCode(int httpCode, ResponseContext responseContext, boolean handled) {
	}
}
