/*
 * Sends investment requests through the presenters and routes each result to a screen, a widget or
 * a listener. For a product, openProductInvest runs a pre-check on InvestPresenter3, either the
 * normal one or the split-order one. On success, buildProductInvestBundle's bundle opens
 * RootControllerActivity. On failure, the bundle is parked on the current page's H5 plugin or
 * fragment. openGroupInvest does the same for group investing through GroupInvestPresenter, and it
 * may show an LJBOpenFragment dialog first and then run again. submitProductPayment and
 * submitInvestRequest take a presenter from the caller, hand the built request JSON to the
 * listener, and pass the responses to the PaymentConfirmWidget and the listener; the payment model
 * is also written back into PaymentParams.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.common.activity.BaseFragment2;
import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.GroupInvestPresenter;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInvestDetailController;
import com.garrira.android.v2.app.finance.ui.fragment.DeprecatedFinanceDetailFragment;
import com.garrira.android.v2.app.finance.ui.fragment.GroupInvestDetailFragment;
import com.garrira.android.v2.app.finance.ui.fragment.LJBOpenFragment;
import com.garrira.android.v2.app.finance.ui.fragment.ProductInvestFragment;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.h5.uiplugin.AccountInvestDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.myaccount.security.AccountStatusHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/**
 *
 * 投资通用跳转Biz 独立
 *
 */
public class InvestJumpHelper2 {

    /**
     * Input for submitInvestRequest. Every field except tradeChannel, splitOrders and jumpType is
     * copied into the request JSON; those three are passed as separate presenter arguments
     * instead.
     */
    public static class InvestPasswordParams {
        public String tradeChannel;
        public String from;
        public String sid;
        public String productId;
        public String productCategory;
        public String salesArea;
        public String password;
        public String coinString;
        public String paymentMethod;
        public String supportedMethods;
        public String otpValidationCode;
        public String otpType;
        public String isSetPassword;
        public String splitOrders[];
        public int jumpType;
        public String passwordType;
    }

    /**
     * Input and output of submitProductPayment. splitPayAmount and splitOrderIds are read only on
     * the split-order path, and paymentModel is filled in by the response callback.
     */
    public static class PaymentParams {
        public String tradeChannel;
        public String sid;
        public String productId;
        /**
         * Put into the request as a JSON array value, not as a string.
         */
        public JSONArray coins;
        public String externalInfo;
        public String productCategory;
        public String salesArea;
        // 地址信息 JSON 字符串
        public String address;
        // 拆单支付金额
        public String splitPayAmount;
        /**
         * Sent only when non-empty, and the same holds for salesArea.
         */
        public String amount;

        public String splitOrderIds[];
        public int jumpType;
        /**
         * Set by the payment callback whenever a non-null model comes back; otherwise it keeps its
         * earlier value.
         */
        public ProductInvestPaymentJsonDataModel paymentModel;
    }

    /**
     * Input for openProductInvestWithOptions. Some fields go into the pre-check JSON,
     * preCheckParam is passed separately on the normal path, and the rest are copied into the
     * invest bundle.
     */
    public static class ProductInvestParams {
        public String tradeChannel;
        public String channel;
        public String productCategory;
        public String salesArea;
        public String productId;
        public String amount;
        public String from;
        public String hasInsurance;
        public String subProductCategory;
        public String productCode;
        public String extra;
        public String bidFee;
        public String preCheckParam;
        public String feeDiscountRateDesc;
        public String companyName;
        public String companyPhone;
        public String companyServiceTime;
        public String promo;
        public String pointsAmount;
        public String investItems;
    }

    /**
     *
     * 通用产品投资预检入口
     */
    public static void openProductInvest(final Activity activity, ProductInvestParams params) {
        // With splitOrder false this always takes the normal investPreCheck path.
        openProductInvestWithOptions(activity, params, false, null);
    }

    /**
     * splitOrder 为 true 且 orders 非空时走拆单预检查
     */
    public static void openProductInvestWithOptions(final Activity activity, final ProductInvestParams params, final boolean
            splitOrder, final String[] orders) {
        // A null params object sends no request and shows no loading state.
        if (params == null) {
            return;
        }
        // The callback shows the loading result and message in onFinished and dismisses it in
        // onComplete, both tied to the calling activity.
        InvestPresenter3 presenter = new InvestPresenter3(new LoadCallback() {

            @Override
            public void onFinished(boolean isSuccess, String errMsg) {
                LoadingHelper.getInstance().show(activity, errMsg, isSuccess);
            }

            @Override
            public void onComplete() {
                LoadingHelper.getInstance().dismiss(activity);
            }

            @Override
            public void onSuccess(JsonModel jsonModel) {
                // On success the bundle names ProductInvestFragment under "fragment_instace" and
                // is opened in RootControllerActivity.
                Bundle bundle = buildProductInvestBundle(jsonModel, params, splitOrder);
                JumpRouter.from(activity).withBundle(bundle).startActivity(RootControllerActivity.class);
            }

            @Override
            public void onFailure2(JsonModel jsonModel) {
                // On failure nothing is opened. The bundle is handed to the current fragment's
                // plugin, or set as its pending bundle, and this only works when the host is a
                // BaseActivity2.
                if (jsonModel == null || !(activity instanceof BaseActivity2)) {
                    return;
                }
                Bundle bundle = buildProductInvestBundle(jsonModel, params, splitOrder);
                BaseFragment2 fragment = ((BaseActivity2) activity).getCurrentFragment();
                // The three fragment kinds are checked in this order; for any other current
                // fragment the bundle is dropped.
                if (fragment instanceof FinanceProductDetailControllerV2) {
                    FinanceProductDetailControllerV2 garriraRootViewController = (FinanceProductDetailControllerV2) fragment;
                    if (garriraRootViewController.getH5UiPlugin() != null
                            && garriraRootViewController.getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin) {
                        FinanceProductDetailBaseH5UiPlugin uiPlugin = (FinanceProductDetailBaseH5UiPlugin) garriraRootViewController.getH5UiPlugin();
                        uiPlugin.setJumpInvestBundle(bundle);
                    }
                } else if (fragment instanceof AccountInvestDetailController) {
                    AccountInvestDetailController garriraRootViewController = (AccountInvestDetailController) fragment;
                    if (garriraRootViewController.getH5UiPlugin() != null
                            && garriraRootViewController.getH5UiPlugin() instanceof AccountInvestDetailBaseH5UiPlugin) {
                        AccountInvestDetailBaseH5UiPlugin uiPlugin = (AccountInvestDetailBaseH5UiPlugin) garriraRootViewController.getH5UiPlugin();
                        uiPlugin.setJumpInvestBundle(bundle);
                    }
                } else if(fragment instanceof DeprecatedFinanceDetailFragment){
                    ((DeprecatedFinanceDetailFragment) fragment).setPendingBundle(bundle);
                }
            }
        }, activity);

        // ver "1.0", source "2" and isCheckSQ "0" are fixed values. A null field value removes
        // that key from an org.json object, so null params fields are left out of the request.
        JSONObject jsonObject = new JSONObject();

        // If a put throws, the stack trace is printed and the request is still sent with the keys
        // added so far.
        try {
            jsonObject.put("ver", "1.0");
            jsonObject.put("source", "2");
            jsonObject.put("isCheckSQ", "0");
            jsonObject.put("productId", params.productId);
            jsonObject.put("amount", params.amount);
            jsonObject.put("bidFee", params.bidFee);
            jsonObject.put("salesArea", params.salesArea);
            jsonObject.put("productCategory", params.productCategory);
            jsonObject.put("insuranceFeeFlag", params.hasInsurance);
            if (StringUtils.isNotEmpty(params.pointsAmount)) {
                jsonObject.put("pointsAmount", params.pointsAmount);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 拆单路由
        if (splitOrder && orders != null) {
            presenter.splitOrderInvestPreCheck(jsonObject, orders, params.tradeChannel);
        } else {
            presenter.investPreCheck(jsonObject, params.preCheckParam, params.tradeChannel);
        }
    }

    /**
     * Returns an empty bundle when the response is not a ProductInvestPreCheckJsonDataModel or
     * params is null; otherwise the bundle merges values from the response and from the caller.
     */
    private static Bundle buildProductInvestBundle(JsonModel jsonModel, ProductInvestParams params, boolean
            splitOrder) {
        ProductInvestPreCheckJsonDataModel model;
        Bundle bundle = new Bundle();
        if (jsonModel instanceof ProductInvestPreCheckJsonDataModel) {
            model = (ProductInvestPreCheckJsonDataModel) jsonModel;
        } else {
            return bundle;
        }
        if (model == null || params == null) {
            return bundle;
        }

        // The key is spelled exactly as the receiving side reads it; its value is the class name
        // of the fragment to show.
        bundle.putString("fragment_instace", ProductInvestFragment.class.getName());

        bundle.putString("sid", model.sid);
        // For products where isDianjinPeriod holds, the productId comes from the pre-check
        // response; otherwise the caller's productId is kept.
        if (FinanceUtils.isDianjinPeriod(params.productCategory, params.salesArea)) {
            bundle.putString("productId", model.productId);
        } else {
            bundle.putString("productId", params.productId);
        }

        // Brokerage products carry productCode and feeDiscountRateDesc; private-equity products
        // carry only feeDiscountRateDesc.
        if (FinanceUtils.isBrokerage(params.productCategory)) {
            bundle.putString("productCode", params.productCode);
            bundle.putString("feeDiscountRateDesc", params.feeDiscountRateDesc);
        }
        if (FinanceUtils.isPrivateEquity(params.productCategory)) {
            bundle.putString("feeDiscountRateDesc", params.feeDiscountRateDesc);
        }
        bundle.putString("amount", params.amount);
        bundle.putString("productCategory", params.productCategory);

        bundle.putString("from", params.from);
        bundle.putString("hasInsurance", params.hasInsurance);
        bundle.putString("subProductCategory", params.subProductCategory);
        bundle.putString("companyName", params.companyName);
        bundle.putString("companyPhone", params.companyPhone);
        bundle.putString("companyServiceTime", params.companyServiceTime);
        bundle.putString("promo", params.promo);
        // The list is added only for split orders with at least one entry. It is cast to ArrayList
        // so it can be stored with putSerializable.
        if (splitOrder && model.splitOrderList != null && model.splitOrderList.size() > 0) {
            bundle.putSerializable("splitOrderList", (ArrayList) model.splitOrderList);
        }
        bundle.putString("tradeChannel", params.tradeChannel);
        return bundle;
    }


    /**
     * 组合投资预检查入口
     */
    public static void openGroupInvest(final GarriraRootViewController garriraRootViewController, final String
            investItemParamGsonStr, final JSONObject params) {
        // The loading callbacks mirror the product flow but use the controller's activity.
        GroupInvestPresenter presenter = new GroupInvestPresenter(new LoadCallback() {

            @Override
            public void onFinished(boolean isSuccess, String errMsg) {
                LoadingHelper.getInstance().show(garriraRootViewController.getActivity(), errMsg, isSuccess);
            }

            @Override
            public void onComplete() {
                LoadingHelper.getInstance().dismiss(garriraRootViewController.getActivity());
            }

            @Override
            public void onSuccess(JsonModel jsonModel) {
                if (jsonModel == null) {
                    return;
                }
                GroupInvestPreCheckJsonDataModel model = (GroupInvestPreCheckJsonDataModel) jsonModel;
                if (model == null) {
                    return;
                }

                // When isOpenLjb is "1", no invest screen opens. With accountType "0" the LJB
                // dialog opens and the pre-check reruns after it succeeds. With "2" the account
                // status check runs with an empty callback. Any other accountType does nothing.
                if ("1".equals(model.isOpenLjb)) {
                    if ("0".equals(model.accountType)) {
                        openLjbOpenThenInvest(garriraRootViewController, investItemParamGsonStr, params);
                    } else if ("2".equals(model.accountType)) {
                        AccountStatusHelper.checkAccountStatus(garriraRootViewController.getActivity(), true, new AccountStatusHelper.AccountStatusCallback() {
                            @Override
                            public void onResult(boolean success) {
                            }
                        });
                    }
                    return;
                }

                // Otherwise the group invest screen opens. SINGLE_TOP with CLEAR_TOP reuses an
                // existing RootControllerActivity in the task, closes the activities above it, and
                // sends it the new intent instead of creating another instance.
                Bundle bundle = buildGroupInvestBundle(model.tradingOrderId, investItemParamGsonStr, params);
                JumpRouter.from(garriraRootViewController.getActivity()).withBundle(bundle).startActivityWithFlags(RootControllerActivity.class,
                        Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            @Override
            public void onFailure2(JsonModel jsonModel) {
                // On failure the bundle is parked only on a FinanceProductDetailBaseH5UiPlugin;
                // any other plugin type, or none, discards it.
                if (jsonModel == null) {
                    return;
                }
                GroupInvestPreCheckJsonDataModel model = (GroupInvestPreCheckJsonDataModel) jsonModel;
                if (model == null) {
                    return;
                }
                Bundle bundle = buildGroupInvestBundle(model.tradingOrderId, investItemParamGsonStr, params);
                if (garriraRootViewController.getH5UiPlugin() != null) {
                    if (garriraRootViewController.getH5UiPlugin() instanceof FinanceProductDetailBaseH5UiPlugin) {
                        FinanceProductDetailBaseH5UiPlugin plugin = (FinanceProductDetailBaseH5UiPlugin) garriraRootViewController.getH5UiPlugin();
                        plugin.setJumpInvestBundle(bundle);
                    }
                }
            }
        }, garriraRootViewController.getActivity());
        // For any non-null JSONObject the instrumentation wrapper branch is taken to serialise the
        // request.
        String params2 = (params instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString((params)) : params.toString();
        presenter.investPreCheck(params2);
    }

    /**
     * optString turns missing keys into empty strings rather than null, so every key below is
     * always present in the bundle.
     */
    private static Bundle buildGroupInvestBundle(String tradingOrderId, String investItemParamGsonStr, JSONObject
            params) {
        Bundle bundle = new Bundle();
        bundle.putString("fragment_instace", GroupInvestDetailFragment.class.getName());
        bundle.putString("tradingOrderId", tradingOrderId);
        bundle.putString("productCategory", params.optString("productCategory"));
        bundle.putString("virtualProductId", params.optString("virtualProductId"));
        bundle.putString("packageId", params.optString("packageId"));
        bundle.putString("amount", params.optString("amount"));
        bundle.putString("investItemParamGsonStr", investItemParamGsonStr);
        return bundle;
    }

    /**
     * The dialog gets type 1. After a successful open it calls openGroupInvest again with the same
     * arguments, so the whole pre-check repeats, and the dialog appears again if the response
     * still asks for it.
     */
    private static void openLjbOpenThenInvest(final GarriraRootViewController garriraRootViewController,
                                              final String investItemParamGsonStr, final JSONObject params) {
        LJBOpenFragment fragment = new LJBOpenFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        fragment.setArguments(bundle);
        fragment.setCallback(new LJBOpenFragment.OpenSuccessCallback() {
            @Override
            public void onOpenSuccess() {
                openGroupInvest(garriraRootViewController, investItemParamGsonStr, params);
            }
        });
        fragment.showDialog(garriraRootViewController.getActivity().getSupportFragmentManager(), fragment.getClass().getName());
    }

    /**
     * 投资支付信息请求入口
     */
    public static void submitProductPayment(final PaymentParams params, final PaymentConfirmWidget widget,
                                            InvestPresenter3 presenter, final boolean splitOrder, final boolean isSimple,
                                            final InvestPaymentController.InvestListener listener) {
        // A null params object sends no request and leaves the widget and listener untouched.
        if (params == null) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ver", "1.0");
            jsonObject.put("source", "2");
            jsonObject.put("sid", params.sid);
            jsonObject.put("productId", params.productId);
            jsonObject.put("coins", params.coins);
            jsonObject.put("externalInfo", params.externalInfo);
            jsonObject.put("productCategory", params.productCategory);
            if (StringUtils.isNotEmpty(params.amount)){
                jsonObject.put("amount", params.amount);
            }
            if (StringUtils.isNotEmpty(params.salesArea)) {
                jsonObject.put("salesArea", params.salesArea);
            }

            // sid is added first and then removed, so split-order payment requests never carry
            // sid.
            if (splitOrder) {
                jsonObject.remove("sid");
            }

            // The address string is parsed as JSON, and its province, city, district and detail
            // values are copied, with detail sent as "address". A JSONException anywhere in this
            // block skips the listener call below, but the request is still sent.
            if (StringUtils.isNotEmpty(params.address)) {
                JSONObject addrJo = NBSJSONObjectInstrumentation.init(params.address);
                if (addrJo != null) {
                    jsonObject.put("province", addrJo.optString("province"));
                    jsonObject.put("city", addrJo.optString("city"));
                    jsonObject.put("district", addrJo.optString("district"));
                    jsonObject.put("address", addrJo.optString("detail"));
                }
            }

            // The listener receives the same request object that is about to be passed to the
            // presenter.
            if (listener != null) {
                listener.onJsonSuccess(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ModelCallback callback = new ModelCallback() {
            @Override
            public void onResult(JsonModel jsonModel) {
                ProductInvestPaymentJsonDataModel paymentJsonDataModel = null;
                if (jsonModel != null) {
                    paymentJsonDataModel = (ProductInvestPaymentJsonDataModel) jsonModel;
                }
                // A model with an empty payment list skips this block but is still bound and
                // stored below.
                if (paymentJsonDataModel != null && paymentJsonDataModel.payment.size() > 0) {
                    // On the split path the first payment entry is rewritten and becomes the only
                    // entry. For example, splitPayAmount "1,200.00" gives amount "1200.00",
                    // paymentMethod "1" and amountDisplay "1,200.00元". onPaymentResult is not
                    // called on this path.
                    if (splitOrder) {
                        String payAmount = params.splitPayAmount;
                        paymentJsonDataModel.payment.get(0).amount = payAmount.replaceAll(",", "");
                        paymentJsonDataModel.payment.get(0).paymentMethod = "1";
                        paymentJsonDataModel.payment.get(0).amountDisplay = payAmount + "元";
                        List payments = new ArrayList<>();
                        payments.add(paymentJsonDataModel.payment.get(0));
                        paymentJsonDataModel.payment = payments;
                    } else if (listener != null) {
                        listener.onPaymentResult(paymentJsonDataModel);
                    }
                }

                // The widget is bound on every response, including a null model or an empty
                // payment list.
                if (widget != null) {
                    widget.bindPaymentData(paymentJsonDataModel);
                }

                if (paymentJsonDataModel != null) {
                    params.paymentModel = paymentJsonDataModel;
                }
            }
        };
        // Both paths pass isSimple and tradeChannel; only the split path also sends splitOrderIds
        // and jumpType.
        if (splitOrder) {
            presenter.splitOrderInvestPayment(callback, jsonObject, params.splitOrderIds, isSimple, params.jumpType, params.tradeChannel);
        } else {
            presenter.getInvestPayment(callback, jsonObject, isSimple, params.tradeChannel);
        }
    }

    /**
     * Builds the final invest request from the password and OTP inputs. It notifies the listener
     * and the widget, then routes the response through the callback below.
     */
    public static void submitInvestRequest(final InvestPasswordParams params, final PaymentConfirmWidget widget,
                                           InvestPresenter3 presenter, final boolean splitOrder, final InvestPaymentController.InvestListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", params.from);
            jsonObject.put("sid", params.sid);
            jsonObject.put("productId", params.productId);
            jsonObject.put("password", params.password);
            jsonObject.put("coinString", params.coinString);
            jsonObject.put("paymentMethod", params.paymentMethod);
            // needWithholding is true only when paymentMethod equals "2"; a null paymentMethod
            // gives false.
            jsonObject.put("needWithholding", "2".equals(params.paymentMethod)); // Withhold
            jsonObject.put("isSetPassword", params.isSetPassword);
            jsonObject.put("otpType", params.otpType);
            jsonObject.put("otpValidationCode", params.otpValidationCode);
            jsonObject.put("productCategory", params.productCategory);
            jsonObject.put("supportedMethods", params.supportedMethods);
            jsonObject.put("passwordType", params.passwordType);
            if (StringUtils.isNotEmpty(params.salesArea)) {
                jsonObject.put("salesArea", params.salesArea);
            }

            // 将投资请求参数传递到外部
            if (listener != null) {
                // The request object is passed out before it is sent, and on the split path sid is
                // removed afterwards.
                listener.onJsonFailure(jsonObject);
            }

            if (widget != null) {
                // Loading starts here, and onSubmitFinished in the callback ends it, except on the
                // early message-only return.
                widget.showLoading();
            }

            ModelCallback callback = new ModelCallback() {
                @Override
                public void onResult(JsonModel jsonModel) {
                    ProductInvestJsonDataModel investJsonDataModel = (ProductInvestJsonDataModel) jsonModel;
                    // A null response ends the widget's submit state without notifying the
                    // listener.
                    if (investJsonDataModel == null) {
                        if (widget != null) {
                            widget.onSubmitFinished();
                        }
                        return;
                    }

                    // 错误码 53、54 只提示 message
                    if ("53".equals(investJsonDataModel.code)
                            || "54".equals(investJsonDataModel.code)) {
                        // For these two codes, widget.onSubmitFinished and listener.onInvestResult
                        // are both skipped.
                        Toasts.showText(investJsonDataModel.message);
                        return;
                    }

                    if (widget != null) {
                        widget.onSubmitFinished();
                    }

                    if (listener != null) {
                        listener.onInvestResult(investJsonDataModel);
                    }
                }
            };
            // The split path sends the JSON object without sid, together with splitOrders and
            // jumpType; the normal path sends the serialised string.
            if (splitOrder) {
                jsonObject.remove("sid");
                presenter.splitOrderInvest(callback, jsonObject, params.splitOrders, params.jumpType, params.tradeChannel);
            } else {
                String params2 = (jsonObject instanceof JSONObject) ? NBSJSONObjectInstrumentation.toString((jsonObject)) : jsonObject.toString();
                presenter.invest(callback, params2, params.tradeChannel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * createJsBridge passes the bridge's params string as this argument; the callbackId is not
     * forwarded.
     */
    public interface OnResultListener {
        void onResult(String methodName);
    }

    /**
     * 创建隐藏WebView
     */
    public static GarriraWebView createHiddenWebView(ViewGroup container) {
        // The view is transparent and has JavaScript enabled. Setting a WebViewClient makes the
        // view load pages itself instead of handing URLs to another app. GONE takes no layout
        // space, but the view is still attached to the container.
        GarriraWebView webView = new GarriraWebView(container.getContext());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // 设置隐藏
        webView.setVisibility(View.GONE);
        container.addView(webView);
        return webView;
    }

    /**
     * fix WebView inner Bug && JsCallback interface
     */
    public static JsBridge createJsBridge(WebView webView, final OnResultListener listener) {
        // Each bridge result is forwarded only when a listener was given.
        JsBridge bridge = new JsBridge(webView, new JsBridge.JsCallback() {
            @Override
            public void onResult(String params, String callbackId) {
                if (listener != null) {
                    listener.onResult(params);
                }
            }
        });

        // Applied to the same WebView after the bridge is built.
        GarriraUtils.fixedWebViewInnerBug(webView);
        return bridge;
    }

}
