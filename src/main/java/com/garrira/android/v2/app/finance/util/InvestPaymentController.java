/*
 * Runs one investment payment: a risk check, a confirmation widget, loading of payment info, OTP,
 * and submission of a password that passes through a hidden web view's JS bridge. startFlow calls
 * requestRiskCheck, which ends in showRiskDialog; that method builds a PaymentConfirmWidget whose
 * show listener calls loadPayInfo(false). A submitted password goes to the bridge, and the
 * bridge's result comes back into submitPayment, which sends the invest request. The widget
 * listeners set verifyCode, selectedPayment and otpHelper, and submitPayment reads them along with
 * payInfo. An optional PaymentInterceptor can take over pay-info loading and submission.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductRiskJsonDataModel;
import com.garrira.android.v2.app.common.h5.GarriraWebView;
import com.garrira.android.v2.app.common.util.otp.OtpVerifier;
import com.garrira.android.v2.app.common.util.otp.PayOTPHelper;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.remote.InvestRequests;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.rsa.JsBridge;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvestPaymentController implements LoadCallback {
    private Activity activity;
    private View container;

    /**
     * Created with this controller as its LoadCallback, so its loading events arrive in onFinished
     * and onComplete. It also serves the risk confirm request, acts as the widget's phone-confirm
     * loader, and is passed to the submit helpers.
     */
    private InvestPresenter3 riskRequester;

    /**
     * Created inside the container at construction; the bridge hands its result string to
     * submitPayment.
     */
    private GarriraWebView webView;
    private JsBridge webBridge;

    private PaymentConfirmWidget paymentDialog;
    private PayOTPHelper otpHelper;

    /**
     * Set by the widget's pay data listener. It is sent as sessionCode to the interceptor and as
     * paymentMethod in the default request.
     */
    private String verifyCode;
    private ProductInvestPaymentJsonDataModel.Payment selectedPayment;
    /**
     * Created lazily by loadPayInfo. Its paymentModel is read at submit time and by the OTP
     * factory to decide whether OTP is needed.
     */
    private InvestJumpHelper2.PaymentParams payInfo;

    private ProductInvestParams investParams;
    private InvestListener investListener;
    private PaymentInterceptor paymentInterceptor;

    /**
     * Input values for the flow; loadPayInfo and submitPayment copy several of them into
     * differently named fields, for example protocolUrl to coinString and productStatus to
     * address.
     */
    public static class ProductInvestParams {
        public String productSubType;
        public String productId;
        public String protocolUrl;
        public String protocolTitle;
        public String channel;
        public String productName;
        public String amount;
        public String subtitle;
        public String sid;
        public boolean needRiskCheck;
        public String[] supportedMethods;
        public JSONArray extraItems;

        public String bankCardId;
        public String productStatus;

        public String userId;
        public int requestCode;
    }

    /**
     * Snapshot of the collected payment state that is handed to interceptSubmit.
     */
    public static class PaymentRequest {
        public String verifyCodeRaw;
        public String sessionCode;

        public String otpType;
        public String otpCode;

        public String isSetPassword;
        public String supportedMethodsList;

        public ProductInvestPaymentJsonDataModel.Payment payment;
    }

    public interface PaymentCallback {
        void onPayInfoLoaded(ProductInvestPaymentJsonDataModel paymentModel);
    }

    /**
     * A true return from either method means the interceptor handled that step, and the default
     * request is skipped.
     */
    public interface PaymentInterceptor {
        boolean interceptPayInfo(boolean refresh, PaymentCallback callback);
        boolean interceptSubmit(PaymentRequest request);
    }

    public interface InvestListener {
        void onInvestResult(ProductInvestJsonDataModel investModel);
        void onPaymentResult(ProductInvestPaymentJsonDataModel paymentModel);

        void onJsonFailure(JSONObject jsonObject);
        void onJsonSuccess(JSONObject jsonObject);
    }

    public InvestPaymentController(Activity activity, ViewGroup container, ProductInvestParams params, InvestListener listener) {
        this(activity, container, params, listener, null);
    }

    public InvestPaymentController(Activity activity, ViewGroup container, ProductInvestParams params, PaymentInterceptor paymentInterceptor) {
        this(activity, container, params, null, paymentInterceptor);
    }

    /**
     * The hidden web view and bridge are created here, but no request is made until startFlow.
     */
    public InvestPaymentController(Activity activity, ViewGroup container, ProductInvestParams params, InvestListener listener, PaymentInterceptor paymentInterceptor) {
        this.activity = activity;
        this.container = container;
        investParams = params;
        investListener = listener;
        this.paymentInterceptor = paymentInterceptor;

        riskRequester = new InvestPresenter3(this, activity);

        webView = InvestJumpHelper2.createHiddenWebView(container);
        webBridge = InvestJumpHelper2.createJsBridge(webView, new InvestJumpHelper2.OnResultListener() {
            @Override
            public void onResult(String s) {
                submitPayment(s);
            }
        });
    }

    /**
     * With null params the flow never starts and no widget is created.
     */
    public void startFlow() {
        if (investParams != null) {
            requestRiskCheck();
        }
    }


    /**
     * Builds the invest request from the value returned by the web bridge and submits it,
     * unless the interceptor handles it.
     */
    private void submitPayment(String rawPass) {
        if (paymentInterceptor != null) {
            PaymentRequest request = new PaymentRequest();
            request.verifyCodeRaw = rawPass;
            request.sessionCode = verifyCode;

            // paymentModel is present only after pay info has loaded, so these fields stay null
            // before that.
            if (payInfo.paymentModel != null) {
                request.isSetPassword = payInfo.paymentModel.isSetPassword;
                request.supportedMethodsList = payInfo.paymentModel.supportedMethods;
            }

            if (otpHelper != null) {
                request.otpType = otpHelper.getOtpType();
                request.otpCode = otpHelper.getOtpCode();
            }

            if (selectedPayment != null) {
                request.payment = selectedPayment;
            }

            // A false return falls through to the default submission, which is built from the same
            // values.
            if (paymentInterceptor.interceptSubmit(request)) {
                return;
            }
        }

        InvestJumpHelper2.InvestPasswordParams params = new InvestJumpHelper2.InvestPasswordParams();
        params.password = rawPass;
        params.coinString = investParams.protocolUrl;
        params.from = investParams.userId;

        // The widget's verify code travels in the paymentMethod field.
        params.paymentMethod = verifyCode;
        if (payInfo.paymentModel != null) {
            params.isSetPassword = payInfo.paymentModel.isSetPassword;
            params.supportedMethods = payInfo.paymentModel.supportedMethods;
        }

        if (otpHelper != null) {
            params.otpType = otpHelper.getOtpType();
            params.otpValidationCode = otpHelper.getOtpCode();
        }

        params.productCategory = investParams.productSubType;
        params.productId = investParams.productId;
        params.salesArea = investParams.subtitle;
        params.sid = investParams.sid;
        params.splitOrders = investParams.supportedMethods;
        params.jumpType = investParams.requestCode;
        params.tradeChannel = investParams.channel;
        // The password type is always sent as "0" on this path.
        params.passwordType = "0";

        InvestJumpHelper2.submitInvestRequest(params, paymentDialog, riskRequester, investParams.needRiskCheck, investListener);
    }

    /**
     * Called with false from the widget's onShow, and with true from onPayStatusChanged status 2
     * to reload after the confirm view is hidden.
     */
    public void loadPayInfo(final boolean refresh) {
        if (payInfo == null) {
            payInfo = new InvestJumpHelper2.PaymentParams();
        }

        // The interceptor's callback passes the model to the widget even when it is null, but
        // stores it in payInfo only when it is non-null.
        if (paymentInterceptor != null && paymentInterceptor.interceptPayInfo(refresh, new PaymentCallback() {
            @Override
            public void onPayInfoLoaded(ProductInvestPaymentJsonDataModel model) {
                if (paymentDialog != null) {
                    paymentDialog.bindPaymentData(model);
                }

                if (model != null) {
                    payInfo.paymentModel = model;
                }
            }
        })) {
            return;
        }

        // Fields are copied under different names, for example productName into amount and amount
        // into splitPayAmount; the request side relies on this mapping.
        payInfo.address = investParams.productStatus;
        payInfo.coins = investParams.extraItems;
        payInfo.externalInfo = investParams.protocolTitle;
        payInfo.splitPayAmount = investParams.amount;
        payInfo.amount = investParams.productName;
        payInfo.productCategory = investParams.productSubType;
        payInfo.productId = investParams.productId;
        payInfo.salesArea = investParams.subtitle;
        payInfo.sid = investParams.sid;
        payInfo.splitOrderIds = investParams.supportedMethods;
        payInfo.jumpType = investParams.requestCode;
        payInfo.tradeChannel = investParams.channel;

        InvestJumpHelper2.submitProductPayment(payInfo, paymentDialog, riskRequester, investParams.needRiskCheck, refresh, investListener);
    }


    /**
     * risk control check
     */
    private void requestRiskCheck() {
        // With needRiskCheck, the presenter is asked for a confirm type. Codes "01", "02" and "03"
        // pass the model to the dialog, any other code opens it without a model, and a null model
        // opens nothing.
        if (investParams.needRiskCheck) {
            riskRequester.splitOrderRiskConfirmType(new ModelCallback() {
                @Override
                public void onResult(JsonModel jsonModel) {
                    if (jsonModel != null) {
                        ProductRiskJsonDataModel json = (ProductRiskJsonDataModel) jsonModel;
                        if (json.data != null && ("01".equals(json.data.code) || "02".equals(json.data.code) || "03".equals(json.data.code))) {
                            showRiskDialog(json);
                        } else {
                            showRiskDialog((ProductRiskJsonDataModel) null);
                        }
                    }
                }
            }, investParams.productId, investParams.supportedMethods);
        } else {
            // Without needRiskCheck, a non-cancelable loading indicator is shown and afterResponse
            // dismisses it.
            LoadingHelper.getInstance().show(activity, "", false);

            // Builds the body by concatenation; for example sid "s1" and productId "p9" give
            // {"sid":"s1","productId":"p9"}.
            String dataJson = "{\"sid\":\"" + investParams.sid + "\",\"productId\":\"" + investParams.productId + "\"}";
            InvestRequests.loadProductRisk(UrlBuilder.buildParams(dataJson), new ResponseCallback(activity) {

                @Override
                public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                    handleRiskSuccess((ProductRiskJsonDataModel) jsonModel, responseInfo);
                }

                @Override
                public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                    handleRiskFailure((ProductRiskJsonDataModel) jsonModel, responseInfo);
                }

                public void handleRiskSuccess(ProductRiskJsonDataModel riskModel, ResponseInfo responseInfo) {
                    if (riskModel != null && riskModel.data != null && ("01".equals(riskModel.data.code)
                            || "02".equals(riskModel.data.code) || "03".equals(riskModel.data.code))) {
                        showRiskDialog(riskModel);
                    } else {
                        showRiskDialog((ProductRiskJsonDataModel) null);
                    }
                }

                // On failure no dialog is opened, so the flow stops here.
                public void handleRiskFailure(ProductRiskJsonDataModel riskModel, ResponseInfo responseInfo) {
                }

                @Override
                public void afterResponse() {
                    LoadingHelper.getInstance().dismiss(activity);
                }
            });
        }
    }


    /**
     * show confirm dialog
     */
    private void showRiskDialog(ProductRiskJsonDataModel riskData) {
        // Tracking values: code "00" gives status "0" and tips "0", "01" gives "1" and "1", "02"
        // or "03" give "1" and "2", and no data gives "0" and "0".
        String riskStatus = "0";
        String riskTips = "0";
        if (riskData != null && riskData.data != null) {
            riskStatus = "00".equals(riskData.data.code) ? "0" : "1";
            riskTips = "01".equals(riskData.data.code) ? "1" : (("02".equals(riskData.data.code) || "03".equals(riskData.data.code) ? "2" : "0"));
        }

        TrackingHelper.trackKycCheck(investParams.productId, investParams.amount, riskStatus, riskTips);

        // A new widget is built on each call and replaces the previous reference.
        paymentDialog = new PaymentConfirmWidget(activity, container);
        // Risk interception, phone confirmation and flow/biz ids are set up only when a risk model
        // was passed.
        if (riskData != null) {
            paymentDialog.setInterceptEnabled(true);
            paymentDialog.setPhoneConfirmLoader(riskRequester);
            paymentDialog.setRiskModel(riskData);
            paymentDialog.setFlowId(investParams.sid);
            paymentDialog.setBizId(investParams.productId);
        }
        paymentDialog.setAmount(investParams.amount);

        paymentDialog.setPaymentTypeFirst(true);
        paymentDialog.setShowListener(new PaymentConfirmWidget.OnShowListener() {
            @Override
            public void onShow() {
                loadPayInfo(false);
            }
        });
        // Creates a PayOTPHelper only when the loaded payment model has isNeedOtp "1". It requests
        // OTP info at once, and the helper is kept so submitPayment can read its type and code.
        // Otherwise it returns null; rsaToken is true only for a non-empty private-equity subtype.
        paymentDialog.setOtpHelperFactory(new PaymentConfirmWidget.OtpHelperFactory() {
            @Override
            public OtpVerifier create(View contentView) {
                OtpVerifier verifier = null;

                boolean rsaToken = StringUtils.isNotEmpty(investParams.productSubType)
                        && FinanceUtils.isPrivateEquity(investParams.productSubType);

                if (payInfo != null) {
                    ProductInvestPaymentJsonDataModel selected = payInfo.paymentModel;
                    if (selected != null && "1".equals(selected.isNeedOtp)) {
                        otpHelper = new PayOTPHelper(activity, contentView);
                        otpHelper.setSpecialInfo(selected.otpChannel,
                                rsaToken, "1".equals(selected.isSetPassword),
                                investParams.amount, investParams.bankCardId);
                        otpHelper.sendGetOTPVerifyInfo(false);

                        verifier = otpHelper;
                    }
                }

                return verifier;
            }
        });

        paymentDialog.setPayDataListener(new PaymentConfirmWidget.OnPayDataListener() {
            @Override
            public void onPayData(String verifyCodeStr) {
                verifyCode = verifyCodeStr;
            }
        });
        paymentDialog.setPaymentSelectedListener(new PaymentConfirmWidget.OnPaymentSelectedListener() {
            @Override
            public void onPaymentSelected(ProductInvestPaymentJsonDataModel.Payment payment) {
                selectedPayment = payment;
            }
        });
        // The raw password is not submitted directly. The bridge processes it, and its result
        // reaches submitPayment through the listener registered in the constructor.
        paymentDialog.setPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {
            @Override
            public void onPasswordSubmit(String rawPass) {
                if (webBridge != null) {
                    webBridge.sendPassword(rawPass);
                }
            }
        });

        paymentDialog.show();
    }

    /**
     * For a custom context, status 1 clears the password input and status 2 hides the confirm view
     * and reloads pay info; both return true, even when no widget exists. Any other case returns
     * false. For a non-custom context, status 6 hides the confirm view and any other status shows
     * an error.
     */
    public boolean onPayStatusChanged(int status, ResponseContext responseContext) {
        if (responseContext.isCustom()) {
            if (status == 1) {
                if (paymentDialog != null) {
                    paymentDialog.resetPasswordInput();
                }
                return true;
            } else if (status == 2) {
                if (paymentDialog != null) {
                    paymentDialog.hideConfirm();
                    loadPayInfo(true);
                }
                return true;
            }
        } else {
            if (status == 6) {
                if (paymentDialog != null) {
                    paymentDialog.hideConfirm();
                }
            } else {
                if (paymentDialog != null) {
                    paymentDialog.showError();
                }
            }
        }

        return false;
    }

    public PaymentConfirmWidget getPaymentDialog() {
        return paymentDialog;
    }

    /**
     * LoadCallback hook: shows the global loading indicator with the given message and
     * cancelability.
     */
    @Override
    public void onFinished(boolean cancelable, String msg) {
        LoadingHelper.getInstance().show(activity, msg, cancelable);
    }

    /**
     * Dismisses both the global loading indicator and the widget's own loading state.
     */
    @Override
    public void onComplete() {
        //关闭正在加载的条目
        LoadingHelper.getInstance().dismiss(activity);
        if (paymentDialog != null) {
            paymentDialog.hideLoading();
        }
    }

    @Override
    public void onSuccess(JsonModel jsonModel) {

    }

    @Override
    public void onFailure2(JsonModel jsonModel) {

    }
}
