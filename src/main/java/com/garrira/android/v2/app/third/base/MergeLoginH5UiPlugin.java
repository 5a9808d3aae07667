/*
 * Drives a merged-login flow started from an H5 login page. Every URL the WebView tries to open
 * passes through jump. A URL with the merge-login scheme prefix carries JSON holding an assertion
 * and its signature, which fetchToken posts to obtain a token. With a token, fetchUserInfo loads
 * the user record into mData, and jumpTreatment routes on its resultId: to an ID confirmation,
 * register-bind or login-bind fragment, to fetchLoginInfo, which completes login through
 * LoginHelper, or to a rebind confirmation dialog. onPreHandleHttpCode reuses mToken and mData to
 * open the bind screen on code 1132 and then clears both, so it depends on a user-info fetch
 * having run first.
 */
package com.garrira.android.v2.app.third.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garrira.android.activity.LoginActivity;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.gesturelock.LoginHelper;
import com.garrira.android.util.LoginUrlHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginJsonDataModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginTokenJsonModel;
import com.garrira.android.v2.app.api.entity.mergelogin.MergeLoginUserInfoJsonModel;
import com.garrira.android.v2.app.api.entity.user.LoginJsonDataModel;
import com.garrira.android.v2.app.other.request.MergeLoginRequests;
import com.garrira.android.v2.app.third.ThirdH5Fragment;
import com.garrira.android.v2.app.third.base.webview.UrlInterceptWebClient;
import com.garrira.android.v2.app.user.model.LoginSkipData;
import com.garrira.android.v2.app.user.ui.fragment.mergelogin.IDConfirmFragment;
import com.garrira.android.v2.app.user.ui.fragment.mergelogin.LoginBindFragment;
import com.garrira.android.v2.app.user.ui.fragment.mergelogin.RegisterBindFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MergeLoginH5UiPlugin extends DefaultThirdH5UiPlugin {

    /**
     * Both are set by jump from the intercepted URL; des3Assert is URL-decoded, while
     * des3AssertSign is kept as received.
     */
    String des3Assert;
    String des3AssertSign;

    /**
     * Set on token success and read by onPreHandleHttpCode, which then clears it.
     */
    String mToken;

    /**
     * Set by the user-info callbacks; onPreHandleHttpCode reads its data fields and then sets it
     * to null.
     */
    MergeLoginUserInfoJsonModel mData;

    public MergeLoginH5UiPlugin(ThirdH5Fragment vc) {
        super(vc);
    }

    @Override
    public View onCreateView(View parentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = super.onCreateView(parentView, inflater, container, savedInstanceState);
        if (getTaskVC() != null && mWebView != null) {
            if (mTitleView != null) {
                // Title styling needs the activity, so it runs only when the fragment is still
                // reachable.
                ViewUtils.setDefaultTitleBarStyle(getTaskVC().getActivity(), mTitleView);
                mTitleView.setLeftVisible(true);
            }

            // LOAD_NO_CACHE makes the login pages load from the network each time rather than from
            // the WebView cache.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            mWebView.setWebClient(new UrlInterceptWebClient() {

                @Override
                public boolean shouldOverrideUrl(WebView webView, String url) {
                    // jump inspects every URL but acts only on the merge-login prefix; the loading
                    // decision is still whatever UrlInterceptWebClient returns.
                    jump(url);
                    return super.shouldOverrideUrl(webView, url);
                }
            });

        }
        return parentView;
    }

    private void jump(String u) {

        // indexOf == 0 means the URL begins with the prefix, and removing the prefix leaves the
        // JSON text. Example: the prefix followed by {"des3Assert":"x%2By","des3AssertSign":"s"}
        // gives des3Assert "x+y" and des3AssertSign "s".
        if (u.indexOf("ane://lufaxmergelogin?") == 0) {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(u.replace("ane://lufaxmergelogin?", ""));

                // getString throws JSONException when either key is missing, so nothing is fetched
                // and the exception is only printed.
                des3AssertSign = jsonObject.getString("des3AssertSign");
                des3Assert = jsonObject.getString("des3Assert");

                des3Assert = URLDecoder.decode(des3Assert, "utf-8");
                // The token request is asynchronous. Right after it is sent, the WebView's
                // history, form data, cache and session cookies are wiped, so the page used to log
                // in keeps no session.
                fetchToken();
                clearWebViewInfo();
                LoginUrlHelper.trackCategoryTitle("login_yzt", "login");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void fetchToken() {

        // JSONObject.quote escapes and wraps each value so that the hand-built body stays valid
        // JSON; a value a"b becomes "a\"b". The assertion goes under "signature" and the signature
        // under "desAssertSign".
        String params = String.format("{\"signature\":%s, \"desAssertSign\":%s}", JSONObject.quote(des3Assert),
                JSONObject.quote(des3AssertSign));

        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setEnabled(true);
        loadingOptions.setActivity(getTaskVC().getActivity());

        MergeLoginRequests.loadLoginToken(params, new ResponseCallback(loadingOptions) {
            @Override
            public void onMappFailure(JsonModel response, ResponseInfo info) {
                handleTokenFailure((MergeLoginTokenJsonModel) response, info);
            }

            @Override
            public void onMappSuccess(JsonModel response, ResponseInfo info) {
                handleTokenSuccess((MergeLoginTokenJsonModel) response, info);
            }

            public void handleTokenSuccess(MergeLoginTokenJsonModel model, ResponseInfo info) {
                // An empty token ends the flow silently, and request failures are ignored as well.
                if (StringUtils.isNotEmpty(model.data.token)) {

                    fetchUserInfo(model.data.token);
                    // Kept for onPreHandleHttpCode; fetchUserInfo has already received the token
                    // as an argument.
                    mToken = model.data.token;
                }
            }

            public void handleTokenFailure(MergeLoginTokenJsonModel model, ResponseInfo info) {

            }
        });

    }

    private void fetchUserInfo(final String token) {

        String params = String.format("{\"token\":%s}", JSONObject.quote(token));

        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setEnabled(true);
        loadingOptions.setActivity(getTaskVC().getActivity());

        MergeLoginRequests.loadLoginUserInfo(params,
                new ResponseCallback(loadingOptions) {
                    @Override
                    protected boolean beforeOnMappCallback(JsonModel response, ResponseInfo info) {
                        // Also stores the response in mData from this hook, so the user fields are
                        // available to onPreHandleHttpCode.
                        return handleBeforeMapp((MergeLoginUserInfoJsonModel) response, info);
                    }

                    @Override
                    public void onMappFailure(JsonModel response, ResponseInfo info) {
                        handleLoginInfoFailure((MergeLoginUserInfoJsonModel) response, info);
                    }

                    @Override
                    public void onMappSuccess(JsonModel response, ResponseInfo info) {

                        handleLoginInfoSuccess((MergeLoginUserInfoJsonModel) response, info);
                    }

                    public void handleLoginInfoSuccess(MergeLoginUserInfoJsonModel mergeLoginUserInfoJsonModel,
                            ResponseInfo info) {
                        mData = mergeLoginUserInfoJsonModel;
                        // The suffix of the response message is passed on and used only as the
                        // text of the 1132 dialog.
                        jumpTreatment(mergeLoginUserInfoJsonModel, token, LoginUrlHelper.parseSuffixAfterDelimiter(info
                                .getMessage()));
                    }

                    public void handleLoginInfoFailure(MergeLoginUserInfoJsonModel model, ResponseInfo info) {

                    }

                    protected boolean handleBeforeMapp(MergeLoginUserInfoJsonModel response, ResponseInfo info) {
                        mData = response;
                        return false;
                    }
                });
    }

    private void jumpTreatment(final MergeLoginUserInfoJsonModel mergeLoginUserInfoJsonModel, String token,
            String message) {

        // Every route starts with the source fragment name, the token and the alias, and each
        // branch adds its own keys. A resultId not listed here does nothing.
        final Bundle bundle = new Bundle();
        bundle.putString("from", ThirdH5Fragment.class.getSimpleName());
        bundle.putString("token", token);
        bundle.putString("alias", mergeLoginUserInfoJsonModel.data.alias);

        if ("1144".equals(mergeLoginUserInfoJsonModel.resultId)) {
            // The fragment class itself is stored under "key_ui_plugin" alongside the navigation
            // target.
            bundle.putSerializable("key_ui_plugin", IDConfirmFragment.class);
            JumpRouter.with(getTaskVC()).withBundle(bundle).navigate(IDConfirmFragment.class);

        } else if ("1121".equals(mergeLoginUserInfoJsonModel.resultId)) {

            bundle.putString("name", mergeLoginUserInfoJsonModel.data.name);
            bundle.putString("idno", mergeLoginUserInfoJsonModel.data.idNo);
            bundle.putString("mobileno", mergeLoginUserInfoJsonModel.data.mobileNo);
            bundle.putString("recommendAlias", mergeLoginUserInfoJsonModel.data.alias);

            JumpRouter.with(getTaskVC()).withBundle(bundle).navigate(RegisterBindFragment.class);

        } else if ("1101".equals(mergeLoginUserInfoJsonModel.resultId)) {
            // This route uses no bundle; fetchLoginInfo finishes the login directly.
            fetchLoginInfo();

        } else if ("1111".equals(mergeLoginUserInfoJsonModel.resultId)) {
            // Codes 1111, 1112 and 1113 all open LoginBindFragment. They differ in the match value
            // ("all", "single", "multiple") and in which user fields are passed; only 1111 adds
            // username and mobile number.
            bundle.putString("match", "all");
            bundle.putString("username", mergeLoginUserInfoJsonModel.data.userName);
            bundle.putString("realname", mergeLoginUserInfoJsonModel.data.name);
            bundle.putString("idno", mergeLoginUserInfoJsonModel.data.idNo);
            bundle.putString("mobileno", mergeLoginUserInfoJsonModel.data.mobileNo);
            JumpRouter.with(getTaskVC()).withBundle(bundle).navigate(LoginBindFragment.class);

        } else if ("1112".equals(mergeLoginUserInfoJsonModel.resultId)) {
            bundle.putString("match", "single");
            bundle.putString("realname", mergeLoginUserInfoJsonModel.data.name);
            bundle.putString("idno", mergeLoginUserInfoJsonModel.data.idNo);
            JumpRouter.with(getTaskVC()).withBundle(bundle).navigate(LoginBindFragment.class);

        } else if ("1113".equals(mergeLoginUserInfoJsonModel.resultId)) {
            bundle.putString("match", "multiple");
            bundle.putString("realname", mergeLoginUserInfoJsonModel.data.name);
            bundle.putString("idno", mergeLoginUserInfoJsonModel.data.idNo);
            JumpRouter.with(getTaskVC()).withBundle(bundle).navigate(LoginBindFragment.class);

        } else if ("1132".equals(mergeLoginUserInfoJsonModel.resultId)) {

            // The parsed message replaces the built-in rebind text when it is non-empty.
            AlertHelper
                    .newBuilder(getTaskVC())
                    .setMessage(
                            StringUtils.isEmpty(message) ? "您的陆金所账户已绑定其他一账通账号。如果重新绑定，" + "原来的一账通账号将自动解绑。确实要重新绑定吗？"
                                    : message)
                    .setButtons("取消", "重新绑定").setListener(new AlertHelper.AlertActionListener() {

                        @Override
                        public void onAlertAction(AlertBuilder builder, int actionId) {
                            switch (actionId) {
                            case 1: {
                                // Action 1 hands back handling to BackStackManager with tag "BACK"
                                // and pop count 0; any action other than 1 or 4 does nothing here.
                                BackStackManager.handleBack(
                                        MergeLoginH5UiPlugin.this.getTaskVC().getActivity(),
                                        BackModel.ofTag("BACK").setPopCount(0));
                                break;
                            }
                            case 4: {
                                // Action 4 adds the same fields as the 1111 route, plus
                                // confirmCancel "1", to the captured bundle, which already holds
                                // from, token and alias.
                                bundle.putString("match", "all");
                                bundle.putString("username", mergeLoginUserInfoJsonModel.data.userName);
                                bundle.putString("realname", mergeLoginUserInfoJsonModel.data.name);
                                bundle.putString("idno", mergeLoginUserInfoJsonModel.data.idNo);
                                bundle.putString("mobileno", mergeLoginUserInfoJsonModel.data.mobileNo);
                                bundle.putString("confirmCancel", "1");
                                JumpRouter.with(getTaskVC()).withBundle(bundle).navigate(LoginBindFragment.class);
                                break;
                            }
                            default: {
                                break;
                            }
                            }
                        }
                    }).show();
        }

    }

    private void clearWebViewInfo() {

        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);

        // CookieSyncManager.getInstance throws unless createInstance ran first, so this order is
        // required; sync then pushes the cookie removal to storage.
        CookieSyncManager.createInstance(getTaskVC().getActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        CookieSyncManager.getInstance().sync();

    }

    private void mapFailure() {

        AlertHelper.newBuilder(getTaskVC()).setMessage("一账通联合登录失败")
                .setButtons((CharSequence) "确定").setListener(new AlertHelper.AlertActionListener() {

            @Override
            public void onAlertAction(AlertBuilder builder, int actionId) {
                switch (actionId) {
                case 2: {
                    clearWebViewInfo();
                    mWebView.loadUrl(LoginUrlHelper.buildLoginUrl());
                    break;
                }
                default: {
                    break;
                }
                }
            }
        }).show();
    }

    /**
     * Reached only from the 1101 route; the request is sent with an empty parameter string.
     */
    private void fetchLoginInfo() {

        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setEnabled(true);
        loadingOptions.setActivity(getTaskVC().getActivity());

        MergeLoginRequests.loadLoginData("", new ResponseCallback(loadingOptions) {

            @Override
            public void onMappFailure(JsonModel response, ResponseInfo info) {
                handleLoginFailure((MergeLoginJsonDataModel) response, info);
            }

            @Override
            public void onMappSuccess(JsonModel response, ResponseInfo info) {
                handleLoginSuccess((MergeLoginJsonDataModel) response, info);
            }

            public void handleLoginSuccess(MergeLoginJsonDataModel mergeLoginJsonDataModel, ResponseInfo info) {
                // Login completes only when the whole chain down to userOverview is present and
                // the username is non-empty; otherwise, and on failure, nothing happens.
                if (mergeLoginJsonDataModel != null && mergeLoginJsonDataModel.getLoginJsonDataModel() != null
                        && mergeLoginJsonDataModel.userInfo != null
                        && mergeLoginJsonDataModel.userInfo.userOverview != null) {

                    if (!StringUtils.isEmpty(mergeLoginJsonDataModel.userInfo.userOverview.username)) {
                        dealLoginResult("1", "",
                                mergeLoginJsonDataModel.getLoginJsonDataModel(),
                                mergeLoginJsonDataModel.userInfo.userOverview.username);
                    }
                }
            }

            public void handleLoginFailure(MergeLoginJsonDataModel mergeLoginJsonDataModel, ResponseInfo info) {

            }
        });
    }

    private void dealLoginResult(String resultId, String resultDetail, LoginJsonDataModel response, String account) {
        if (response != null) {
            LoginSkipData loginModel = null;
            // When the host is a LoginActivity, the login model it carries is passed on; any other
            // host gets a fresh LoginSkipData.
            if (getTaskVC().getActivity() instanceof LoginActivity) {
                loginModel = ((LoginActivity) getTaskVC().getActivity()).getLoginModel();
            }
            if (loginModel == null) {
                loginModel = new LoginSkipData();
            }
            // fetchLoginInfo passes resultDetail as "", and that value goes through unchanged.
            LoginHelper.handleLoginResult(getTaskVC().getActivity(), response, resultDetail, loginModel.loginSkipModel);
        }
    }

    @Override
    public boolean onPreHandleHttpCode(int httpCode, ResponseContext context) {

        // 1132 时直接跳转到登录绑定页
        if ("1132".equals(String.valueOf(httpCode))) {
            // Builds the same bundle as action 4 of the 1132 dialog, but from mToken and mData.
            // String.valueOf(httpCode) equals "1132" exactly when httpCode is 1132.
            Bundle bundle = new Bundle();
            bundle.putString("from", ThirdH5Fragment.class.getSimpleName());
            bundle.putString("token", mToken);
            bundle.putString("alias", mData.data.alias);

            bundle.putString("match", "all");
            bundle.putString("username", mData.data.userName);
            bundle.putString("realname", mData.data.name);
            bundle.putString("idno", mData.data.idNo);
            bundle.putString("mobileno", mData.data.mobileNo);
            bundle.putString("confirmCancel", "1");
            JumpRouter.with(getTaskVC()).withBundle(bundle).navigate(LoginBindFragment.class);

        }
        // Both are cleared on every code, 1132 or not, before the superclass handles it, so the
        // stored values serve a single call.
        mData = null;
        mToken = null;
        return super.onPreHandleHttpCode(httpCode, context);

    }
}
