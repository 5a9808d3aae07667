/*
 * Builds a native bottom bar for a fund product detail page shown in an H5 view. The bar is built
 * when the bottom-panel callback's onBottomShown receives the product detail JSON: a fund button
 * row (forum, money-market invest, periodical invest, invest, favorite toggle) replaces the base
 * panel's buttons, and each button is shown and wired from fields of that detail. Invest clicks
 * call investLayer in the page's JS. taskInvestLayer opens FundInvestLayerFragment, and that
 * fragment's submits go back to JS through callbackToJS. Favorite changes and successful login
 * prompts set flags that onKeyBack returns to the previous screen as back arguments.
 */
package com.garrira.android.v2.fund.uiplugin;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.activity.FragmentExchanger;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.finanace.FinanceBottomInput;
import com.garrira.android.fund.R;
import com.garrira.android.guide.GuideManager;
import com.garrira.android.ui.GuideView;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.fund.FundForumEntry;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.app.h5.uiplugin.H5ProductBottomPanel;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.h5.H5CallbackModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.about.FundTracker;
import com.garrira.android.v2.fund.about.UnavailableNotice;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.fragment.FundInvestLayerFragment;
import com.garrira.android.v2.fund.fragment.FundPeriodicalInvestFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import jv.util.SizeUtility;

import org.json.JSONArray;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class FundProductDetailUiPlugin extends FinanceProductDetailBaseH5UiPlugin {
    /**
     * Current favorite state, seeded from the detail's isFavorite in onBottomShown. It flips only
     * after a successful change call and is reported on exit as optionalFundHandleType.
     */
    private boolean isFavorite;
    /**
     * Base panel views captured in onBottomShown. While this is null, hideOrShowNativeBtns does
     * nothing.
     */
    private H5ProductBottomPanel.BottomViews mBottomViewHolder;
    /**
     * Set on every favorite click, even when the click only opens login or the request later
     * fails. It makes onKeyBack send back arguments, and onKeyBack clears it.
     */
    private boolean hasChangedOptionalFund;
    /**
     * Set to true when any login prompt opened from this page ends with resultCode 1. It is passed
     * back as requestSearchResultByLoginStatus and is never reset here.
     */
    private boolean isRefreshSearchResult;
    /**
     * Created in onCreateView and given the detail on bottom shown and the bottom input on input
     * ready. onDestroy null-checks it because onCreateView may not have run.
     */
    private PromoHintHelper mTongbiH5UiPluginUtil;
    /**
     * Fund button row, inflated once and added to the base panel's container. Later onBottomShown
     * calls reuse the same row and rewire its buttons.
     */
    private LinearLayout mFundLayoutBtns;
    /**
     * True when the detail carries a non-empty dataItems array. When false, the invest,
     * money-market and favorite clicks open the login page instead of acting.
     */
    private boolean hasDataItems;
    /**
     * Keys that identify each guide to GuideManager. The money-market key is also checked with
     * isShowing before a new guide is shown.
     */
    private static final String mmfGuideKey = "FundMmfInvest";
    private static final String periodicalGuideKey = "FundPeriodicalInvest";

    public FundProductDetailUiPlugin(GarriraRootViewController taskVC) {
        super(taskVC);
    }

    @Override
    public View onCreateView(View view, final LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // The base plugin builds the view first. The fallback below only fills from when it is
        // still empty afterwards.
        View h5View = super.onCreateView(view, inflater, viewGroup, savedInstanceState);

        // With no source page set, from is read from the "from" key of the LAST_PAGE_DATA JSON
        // string in the controller's arguments. A malformed string or a missing key only prints
        // the stack trace and leaves from unchanged.
        if (StringUtils.isEmpty(from)) {
            Bundle vcBundle = getTaskVC().getArguments();
            if (vcBundle != null) {
                String data_str = vcBundle.getString("LAST_PAGE_DATA");
                if (!StringUtils.isEmpty(data_str)) {
                    try {
                        JSONObject data = NBSJSONObjectInstrumentation.init(data_str);
                        from = data.getString("from");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Every fund button is built inside the callback stored in mSubMethod, so none of the code
        // below runs until onBottomShown receives a product detail.
        mTongbiH5UiPluginUtil = new PromoHintHelper();
        mSubMethod = new H5ProductBottomPanel.BottomPanelCallback() {
            @Override
            public void onBottomShown(JSONObject task, final JSONObject detail, H5ProductBottomPanel.BottomViews bottomViews) {
                super.onBottomShown(task, detail, bottomViews);
                // Kept so that hideOrShowNativeBtns can later reach the base panel's container.
                mBottomViewHolder = bottomViews;
                mTongbiH5UiPluginUtil.registerLoginCallback(detail, getTaskVC());
                JSONArray itemsJSONArray = detail.optJSONArray("dataItems");
                if (itemsJSONArray != null && itemsJSONArray.length() > 0) {
                    hasDataItems = true;
                } else {
                    hasDataItems = false;
                }
                // Only products whose status is ONLINE (case-insensitive) get the fund row. A
                // missing status yields an empty string, so the base buttons stay untouched and no
                // listener is set.
                if (detail.optString("productStatus").equalsIgnoreCase("ONLINE")) {
                    final FundForumEntry entry = getFundForumEntry(detail);
                    // The row is inflated or reused and then the base buttonsLayout is hidden, so
                    // only the fund row shows in the shared container.
                    initFundLayoutBtns(inflater, bottomViews);
                    mFundLayoutBtns.setVisibility(View.VISIBLE);
                    bottomViews.buttonsLayout.setVisibility(View.GONE);
                    //mFundLayoutBtns
                    Button btnForum = (Button) mFundLayoutBtns.findViewById(R.id.fund_forum_button);
                    Button btnPeriodical = (Button) mFundLayoutBtns.findViewById(R.id.fund_periodical_invest_button);
                    Button btnInvestMMF = (Button) mFundLayoutBtns.findViewById(R.id.fund_invest_mmf_button);
                    Button btnInvest = (Button) mFundLayoutBtns.findViewById(R.id.fund_invest_button);
                    Button btnOptional = (Button) mFundLayoutBtns.findViewById(R.id.fund_optional_button);
                    //fund forum
                    if (entry.forumSwitch == 1) {
                        btnForum.setVisibility(View.VISIBLE);
                        btnForum.setText(entry.commentDisplay);
                        btnForum.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSEventTraceEngine.onClickEventEnter(view, this);
                                JumpRouter.openUrl(getTaskVC().getActivity(), entry.forumUrl);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    } else {
                        btnForum.setVisibility(View.GONE);
                    }
                    //mmf
                    if (showMmfButton(detail)) {
                        btnInvestMMF.setVisibility(View.VISIBLE);
                    } else {
                        btnInvestMMF.setVisibility(View.GONE);
                    }
                    //periodical
                    if (isPlan1(detail)) {
                        btnPeriodical.setVisibility(View.VISIBLE);
                        btnPeriodical.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSEventTraceEngine.onClickEventEnter(view, this);
                                verifyFundPeriodicalInvest();
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    } else {
                        btnPeriodical.setVisibility(View.GONE);
                    }
                    //optional
                    setFavoriteFlag(detail);
                    setFavoriteViewByFlag(btnOptional);

                    // Only the money-market guide can appear from here, and only when that button
                    // is visible and the guide is not already showing.
                    showGuider(detail,btnInvestMMF,btnPeriodical);

                    // Example: with dataItems present, supportMmf "1" and enable "0", a click
                    // shows the unavailable notice. With enable "1", it runs investLayer("2") in
                    // the page.
                    btnInvestMMF.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            if (!hasDataItems) {
                                LoginNavigator.openLoginPage(getTaskVC().getActivity(), new LoginStateListener() {
                                    @Override
                                    public void onLoginResult(LoginResult loginResult) {
                                        if (loginResult.resultCode == 1) {
                                            isRefreshSearchResult = true;
                                        }
                                    }

                                    @Override
                                    public String getPageName() {
                                        return "FundProductDetailUiPlugin";
                                    }
                                });
                            } else if (canClickMmfInvestButton(detail)) {
                                getTaskVC().callJs("investLayer(\"2\")");
                            } else {
                                UnavailableNotice.showUnavailable();
                            }
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    // Same flow as the money-market button, but it checks only enable and passes
                    // "1" to investLayer.
                    btnInvest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            if (!hasDataItems) {
                                LoginNavigator.openLoginPage(getTaskVC().getActivity(), new LoginStateListener() {
                                    @Override
                                    public void onLoginResult(LoginResult loginResult) {
                                        if (loginResult.resultCode == 1) {
                                            isRefreshSearchResult = true;
                                        }
                                    }

                                    @Override
                                    public String getPageName() {
                                        return "FundProductDetailUiPlugin";
                                    }
                                });
                            } else if (canClickInvestButton(detail)) {
                                getTaskVC().callJs("investLayer(\"1\")");
                            } else {
                                UnavailableNotice.showUnavailable();
                            }
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    // The change flag is set before the request, so back navigation carries
                    // arguments even when the call fails.
                    btnOptional.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            hasChangedOptionalFund = true;
                            fundOptionalHandle((Button) view);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
            }

            @Override
            public void onInputReady(JSONObject task, EditText editText, FinanceBottomInput bottomInput) {
                super.onInputReady(task, editText, bottomInput);
                mTongbiH5UiPluginUtil.showPromoHint(task, bottomInput);
            }
        };
        return h5View;
    }

    /**
     * Only the exact string "1" counts. A missing supportMmf yields an empty string, which hides
     * the button and blocks its click.
     */
    private boolean showMmfButton(JSONObject detail) {
        return detail.optString("supportMmf").equals("1") ;
    }

    private boolean canClickMmfInvestButton(JSONObject detail) {
        return showMmfButton(detail) && canClickInvestButton(detail);
    }

    /**
     * Only the literal "0" disables investing. An absent enable key yields an empty string, so
     * investing stays allowed.
     */
    private boolean canClickInvestButton(JSONObject detail) {
        return !detail.optString("enable").equals("0");
    }

    private void showGuider(JSONObject detail, Button btnInvestMMF, Button btnPeriodical) {
        // This check keeps repeated onBottomShown calls from stacking a second money-market guide
        // while one is on screen.
        if(!GuideManager.getInstance().isShowing(mmfGuideKey)){
            if (showMmfButton(detail)){
                showMmfGuider(btnInvestMMF);
            }
        }
    }

    private void showBothGuider(Button btnInvestMMF, Button btnPeriodical) {
        // Queues two guides on the decor view in order: money-market first with a 60dp margin,
        // then periodical with 10dp. Both are anchored above their buttons.
        ArrayList<GuideManager.GuideParams> params = new ArrayList<GuideManager.GuideParams>();
        params.add((new GuideManager.GuideBuilder(getTaskVC().getActivity(),  getTaskVC().getActivity().getWindow().getDecorView(),mmfGuideKey, R.drawable.fund_guider_for_mmf_detail))
                .setTarget(btnInvestMMF)
                .setOffsetX(0)
                .setMargin(SizeUtility.dip2px(getTaskVC().getActivity(),60))
                .setGravity(GuideView.TipPosition.ABOVE)
                .build());
        params.add(((new GuideManager.GuideBuilder(getTaskVC().getActivity(), getTaskVC().getActivity().getWindow().getDecorView(),periodicalGuideKey, R.drawable.fund_guide_image_for_fund_periodical_invest))
                .setTarget(btnPeriodical)
                .setOffsetX(0)
                .setMargin(SizeUtility.dip2px(getTaskVC().getActivity(), 10))
                .setGravity(GuideView.TipPosition.ABOVE)
                .build()));
        GuideManager.getInstance().showQueue(params);
    }

    private void showMmfGuider(final Button btnInvestMMF){
        // The guide is created on the first global layout so that the button has its final
        // position before the guide anchors to it. The listener then removes itself, so the guide
        // shows once per call. The removal method depends on SDK level because
        // removeOnGlobalLayoutListener exists only from Jelly Bean on.
        btnInvestMMF.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A 30dp margin places the tip above the money-market button, which is less than
                // the 60dp used by the queued variant.
                GuideManager.GuideParams param = ((new GuideManager.GuideBuilder(getTaskVC().getActivity(),  getTaskVC().getActivity().getWindow().getDecorView(),mmfGuideKey, R.drawable.fund_guider_for_mmf_detail))
                        .setTarget(btnInvestMMF)
                        .setOffsetX(0)
                        .setMargin(SizeUtility.dip2px(getTaskVC().getActivity(),30))
                        .setGravity(GuideView.TipPosition.ABOVE)
                        .build());
                GuideManager.getInstance().show(param);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btnInvestMMF.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    btnInvestMMF.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void showPeriodicalGuider(final Button btnPeriodical){
        // Same deferred, self-removing pattern as the money-market guide, using the periodical
        // key, its image and a 10dp margin.
        btnPeriodical.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                GuideManager.GuideParams param = ((new GuideManager.GuideBuilder(getTaskVC().getActivity(), getTaskVC().getActivity().getWindow().getDecorView(),periodicalGuideKey, R.drawable.fund_guide_image_for_fund_periodical_invest))
                        .setTarget(btnPeriodical)
                        .setOffsetX(0)
                        .setMargin(SizeUtility.dip2px(getTaskVC().getActivity(), 10))
                        .setGravity(GuideView.TipPosition.ABOVE)
                        .build());
                GuideManager.getInstance().show(param);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    btnPeriodical.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    btnPeriodical.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    private void initFundLayoutBtns(LayoutInflater inflater, H5ProductBottomPanel.BottomViews bottomViews) {
        // Passing false makes the base panel's parent container visible.
        hideOrShowNativeBtns(false);
        if (mFundLayoutBtns == null) {
            // Inflated without a parent so that addView below can attach it. The null check means
            // this whole block runs only the first time.
            mFundLayoutBtns = (LinearLayout) inflater.inflate(R.layout.fund_bottom_product, null, false);

            //adjust btn_bar's layout params
            ViewGroup vg = (ViewGroup) bottomViews.buttonsLayout.getParent();
            // INVISIBLE rather than GONE keeps the line's space, and the line still serves as the
            // anchor for the BELOW rule added below.
            vg.findViewById(R.id.vBottomLine).setVisibility(View.INVISIBLE);

            vg.addView(mFundLayoutBtns, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // addView with a width and height has the parent build the layout params, so this cast
            // holds only because the container is a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFundLayoutBtns.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.vBottomLine);
        }
    }

    private void fundOptionalHandle(final Button btnOptional) {
        // Without dataItems the click opens login instead of the request. A successful login only
        // sets the refresh flag and does not retry the change.
        if (!hasDataItems) {
            LoginNavigator.openLoginPage(getTaskVC().getActivity(), new LoginStateListener() {
                @Override
                public void onLoginResult(LoginResult loginResult) {
                    if (loginResult.resultCode == 1) {
                        isRefreshSearchResult = true;
                    }
                }

                @Override
                public String getPageName() {
                    return "FundProductDetailUiPlugin";
                }
            });
        } else {
            fundOptionalHandleForService(btnOptional);
        }
    }

    private void fundOptionalHandleForService(final Button btnOptional) {
        // Tracking and the request type both use the state before the change: a favorite product
        // sends remove, any other sends add.
        if (isFavorite) {
            FundTracker.trackRemoveOptional(productId);
        } else {
            FundTracker.trackAddOptional(productId);
        }
        final String type = isFavorite ? "remove" : "add";
        // Example: productId P1 with isFavorite true gives {"productId":"P1", "type":"remove"},
        // which is encoded by UrlBuilder.buildParams.
        String r = String.format("{\"productId\":\"%s\", \"type\":\"%s\"}", productId,type);
        LoadingHelper.getInstance().show(getTaskVC().getActivity(), "",false);
        // afterResponse dismisses the loading indicator after success and failure alike. On
        // failure the flag and button stay as they were.
        FundApi2.changeOptionalFund(UrlBuilder.buildParams(r), new ResponseCallback<JsonModel>(getTaskVC().getActivity()) {
            @Override
            public void onMappSuccess(JsonModel model, ResponseCallback.ResponseInfo info) {
                Toasts.showText(info.getMessage());
                // The state is flipped only after the server confirms, then the button is redrawn
                // from the new value.
                isFavorite = !isFavorite;
                setFavoriteViewByFlag(btnOptional);
            }

            @Override
            public void onMappFailure(JsonModel model, ResponseCallback.ResponseInfo info) {
            }

            @Override
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
            }

        });
    }

    private void setFavoriteFlag(JSONObject detail) {
        // Only the exact string "1" marks a favorite. An absent key or any other value clears the
        // flag.
        if ("1".equals(detail.optString("isFavorite"))) {
            isFavorite = true;
        } else {
            isFavorite = false;
        }
    }

    /**
     * The drawable and label are chosen by isFavorite and placed above the text with 1dp padding.
     */
    private void setFavoriteViewByFlag(Button button) {
        Drawable drawable;
        if (isFavorite) {
            drawable = getTaskVC().getResources().getDrawable(R.drawable.fund_favorite_remove);
            button.setText("删自选");
        } else {
            drawable = getTaskVC().getResources().getDrawable(R.drawable.fund_favorite_add);
            button.setText("加自选");
        }
        // setCompoundDrawables uses the drawable's current bounds, so they are sized to its
        // minimum dimensions first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        button.setCompoundDrawables(null, drawable, null, null);
        button.setCompoundDrawablePadding(SizeUtility.dip2px(getTaskVC().getContext(), 1));
    }

    // periodical investment needs app version 104 or newer and a fund product flagged isPlan1
    private boolean isPlan1(JSONObject detail) {
        int version_code = DeviceUtils2.getVersionCode((Context) getTaskVC().getActivity());
        String productCategory = detail.optString("productCategory");
        String isPlan1 = detail.optString("isPlan1");
        if (version_code >= 104 && ProductCategory.JIJIN.getCode().equals(productCategory) && "1".equals(isPlan1)) {
            return true;
        }
        return false;
    }

    /**
     * Copies the four forum fields using the JSON opt defaults: a missing forumSwitch becomes 0,
     * which hides the forum button, missing strings become empty, and a missing commentNumber
     * becomes 0.
     */
    private FundForumEntry getFundForumEntry(JSONObject detail) {
        FundForumEntry entry = new FundForumEntry();
        entry.forumSwitch = detail.optInt("forumSwitch");
        entry.forumUrl = detail.optString("forumUrl");
        entry.commentNumber = detail.optLong("commentNumber");
        entry.commentDisplay = detail.optString("commentDisplay");
        return entry;
    }

    /**
     * Exposes the inherited panel helper to callers outside the plugin.
     */
    public H5ProductBottomPanel getHelper() {
        return mH5PluginHelper;
    }

    //基金接口异常返回码
    @Override
    public boolean onPreHandleHttpCode(int actionCode, ResponseContext response) {
        // Only a custom response with action code 35 is handled here: it opens the periodical
        // screen and returns true. Everything else goes to the base handler, and its result is
        // returned.
        boolean ret = false;
        if (response.isCustom()) {
            switch (actionCode) {
                case 35:
                    goFundPeriodicalInvestFragment();
                    ret = true;
                    break;
            }
        }

        if (!ret) {
            ret = super.onPreHandleHttpCode(actionCode, response);
        }
        return ret;
    }

    private void goFundPeriodicalInvestFragment() {
        // The plan screen gets only productId in its arguments.
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        JumpRouter.with(getTaskVC()).withArguments(bundle).start(FundPeriodicalInvestFragment.class);
    }

    private void verifyFundPeriodicalInvest() {
        // On success the plan screen opens. Failure takes no action here, and afterResponse
        // dismisses the loading indicator either way.
        LoadingHelper.getInstance().show(getTaskVC().getActivity());
        FundApi2.verifyPeriodicalInvest(UrlBuilder.buildParams(String.format("{\"productId\":\"%s\"}", productId))
                , new ResponseCallback<JsonModel>(getTaskVC().getActivity()) {
                    @Override
                    public void onMappSuccess(JsonModel model, ResponseInfo info) {
                        goFundPeriodicalInvestFragment();
                    }

                    @Override
                    public void onMappFailure(JsonModel model, ResponseInfo info) {
                    }

                    @Override
                    public void afterResponse() {
                        LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers destruction before onCreateView has assigned the helper.
        if (mTongbiH5UiPluginUtil != null) {
            mTongbiH5UiPluginUtil.onPromoResume();
        }
    }

    public void hideOrShowNativeBtns(boolean visibleFlag) {
        // true hides the base panel's container (GONE) and false shows it. This is a no-op until
        // onBottomShown has stored the views, or when the buttons layout has no parent.
        if ((mBottomViewHolder != null) && (mBottomViewHolder.buttonsLayout != null)) {
            ViewGroup vg = (ViewGroup) mBottomViewHolder.buttonsLayout.getParent();
            if (vg != null) {
                vg.setVisibility(visibleFlag ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void taskInvestLayer(JSONObject task) {
        // There are three cases. A logged-out user gets the login page, and after a successful
        // login the content refreshes only when from is currentMMF. When isHide is "1", the invest
        // layer is closed only if it is the top fragment, using a BACK tag with refresh model 0.
        // Otherwise the layer opens.
        if(!GlobalApp.user.isLoggedIn()){
            LoginNavigator.openLoginPage(getTaskVC().getActivity(), new LoginStateListener() {
                @Override
                public void onLoginResult(LoginResult loginResult) {
                    if (loginResult.resultCode == 1) {
                        isRefreshSearchResult = true;
                        if("currentMMF".equals(from)){
                            getTaskVC().refreshInfoContent();
                        }
                    }
                }

                @Override
                public String getPageName() {
                    return "FundProductDetailUiPlugin";
                }
            });
        }else  if ("1".equals(task.optString("isHide"))) {
            Fragment fragment = FragmentExchanger.getTopFragment(getTaskVC().getFragmentManager());
            if (fragment != null && fragment instanceof FundInvestLayerFragment) {
                BackStackManager.handleBack(getTaskVC().getActivity(), BackModel.ofTag("BACK").setRefreshModel(0));
            }
        } else {
            showInvestLayer(task);
        }
    }

    private void showInvestLayer(JSONObject task) {
        // The task JSON travels as a string argument. Type "1" and type "2" pick different screen
        // names, and any other type sets none.
        Bundle bundle = new Bundle();
        bundle.putString("taskJson", task instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(task) : task.toString());
        if(task.optString("type").equals("1")){
            bundle.putString("KEY_SCREEN_NAME", "fund_investment");
        }else if(task.optString("type").equals("2")){
            bundle.putString("KEY_SCREEN_NAME", "fund_investment_hjb");
        }
        // The layer slides in from the bottom. The submit listener is attached only when the
        // router returns a FundInvestLayerFragment.
        Fragment fragment = JumpRouter.with(getTaskVC().getActivity()).withArguments(bundle).withAnimations(R.anim.slide_in_from_bottom, R.anim.anim_alpha, R.anim.anim_alpha, R.anim.slide_out_to_bottom).start(FundInvestLayerFragment.class);
        if (fragment instanceof FundInvestLayerFragment) {
            FundInvestLayerFragment layerFragment = (FundInvestLayerFragment) fragment;
            layerFragment.setInvestSubmitListener(new FundInvestLayerFragment.InvestSubmitListener() {

                @Override
                public void onSubmit(String amountStr, EditText editText, JSONObject task) {
                    submitInvest(amountStr, editText, task);
                }
            });
        }
    }

    private void submitInvest(final String amountStr, EditText editText, final JSONObject task) {
        // The amount is read from the field, not from amountStr: for example " 1,000.50 " becomes
        // "1000.50", and then leading zeros are stripped before it is sent to JS.
        final String amount = editText.getEditableText().toString().trim().replace(",", "");
        if(!GlobalApp.user.isLoggedIn()){
            LoginNavigator.openLoginPage(getTaskVC().getActivity(), new LoginStateListener() {
                @Override
                public void onLoginResult(LoginResult loginResult) {
                    // The JS callback below runs whatever the login result is, so the page is
                    // answered even when login fails.
                    if (loginResult.resultCode == 1) {
                        isRefreshSearchResult = true;
                    }
                    getTaskVC().callbackToJS(new H5CallbackModel(amountStr, StringUtils.stripLeadingZeros(StringUtils.stripLeadingZeros(amount)), task));
                }

                @Override
                public String getPageName() {
                    return "FundProductDetailUiPlugin";
                }
            });
        }else{
            getTaskVC().callbackToJS(new H5CallbackModel(amountStr, StringUtils.stripLeadingZeros(StringUtils.stripLeadingZeros(amount)), task));
        }
    }

    @Override
    public boolean onKeyBack(boolean fromTitlebar) {
        boolean ret = false;
        // After a favorite change, back returns three flags to the previous screen. The change
        // flag is cleared first, so a later back press takes the normal path through the base
        // handler.
        if (hasChangedOptionalFund) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("hasChangedOptionalFund", hasChangedOptionalFund);
            bundle.putBoolean("optionalFundHandleType", isFavorite);
            bundle.putBoolean("requestSearchResultByLoginStatus", isRefreshSearchResult);
            BackModel back = new BackModel("BACK");
            back.setArgument(bundle);

            hasChangedOptionalFund = false;
            ret = BackStackManager.handleBack(getTaskVC().getActivity(), back);
        } else {
            ret = super.onKeyBack(fromTitlebar);
        }
        return ret;
    }
}
