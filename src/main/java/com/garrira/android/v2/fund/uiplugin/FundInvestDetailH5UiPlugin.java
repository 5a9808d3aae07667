/*
 * Bridges the fund investment detail H5 page to native screens and to its JavaScript. onCreate
 * installs a push-view interceptor and a user-switch watcher, and onDestroy unregisters the
 * watcher. Task methods show or hide the investment layer fragment, open the contract dialog and
 * go to the redeem success screen. Their results return to the page through callbackToJS or
 * callJs. Back-navigation results, HTTP error codes and the analytics screen name are resolved
 * here before falling back to the base plugin.
 */
package com.garrira.android.v2.fund.uiplugin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.fund.R;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.ui.fragment.AccountInvestDetailController;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.finance.util.UserSwitchWatcher;
import com.garrira.android.v2.app.h5.taskplugin.CommonH5TaskPlugin;
import com.garrira.android.v2.app.h5.uiplugin.AccountInvestDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.h5.H5CallbackModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.fragment.FundInvestLayerFragment;
import com.garrira.android.v2.fund.viewmodel.ContractDialog;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;
import service.garrira.model.GarriraRootVCModel;

public class FundInvestDetailH5UiPlugin extends AccountInvestDetailBaseH5UiPlugin {

    /**
     * Created in onCreate and unregistered in onDestroy, so onDestroy assumes onCreate has already
     * run.
     */
    private UserSwitchWatcher mLoginRelocateUtil;    // 用户切换监听

    public FundInvestDetailH5UiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interceptor is installed before the watcher is registered.
        setIntercept();
        setLoginRelocate();
    }

    @Override
    public void onViewAppear() {
        super.onViewAppear();
        // The activity may be gone, or no view may hold focus, when the page reappears; both are
        // checked before the focused view's window token is read to hide the soft keyboard.
        if (null != getTaskVC().getActivity()
                && null != getTaskVC().getActivity().getCurrentFocus()) {
            InputMethodUtil.hideSoftInputToken(getTaskVC().getActivity()
                    .getCurrentFocus().getWindowToken());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoginRelocateUtil.unregister();
    }

    /**
     * 用户切换监听
     */
    private void setLoginRelocate() {
        // The watcher is keyed by this plugin's class name.
        mLoginRelocateUtil = new UserSwitchWatcher<>(getTaskVC(), this.getClass().getName(), new UserSwitchWatcher.UserSwitchCallback() {
            @Override
            public void onUserSwitched(boolean isLogin) {
                // Only a switch to the logged-out state reacts: the user is sent to the home main
                // tab, away from account-specific fund data.
                if (!isLogin) {
                    HomeJumpBuilder.create(getTaskVC().getActivity()).setTab(NaviTab.NAVI_MAIN).build();
                }
            }
        });
        mLoginRelocateUtil.register();
    }

    public H5ProductBottomPanel getHelper() {
        // Exposes the bottom panel helper that is inherited from the base plugin.
        return mH5PluginHelper;
    }

    /**
     * 设置拦截
     */
    private void setIntercept() {
        // No interceptor is set when the task controller has no common H5 task plugin, and pushes
        // then follow the default handling.
        CommonH5TaskPlugin commonH5TaskPlugin = getTaskVC()
                .getCommonH5TaskPlugin();
        if (null != commonH5TaskPlugin) {
            commonH5TaskPlugin.setInterceptor(new CommonH5TaskPlugin.TaskInterceptor() {
                @Override
                public boolean interceptPushView(JSONObject taskJson) {
                    String pushClassName = taskJson.optString("push_class");
                    if (StringUtils.isNotEmpty(pushClassName)) {
                        // Native push class names are mapped to fragment names:
                        // "FooViewController" becomes "FooFragment", and only the first occurrence
                        // is replaced. Names containing the root controller name are left as they
                        // are.
                        if (!pushClassName.contains("GarriraRootViewController")) {
                            pushClassName = pushClassName.replaceFirst("ViewController", "Fragment");
                        }
                    } else if (StringUtils.isNotEmpty(getTaskVC().className)) {
                        pushClassName = getTaskVC().className;
                    } else if (StringUtils.isNotEmpty(getTaskVC().getModel().pushViewClass)) {
                        pushClassName = getTaskVC().getModel().pushViewClass;
                    } else {
                        pushClassName = getTaskVC().getClass().getName();
                    }

                    boolean isIntercept = false;
                    // Only pushes whose resolved name contains the AccountInvestDetailController
                    // simple name are rerouted. The whole task JSON is serialized into the
                    // fragment's arguments with the fund category code, and true is returned so
                    // the default push is skipped. Every other push returns false.
                    if (pushClassName.contains(AccountInvestDetailController.class.getSimpleName())) {
                        Bundle args = AccountInvestDetailController.getExtraNew(
                                ProductCategory.JIJIN.getCode(), "",
                                !(taskJson instanceof JSONObject)  ?taskJson.toString():NBSJSONObjectInstrumentation.toString(taskJson), null);
                        JumpRouter.forActivity(getTaskVC().getActivity()).withArguments(args).openFragment(AccountInvestDetailController.class);
                        isIntercept = true;
                    }
                    return isIntercept;
                }
            });
        }
    }

    /**
     * 打开或隐藏投资页taskPlugin
     */
    @Override
    public void taskInvestLayer(JSONObject taskJson) {
        // With isHide "1" the layer is closed only when it is the top fragment. A "BACK" back
        // model with refresh model 0 pops it, so a hide request never closes some other screen.
        // Any other isHide value opens the layer.
        if ("1".equals(taskJson.optString("isHide"))) {
            Fragment lastFragment = FragmentExchanger.getLastFragment(getTaskVC().getFragmentManager());
            if (lastFragment != null && lastFragment instanceof FundInvestLayerFragment) {
                BackModel backModel = BackModel.ofTag("BACK").setRefreshModel(0);
                BackStackManager.handleBack(getTaskVC().getActivity(), backModel);
            }
        } else {
            showInvestLayer(taskJson);
        }
    }

    private void showInvestLayer(JSONObject taskJson) {
        Bundle args = new Bundle();
        // The fragment gets the whole task JSON as a string under "taskJson". Type "1" also tags
        // the screen name as fund investment.
        args.putString("taskJson", !(taskJson instanceof JSONObject)  ?taskJson.toString():NBSJSONObjectInstrumentation.toString(taskJson));
        if (taskJson.optString("type").equals("1")) {
            args.putString("KEY_SCREEN_NAME", "fund_investment");
        }
        Fragment investFragment = JumpRouter
                .forActivity(getTaskVC().getActivity())
                .withArguments(args)
                .withAnimations(R.anim.slide_in_from_bottom,
                        R.anim.anim_alpha, R.anim.anim_alpha, R.anim.slide_out_to_bottom)
                .openFragment(FundInvestLayerFragment.class);
        // The listener is attached only when the router returns a FundInvestLayerFragment, so the
        // layer's submit button reaches submitInvest.
        if (investFragment instanceof FundInvestLayerFragment) {
            ((FundInvestLayerFragment) investFragment).setListener(new FundInvestLayerFragment.InvestSubmitListener() {
                @Override
                public void onSubmit(final String type, EditText editText, final JSONObject hybridModel) {
                    FundInvestDetailH5UiPlugin.this.submitInvest(type, editText, hybridModel);
                }
            });
        }
    }

    /**
     * 投资提交，需要登录时跳转登录，不需要登录时直接回调js
     */
    private void submitInvest(final String type, EditText editText, final JSONObject hybridModel) {
        // Input is trimmed and its thousands separators are removed before it is sent back, e.g. "
        // 1,000.50 " becomes "1000.50".
        final String value = editText.getEditableText().toString().trim().replace(",", "");
        if (!GlobalApp.user.isLoggedIn()) {
            // When logged out, the login page opens first. The JS callback is sent once the
            // listener gets a login result; the result itself is not inspected.
            LoginNavigator.openLoginPage(getTaskVC().getActivity(), new LoginStateListener() {

                @Override
                public void onLoginResult(LoginStateListener.LoginResult result) {
                    getTaskVC().callbackToJS(
                            new H5CallbackModel(type,
                                    StringUtils.stripLeadingZeros(StringUtils.stripLeadingZeros(value)), hybridModel));

                }

                @Override
                public String getPageName() {
                    return "FundInvestDetailH5UiPlugin";
                }

            });
        } else {
            getTaskVC().callbackToJS(
                    new H5CallbackModel(type, StringUtils.stripLeadingZeros(StringUtils
                            .stripLeadingZeros(value)), hybridModel));
        }
    }

    /**
     * 显示协议弹框
     *
     * @param taskJson 任务码JSONObject
     */
    public void showMMFContractDialog(JSONObject taskJson) {
        if (taskJson != null) {
            String mmfContractUrl = null;
            String callBack = null;
            try {
                // getString throws when a key is absent. A missing "mmfContract" leaves the URL
                // null so no dialog appears, while a missing "callBack" leaves only the callback
                // null.
                mmfContractUrl = taskJson.getString("mmfContract");
                callBack = taskJson.getString("callBack");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!StringUtils.isEmpty(mmfContractUrl)) {
                final ContractDialog dialog = new ContractDialog(getTaskVC().getActivity());
                // Copied into a final local so the anonymous callbacks can use it.
                final String realCallBack = callBack;
                dialog.setCallback(new ContractDialog.ContractCallback() {
                    @Override
                    public void onConfirm() {
                        Logger.debug("TAG", "onConfirm");
                        // A non-cancelable loading indicator covers the fund status query, which
                        // is sent with params built from {"ver":"1.0"}.
                        LoadingHelper.getInstance().show(getTaskVC().getActivity(), "", false);
                        FundApi2.queryFundStatus(UrlBuilder.buildParams(String.format("{\"ver\":\"%s\"}", "1.0")),
                                new ResponseCallback<JsonModel>(getTaskVC().getActivity()) {
                            @Override
                            public void onMappSuccess(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
                                // On success the page's callback is called with true, e.g.
                                // "onAgree(true)", and only when a callback name exists.
                                if (!StringUtils.isEmpty(realCallBack)) {
                                    getTaskVC().callJs(realCallBack + "(true)");
                                }
                            }

                            @Override
                            public void onMappFailure(JsonModel response, ResponseCallback.ResponseInfo responseInfo) {
                                getTaskVC().callJs(realCallBack + "(false)");
                            }

                            @Override
                            public void afterResponse() {
                                // Runs after either outcome, so the loading indicator and the
                                // dialog are both closed whether the query succeeded or failed.
                                LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
                                dialog.dismissDialog();
                            }
                        });
                    }

                    @Override
                    public void onClose() {
                        // Closing the dialog without confirming reports false to the page.
                        getTaskVC().callJs(realCallBack + "(false)");
                    }
                });

                dialog.show(mmfContractUrl);
            }
        }
    }

    /**
     * 基金赎回成功页
     */
    public void taskRedeemSuccess(JSONObject taskJson) {
        // Navigation to the redeem success screen is delegated to the finance facade with the raw
        // task JSON.
        FinanceAppFacade.gotoFundRedeemSuccess(getTaskVC().getActivity(), taskJson);
    }

    @Override
    public boolean onBackToTarget(BackModel model) {
        // Handles returns from the fund or money-fund redeem success screens, which carry a custom
        // tag and arguments.
        if (model.isCustomTag() && model.getArgument() != null) {
            Bundle args = model.getArgument();
            String from = args.getString("from");
            if ("fundRedeemSuccess".equals(from) || "mmfRedeemSuccess".equals(from)) {
                // With goRecord set, the page callback gets the redeem type as a quoted string,
                // e.g. callback "showRecord" and type "fast" give showRecord("fast"). Without it,
                // the page content is refreshed. Either way true marks the back event as consumed.
                if (args.getBoolean("goRecord")) {
                    getTaskVC().callJs(args.getString("callback") + "(\"" + args.getString("redeemType") + "\")");
                } else {
                    getTaskVC().refreshInfoContent();
                }
                return true;
            }
        }
        // Any other back target goes to the base plugin.
        return super.onBackToTarget(model);
    }

    /**
     * 父类未处理时：错误码42或自定义上下文下的1交给RouteFacade，其余带isHide转交并返回false
     */
    @Override
    public boolean onPreHandleHttpCode(int code, ResponseContext resContext) {
        boolean handle = true;
        // Codes the base plugin handles return true without further work.
        if (!super.onPreHandleHttpCode(code, resContext)) {
            if (code == 42
                    || (resContext.isCustom() && code == 1)) {
                RouteFacade.isResetPwdView();
            } else {
                try {
                    // Every other unhandled code passes an {"isHide":"1"} task to the upgrade-info
                    // check and returns false, so the caller keeps processing the code.
                    JSONObject taskJson = new JSONObject();
                    taskJson.put("isHide", "1");
                    RouteFacade.checkLjbUpgradeInfo(getTaskVC().getActivity(), getTaskVC(),
                            taskJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handle = false;
            }
        }
        return handle;
    }

    @Override
    public String getScreenName() {
        try {
            GarriraRootVCModel model=getTaskVC().getModel();
            // Screen names are derived only for web URLs under the fund pages prefix, and all
            // other pages use the base name.
            if (model!=null && model.webUrl!=null && model.webUrl.startsWith("https://m.app.example/m-jijin/app/pages")) {
                // page is the path after the prefix and its following slash, and _page is its last
                // segment. E.g. prefix + "/supermmf/redeem.html" gives page "supermmf/redeem.html"
                // and _page "redeem.html", which maps to "fund_hjb_redeem".
                String page=model.webUrl.substring(model.webUrl.lastIndexOf("https://m.app.example/m-jijin/app/pages")+"https://m.app.example/m-jijin/app/pages".length()+1);
                String _page=page.substring(page.lastIndexOf("/")+1);
                // "supermmf" pages map redeem and exchange pages, and "standard" pages map only
                // redeem. Unmatched pages fall through to the base name.
                if (page.startsWith("supermmf")) {
                    if (_page.contains("redeem")) {
                        return "fund_hjb_redeem";
                    } else if (_page.contains("exchange")) {
                        return "fund_hjb_transform";
                    }
                } else if (page.startsWith("standard")) {
                    if (_page.contains("redeem")) {
                        return "fund_redeem";
                    }
                }
            }
        } catch (Exception e) {
        }
        // Also reached when the substring steps throw, e.g. for a URL that is exactly the prefix,
        // because the exception is swallowed.
        return super.getScreenName();
    }
}
