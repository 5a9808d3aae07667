/*
 * Opens private equity screens only after a chain of checks passes: login, the account checker,
 * and a qualification/risk confirmation. Each public entry point wraps its target screen in a
 * PostLoginAction and passes it to openAfterLogin. If the user is not valid, the login page is
 * shown and openAfterLogin runs again after a successful login. Next the account checker may
 * intercept. Finally checkRiskAndOpen either runs the action directly or asks
 * PEQualifiedConfirmPresenter and, unless both conditions pass, sends the user to the agreement or
 * risk appraisal H5 page instead.
 */
package com.garrira.android.v2.privateequity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.privateequity.PEQualifiedConfirmDataModel;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.taskplugin.privateequity.PrivateEquityAgreementH5TaskPlugin;
import com.garrira.android.v2.app.h5.uiplugin.CommonWebUiPlugin;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.privateequity.presenter.PEQualifiedConfirmPresenter;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

public class PrivateEquityNavigator {

    /**
     * Deferred work that runs only once all checks pass. It never runs if login does not succeed
     * or a check diverts the user.
     */
    public interface PostLoginAction {
        void execute();
    }

    /**
     * Risk confirmation is not skipped here (last argument false), so the list opens only for
     * users whose confirmation reports HIDDEN and a completed risk evaluation.
     */
    public void openWithLoginCheck(final Context context, final String fundType, final String monthType, final boolean replace,
                                   final String jumpFrom, final String selectedIndex, final boolean finishCurActivity) {
        checkAndOpen(context, jumpFrom, new PostLoginAction() {
            @Override
            public void execute() {
                openProductList(context, fundType, monthType, selectedIndex, replace, finishCurActivity);
            }
        }, false);
    }


    /**
     * 登录，风测，评测
     */
    public void checkAndOpen(Context context, String jumpFrom, PostLoginAction action, boolean ignoreRiskAgreement) {
        // Same as openAfterLogin with an empty jumpUrl.
        openAfterLogin(context, jumpFrom, "", action, ignoreRiskAgreement);
    }

    public void openAfterLogin(final Context context, final String jumpFrom, final String jumpUrl, final PostLoginAction action, final boolean ignoreRiskAgreement) {
        if (!FinanceUtils.isCurrentUserValid()) {
            LoginNavigator.openLoginPage(context, new LoginStateListener() {
                @Override
                public String getPageName() {
                    return PrivateEquityNavigator.class.getName();
                }

                @Override
                public void onLoginResult(LoginResult loginResult) {
                    // Only result code 1 re-enters the chain. Any other result drops the action
                    // without further feedback.
                    if (loginResult.resultCode == 1) {
                        openAfterLogin(context, jumpFrom, jumpUrl, action, ignoreRiskAgreement);
                    }
                }
            });
        } else if (GlobalApp.user.getAccountChecker() == null || !GlobalApp.user.getAccountChecker().intercept(context, 1)) {
            checkRiskAndOpen(context, jumpFrom, jumpUrl, action, ignoreRiskAgreement);
        }
    }

    private void checkRiskAndOpen(final Context context, final String jumpFrom, final String jumpUrl, final PostLoginAction action, final boolean ignoreRiskAgreement) {
        if (ignoreRiskAgreement) {
            if (action != null) {
                action.execute();
            }
        } else {
            PEQualifiedConfirmPresenter presenter = new PEQualifiedConfirmPresenter();
            Context activityContext = GarriraUtils.findActivityContext(context);
            // Uses the Activity found from the context, falling back to the app's top activity
            // when none is found.
            Activity activity = activityContext != null && activityContext instanceof Activity ? (Activity) activityContext : GlobalApp.topActivity;
            presenter.confirmQualified(activity, new PEQualifiedConfirmPresenter.ConfirmCallback() {
                @Override
                public void onConfirmed(PEQualifiedConfirmDataModel dataModel) {
                    // The action runs only when showType is "HIDDEN" and isPeRiskVerifyStatus is
                    // "1". Otherwise openAgreementPage chooses the route: not HIDDEN leads to the
                    // agreement page, and HIDDEN but not evaluated leads to RiskAppraisal.
                    boolean isHiddenInfoTip = dataModel != null && dataModel.data != null && dataModel.data.showType != null
                            && TextUtils.equals("HIDDEN", dataModel.data.showType);
                    boolean isRiskEvaluated = dataModel != null && dataModel.data != null
                            && TextUtils.equals("1", dataModel.data.isPeRiskVerifyStatus);
                    if (isHiddenInfoTip && isRiskEvaluated) {
                        if (action != null) {
                            action.execute();
                        }
                    } else {
                        openAgreementPage(context, isHiddenInfoTip, isRiskEvaluated, jumpFrom, jumpUrl);
                    }
                }
            });
        }
    }


    /**
     * Starts from buildProductListConfig and merges fundType and monthType into its nested
     * lastPageData when given. For example, selectedIndex "1" and fundType "A" give lastPageData
     * {"selectedIndex":"1","fundType":"A"}. If parsing fails, the unmerged string is used. The
     * result travels to the list controller under LAST_PAGE_DATA.
     */
    private void openProductList(Context context, String fundType, String monthType, String selectedIndex, boolean replace, boolean finishCurActivity) {
        Bundle bundle = new Bundle();
        String lastPageData = buildProductListConfig(selectedIndex);
        if (StringUtils.isNotEmpty(fundType) || StringUtils.isNotEmpty(monthType)) {
            try {
                JSONObject data = NBSJSONObjectInstrumentation.init(lastPageData);
                JSONObject lastPage = data.optJSONObject("lastPageData");
                if (lastPage != null) {
                    if (StringUtils.isNotEmpty(fundType)) {
                        lastPage.put("fundType", fundType);
                    }
                    if (StringUtils.isNotEmpty(monthType)) {
                        lastPage.put("monthType", monthType);
                    }
                }
                // data is a JSONObject here, so the instrumented toString branch is the one taken.
                lastPageData = !(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        bundle.putString("LAST_PAGE_DATA", lastPageData);
        // With replace, the current controller is swapped in place. Otherwise a new
        // RootControllerActivity hosts the list, and the caller is finished only if requested and
        // it is an Activity.
        if (replace) {
            JumpRouter.of(context)
                    .withBundle(bundle)
                    .replaceController(PrivateEquityProductListController.class);
        } else {
            JumpRouter.of(context)
                    .setController(PrivateEquityProductListController.class)
                    .withBundle(bundle)
                    .startActivity(RootControllerActivity.class);
            if (finishCurActivity && context instanceof Activity) {
                ((Activity)context).finish();
            }
        }
    }


    private void openAgreementPage(Context context, boolean isHiddenInfoTip, boolean isRiskEvaluated, String jumpFrom, String jumpUrl) {

        try {
            String url = "";
            JSONObject webParams = new JSONObject();
            // When both flags are true neither branch sets a URL, so webUrl is sent as an empty
            // string.
            if (!isHiddenInfoTip) {
                url = HybridUpdateManager.getMresUrl() + "/PEChannel/index.html#agreement";
            } else if (!isRiskEvaluated) {
                url = HybridUpdateManager.getMresUrl() + "/PEChannel/index.html#RiskAppraisal";
            }

            webParams.put("webUrl", url);
            webParams.put("alias", "peAgreement");
            webParams.put("webViewLoadType", "0");
            webParams.put("refreshType", "0");
            webParams.put("pullDownCallBack", "LuHooks.PEAgreement.pullDownHook");
            // The H5 page receives jumpFrom, the risk flag as "1"/"0", and jumpUrl under
            // lastPageData.
            JSONObject lastPage = new JSONObject();
            lastPage.put("jumpFrom", jumpFrom);
            lastPage.put("isPERiskVerify", isRiskEvaluated ? "1" : "0");
            lastPage.put("jumpUrl", jumpUrl);
            webParams.put("lastPageData", lastPage);
            H5PageBuilder.of(GarriraUtils.findActivityContext(context, 100))
                    .setPageData(webParams)
                    .addTaskPlugin(PrivateEquityAgreementH5TaskPlugin.class)
                    .setUseRootActivity(true)
                    .launch();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Builds the JSON page config for the H5 product list, with selectedIndex nested under
     * lastPageData. A null selectedIndex removes the key, because org.json put with a null value
     * drops the mapping. On any JSON failure it returns "".
     */
    private static String buildProductListConfig(String selectedIndex) {
        String lastPageData;
        try {
            String webUrl = HybridUpdateManager.getMresUrl() + "/PEChannel/index.html#productlist";
            JSONObject data = new JSONObject();
            data.put("webUrl", webUrl);
            data.put("pullDownCallBack", "LuHooks.PrivateEquity.pullDownHook");
            data.put("refreshType", "3");
            data.put("webViewLoadType", "0");
            data.put("alias","peList");
            JSONObject lastPageDataObj = new JSONObject();
            lastPageDataObj.put("selectedIndex", selectedIndex);
            data.put("lastPageData", lastPageDataObj);
            lastPageData = !(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data);

        } catch (Exception e) {
            lastPageData = "";
            e.printStackTrace();
        }
        return lastPageData;
    }

    /**
     * jumpUrl is forwarded into the check chain, so it also reaches the agreement page if the user
     * is diverted there. Once all checks pass, the URL itself is opened.
     */
    public void openPrivateEquityMain(final Activity activity, final String jumpUrl, final boolean finishCurActivity) {
        openAfterLogin(activity, "pe_main", jumpUrl, new PostLoginAction() {
            @Override
            public void execute() {
                openWebUrl(activity, jumpUrl, finishCurActivity);
            }
        }, false);
    }

    /**
     * Skips the qualification request (ignoreRiskAgreement true): after login and the account
     * check it opens the agreement page with the caller's own flags.
     */
    public void openProductDetail(final Activity activity, final boolean isHiddenInfoTip, final boolean isRiskEvaluated) {
        checkAndOpen(activity, "pe_detail", new PostLoginAction() {
            @Override
            public void execute() {
                openAgreementPage(activity, isHiddenInfoTip, isRiskEvaluated, "pe_detail", "");
            }
        }, true);
    }

    public void openWebUrl(Activity activity, String url, boolean finishCurActivity) {
        // An empty URL only logs; nothing opens and the current activity is not finished even if
        // finishCurActivity is set.
        if (StringUtils.isEmpty(url)) {
            Logger.d("url is empty");
        } else {
            JSONObject webParams = new JSONObject();
            try {
                webParams.put("webViewLoadType", "1");
                webParams.put("refreshType", "0");
                webParams.put("webUrl", url);
            }catch (Exception ex) {
                ex.printStackTrace();
            }
            H5PageBuilder.of(activity)
                    .setPageClass(GarriraRootViewController.class)
                    .setUiPlugin(CommonWebUiPlugin.class)
                    .setPageData(webParams)
                    .setTitleStyleWhite(true)
                    .setUseRootActivity(true)
                    .launch();
            // Finishing happens after launch so the new page is already started when this one
            // closes.
            if(finishCurActivity){
                activity.finish();
            }
        }
    }

}
