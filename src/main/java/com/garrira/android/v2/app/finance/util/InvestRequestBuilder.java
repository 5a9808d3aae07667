/*
 * Copies the fields of a payment request and of a product's invest parameters into an
 * InvestPasswordParams and passes it to InvestSubmitter.submitInvest.
 */
package com.garrira.android.v2.app.finance.util;

import com.garrira.android.v2.app.finance.invest.InvestPresenter;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;

public class InvestRequestBuilder {

    public static void submitInvestRequest(PaymentConfirmWidget view, InvestPaymentController.ProductInvestParams productInvestParams,
                                           InvestPaymentController.PaymentRequest paymentRequest,
                                           InvestPaymentController.InvestListener investListener, InvestPresenter presenter) {


        // Returns silently, without notifying the listener or the view, when any of these three
        // inputs is null. view and investListener may be null because InvestSubmitter checks both
        // before using them.
        if (productInvestParams == null || paymentRequest == null || presenter == null) {
            return;
        }

        InvestJumpHelper2.InvestPasswordParams data= new InvestJumpHelper2.InvestPasswordParams();

        // The field names do not line up between the two sides: verifyCodeRaw feeds password,
        // sessionCode feeds paymentMethod, protocolUrl feeds coinString, userId feeds from,
        // subtitle feeds salesArea and requestCode feeds jumpType. A change on either side must be
        // traced through this mapping.
        data.password = paymentRequest.verifyCodeRaw;
        data.paymentMethod = paymentRequest.sessionCode;
        data.isSetPassword = paymentRequest.isSetPassword;
        data.supportedMethods = paymentRequest.supportedMethodsList;
        data.otpType = paymentRequest.otpType;
        data.otpValidationCode = paymentRequest.otpCode;//otp code
        data.coinString = productInvestParams.protocolUrl;
        data.from = productInvestParams.userId;
        data.productCategory = productInvestParams.productSubType;
        data.productId = productInvestParams.productId;
        data.salesArea = productInvestParams.subtitle;
        data.sid = productInvestParams.sid;
        data.splitOrders = productInvestParams.supportedMethods;
        data.jumpType = productInvestParams.requestCode;

        // needRiskCheck is passed as submitInvest's isNeedPassword argument, and when it is true
        // no request is sent.
        InvestSubmitter.submitInvest(data, view, productInvestParams.needRiskCheck,investListener, presenter);
    }
}
