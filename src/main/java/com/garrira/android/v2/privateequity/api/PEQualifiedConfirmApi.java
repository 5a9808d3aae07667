/*
 * Declares one form-encoded POST under the v2 private service path, tagged with its own request
 * code, whose parsed confirmation result is delivered asynchronously through the given
 * ResponseCallback.
 */
package com.garrira.android.v2.privateequity.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.privateequity.PEQualifiedConfirmDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PEQualifiedConfirmApi {
	@CustomAnnotation(key = "requestCode", value = "M3203")
	@FormUrlEncoded
	@POST("/mapp/service/v2/private")
	void confirmQualified(@FieldMap Map<String, String> params, ResponseCallback<PEQualifiedConfirmDataModel> callback);
}
