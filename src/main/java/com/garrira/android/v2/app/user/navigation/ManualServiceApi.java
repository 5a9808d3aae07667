/*
 * Sends manual-service requests for a screen and hands the parsed responses back through
 * ResultCallback. Every public method follows the same path: it returns at once if the callback is
 * null, shows the loading indicator on the callback's activity, and turns a JSON body string into
 * request parameters with UrlBuilder.buildParams. It then calls the matching static method of the
 * remote ManualServiceApi with an anonymous ResponseCallback. That ResponseCallback casts the
 * JsonModel to the type the method expects, reports it with notifyResult and a success flag, and
 * dismisses the loading indicator in afterResponse.
 */
package com.garrira.android.v2.app.user.navigation;

import java.util.Map;
import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.user.CommonContentModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceApplyModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceChangePhoneModel;
import com.garrira.android.v2.app.api.entity.user.ManualServicePayUnionResultModel;
import com.garrira.android.v2.app.api.entity.user.ManualServiceUploadModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人工AO服务请求
 */

public class ManualServiceApi {

    /**
     * Pre-checks the given services for one user. entry, services and userName go into a
     * JSONObject, so their values are escaped when it is serialised.
     */
    public void preCheckServices(final String entry, final String services, final String userName, final ResultCallback<com.garrira.android.v2.app.api.entity.user.ManualServicePreCheckModel, Activity> callback) {
        // Without a callback nothing happens: no loading indicator and no request, because the
        // activity needed for both comes from the callback.
        if (callback == null) return;

        // Shown before the request is sent; the matching dismiss is in afterResponse below.
        LoadingHelper.getInstance().show(callback.getActivity());

        JSONObject params = new JSONObject();
        try {
            params.put("entry", entry);
            params.put("services", services);
            params.put("userName", userName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSONObject is serialised to a string here, the same form that the other methods pass
        // to buildParams directly.
        Map<String, String> parameters = UrlBuilder.buildParams(NBSJSONObjectInstrumentation.toString(params));
        // The remote class shares this class's simple name, so it is written out with its full
        // package name.
        com.garrira.android.v2.app.user.remote.ManualServiceApi.preCheckService(parameters, new ResponseCallback(callback.getActivity()) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                // The cast assumes the remote call produced a ManualServicePreCheckModel; the same
                // JsonModel is passed on unchanged, only retyped.
                this.handleSuccess((com.garrira.android.v2.app.api.entity.user.ManualServicePreCheckModel) model, info);
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                // Failure also hands the model on, with success false, so the caller decides what
                // to read from it.
                this.handleFailure((com.garrira.android.v2.app.api.entity.user.ManualServicePreCheckModel) model, info);
            }

            public void handleSuccess(final com.garrira.android.v2.app.api.entity.user.ManualServicePreCheckModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, true);
                }
            }

            public void handleFailure(final com.garrira.android.v2.app.api.entity.user.ManualServicePreCheckModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, false);
                }
            }

            @Override
            public void afterResponse() {
                // Uses the same callback activity as the show call above, so the indicator removed
                // is the one this request put up.
                LoadingHelper.getInstance().dismiss(callback.getActivity());
            }
        });
    }

    /**
     * materialArrayStr is passed to buildParams as it is, so the caller must supply the complete
     * request body.
     */
    public void uploadServiceData(final String materialArrayStr, final ResultCallback<ManualServiceUploadModel, Activity> callback) {
        if (callback == null) return;

        LoadingHelper.getInstance().show(callback.getActivity());

        Map<String, String> parameters = UrlBuilder.buildParams(materialArrayStr);
        // Same flow as preCheckServices, but the response is read as a ManualServiceUploadModel.
        com.garrira.android.v2.app.user.remote.ManualServiceApi.uploadServiceMaterial(parameters, new ResponseCallback(callback.getActivity()) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                this.handleSuccess((ManualServiceUploadModel) model, info);
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                this.handleFailure((ManualServiceUploadModel) model, info);
            }

            public void handleSuccess(final ManualServiceUploadModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, true);
                }
            }

            public void handleFailure(final ManualServiceUploadModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, false);
                }
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(callback.getActivity());
            }
        });
    }

    /**
     * Sends an ID number with the old and new phone numbers and the OTP code, and reports a
     * ManualServiceChangePhoneModel.
     */
    public void changePhone(final String idNo, final String oldPhoneNum, final String newPhoneNum, final String otpCode, final ResultCallback<ManualServiceChangePhoneModel, Activity> callback) {
        if (callback == null) return;

        LoadingHelper.getInstance().show(callback.getActivity());

        // values are quoted and escaped so user input cannot alter the JSON structure
        String bodyStr = String.format("{\"idNo\":%s,\"oldPhoneNum\":%s,\"newPhoneNum\":%s,\"otpCode\":%s}",
                JSONObject.quote(idNo), JSONObject.quote(oldPhoneNum), JSONObject.quote(newPhoneNum), JSONObject.quote(otpCode));
        // Example: idNo 12 and otpCode 34 yield {"idNo":"12",...,"otpCode":"34"}, which is then
        // turned into parameters like the other bodies.
        Map<String, String> parameters = UrlBuilder.buildParams(bodyStr);
        com.garrira.android.v2.app.user.remote.ManualServiceApi.changePhoneService(parameters, new ResponseCallback(callback.getActivity()) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                this.handleSuccess((ManualServiceChangePhoneModel) model, info);
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                this.handleFailure((ManualServiceChangePhoneModel) model, info);
            }

            public void handleSuccess(final ManualServiceChangePhoneModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, true);
                }
            }

            public void handleFailure(final ManualServiceChangePhoneModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, false);
                }
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(callback.getActivity());
            }
        });
    }


    /**
     * Unlike changePhone, the body is built by the caller and sent unchanged.
     */
    public void applyService(final String bodyStr, final ResultCallback<ManualServiceApplyModel, Activity> callback) {
        if (callback == null) return;

        LoadingHelper.getInstance().show(callback.getActivity());

        Map<String, String> parameters = UrlBuilder.buildParams(bodyStr);
        com.garrira.android.v2.app.user.remote.ManualServiceApi.applyService(parameters, new ResponseCallback(callback.getActivity()) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                this.handleSuccess((ManualServiceApplyModel) model, info);
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                this.handleFailure((ManualServiceApplyModel) model, info);
            }

            public void handleSuccess(final ManualServiceApplyModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, true);
                }
            }

            public void handleFailure(final ManualServiceApplyModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, false);
                }
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(callback.getActivity());
            }
        });
    }

    /**
     * Sends bodyStr unchanged to getPayUnionResult and reports the response as a
     * ManualServicePayUnionResultModel, following the same flow as applyService.
     */
    public void payUnionResult(final String bodyStr, final ResultCallback<ManualServicePayUnionResultModel, Activity> callback) {
        if (callback == null) return;

        LoadingHelper.getInstance().show(callback.getActivity());

        Map<String, String> parameters = UrlBuilder.buildParams(bodyStr);
        com.garrira.android.v2.app.user.remote.ManualServiceApi.getPayUnionResult(parameters, new ResponseCallback(callback.getActivity()) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                this.handleSuccess((ManualServicePayUnionResultModel) model, info);
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                this.handleFailure((ManualServicePayUnionResultModel) model, info);
            }

            public void handleSuccess(final ManualServicePayUnionResultModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, true);
                }
            }

            public void handleFailure(final ManualServicePayUnionResultModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, false);
                }
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(callback.getActivity());
            }
        });
    }

    /**
     * Fetches the common content for one type and reports it as a CommonContentModel.
     */
    public void fetchCommonContent(final String type, final ResultCallback<CommonContentModel, Activity> callback) {
        if (callback == null) return;

        LoadingHelper.getInstance().show(callback.getActivity());
        // type is placed between the quotes as it is; for example, type "abc" gives the body
        // {"type":"abc"}.
        String bodyStr = String.format("{\"type\":\"%s\"}", type);
        Map<String, String> parameters = UrlBuilder.buildParams(bodyStr);
        com.garrira.android.v2.app.user.remote.ManualServiceApi.getCommonContent(parameters, new ResponseCallback(callback.getActivity()) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                this.handleSuccess((CommonContentModel) model, info);
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                this.handleFailure((CommonContentModel) model, info);
            }

            public void handleSuccess(final CommonContentModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, true);
                }
            }

            public void handleFailure(final CommonContentModel model, final ResponseInfo info) {
                if (callback != null) {
                    callback.notifyResult(model, false);
                }
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(callback.getActivity());
            }
        });
    }

    /**
     * Supplies the activity used for the loading indicator and the ResponseCallback, and receives
     * each response. F lets a caller narrow the activity type.
     */
    public interface ResultCallback<T, F extends Activity> {

        /**
         * Called for each handled response with the model cast to T. success is true from
         * onMappSuccess and false from onMappFailure.
         */
        void notifyResult(T model, final boolean success);

        /**
         * Read before the request and again in afterResponse, so it should return the same
         * activity both times for the indicator to be dismissed where it was shown.
         */
        F getActivity();
    }
}
