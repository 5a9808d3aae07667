/*
 * Sends the qualified-confirm request with an empty JSON parameter object while a loading
 * indicator is shown, and hands the parsed result to the caller's ConfirmCallback. Failure
 * responses produce no callback, so callers hear only about success.
 */
package com.garrira.android.v2.privateequity.presenter;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.privateequity.PEQualifiedConfirmDataModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.privateequity.service.PEQualifiedConfirmService;

public class PEQualifiedConfirmPresenter {
	/**
	 * Invoked only on a successful response, with the parsed model as received.
	 */
	public interface ConfirmCallback {
		void onConfirmed(PEQualifiedConfirmDataModel dataModel);
	}

	public void confirmQualified(final Activity activity, final ConfirmCallback callback) {
		LoadingHelper.getInstance().show(activity);
		// No fields are needed, so an empty JSON object is encoded as the parameters.
		PEQualifiedConfirmService.confirmQualified(UrlBuilder.buildParams("{}"), new ResponseCallback<PEQualifiedConfirmDataModel>(activity) {
			@Override
			public void onMappSuccess(PEQualifiedConfirmDataModel jsonModel, ResponseInfo info) {
				handleSuccess(jsonModel, info);
			}

			@Override
			public void onMappFailure(PEQualifiedConfirmDataModel jsonModel, ResponseInfo info) {
				handleFailure(jsonModel, info);
			}

			public void handleSuccess(PEQualifiedConfirmDataModel jsonModel, ResponseInfo info) {
				// A null callback is allowed; the request still runs, and only the loading is
				// dismissed.
				if (callback != null) {
					callback.onConfirmed(jsonModel);
				}
			}

			@Override
			public void afterResponse() {
				LoadingHelper.getInstance().dismiss(activity);
			}

			public void handleFailure(PEQualifiedConfirmDataModel jsonModel, ResponseInfo info) {
			}
		});
	}
}
