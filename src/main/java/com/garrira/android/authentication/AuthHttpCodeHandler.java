/*
 * Maps event codes from a failed bank-card check to the next authentication screen. The verify
 * flow in AuthenticationRouter builds it with the calling controller and the response JSON.
 * onPreHandleHttpCode picks a controller for codes 26, 27, 28 and 31 and pushes it with that JSON
 * under "authenticationrequestmodel"; for code 30 it shows the bank confirm dialog instead. It
 * returns whether the code was recognised, and onAfterHandleHttpCode does nothing.
 */
package com.garrira.android.authentication;

import android.os.Bundle;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.http.GarriraJsonObject;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;

import service.garrira.controller.LuwaViewController;

public class AuthHttpCodeHandler implements ResponseHandler.ResponseListener {
	private LuwaViewController controller;
	private GarriraJsonObject requestData;

	public AuthHttpCodeHandler(LuwaViewController controller, GarriraJsonObject requestData) {
		this.controller = controller;
		this.requestData = requestData;
	}

	@Override
	public boolean onPreHandleHttpCode(int eventId, ResponseContext responseContext) {
		LuwaViewController targetController = null;
		// Starts true so that code 30, which opens a dialog and sets no target, still counts as
		// handled; only the default branch clears it.
		boolean handled = true;

		switch (eventId) {
			case 26:
				targetController = new BindBankCardFragment();
				break;
			case 27:
				targetController = new CombinedAuthenticationController();
				break;
			case 28:
				targetController = new QuickPaymentAuthenticationController();
				break;
			case 30:
				AuthenticationRouter.showConfirmBankDialog(controller.getActivity(),
						String.format("请核对需要绑定的银行卡信息\n %s (%s)", requestData.getString("bankName"),
								FinanceUtils.formatCardNumber(requestData.getString("bankAccount"))),
						controller, requestData);
				break;
			case 31:
				targetController = new TransferAuthenticationController();
				break;
			default:
				handled = false;
				break;
		}

		if (targetController != null) {
			// Each pushed screen gets the "BACK" back tag with refresh model 0.
			targetController.setBackModel(new BackModel().setBackTag("BACK").setRefreshModel(0));
			Bundle bundle = new Bundle();
			bundle.putParcelable("authenticationrequestmodel", requestData);
			targetController.setArguments(bundle);
			// The same bundle is both set as the controller's arguments and passed to the push
			// call.
			controller.pushSingleController(targetController, targetController.getIocString(""), null, bundle);
		}
		return handled;
	}

	@Override
	public void onAfterHandleHttpCode(int httpCode, ResponseContext responseContext, boolean handled) {

	}
}
