/*
 * Drives the server calls of the investment flow: pre-check, insurance risk check, product detail,
 * submission and the openLJB request. Each request method first calls view.onFinished and sends
 * one request. It reports to the shared LoadCallback: onSuccess with the model, onFailure2 on
 * failure, and onComplete from afterResponse. The activity given at construction backs every
 * response callback and the confirmation dialog. openLJB sends its success result to a separate
 * ModelCallback instead of the view. investWithRiskCheck never calls onFailure2 and may hold back
 * success until the user confirms in a dialog.
 */
package com.garrira.android.v2.app.finance.invest;

import java.util.Map;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.insurance.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.finance.OpenLJBDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.remote.InsuranceApi;
import com.garrira.android.v2.app.finance.remote.InvestRequests;
import com.garrira.android.v2.app.finance.remote.InvestRouteRequests;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.insurance.InsuranceComponent;

import extra.view.IconFontTextView;

import org.json.JSONObject;

public class InvestPresenter2 {
    /**
     * Every request reports here, so overlapping calls deliver to the same target with nothing to
     * tell their results apart.
     */
    private LoadCallback view;

    private Activity activity;

    public InvestPresenter2(LoadCallback view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    /**
     * The JSON is built by String.format with source fixed to "2" and productId unquoted. Values
     * are not escaped, so amount and orderId must not contain quotes, and a null orderId becomes
     * the text "null". For example, productId 42, amount "1000" and orderId "A1" give
     * {"source":"2", "productId":42, "amount":"1000", "orderId":"A1"}.
     */
    public void investPreCheck(long productId, String amount, String orderId){
        view.onFinished(false, "");
        Map<String, String> params = UrlBuilder.buildParams(String.format("{\"source\":\"%s\", \"productId\":%s, \"amount\":\"%s\", \"orderId\":\"%s\"}", "2", productId, amount, orderId));

        InvestRouteRequests.loadProductPreCheckByRoute(params, new ResponseCallback<ProductInvestPreCheckJsonDataModel>(activity){

            @Override
            public void onMappSuccess(ProductInvestPreCheckJsonDataModel model, ResponseInfo responseInfo) {
                handleSuccess(model, responseInfo);
            }

            @Override
            public void onMappFailure(ProductInvestPreCheckJsonDataModel model, ResponseInfo responseInfo) {
                handleFailure(model, responseInfo);
            }

            public void handleSuccess(ProductInvestPreCheckJsonDataModel model, ResponseInfo ri) {
                if(model != null) {
                    Logger.log("LuJsonV2", "investPreCheck==========" + model.code);
                }

                // A null model is passed through to the view unchanged.
                view.onSuccess(model);
            }

            public void handleFailure(ProductInvestPreCheckJsonDataModel data, ResponseInfo ri) {
                if(ri != null) {
                    Logger.log("LuJsonV2", ri.getCode() + "==========" + ri.getMessage());
                }

                view.onFailure2(data);

            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }
        });
    }

    /**
     * params serves both as the request body and as tracking data, and extParams is used only for
     * tracking.
     */
    public void investWithRiskCheck(JSONObject params, String  extParams) {
        view.onFinished(false, "");
        InvestRouteRequests.loadInsurancePreCheck(UrlBuilder.buildParams(params.toString()), new ResponseCallback<InsuranceInvestPreCheckJsonDataModel>(activity){

            @Override
            public void onMappSuccess(InsuranceInvestPreCheckJsonDataModel model, ResponseInfo responseInfo) {
                handleSuccess(model, responseInfo);
            }

            @Override
            public void onMappFailure(InsuranceInvestPreCheckJsonDataModel model, ResponseInfo responseInfo) {
                handleFailure(model, responseInfo);
            }

            public void handleSuccess(final InsuranceInvestPreCheckJsonDataModel model, ResponseInfo ri) {
                // Success is tracked with a null message, while the failure branch tracks the
                // server message in that slot.
                TrackingHelper.trackProductDetail("invest_check", params, extParams, null);
                if(model != null) {
                    Logger.log("LuJsonV2", "investPreCheck==========" + model.code);
                }

                // This path needs a non-empty server message and risk level. When it is taken,
                // onSuccess fires only after the user taps confirm (action 4), and cancel (action 1)
                // delivers nothing.
                if(model != null && model.isABTest && !TextUtils.isEmpty(ri.getMessage()) && !TextUtils.isEmpty(model.riskLevel)) {
                    TrackingHelper.trackProductDetail("ABTestInvest_Alert", params, null, null);
                    // The condition above already guarantees a non-empty message and risk level,
                    // so the early return in showAbTestAlert is not reached from here.
                    showAbTestAlert(ri.getMessage(), model.riskLevel, new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder alertBuilder, int action) {
                            switch (action) {
                                // Action codes 4 and 1 match the notifyAction calls on the confirm
                                // and cancel buttons in showAbTestAlert; any other action is
                                // ignored.
                                case 4: {
                                    TrackingHelper.trackFinancialDetailTitle("ABTestInvest_Confirm");
                                    view.onSuccess(model);
                                    break;
                                }
                                case 1: {
                                    TrackingHelper.trackFinancialDetailTitle("ABTestInvest_Cancel");
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    // Converts the result into the pre-check model type that investPreCheck
                    // delivers, copying only sid and code; a null model yields an empty instance.
                    ProductInvestPreCheckJsonDataModel result = new ProductInvestPreCheckJsonDataModel();
                    if(model != null) {
                        result.sid = model.sid;
                        result.code = model.code;
                    }
                    view.onSuccess(result);
                }
            }

            // The view gets no failure call here, only onComplete from afterResponse.
            public void handleFailure(InsuranceInvestPreCheckJsonDataModel data, ResponseInfo ri) {

                if(ri != null) {
                    Logger.log("LuJsonV2", ri.getCode() + "==========" + ri.getMessage());
                    TrackingHelper.trackProductDetail("invest_check", params, extParams, ri.getMessage());
                }
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }
        });
    }

    /**
     * Shows a custom dialog whose buttons report action 1 for cancel and action 4 for confirm. If
     * either string is empty, nothing is shown and the listener is never called.
     */
    public void showAbTestAlert(String message, String riskLevel, AlertHelper.AlertActionListener listener) {
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(riskLevel)) {
            return;
        }

        final AlertBuilder builder = AlertHelper.newBuilder(activity);
        View layout = LayoutInflater.from(activity).inflate(R.layout.kyc_ab_test_layout, null);

        View starLayout = layout.findViewById(R.id.star_layout);
        IconFontTextView starTextView  = (IconFontTextView) layout.findViewById(R.id.star);
        TextView tv1 = (TextView)layout.findViewById(R.id.tv_popup_hint_1);
        TextView tv2 = (TextView)layout.findViewById(R.id.tv_popup_hint_2);

        TextView leftBtn = (TextView) layout.findViewById(R.id.btn_left);
        leftBtn.setText("取消");
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.notifyAction(1, true);
            }
        });
        TextView rightBtn = (TextView) layout.findViewById(R.id.btn_right);
        rightBtn.setText("确认投资");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.notifyAction(4, true);
            }
        });

        // 文案中的 %s 处替换为风险等级星级，前后两段分别显示
        int index = message.indexOf("%s");
        // Only the first "%s" is split on, and any later one stays in tv2 as literal text. For
        // example, "abc %s def" puts "abc" in tv1 and "def" in tv2, with the stars shown between
        // them.
        if(index != -1) {
            String textBeforeStars = message.substring(0, index).trim();
            String textAfterStars = message.substring(index + "%s".length()).trim();
            starTextView.setText(FinanceUtils.buildStarText(activity, riskLevel));
            tv1.setText(textBeforeStars);
            tv2.setText(textAfterStars);
            starLayout.setVisibility(View.VISIBLE);
        } else {
            // Without a placeholder the whole message goes to tv2, tv1 is left as inflated and the
            // stars are hidden.
            starLayout.setVisibility(View.GONE);
            tv2.setText(message);
        }
        // Runs on tv2 in both branches, after its text is final.
        ViewUtils.adjustGravityByLines(tv2);

        builder.setCustomView(layout, true).setListener(listener).show();
    }

    /**
     * The params object is sent as the request body.
     */
    public void getInvestDetail(JSONObject params){
        view.onFinished(false, "");
        InvestRouteRequests.loadProductDetailByRoute(UrlBuilder.buildParams(params.toString()), new ResponseCallback<ProductInvestDetailJsonDataModel>(activity) {
            @Override
            public void onMappSuccess(ProductInvestDetailJsonDataModel model, ResponseInfo responseInfo) {
                handleSuccess(model, responseInfo);
            }

            @Override
            public void onMappFailure(ProductInvestDetailJsonDataModel model, ResponseInfo responseInfo) {
                handleFailure(model, responseInfo);
            }

            public void handleSuccess(ProductInvestDetailJsonDataModel model, ResponseInfo ri) {
                if(model != null){
                    Logger.log("LuJsonV2", "getInvestDetail==========" + model.product.name);
                }

                view.onSuccess(model);
            }

            public void handleFailure(ProductInvestDetailJsonDataModel data, ResponseInfo ri) {
                if(ri != null){
                    Logger.log("LuJsonV2", ri.getCode() + "==========" + ri.getMessage());
                }

                view.onFailure2(data);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }
        });
    }

    /**
     * With null params the method returns before calling the view, so neither onFinished nor
     * onComplete fires.
     */
    public void submitInvest(JSONObject params,String extParams){
        if(params == null){
            return;
        }

        view.onFinished(false, "");
        LoadingOptions options = new LoadingOptions();
        options.setActivity(activity);
        // Unlike the other requests, this callback is built from LoadingOptions with
        // setEnabled(false) instead of directly from the activity.
        options.setEnabled(false);

        ResponseCallback<ProductInvestSuccessJsonDataModel> callback = new ResponseCallback<ProductInvestSuccessJsonDataModel>(options) {
            @Override
            public void onMappSuccess(ProductInvestSuccessJsonDataModel model, ResponseInfo responseInfo) {
                handleSuccess(model, responseInfo);
            }

            @Override
            public void onMappFailure(ProductInvestSuccessJsonDataModel model, ResponseInfo responseInfo) {
                handleFailure(model, responseInfo);
            }

            public void handleSuccess(ProductInvestSuccessJsonDataModel model, ResponseInfo ri) {
                if(model != null){
                    Logger.log("LuJsonV2", "getInvestSuccessInfo=========");
                }

                view.onSuccess(model);
            }

            public void handleFailure(ProductInvestSuccessJsonDataModel data, ResponseInfo ri) {
                if(ri != null){
                    Logger.log("LuJsonV2", ri.getCode() + "==========" + ri.getMessage());
                }

                view.onFailure2(data);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }
        };

        // When InsuranceComponent treats extParams as an insurance URL the route request is used;
        // otherwise InsuranceApi handles the submission.
        if( InsuranceComponent.isInsuranceUrl(extParams) ) {
            InvestRouteRequests.loadProductSuccessByRoute(UrlBuilder.buildParams(params.toString()),callback);
        } else {
            InsuranceApi.getProductInvestSuccess(UrlBuilder.buildParams(params.toString()), callback);
        }
    }

    /**
     * Calls onFinished with true, unlike the other methods. Success goes to the given
     * ModelCallback, while failure and completion still go to the view. All five values are quoted
     * into the JSON without escaping.
     */
    public void openLJB(final ModelCallback callback,String productId,String productName,String productType
            ,String productCategory ,String investmentRequestId) {
        view.onFinished(true, "");
        Map<String, String> params = UrlBuilder.buildParams(String.format("{\"productId\":\"%s\" , \"productName\":\"%s\", \"productType\":\"%s\" " +
                ", \"productCategory\":\"%s\", \"investmentRequestId\":\"%s\"}", productId, productName, productType, productCategory, investmentRequestId));
        InvestRequests.loadOpenLjb(params, new ResponseCallback<OpenLJBDataModel>(activity) {
            @Override
            public void onMappSuccess(OpenLJBDataModel model, ResponseInfo responseInfo) {
                handleSuccess(model, responseInfo);
            }

            @Override
            public void onMappFailure(OpenLJBDataModel model, ResponseInfo responseInfo) {
                handleFailure(model, responseInfo);
            }

            public void handleSuccess(OpenLJBDataModel model, ResponseInfo ri) {
                if (model != null) {
                    Logger.log("LuJsonV2", "openLJB=========");
                }

                callback.onResult(model);
            }

            public void handleFailure(OpenLJBDataModel data, ResponseInfo ri) {
                if (ri != null) {
                    Logger.log("LuJsonV2", ri.getCode() + "==========" + ri.getMessage());
                }

                view.onFailure2(data);
            }

            @Override
            public void afterResponse() {
                view.onComplete();
            }
        });
    }


}
