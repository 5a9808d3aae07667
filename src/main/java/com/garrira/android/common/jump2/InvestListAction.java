/*
 * Routes a jump URL to the investment list screen. createBundle copies four query values. open
 * sends fund products to a fund page. For everything else it packs the non-empty values into a
 * JSON object under camelCase keys and requires login before calling openInvestList.
 * openInvestList starts AccountInvestListActivity directly when status and typeName are both
 * known, and otherwise first asks the server for the filter. The login listener keeps the same
 * JSON object, so the flow resumes with identical parameters after a successful login.
 */
package com.garrira.android.common.jump2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.myaccount.ui.AccountInvestListActivity;
import com.garrira.android.v2.app.api.entity.fund.FundOnlineH5PageEnum;
import com.garrira.android.v2.app.api.entity.myaccount.MyAccountInvestListFilterModel;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.FundOnlineH5ConfigManager;
import com.garrira.android.v2.fund.MyFundInvestFragment;
import com.garrira.android.component.navigation.RouteFacade;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InvestListAction extends JumpHandler {
    /**
     * Used as the page name reported by the login listener.
     */
    private static final String TAG = InvestListAction.class.getSimpleName();

    @Override
    public Bundle createBundle(ParsedUrl parsedUrl) {
        Bundle bundle = new Bundle();
        HashMap<String, String> params = parsedUrl.params;
        // Missing parameters are stored as null, and open later skips them because
        // TextUtils.isEmpty treats null as empty.
        bundle.putString("status", params.get("status"));
        bundle.putString("producttype", params.get("producttype"));
        bundle.putString("typename", params.get("typename"));
        bundle.putString("filtername", params.get("filtername"));
        return bundle;
    }

    @Override
    public void open(final Context context, Bundle data) {
        // The "status" value is held in typeName, while the "typename" value is held in
        // paramsTypeName.
        final String typeName = data.getString("status");
        final String productType = data.getString("producttype");
        final String paramsTypeName = data.getString("typename");
        final String paramsFilterName = data.getString("filtername");

        // 基金单独跳转
        if ("JIJIN".equals(productType) || "FUND".equals(productType) || "JIJIN".equals(paramsTypeName) ||
                "FUND".equals(paramsTypeName)) {
            // A product type or type name equal to JIJIN or FUND counts as a fund. When
            // openPageByEnum returns false, it falls back to RouteFacade's H5 investment page for
            // JIJIN with the subscribe code.
            if (!FundOnlineH5ConfigManager.getInstance().openPageByEnum(FundOnlineH5PageEnum.TradeToConfirm,
                            null)) {
                RouteFacade.goAccountInvestActivityForH5(context, 1, "", "JIJIN", MyFundInvestFragment.subscribeCode); //基金--->申购待确认
            }
            // Fund jumps end here, so they skip both the JSON build and the login check.
            return;
        }

        // For example, status "1", typename "P2P" and an empty producttype give
        // {"status":"1","typeName":"P2P"}, with the keys renamed to camelCase.
        final JSONObject params = new JSONObject();
        try {
            if (!TextUtils.isEmpty(typeName)) {
                params.put("status", typeName);
            }
            if (!TextUtils.isEmpty(productType)) {
                params.put("productType", productType);
            }
            if (!TextUtils.isEmpty(paramsTypeName)) {
                params.put("typeName", paramsTypeName);
            }
            if (!TextUtils.isEmpty(paramsFilterName)) {
                params.put("filterName", paramsFilterName);
            }
        } catch (JSONException e) {
            // A JSONException is only printed, and the partly filled object is still used.
            e.printStackTrace();
        }

        // A user who is not logged in gets the login page, with a listener that holds the context
        // and params for the retry.
        if (GlobalApp.user.isLoggedIn()) {
            // 已经登陆
            openInvestList(context, params);

        } else {
            // 没有登陆
            LoginNavigator.openLoginPage(context, new LoginRetryAction(context, params));
        }
    }

    // 有个登陆状态回调，需要一层包装
    private static class LoginRetryAction extends LoginStateListener {
        /**
         * Kept so the list can be opened from the login callback after the login page returns.
         */
        private final Context context;
        private final JSONObject params;

        public LoginRetryAction(Context context, JSONObject params) {
            this.context = context;
            this.params = params;
        }

        @Override
        public void onLoginResult(LoginResult result) {
            // Only result code 1 reopens the list, and any other result drops the jump.
            if (result.resultCode == 1) {
                openInvestList(context, params);
            }
        }

        @Override
        public String getPageName() {
            return TAG;
        }
    }

    /**
     * 注意此跳转可能增加一次网络请求，请合理使用此方法
     */
    private static void openInvestList(final Context context, final JSONObject pageData) {

        // Here typeName again means the status value, and pageData's "typeName" is the separate
        // type name.
        final String typeName = pageData.optString("status");
        // The shortcut needs both values non-empty. For example, status "0" with typeName "P2P"
        // starts the list with requestType ONGOING and makes no network call.
        if (!TextUtils.isEmpty(pageData.optString("typeName")) && !TextUtils.isEmpty(typeName)) {
            // 请求参数中已有typeName和status，不需要再远程请求，直接跳转
            Bundle args = new Bundle();
            // A status that is all digits but not 0, 1 or 2 leaves requestType unset, and so does
            // a status that is not all digits.
            if (TextUtils.isDigitsOnly(typeName)) {
                if ("0".equals(typeName)) {
                    args.putString("requestType", "ONGOING");
                }
                else if ("1".equals(typeName)) {
                    args.putString("requestType", "APPLY");
                }
                else if ("2".equals(typeName)) {
                    args.putString("requestType", "FINISH");
                }
            }
            args.putString("typeName", pageData.optString("typeName"));
            // optString returns "" for a missing key, so filterName may be an empty string rather
            // than null.
            args.putString("filterName", pageData.optString("filterName"));
            JumpRouter.of(context).withArgs(args).start(AccountInvestListActivity.class);
            return;
        }

        // 向后台请求具体的跳转参数后再跳转
        LoadingHelper.getInstance().show((Activity) context);
        // The whole JSON object is serialized and converted by UrlBuilder.buildParams into the
        // request parameters.
        AccountRequests.fetchInvestListFilter(UrlBuilder.buildParams(pageData.toString()), new ResponseCallback((Activity) context) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                // The response model is cast to MyAccountInvestListFilterModel before being
                // handled.
                handleFailure((MyAccountInvestListFilterModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((MyAccountInvestListFilterModel) model, info);
            }

            public void handleSuccess(MyAccountInvestListFilterModel model, ResponseInfo info) {
                Bundle args = new Bundle();
                // The requestType, typeName and filterName supplied by the server are passed
                // through unchanged.
                args.putString("requestType", model.requestType);
                args.putString("typeName", model.typeName);
                args.putString("filterName", model.filterName);
                JumpRouter.of(context).withArgs(args).start(AccountInvestListActivity.class);
            }

            public void handleFailure(MyAccountInvestListFilterModel model, ResponseInfo info) {
                // donothing
            }

            // Hides the loading indicator that was shown just before the request.
            @Override
            public void afterResponse() {
                super.afterResponse();
                LoadingHelper.getInstance().dismiss((Activity) context);
            }
        });
    }
}
