/*
 * Serves an insurance activity page. It handles a "title" call and a "directToOutside" call that
 * sends the user to a third-party insurance page. directToOutside makes sure the user is logged
 * in, reads the previous page's product data from the fragment arguments, and asks InsuranceApi
 * for the detail path. On success it replaces the current screen with a ThirdH5Fragment inside
 * CommonActivity. A loading dialog covers the request from before the call until afterResponse.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.insurance.FinanceInsuranceDetailPathModel;
import com.garrira.android.v2.app.finance.remote.InsuranceApi;
import com.garrira.android.v2.app.finance.ui.fragment.insurance.ThirdInsuranceH5UIPlugin;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class InsuranceActiveTaskPlugin extends AbstractH5TaskPlugin {
    public InsuranceActiveTaskPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public String getModuleKey() {
        return "InsuranceActive";
    }

    @JsMethodName(value = "title")
    public void title(JSONObject tree) {
        getTaskVC().getTitleView().setTitle(tree.optString("title"));
    }

    @JsMethodName(value = "directToOutside")
    public void taskDirectToOutside(final JSONObject object) {
        if (!GlobalApp.user.isLoggedIn()) {
            LoginNavigator.openLoginPage(getTaskVC().getContext(), new LoginStateListener() {
                // The login result is not inspected: jumpToThirdInsurance runs on whatever result
                // is reported.
                @Override
                public void onLoginResult(LoginResult result) {
                    jumpToThirdInsurance(object);
                }

                @Override
                public String getKey() {
                    // Identifies this listener to the login flow by the plugin's class name.
                    return InsuranceActiveTaskPlugin.class.getName();
                }
            });
        } else {
            jumpToThirdInsurance(object);
        }
    }

    /**
     * Does nothing, and shows no loading, when there are no arguments or LAST_PAGE_DATA is empty.
     * productCategory, productId and skuCode must all be present; a missing one throws
     * JSONException, which dismisses the loading dialog without any request being sent.
     */
    private void jumpToThirdInsurance(JSONObject object) {
        Bundle bundle = getTaskVC().getArguments();
        if (bundle != null) {
            String lastPageData = bundle.getString("LAST_PAGE_DATA");
            if (StringUtils.isNotEmpty(lastPageData)) {
                try {
                    LoadingHelper.getInstance().show(getTaskVC().getActivity());
                    JSONObject json = new JSONObject(lastPageData);
                    String productCategory = json.getString("productCategory");
                    String productId = json.getString("productId");
                    String skuCode = json.getString("skuCode");
                    JSONObject params = new JSONObject();
                    params.put("productCategory", productCategory);
                    params.put("productId", productId);
                    params.put("skuCode", skuCode);
                    // The three fields are repacked into a new JSON object and converted by
                    // UrlBuilder.buildParams into the query map for the path request.
                    Map<String, String> queryMap = UrlBuilder.buildParams(params.toString());
                    FragmentActivity activity = getTaskVC().getActivity();
                    InsuranceApi.getInsuranceDetailPath(queryMap, new ResponseCallback(activity) {

                        @Override
                        public void onMappSuccess(JsonModel model, ResponseInfo info) {
                            // The response model is cast to FinanceInsuranceDetailPathModel, so
                            // the API must return that type for this callback.
                            openThirdInsurancePage((FinanceInsuranceDetailPathModel) model, info);
                        }

                        @Override
                        public void onMappFailure(JsonModel model, ResponseInfo info) {
                            onPathFailure((FinanceInsuranceDetailPathModel) model, info);
                        }

                        @Override
                        public void afterResponse() {
                            // Dismissal happens here, so the loading dialog closes after both
                            // success and failure responses.
                            super.afterResponse();
                            LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
                        }

                        public void openThirdInsurancePage(FinanceInsuranceDetailPathModel model, ResponseInfo info) {
                            Bundle bundle = new Bundle();
                            // The returned path becomes the page URL. The navigation label and the
                            // ThirdInsuranceH5UIPlugin class are passed in the same Bundle for the
                            // new fragment.
                            bundle.putString(ThirdH5Fragment.URL_KEY, model.path);
                            bundle.putString(ThirdH5Fragment.NAVI_KEY, "关闭");
                            bundle.putSerializable("key_ui_plugin", ThirdInsuranceH5UIPlugin.class);
                            JumpRouter.from(getTaskVC().getActivity())
                                    .withBundle(bundle)
                                    .withFragment(ThirdH5Fragment.class)
                                    .replaceWith(CommonActivity.class);
                        }

                        // Does nothing itself; the loading dialog is still closed by
                        // afterResponse.
                        public void onPathFailure(FinanceInsuranceDetailPathModel model, ResponseInfo info) {

                        }
                    });
                } catch (JSONException e) {
                    LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
                    e.printStackTrace();
                }
            }
        }
    }
}
