/*
 * Direct bank authentication screen reported as "bind_direct". For bank code "307", the next step
 * fetches a partner authorization URL and opens it in an H5 page. The result comes back as a
 * bundle through onBackToTarget, and afterPingAnAuth submits it before fetching the combined
 * result. onResume also fetches that result when requestModel carries a success flag. Other bank
 * codes go to startDirectAuthentication.
 */
package com.garrira.android.authentication;

import com.garrira.android.v2.app.common.analytics.EventTracker;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.R;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.PingAnAuthModel;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.uiplugin.PingAnDirectAuthUiPlugin;
import com.garrira.android.v2.app.myaccount.request.PartnerAuthRequests;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectAuthenticationController extends AuthenticationController {
    @Override
    public void ensureUI(ViewGroup root) {
        super.ensureUI(root);
        // The finance tip is hidden for every bank. Only code "307" swaps the label text, and only
        // if yinlianTextView exists.
        financeTipLayout.setVisibility(View.GONE);
        if ("307".equals(bankCode) && yinlianTextView != null) {
            yinlianTextView.setText(R.string.text_to_pingan_auth);
        }
    }
    
    @Override
    public void onSubClick(View v) {
        if ("307".equals(bankCode)) {
            queryPingAnDirectInfo();
        } else {
            startDirectAuthentication();
        }
        // The event is tracked for both branches as soon as the step starts, before any
        // asynchronous reply arrives.
        EventTracker.trackEvent(getScreenName(), "next_step");
    }

    @Override
    public void onResume() {
        super.onResume();
        if ("307".equals(bankCode)) {
            // Nothing is fetched if requestModel is null or has no "pingan_direct_auth_success"
            // value.
            if (requestModel != null && StringUtils.isNotEmpty(requestModel.getString("pingan_direct_auth_success"))) {
                fetchCombinedAuthenticationResult();
            }
        }
    }

    @Override
    public void onBackToTarget(BackModel backModel) {
        if ("307".equals(bankCode)) {
            if (backModel != null) {
                Bundle bundle = backModel.getArgument();
                if (bundle != null) {
                    afterPingAnAuth(bundle);
                }
            }
        }
    }

    private void queryPingAnDirectInfo() {
        // The spinner shown here is dismissed in afterResponse.
        LoadingHelper.getInstance().show(getActivity());
        // Nulls are replaced before formatting: bankAccountId and checkBankAccountId become "" and
        // cardPurposeList becomes "1". For example, bankAccountId "A1" with a null cardPurposeList
        // gives "bankAccountId":"A1" and "cardPurposeList":"1".
        String data = String.format("{\"authChannel\":\"1\",\"bankName\":\"pab\",\"bankAccountId\":\"%s\",\"cardPurposeList\":\"%s\",\"checkBankAccountId\":\"%s\"}",
                bankAccountId != null ? bankAccountId : "",
                cardPurposeList != null ? cardPurposeList : "1",
                checkBankAccountId != null ? checkBankAccountId : "");
        PartnerAuthRequests.fetchPartnerAuth(UrlBuilder.buildParams(data), new ResponseCallback(getActivity()) {
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                onPingAnAuthFailure((PingAnAuthModel)jsonModel, responseInfo);
            }

            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                openPingAnWebPage((PingAnAuthModel)jsonModel, responseInfo);
            }

            public void openPingAnWebPage(PingAnAuthModel model,
                    ResponseInfo responseInfo) {
                // Success needs resultId "00", non-null data and a non-null pabUrl. Anything else
                // only calls refreshBottomView.
                if (model == null || !"00".equals(model.resultId) || model.data == null || model.data.pabUrl == null) {
                    refreshBottomView();
                } else {
                    JSONObject data = new JSONObject();
                    // A JSONException is printed and the page is still launched with whatever
                    // fields were put.
                    try {
                        data.put("webUrl", model.data.pabUrl);
                        data.put("naviBarTitle", "平安银行账户验证");
                        data.put("refreshType", "0");
                        data.put("webViewLoadType", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    H5PageBuilder.of(getActivity())
                            .setUiPlugin(PingAnDirectAuthUiPlugin.class)
                            .setUseRootActivity(true)
                            .setPageData(data)
                            .launch();
                }
            }
            @Override
            public void onFailure(NetResponse resp) {
                refreshBottomView();
            }

            public void onPingAnAuthFailure(PingAnAuthModel jsonModel,
                    ResponseInfo responseInfo) {
                refreshBottomView();
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(getActivity());
            }
        });
    }

    @Override
    public String getScreenName() {
        return "bind_direct";
    }

    // Quotes a value as a JSON string literal
    private static String quoteJson(String value) {
        // String.valueOf turns a null into the text "null", so quoteJson(null) yields the quoted
        // string "null", not a JSON null.
        return JSONObject.quote(String.valueOf(value));
    }

    public void afterPingAnAuth(Bundle bundle) {
        // With no bundle, or no signature in it, nothing is submitted and the method goes straight
        // to fetching the combined result.
        if (bundle == null || bundle.getString("signature") == null) {
            fetchCombinedAuthenticationResult();
            return;
        }
        final String verifyflag = bundle.getString("verifyflag");
        final String serialno = bundle.getString("serialno");
        final String authno = bundle.getString("authno");
        final String verifytime = bundle.getString("verifytime");
        final String errorcode = bundle.getString("errorcode");
        final String partyno = bundle.getString("partyno");
        final String signature = bundle.getString("signature");
        // Every value goes through quoteJson, so embedded quotes are escaped. The signature is
        // URL-decoded first, so "ab%3D" is sent as "ab=".
        String data = String.format("{\"authChannel\":%s,\"partyno\":%s,\"authno\":%s,\"serialno\":%s,\"verifytime\":%s,\"verifyflag\":%s,\"signature\":%s,\"errorcode\":%s,\"bankAccountId\":%s}",
                quoteJson(channelType), quoteJson(partyno), quoteJson(authno), quoteJson(serialno), quoteJson(verifytime),
                quoteJson(verifyflag), quoteJson(URLDecoder.decode(signature)), quoteJson(errorcode),
                quoteJson(bankAccountId != null ? bankAccountId : ""));
        PartnerAuthRequests.submitPartnerAuth(UrlBuilder.buildParams(data), new ResponseCallback<JsonModel>(getActivity()) {
            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo responseInfo) {
                fetchCombinedAuthenticationResult();
            }

            // A business failure still fetches the combined result and refreshes the bottom view.
            // A network failure, in onFailure below, only refreshes.
            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo responseInfo) {
                fetchCombinedAuthenticationResult();
                refreshBottomView();
            }

            @Override
            public void onFailure(NetResponse resp) {
                refreshBottomView();
            }
        });

    }

    @Override
    protected void refreshBottomView() {
        // A null model, data or list skips to super. The scan offers channel "3" at most once, at
        // its first match.
        if (channelModel != null && channelModel.data != null && channelModel.data.otherAvailableChannels != null) {
            for (int i = 0; i < channelModel.data.otherAvailableChannels.length(); i++) {
                String channel = channelModel.data.otherAvailableChannels.optString(i);
                if ("3".equals(channel)) {
                    showOtherChannel(channel, this);
                    break;
                }
            }
        }
        super.refreshBottomView();
    }
}
