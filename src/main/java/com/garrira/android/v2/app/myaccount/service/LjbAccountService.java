/*
 * Groups the network calls behind an account-opening screen, all bound to the Activity given at
 * construction. Each request method shows the shared loading indicator on that Activity and builds
 * a small JSON parameter string. It sends that string through LjbApi with a response callback
 * whose LoadingOptions name the same Activity, and dismisses the indicator in afterResponse.
 * Mapped successes go to the ModelCallback; mapped failures are not forwarded, so the caller gets
 * no call then. recordPageView sends only the page name, shows no indicator and ignores the
 * result.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.myaccount.CheckLjbPromotionJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.LjbContactJsonModel;
import com.garrira.android.v2.app.api.entity.myaccount.LjbOpenJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.LjbOpenModel;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.myaccount.ui.fragment.LjbApi;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

public class LjbAccountService {
    /**
     * Context for every loading indicator and response callback made by this service.
     */
    private Activity activity;

    public LjbAccountService(Activity activity) {
        this.activity = activity;
    }

    /**
     * 查询联系人
     * @param callback 回调
     */
    public void loadLjbContact(final ModelCallback callback) {
        // Shown before the request and dismissed in afterResponse.
        LoadingHelper.getInstance().show(activity);
        // LoadingOptions ties the response handling to the same Activity as the indicator.
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        LjbApi.queryContact(
                UrlBuilder.buildParams("{}"),
                new ResponseCallback<LjbContactJsonModel>(loadingOptions) {

                    @Override
                    public void onMappFailure(LjbContactJsonModel jsonModel, ResponseInfo info) {
                        handleFailure(jsonModel, info);
                    }

                    @Override
                    public void onMappSuccess(LjbContactJsonModel jsonModel, ResponseInfo info) {
                        handleSuccess(jsonModel,info);
                    }

                    // A null ModelCallback is tolerated: the response is consumed and nothing is
                    // reported.
                    public void handleSuccess(LjbContactJsonModel model, ResponseInfo info) {
                        if(callback != null) {
                            callback.onResult(model);
                        }
                    }

                    // Nothing reaches the ModelCallback on failure; only the indicator is
                    // dismissed afterwards.
                    public void handleFailure(LjbContactJsonModel entity, ResponseInfo info) {
                    }

                    @Override
                    public void afterResponse() {
                        LoadingHelper.getInstance().dismiss(activity);
                    }
                }
        );
    }

    /**
     * 开通账户
     * @param callback 回调
     */
    public void openLjbAccount(final ModelCallback callback) {
        LoadingHelper.getInstance().show(activity);
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        LjbApi.openAccount(
                UrlBuilder.buildParams("{\"value\":\"1\"}"),
                new ResponseCallback<LjbOpenModel>(loadingOptions) {

                    @Override
                    public void onMappFailure(LjbOpenModel jsonModel, ResponseInfo info) {
                        handleFailure(jsonModel, info);
                    }

                    @Override
                    public void onMappSuccess(LjbOpenModel jsonModel, ResponseInfo info) {
                        handleSuccess(jsonModel,info);
                    }

                    public void handleSuccess(LjbOpenModel model, ResponseInfo info) {
                        if(callback != null) {
                            callback.onResult(model);
                        }
                    }

                    public void handleFailure(LjbOpenModel entity, ResponseInfo info) {
                    }

                    @Override
                    public void afterResponse() {
                        LoadingHelper.getInstance().dismiss(activity);
                    }
                }
        );

    }

    /**
     * 加载开通页面需要展示的数据
     * @param pageName 页面名称
     * @param callback 回调
     */
    public void loadLjbOpenData( String pageName, final ModelCallback callback) {
        LoadingHelper.getInstance().show(activity);
        // pageName is inserted as it is, so pageName "open" gives {"pageName":"open","value":"1"}.
        String params = "{\"pageName\":\""+pageName+"\",\"value\":\"1\"}";
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        LjbApi.queryOpenData(
                UrlBuilder.buildParams(params),
                new ResponseCallback<LjbOpenJsonDataModel>(loadingOptions) {

                    @Override
                    public void onMappFailure(LjbOpenJsonDataModel jsonModel, ResponseInfo info) {
                        handleFailure(jsonModel, info);
                    }

                    @Override
                    public void onMappSuccess(LjbOpenJsonDataModel jsonModel, ResponseInfo info) {
                        handleSuccess(jsonModel,info);
                    }

                    public void handleSuccess(LjbOpenJsonDataModel model, ResponseInfo info) {
                        if(callback != null) {
                            callback.onResult(model);
                        }
                    }

                    public void handleFailure(LjbOpenJsonDataModel entity, ResponseInfo info) {
                    }

                    @Override
                    public void afterResponse() {
                        LoadingHelper.getInstance().dismiss(activity);
                    }
                }
        );
    }

    /**
     * 检查活动
     * @param pageName 页面名称
     * @param productCategory 产品类别
     * @param callback 回调
     */
    public void checkLjbPromotion(String pageName, String productCategory,
    final ModelCallback callback) {
        LoadingHelper.getInstance().show(activity);
        // For example, pageName "home" with productCategory "A" gives
        // {"pageName":"home","productCategory":"A"}.
        String params = "{\"pageName\":\""+pageName+"\",\"productCategory\":\""+productCategory+"\"}";
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        LjbApi.checkPromotion(
                UrlBuilder.buildParams(params),
                new ResponseCallback<CheckLjbPromotionJsonDataModel>(loadingOptions) {

                    @Override
                    public void onMappFailure(CheckLjbPromotionJsonDataModel jsonModel, ResponseInfo info) {
                        handleFailure(jsonModel, info);
                    }

                    @Override
                    public void onMappSuccess(CheckLjbPromotionJsonDataModel jsonModel, ResponseInfo info) {
                        handleSuccess(jsonModel,info);
                    }

                    public void handleSuccess(CheckLjbPromotionJsonDataModel model, ResponseInfo info) {
                        if(callback != null) {
                            callback.onResult(model);
                        }
                    }

                    public void handleFailure(CheckLjbPromotionJsonDataModel entity, ResponseInfo info) {
                    }

                    @Override
                    public void afterResponse() {
                        LoadingHelper.getInstance().dismiss(activity);
                    }
                }
        );
    }

    /**
     * 上报页面名称
     * @param pageName 页面名称
     */
    public void recordPageView(String pageName){
        // Unlike the other methods this shows no indicator, and both result paths are ignored.
        String params = "{\"pageName\":\""+pageName+"\"}";
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);

        // The page view is reported through the queryStatus endpoint.
        LjbApi.queryStatus(
                UrlBuilder.buildParams(params),
                new ResponseCallback<JsonModel>(loadingOptions) {

                    @Override
                    public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {

                    }

                    @Override
                    public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                    }

                    @Override
                    public void afterResponse() {
                        LoadingHelper.getInstance().dismiss(activity);
                    }
                }
        );
    }
}
