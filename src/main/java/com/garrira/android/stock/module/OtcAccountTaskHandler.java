/*
 * Runs the OTC requests through the loading presenter and routes each reply to the login page or
 * an in-app web view. sendRequest maps task ids 1 to 3 to an action and object tag for one
 * StockApiClient call, and records an account type. handleResponse then reads the reply code from
 * the task data. Depending on that code and the request id, it opens the login page or the
 * returned location URL. The recorded account type is read later when the web view opens, so it
 * reflects the most recently sent task.
 */
package com.garrira.android.stock.module;

import android.content.Context;
import android.os.Bundle;

import com.garrira.android.fragment.CommonActivity;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.OTCHoldAdr;
import com.garrira.android.stock.page.plugin.OTCH5UiPlugin;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.loading.LoadingRequestPresenter;
import com.garrira.android.v2.app.common.loading.RequestTask;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseInfo;

/**
 * OTC账户开户
 */

public class OtcAccountTaskHandler extends LoadingRequestPresenter {

    /**
     * Passed to tracking together with the accountType that sendRequest set.
     */
    private String sourcePage = null;
    private String accountType = null;

    public OtcAccountTaskHandler(Context context, String sourcePage) {
        super(context);
        this.sourcePage = sourcePage;
    }

    /**
     * Reached only for codes that are not all zeros. Request 2 matches neither check, so it does
     * nothing here. The return value is always false.
     */
    protected boolean handleOtcResult(int taskId, String code, Object result) {
        if (isOtcHoldCode(taskId, code)) {
            LoginNavigator.openLoginPage(getContext());
        } else if (isOtcAccountCode(taskId, code) && result instanceof OTCHoldAdr) {
            OTCHoldAdr stockAccount = (OTCHoldAdr) result;
            openOtcWebView(getContext(), stockAccount.locationUrl);
        }

        return false;
    }

    @Override
    protected boolean sendRequest(int taskId, RequestTask task) {
        String action = null;
        String objectTag = null;
        // Ids other than 1 to 3 leave action null, so no call is made and false is returned.
        if (taskId == 1) {
            action = "list";
            objectTag = "otcProduct";
            accountType = "list";
        } else if (taskId == 2) {
            action = "show";
            objectTag = "otcMember";
            accountType = "account";
        } else if (taskId == 3) {
            action = "account";
            objectTag = "otcMember";
            accountType = "account";
        }

        if (StringUtils.isNotEmpty(action)) {
            StockApiClient.getOtcHoldAdr(action, objectTag, runTask(task));
            return true;
        }
        return false;
    }

    @Override
    protected boolean handleResponse(Object result, RequestTask task, boolean fromCache) {
        // An all-zero code opens the location URL directly for every request except 2; any other
        // code goes through handleOtcResult. A failure shows a toast only when the result is a
        // Throwable or NetResponse.
        if (task.isSucceeded()) {
            if (result instanceof OTCHoldAdr) {
                String code = getResultString(task, "");
                if (!isZeroAccount(code)) {
                    handleOtcResult(task.getRequestId(), code, result);
                } else if (task.getRequestId() != 2) {
                    OTCHoldAdr stockAccount = (OTCHoldAdr) result;
                    openOtcWebView(getContext(), stockAccount.locationUrl);
                }
            }
        } else {
            if (result instanceof Throwable || result instanceof NetResponse) {
                Toasts.showText("请求出错了");
            }
        }

        return false;
    }

    /**
     * Returns false without navigating when the URL is empty. Otherwise it launches
     * ThirdH5Fragment inside CommonActivity with the OTC UI plugin and records a tracking event.
     */
    private boolean openOtcWebView(Context context, String locationUrl) {
        if (StringUtils.isNotEmpty(locationUrl)) {
            Bundle args = new Bundle();
            args.putString(ThirdH5Fragment.URL_KEY, locationUrl);
            args.putString(ThirdH5Fragment.NAVI_KEY, "关闭");

            args.putString("KEY_SCREEN_NAME", "otcWebView");

            args.putSerializable("key_ui_plugin", OTCH5UiPlugin.class);

            JumpRouter.with(context).withArguments(args).withFragment(ThirdH5Fragment.class).launchIn(CommonActivity.class);

            TrackingHelper.trackDestination(sourcePage, "otc", accountType);
            return true;
        }
        return false;
    }

    /**
     * Returns defValue when the task data is not a ResponseInfo. handleResponse passes "", which
     * isZeroAccount treats as not zero.
     */
    protected String getResultString(RequestTask task, String defValue) {
        Object data = task.getData();
        if (data instanceof ResponseInfo) {
            ResponseInfo info = (ResponseInfo) data;
            return info.getCode();
        }
        return defValue;
    }

    /**
     * The code is trimmed and must be non-null. Request 3 accepts two codes, request 1 accepts
     * one, and any other id accepts none.
     */
    public static boolean isOtcAccountCode(int requestId, String code) {
        if (requestId == 2) return false;

        if (requestId == 3) {
            return containsCode(code.trim(), "210120", "219010");
        } else if (requestId == 1) {
            return containsCode(code.trim(), "210120");
        }

        return false;
    }

    public static boolean isOtcHoldCode(int requestId, String code) {
        if (requestId == 2) return false;

        return code.equals("219980");
    }

    /**
     * Exact, case-sensitive match; a null or empty codes array gives false.
     */
    public static boolean containsCode(String code, String... codes) {
        boolean exist = false;
        int count = codes == null ? 0 : codes.length;
        for (int i = 0; i < count; i++) {
            if (codes[i].equals(code)) {
                exist = true;
                break;
            }
        }
        return exist;
    }

    /**
     * Example: "000" and " 0 " give true; "" and "010" give false.
     */
    public static boolean isZeroAccount(String code) {
        return StringUtils.isNotEmpty(code) && code.trim().matches("0+");
    }
}
