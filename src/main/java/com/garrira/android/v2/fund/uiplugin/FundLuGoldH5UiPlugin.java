/*
 * Drives the native side of a gold fund detail H5 page: it sets up the title bar with an optional
 * FAQ button, routes the page's push, invest-layer and submit calls, and answers back navigation.
 * The invest flow runs from taskInvestLayerGold or taskInvestLayerMmf, through a login check, to
 * taskInvestLayer, which opens FundInvestLayerFragment; that fragment's submit listener calls
 * submitInvest, which builds the result JSON and returns it to JavaScript. The page is refreshed
 * by calling window.onViewAppear in the web view, both when the user switches login state and when
 * another page navigates back to it by BACK_TAG. Price, fee and result data are kept in fields
 * between these calls.
 */
package com.garrira.android.v2.fund.uiplugin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.fund.R;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.finance.util.UserSwitchWatcher;
import com.garrira.android.v2.app.h5.H5PageBuilder;
import com.garrira.android.v2.app.h5.taskplugin.CommonH5TaskPlugin;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.h5.H5CallbackModel;
import com.garrira.android.v2.fund.FundProductChannelController;
import com.garrira.android.v2.fund.FundProductHomeController;
import com.garrira.android.v2.fund.FundSearchControllerV2;
import com.garrira.android.v2.fund.MyFundInvestFragment;
import com.garrira.android.v2.fund.about.AboutWebLauncher;
import com.garrira.android.v2.fund.about.FeeCalculator;
import com.garrira.android.v2.fund.fragment.FundInvestLayerFragment;
import com.garrira.android.v2.fund.model.FundInfo;
import com.garrira.android.v2.fund.taskplugin.FundOnlineRedeemH5TaskPlugin;
import com.garrira.android.v2.fund.taskplugin.FundProductInvestH5TaskPlugin;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.IconFontTextView;
import extra.view.TitleView;

import java.util.List;

import jv.util.SizeUtility;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class FundLuGoldH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {
    /**
     * Back-stack tag for this page; onCreateView registers it on the task controller, and the
     * success page passes it to BackStackManager to return here.
     */
    public static final String BACK_TAG = FundLuGoldH5UiPlugin.class.getName();

    private String mTitle;

    //webview标题栏
    private TitleView mTitleView;
    private IconFontTextView mFaqBtn;
    private String mFaqUrl;
    /**
     * Parsed from goldDiscountFee in taskInvestLayer; if that value is missing or not a number,
     * the previous value stays.
     */
    private double mProportionFee;
    /**
     * Set from goldPrice in taskInvestLayer and passed to FeeCalculator.calcNetShares when a gold
     * purchase is submitted.
     */
    private double mGoldPrice;
    private View mRootView;
    /**
     * Result string handed to JavaScript by submitInvest; a submit whose type is neither
     * gold-built nor a passed-through gold result reuses the value from the previous submit.
     */
    private String luGoldInvestResultData;

    private UserSwitchWatcher mLoginRelocateUtil;
    private List<FundInfo> mLuGoldFeeModels;
    /**
     * Raised when the invest layer is opened, so that the next onViewAppear skips the base
     * handling once and then clears the flag.
     */
    private boolean isGogoInvestLayer = false;

    public FundLuGoldH5UiPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInterceptor();
    }

    @Override
    public void onViewAppear() {
        // The appear event that follows the invest layer opening does not reach the base class;
        // any later appear does.
        if (!isGogoInvestLayer) {
            super.onViewAppear();
        }
        isGogoInvestLayer = false;
    }

    private void setInterceptor() {
        // The interceptor is installed only if the task controller supplies a common task plugin;
        // with none, every push uses the default handling.
        CommonH5TaskPlugin taskPlugin = getTaskVC().getCommonH5TaskPlugin();
        if (taskPlugin != null) {
            taskPlugin.setInterceptor(new CommonH5TaskPlugin.TaskInterceptor() {
                @Override
                public boolean interceptPushView(JSONObject arguments) {
                    String module = arguments.optString("module");
                    // Only the fundRedeem module is taken over and opened as a native-built redeem
                    // page; returning false leaves every other module to the common plugin.
                    if ("fundRedeem".equals(module)) {
                        H5PageBuilder.of(getTaskVC().getActivity())
                                .setUiPlugin(FundOnlineRedeemH5UiPlugin.class)
                                .addTaskPlugin(FundOnlineRedeemH5TaskPlugin.class)
                                .setPageData(arguments)
                                .launch();
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base view must exist before initView runs, because the title setup reads the task
        // controller's title view.
        mRootView = super.onCreateView(view, inflater, container, savedInstanceState);
        initView();
        setLoginRelocate();
        Bundle bundle = getTaskVC().getArguments();
        // The back tag is registered only when LAST_PAGE_DATA is present and parses as a JSON
        // object; otherwise this page cannot be found by BACK_TAG.
        if (bundle != null && bundle.getString("LAST_PAGE_DATA") != null) {
            String lastPageData = bundle.getString("LAST_PAGE_DATA");
            try {
                JSONObject lastObj = new JSONObject(lastPageData);
                getTaskVC().setBackCustomTag(BACK_TAG);
            } catch (JSONException e) {
            }
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters the watcher set up in onCreateView so login switches stop calling
        // refreshPage after the page is gone.
        if (mLoginRelocateUtil != null) {
            mLoginRelocateUtil.unregister();
        }
        super.onDestroy();
    }

    /**
     * Page data for the invest page, launched from onPreHandleHttpCode; it stays null until
     * setToNextPageData is called.
     */
    private JSONObject mToNextPageData;

    public void setToNextPageData(JSONObject mToNextPageData) {
        this.mToNextPageData = mToNextPageData;
    }

    @Override
    public boolean onPreHandleHttpCode(int code, ResponseContext responseContext) {
        // Code 35 is consumed here only when next-page data has been set; otherwise, or for any
        // other code, the base class decides.
        if (code == 35) {
            if (mToNextPageData != null) {
                H5PageBuilder.of(GlobalApp.topActivity)
                        .setUiPlugin(FundProductInvestH5UiPlugin.class)
                        .addTaskPlugin(FundProductInvestH5TaskPlugin.class)
                        .setPageData(mToNextPageData)
                        .launch();
                return true;
            }
        }
        return super.onPreHandleHttpCode(code, responseContext);
    }

    private void setLoginRelocate() {
        // The watcher key is this class name plus V2; any login or logout reported to it reloads
        // the web content through refreshPage.
        mLoginRelocateUtil =
                new UserSwitchWatcher(
                        getTaskVC(),
                        this.getClass().getName() + "V2",
                        new UserSwitchWatcher.UserSwitchCallback() {
                            @Override
                            public void onUserSwitched(boolean isLogin) {
                                refreshPage();
                            }
                        });
        mLoginRelocateUtil.register();
    }

    private void initView() {
        initTitle();
    }

    private void initTitle() {
        mTitleView = getTaskVC().getTitleView();
        ViewUtils.setDefaultTitleBarStyle(getTaskVC().getContext(), mTitleView);
        // Falls back to the default gold title while no title has been stored.
        setTitleTv(StringUtils.isEmpty(mTitle) ? "陆黄金" : mTitle);

        mFaqBtn = new IconFontTextView(getTaskVC().getActivity());
        TextView tv = mTitleView.getTitleTv();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Places the FAQ icon to the right of the title text with a 5 dp gap, inside the same
        // title container.
        params.addRule(RelativeLayout.RIGHT_OF, tv.getId());
        params.leftMargin = SizeUtility.dip2px(getTaskVC().getActivity(), 5);
        mFaqBtn.setGravity(Gravity.CENTER);
        mFaqBtn.setLayoutParams(params);
        mFaqBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mFaqBtn.setTextColor(getTaskVC().getResources().getColor(R.color.color_13334d));
        mFaqBtn.setText("\ue6ab");
        mFaqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(mFaqUrl)) {
                    AboutWebLauncher.openGoldAbout(getTaskVC().getActivity(), mFaqUrl);
                }
            }
        });
        mTitleView.getTitleContainer().addView(mFaqBtn);
        // INVISIBLE keeps the icon's space in the layout until setTitle shows it or removes it
        // with GONE.
        mFaqBtn.setVisibility(View.INVISIBLE);
    }

    private void setTitleTv(String title) {
        // An empty title is ignored, so the current title stays. A non-empty one is stored even
        // before the title view exists.
        if (StringUtils.isEmpty(title)) {
            return;
        }
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.getTitleTv().setText(mTitle);
        }
    }

    public void setTitle(JSONObject o) {
        if (o != null) {
            setTitleTv(o.optString("title"));
            mFaqUrl = o.optString("faqUrl");
            // The FAQ button is visible only when faqUrl is non-empty; the click handler checks
            // the same field again before opening it.
            if (!StringUtils.isEmpty(mFaqUrl)) {
                mFaqBtn.setVisibility(View.VISIBLE);
            } else {
                mFaqBtn.setVisibility(View.GONE);
            }
        }
    }

    public void taskInvestLayerGold(JSONObject arguments) {
        try {
            // Marks the arguments as a gold invest layer; submitInvest checks investLayerForLuGold
            // equal to 2 in the params it receives to pass through a precomputed gold result.
            arguments.put("investLayerForLuGold", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        taskInvestLayerCheckLoginStatus(arguments);
    }

    public void taskInvestLayerMmf(JSONObject arguments) {
        taskInvestLayerCheckLoginStatus(arguments);
    }

    private void taskInvestLayerCheckLoginStatus(final JSONObject arguments) {
        // When logged out, opening the login page replaces the layer: a result code of 1 only
        // reloads the H5 content through refreshContent(), and the layer is not opened.
        if (!GlobalApp.user.isLoggedIn()) {
            LoginNavigator.openLoginPage(getTaskVC().getActivity(), new LoginStateListener() {
                @Override
                public void onLoginResult(LoginStateListener.LoginResult result) {
                    if (result.resultCode == 1) {
                        getTaskVC().callJs("refreshContent()");
                    }
                }

                @Override
                public String getPageName() {
                    return FinanceProductDetailBaseH5UiPlugin.class.getName();
                }
            });
        } else {
            taskInvestLayer(arguments);
        }
    }

    @Override
    public void taskInvestLayer(JSONObject arguments) {
        try {
            // optDouble yields NaN when goldPrice is absent. It is assigned before the fee parse,
            // so it survives a failure there.
            mGoldPrice = arguments.optDouble("goldPrice");
            // An empty or non-numeric goldDiscountFee throws NumberFormatException, which is
            // caught, and mProportionFee keeps its previous value.
            mProportionFee = Double.parseDouble(arguments.optString("goldDiscountFee"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // isHide equal to 1 closes an open invest layer instead of opening one.
        if ("1".equals(arguments.optString("isHide"))) {
            //先判断当前页面是不是投资页
            Fragment currentFragment = FragmentExchanger.getCurrentFragment(getTaskVC().getFragmentManager());
            // The back call is made only when the invest layer fragment is the current fragment,
            // so nothing is popped from any other screen.
            if (currentFragment != null && currentFragment instanceof FundInvestLayerFragment) {
                BackModel backModel = BackModel.ofTag("BACK")
                        .setPopCount(0);
                BackStackManager.handleBack(getTaskVC().getActivity(), backModel);
            }
        } else {
            Bundle arg = new Bundle();
            // The whole argument object travels to the fragment as the taskJson string, serialized
            // through the monitoring JSON helper.
            arg.putString("taskJson",
                    !(arguments instanceof JSONObject) ? arguments.toString()
                            : NBSJSONObjectInstrumentation.toString(arguments));
            Fragment fragment = JumpRouter.of(getTaskVC().getActivity())
                    .setArguments(arg)
                    .setAnimations(R.anim.slide_in_from_bottom, R.anim.anim_alpha,
                            R.anim.anim_alpha, R.anim.slide_out_to_bottom)
                    .createFragment(FundInvestLayerFragment.class);
            // The flag is set whether or not the created fragment has the expected type.
            isGogoInvestLayer = true;
            if (fragment instanceof FundInvestLayerFragment) {
                ((FundInvestLayerFragment) fragment).setListener(
                        new FundInvestLayerFragment.InvestSubmitListener() {
                            @Override
                            public void onSubmit(String callbackId, EditText investAmtEt, JSONObject params) {
                                submitInvest(callbackId, investAmtEt, params);
                            }
                        });
            }
        }
    }

    private void submitInvest(final String callbackId, EditText investMoneyEdt,
            final JSONObject params) {
        //陆黄金需要自己构造json
        if ("2".equals(params.optString("type"))) {
            // Gold purchases (type 2) build their own result. For example, the input "1,000.50 "
            // becomes the string "1000.50", the number 1000.5, and inputGram from the fee tiers in
            // params and the gold price.
            JSONObject object = new JSONObject();
            try {
                // The input is parsed before any key is put, so an unparsable amount leaves the
                // object empty. A failure inside the fee calculation leaves inputType and
                // inputAmount without inputGram.
                String strLuGoldInvestMoney = investMoneyEdt.getEditableText()
                        .toString()
                        .trim()
                        .replace(",", "");
                double goldMoneyDouble = Double.parseDouble(strLuGoldInvestMoney);
                Boolean inputType = false;
                object.put("inputType", inputType);
                object.put("inputAmount", strLuGoldInvestMoney);
                //计算真实投资份数
                mLuGoldFeeModels = FeeCalculator.parseFeeTiers(params);
                String luGoldInvestGram = FeeCalculator.calcNetShares(goldMoneyDouble, mGoldPrice,
                        mLuGoldFeeModels);
                object.put("inputGram", luGoldInvestGram);
            } catch (Exception e) {
            }
            // The object is serialized even if it was left empty or partly filled by a caught
            // exception.
            luGoldInvestResultData =
                    !(object instanceof JSONObject) ? object.toString() : NBSJSONObjectInstrumentation.toString(object);
        } else if ("1".equals(params.optString("type"))
                && "2".equals(params.optString("investLayerForLuGold"))){
            // For type 1 on a layer marked as gold, the result computed elsewhere is passed
            // through unchanged.
            luGoldInvestResultData = params.optString("luGoldInvestResultData");
        }

        // When logged out, the callback to JavaScript fires after any login result, success or
        // not, with the result data already built.
        if (!GlobalApp.user.isLoggedIn()) {
            LoginNavigator.openLoginPage(getTaskVC().getActivity(), new LoginStateListener() {
                @Override
                public void onLoginResult(LoginStateListener.LoginResult result) {
                    getTaskVC().callbackToJS(
                            new H5CallbackModel(callbackId, luGoldInvestResultData, params));
                }

                @Override
                public String getPageName() {
                    return "FundLuGoldH5UiPlugin";
                }
            });
        } else {
            getTaskVC().callbackToJS(new H5CallbackModel(callbackId, luGoldInvestResultData, params));
        }
    }

    @Override
    public boolean onKeyBack(boolean hasFragmentDeal) {
        // Back targets are tried in a fixed order: my fund invest, fund search, optional fund,
        // fund channel, then fund home. The first one BackStackManager handles ends the search,
        // and the base handling runs only if none is handled.
        BackModel backModel = new BackModel(MyFundInvestFragment.class.getName());
        backModel.setCustomTag(true);
        boolean isDeal = BackStackManager.handleBack(getTaskVC().getActivity(), backModel);
        if (!isDeal) {
            BackModel searchBackModel = new BackModel(FundSearchControllerV2.class.getName());
            searchBackModel.setCustomTag(true);
            isDeal = BackStackManager.handleBack(getTaskVC().getActivity(), searchBackModel);
        }
        if (!isDeal) {
            BackModel optionalBackModel = new BackModel(OptionalFundH5UiPlugin.class.getName());
            optionalBackModel.setCustomTag(true);
            isDeal = BackStackManager.handleBack(getTaskVC().getActivity(), optionalBackModel);
        }
        if (!isDeal) {
            BackModel channelBackModel = new BackModel(FundProductChannelController.class.getName());
            channelBackModel.setCustomTag(true);
            isDeal = BackStackManager.handleBack(getTaskVC().getActivity(), channelBackModel);
        }
        if (!isDeal) {
            BackModel homeBackModel = new BackModel(FundProductHomeController.class.getName());
            homeBackModel.setCustomTag(true);
            isDeal = BackStackManager.handleBack(getTaskVC().getActivity(), homeBackModel);
        }
        if (!isDeal) {
            isDeal = super.onKeyBack(hasFragmentDeal);
        }
        return isDeal;
    }

    /**
     * Exposes the bottom-panel helper held by the base class.
     */
    public H5ProductBottomPanel getHelper() {
        return mH5PluginHelper;
    }


    @Override
    public boolean onBackToTarget(BackModel backModel) {
        boolean isDeal = false;
        // A null model goes straight to the base class.
        if (backModel == null) {
            isDeal = super.onBackToTarget(backModel);
        } else if (backModel.getRefreshModel() == 1) {
            // Refresh model 1 with a custom tag and an argument bundle passes pushPageParam into
            // onViewAppear. For example, {"id":1} becomes
            // window.onViewAppear&&onViewAppear({"id":1}), and a missing key becomes
            // onViewAppear(null).
            if (backModel.isCustomTag() && backModel.getArgument() != null) {
                String str = backModel.getArgument().getString("pushPageParam");
                if (getTaskVC().getJvWebView() != null) {
                    getTaskVC().getJvWebView().callJS("window.onViewAppear&&onViewAppear(" + str + ")");
                }
            } else {
                // Refresh model 1 without a custom tag or an argument reloads without parameters,
                // and the back is reported as handled either way.
                refreshPage();
            }
            isDeal = true;
            Logger.debug("TAG", "返回");
        } else {
            isDeal = super.onBackToTarget(backModel);
        }
        return isDeal;
    }

    /**
     * The guarded call does nothing when the page script defines no window.onViewAppear, and
     * nothing is sent when the web view is null.
     */
    private void refreshPage() {
        if (getTaskVC().getJvWebView() != null) {
            getTaskVC().getJvWebView().callJS("window.onViewAppear&&onViewAppear()");
        }
    }

}
