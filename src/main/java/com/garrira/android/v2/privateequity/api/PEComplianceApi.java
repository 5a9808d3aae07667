/*
 * Declares the status query and the upload submission as form-encoded POSTs to one private service
 * path, told apart only by the request code in the custom annotation.
 */
package com.garrira.android.v2.privateequity.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.privateequity.PEComplianceStatusDataModel;
import com.garrira.android.v2.app.api.entity.privateequity.PEComplianceUploadResultDataModel;
import com.garrira.android.v2.base.net.ResponseCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface PEComplianceApi {

    /**
     * Takes the form fields as a map; the parsed status arrives through the callback, not as a
     * return value.
     */
    @CustomAnnotation(key = "requestCode", value = "M6071")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void fetchComplianceStatus(@FieldMap Map<String, String> params, ResponseCallback<PEComplianceStatusDataModel> callback);

    @CustomAnnotation(key = "requestCode", value = "M6064")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void submitComplianceUpload(@FieldMap Map<String, String> params, ResponseCallback<PEComplianceUploadResultDataModel> callback);
}
