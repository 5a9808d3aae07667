/*
 * Sends two account requests built from the same channel and productCategory pair.
 * openPABankAccount fetches account data and, when the reply sets tipSwitchFlag, shows
 * PABankEAccountOpenFragmentV2 as a dialog carrying the pair and the reply model.
 * handlePopupClosed submits the pair through submitOperation and does nothing with the reply. Both
 * methods build their JSON body the same way and turn it into a string through an instrumentation
 * helper's toString.
 */
package com.garrira.android.v2.app.myaccount.security;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.garrira.android.v2.app.api.entity.myaccount.PABankAccountJsonModelV2;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.myaccount.ui.fragment.PABankEAccountOpenFragmentV2;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRouter {

    public static void openPABankAccount(final Activity activity, final String channel, final String productCategory) {
        // A JSONException from put is only printed; the request is still sent.
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("channel", channel);
            jsonParams.put("productCategory", productCategory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jsonParams is declared as a JSONObject, so the instanceof test holds and the
        // instrumentation helper's toString supplies the body.
        AccountRequests.fetchPABankAccountV2(!(jsonParams instanceof JSONObject) ? jsonParams.toString()
                : NBSJSONObjectInstrumentation.toString(jsonParams), new ResponseCallback(activity) {
            @Override
            public void onMappFailure(JsonModel failureModel, ResponseCallback.ResponseInfo failureInfo) {
                handleFailure((PABankAccountJsonModelV2) failureModel, failureInfo);
            }

            @Override
            public void onMappSuccess(JsonModel successModel, ResponseCallback.ResponseInfo successInfo) {
                handleSuccess((PABankAccountJsonModelV2) successModel, successInfo);
            }

            public void handleSuccess(final PABankAccountJsonModelV2 replyModel, ResponseCallback.ResponseInfo info) {
                // show the account opening dialog only when the server asks for it
                if (replyModel != null && replyModel.tipSwitchFlag) {
                    // The dialog receives the same channel and productCategory used for the
                    // request, plus the reply model under "model".
                    PABankEAccountOpenFragmentV2 fragment = new PABankEAccountOpenFragmentV2();
                    Bundle bundle = new Bundle();
                    bundle.putString("channel", channel);
                    bundle.putString("productCategory", productCategory);
                    bundle.putSerializable("model", replyModel);
                    fragment.setArguments(bundle);
                    // The cast requires the activity to be a FragmentActivity. Any other Activity
                    // throws ClassCastException here when the dialog is due.
                    fragment.showDialog(((FragmentActivity) activity).getSupportFragmentManager(), fragment.getClass().getName());
                }
            }

            public void handleFailure(PABankAccountJsonModelV2 failureModel, ResponseCallback.ResponseInfo failureInfo) {

            }
        });
    }

    public static void handlePopupClosed(final Activity activity, final String channel, final String productCategory) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("channel", channel);
            jsonParams.put("productCategory", productCategory);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both result handlers are empty, so the caller gets no report of the outcome.
        AccountRequests.submitOperation(!(jsonParams instanceof JSONObject) ? jsonParams.toString()
                : NBSJSONObjectInstrumentation.toString(jsonParams), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel successModel, ResponseInfo successInfo) {
            }

            @Override
            public void onMappFailure(JsonModel failureModel, ResponseInfo failureInfo) {
            }
        });
    }
}
