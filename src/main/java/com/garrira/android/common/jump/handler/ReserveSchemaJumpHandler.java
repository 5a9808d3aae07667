/*
 * Routes a reservation or trade link to ReserveInvestConfirmFragment, ReserveConfirmFragment or
 * ProductInvestFragment, each hosted in RootControllerActivity. createBundle normalises the URL
 * parameters with defaults. When the link carried "investtype", open jumps directly. Otherwise
 * startSchemaJump asks the server for the page type using the sid, merges the returned fields into
 * the same Bundle and then jumps. Every jump starts from GarriraApplication.topActivity rather
 * than the passed Context, so it uses whichever activity is on top when the jump or the response
 * happens.
 */
package com.garrira.android.common.jump.handler;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.GarriraApplication;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ReserveMsgSchemaJumpModel;
import com.garrira.android.v2.app.finance.remote.ReserveRequests;
import com.garrira.android.v2.app.finance.ui.fragment.ProductInvestFragment;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.ReserveConfirmFragment;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.ReserveInvestConfirmFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.codec.UrlBuilder;

import org.json.JSONObject;

import java.util.HashMap;

import service.garrira.common.RootControllerActivity;

public class ReserveSchemaJumpHandler extends JumpHandler {

    @Override
    public Bundle createBundle(ParsedUrl url) {
        HashMap<String, String> params = url.params;
        String productId = params.get("productid");
        String sid = params.get("sid");
        String amount = params.get("amount");
        String investType = params.get("investtype");
        // Unlike the other lower-case parameter names, "productCode" is looked up in mixed case.
        String productCode = params.get("productCode");
        String planworkid = params.get("planworkid");
        String orderId = params.get("orderid");

        Bundle bundle = new Bundle();
        // "from" is always set to this handler's simple class name, whatever the URL contains.
        bundle.putString("from", ReserveSchemaJumpHandler.class.getSimpleName());
        bundle.putString("sid", sid);
        bundle.putString("productId", productId);
        // An empty or missing amount becomes "0" and planWorkId and orderId default to "", while
        // sid, productId and productCode may stay null.
        bundle.putString("amount", StringUtils.isEmpty(amount) ? "0" : amount);
        bundle.putString("productCode", productCode);
        bundle.putString("planWorkId", planworkid == null ? "" : planworkid);
        bundle.putString("orderId", orderId == null ? "" : orderId);

        // investType is written only when the URL had the key, even if its value is null; open
        // uses the presence of this key to choose the direct path over the server lookup.
        if (params.containsKey("investtype")) {
            bundle.putString("investType", investType);
        }
        return bundle;
    }

    @Override
    public void open(Context context, Bundle params) {
        if (params.containsKey("investType")) {
            // The comparison ignores case, so "reserve" also goes to the confirm page; any other
            // value, null included, goes to ProductInvestFragment.
            if ("RESERVE".equalsIgnoreCase(params.getString("investType"))) {
                // The target fragment's class name is also stored in the Bundle under
                // "fragment_instace", alongside the .to() route.
                params.putString("fragment_instace", ReserveInvestConfirmFragment.class.getName());
                JumpRouter.of(GarriraApplication.topActivity)
                        .withBundle(params)
                        .to(ReserveInvestConfirmFragment.class)
                        .into(RootControllerActivity.class);
            } else {
                params.putString("fragment_instace", ProductInvestFragment.class.getName());
                JumpRouter.of(GarriraApplication.topActivity)
                        .withBundle(params)
                        .to(ProductInvestFragment.class)
                        .into(RootControllerActivity.class);
            }
        } else {
            // Without investType the page cannot be chosen locally, so the server response decides
            // it.
            startSchemaJump(params);
        }
    }

    // Asks the server which page to open for the given sid.
    private void startSchemaJump(final Bundle params) {
        // The loading indicator shown here is dismissed in afterResponse on the callback.
        LoadingHelper.getInstance().show(GarriraApplication.topActivity);
        // Builds {"trdSid":"<sid>"} with the sid escaped by JSONObject.quote; for example sid abc
        // gives {"trdSid":"abc"}, and a missing sid gives the text "null".
        String jsonParams = "{" + "\"trdSid"
                + "\"" + ":" + JSONObject.quote(String.valueOf(params.getString("sid"))) + "}";
        LoadingOptions options = new LoadingOptions();
        options.setEnabled(true);
        options.setActivity(GarriraApplication.topActivity);
        ReserveRequests.loadReserveMsgSchemaJump(UrlBuilder.buildParams(jsonParams), new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                // The casts assume the model is a ReserveMsgSchemaJumpModel; any other type would
                // throw ClassCastException.
                handleFailure((ReserveMsgSchemaJumpModel) model, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                handleResponse((ReserveMsgSchemaJumpModel) model, responseInfo);
            }

            public void handleResponse(ReserveMsgSchemaJumpModel model, ResponseInfo responseInfo) {
                // A null model opens no page.
                if (model != null) {
                    Logger.debug("LuJsonV2", "schemaJump=========");
                    String type = "";
                    if (model.data != null) {
                        // Each server field overwrites the Bundle value only when it is non-empty,
                        // so URL values survive when the server omits them; for example an empty
                        // server amount keeps the URL's "0".
                        if (StringUtils.isNotEmpty(model.data.amount)) {
                            params.putString("amount", model.data.amount);

                        }
                        if (StringUtils.isNotEmpty(model.data.bookingPlanType)) {
                            params.putString("bookingPlanType", model.data.bookingPlanType);
                        }
                        if (StringUtils.isNotEmpty(model.data.productId)) {
                            params.putString("productId", model.data.productId);
                        }
                        if (StringUtils.isNotEmpty(model.data.sid)) {
                            params.putString("sid", model.data.sid);
                        }
                        if (StringUtils.isNotEmpty(model.data.orderId)) {
                            params.putString("orderId", model.data.orderId);
                        }
                        if (StringUtils.isNotEmpty(model.data.planWorkId)) {
                            params.putString("planWorkId", model.data.planWorkId);
                        }
                        if (StringUtils.isNotEmpty(model.data.productCode)) {
                            params.putString("productCode", model.data.productCode);
                        }
                        // isUseCoin is copied without an emptiness check whenever data is present.
                        params.putBoolean("isUseCoin", model.data.isUseCoin);
                        type = model.data.type;
                    }
                    // type stays "" when data is null, which matches no branch, so nothing opens;
                    // an unrecognised type likewise opens nothing, and the match ignores case.
                    if ("RSRV_CONFIRM".equalsIgnoreCase(type)) {
                        params.putString("fragment_instace", ReserveInvestConfirmFragment.class.getName());
                        JumpRouter.of(GarriraApplication.topActivity)
                                .withBundle(params)
                                .to(ReserveInvestConfirmFragment.class)
                                .into(RootControllerActivity.class);
                    } else if ("RSRV_SETTING".equalsIgnoreCase(type)) {
                        params.putString("fragment_instace", ReserveConfirmFragment.class.getName());
                        JumpRouter.of(GarriraApplication.topActivity)
                                .withBundle(params)
                                .to(ReserveConfirmFragment.class)
                                .into(RootControllerActivity.class);
                    } else if ("TRADING".equalsIgnoreCase(type)) {
                        params.putString("fragment_instace", ProductInvestFragment.class.getName());
                        JumpRouter.of(GarriraApplication.topActivity)
                                .withBundle(params)
                                .to(ProductInvestFragment.class)
                                .into(RootControllerActivity.class);
                    }
                }
            }

            // Left empty, so a failed lookup opens no page.
            public void handleFailure(ReserveMsgSchemaJumpModel model, ResponseInfo responseInfo) {
            }

            @Override
            public void afterResponse() {
                // Pairs with the show call at the start of startSchemaJump.
                LoadingHelper.getInstance().dismiss(GarriraApplication.topActivity);
            }
        });
    }
}
