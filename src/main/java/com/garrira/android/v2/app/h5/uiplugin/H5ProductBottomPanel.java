/*
 * Renders and drives the native bottom bar of a hybrid product web page. The page passes JSON into
 * renderBottom, which builds the bar once in the root controller's bottom container and then
 * rebinds it on later calls according to productStatus. User actions go back to the page as
 * JavaScript calls or H5CallbackModel callbacks through the root controller, or out to the login,
 * invest and task-layer screens through helper classes. The amount dialog and the preview
 * count-down share the viewHolder, inputDialog, countDownTimer and flag fields, so the bar must be
 * built by renderBottom before the paths that touch its views run. Optional BottomPanelCallback
 * hooks let callers adjust views after the bar renders, after the dialog opens and after it
 * closes.
 */
package com.garrira.android.v2.app.h5.uiplugin;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finanace.FinanceBottomInput;
import com.garrira.android.finance.R;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.InputMethodUtil;
import com.garrira.android.util.helper.DateUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.h5.tracker.H5Tracker;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.InvestJumpHelper2;
import com.garrira.android.v2.app.finance.util.InvestLayerHelper;
import com.garrira.android.v2.app.user.navigation.LoginNavigator;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.h5.H5CallbackModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;
import service.garrira.controller.GarriraRootViewController;

/**
 * Helper class for hybrid finance product pages to render and control common bottom panel
 * widgets. The panel is rendered by native.
 */
public class H5ProductBottomPanel {

    // The root controller
    private GarriraRootViewController rootController;
    // input view shown in the amount dialog
    protected FinanceBottomInput bottomInput;
    // Reused bottom views
    private BottomViews viewHolder;
    /**
     * Created on first use by openTaskPage and reused after that; handleBack only steps back once
     * it is non-null, which means a task layer has been opened at least once.
     */
    private InvestLayerHelper taskLauncher;
    /**
     * Set by bindLeftButton when the two-button row is bound, and read by the dialog's dismiss
     * listener to show that row again; nothing in this class sets it back to false.
     */
    private boolean leftButtonShown;
    /**
     * Set on the first render so that later renders rebind the existing views instead of inflating
     * another bar.
     */
    private boolean bottomShown;
    // Input dialog for internal use
    private Dialog inputDialog;
    // Count-down timer, if any
    private CountDownTimer countDownTimer;
    /**
     * Prefix placed in front of every count-down text shown while a product is in preview.
     */
    private String countDownPrefix = "距开始：";
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * this panel; the delayed status refresh runs through it.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left until a previewed product opens; stays -1 until a preview binding computes it,
     * and the running timer never decrements it.
     */
    private long remainingSeconds = -1;
    // preview mode flag
    private boolean previewMode;
    /**
     * Product id and type only feed analytics payloads; analyticsEnabled gates trackEvent but not
     * trackInvestClick.
     */
    private String productId;
    private String productType;
    private boolean analyticsEnabled;

    /**
     * Extras that handleActivityResult uses to relaunch the root activity; while this is null,
     * that relaunch is skipped.
     */
    private Bundle pageBundle;
    /**
     * Copied into the invest parameters by openSplitInvest, so it must be set through setChannel
     * beforehand or it is passed as null.
     */
    public String channel;

    // Callback interface
    public static class BottomPanelCallback {
        // Called after the bottom panel being loaded
        public void onBottomShown(JSONObject json, JSONObject bottom, BottomViews views) {
        }

        // Called after the input dialog has been shown
        public void onInputReady(JSONObject json, EditText editText, FinanceBottomInput inputIllustrate) {
        }

        // Called after the dialog has been dismissed
        public void onDialogDismissed(JSONObject json, DialogInterface dialog, BottomViews views) {
        }

        /**
         * Called by showAlertDialog right after the password popup is requested, before the user
         * has answered it.
         */
        public void onBottomAction(JSONObject json) {
        }
    }

    // Structure to view all associated views for the bottom panel.
    // All children may be null depends on situations.
    public static class BottomViews {
        /**
         * Container for the amount field and the action button; it is hidden whenever the bar
         * shows only a status message in contentText.
         */
        public RelativeLayout bodyLayout;
        public RelativeLayout leftLayout;
        /**
         * Status line used in place of bodyLayout for preview count-downs and for sold-out,
         * paused, offline and similar states.
         */
        public TextView contentText;
        public EditText priceInput;
        public Button actionButton;
        /**
         * Two-button row used when bottomType is "2"; bindLeftButton relies on its child order,
         * with the left button first and the retry button second.
         */
        public LinearLayout buttonsLayout;
    }

    /**
     * Constructor
     * */
    public H5ProductBottomPanel() {
    }

    /**
     * This is the only place rootController is set; the no-argument constructor leaves it null,
     * and every method that calls getRootController depends on it.
     */
    public H5ProductBottomPanel(GarriraRootViewController rootViewController, String productId, String productType, boolean enableAnalytics) {
        this.productId = productId;
        this.analyticsEnabled = enableAnalytics;
        this.productType = productType;
        this.rootController = rootViewController;
    }


    public GarriraRootViewController getRootController() {
        return rootController;
    }

    /**
     * Parses the string-valued params field as JSON and opens the invest screen. The amounts array
     * turns split ordering on only when it has at least two entries: ["100"] forces split to false
     * and leaves amounts null, while ["100","200"] passes both strings on. Malformed params JSON
     * is caught and only printed.
     */
    public void openSplitInvest(JSONObject jsonObject) {
        String params = jsonObject.optString("params");
        try {
            JSONObject paramsObject = new JSONObject(params);
            boolean split = paramsObject.optBoolean("isSplitOrder");
            JSONArray jsonArray = paramsObject.optJSONArray("amounts");
            String[] amounts = null;

            if (jsonArray != null) {
                if (jsonArray.length() <= 1) {
                    split =false;
                } else {
                    amounts = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        amounts[i] = jsonArray.optString(i);
                    }
                }
            }
            if (paramsObject != null) {
                JSONArray array = paramsObject.optJSONArray("partnerData");
                String companyName = "";
                String companyPhone = "";
                String companyServiceTime = "";
                // Only the first partnerData entry is read; when there are no entries, the company
                // fields stay empty strings.
                if (array != null && array.length() > 0) {
                    JSONObject object = array.optJSONObject(0);
                    companyName = object.optString("institutionName");
                    companyPhone = object.optString("serviceLine");
                    companyServiceTime = object.optString("serviceTime");
                }

                InvestJumpHelper2.ProductInvestParams params1 = new InvestJumpHelper2.ProductInvestParams();
                params1.tradeChannel = paramsObject.optString("tradeChannel");
                params1.amount = paramsObject.optString("amount");
                params1.bidFee = paramsObject.optString("bidFee");
                params1.from = paramsObject.optString("from");
                params1.productCategory = paramsObject.optString("productCategory");
                params1.productId = paramsObject.optString("productId");
                params1.salesArea = paramsObject.optString("salesArea");
                params1.productCode = paramsObject.optString("productCode");
                params1.investItems = paramsObject.optString("style");
                params1.hasInsurance = paramsObject.optString("insuranceFeeFlag");
                params1.subProductCategory = paramsObject.optString("subProductCategory");
                // Taken from the field set by setChannel, not from params.
                params1.channel = channel;
                params1.companyName = companyName;
                params1.companyPhone = companyPhone;
                params1.companyServiceTime = companyServiceTime;
                // A promo JSON string is built only when pointsAmount is present, pairing it with
                // the rule object; otherwise promo is left unset.
                if (paramsObject.has("pointsAmount")) {
                    JSONObject promoObj = new JSONObject();

                    promoObj.put("pointsAmount", paramsObject.optString("pointsAmount"));
                    promoObj.put("rule", paramsObject.optJSONObject("rule"));
                    params1.promo = promoObj.toString();
                }

                InvestJumpHelper2.openProductInvestWithOptions(getRootController().getActivity(), params1, split, amounts);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPageBundle(Bundle pageBundle) {
        this.pageBundle = pageBundle;
    }

    /**
     * Shows the native invest-password popup filled from json and relays the user's choice to the
     * page. The amount shown is NumberUtils.formatTwoDecimals of amount followed by amountUnit.
     * Any exception is caught and printed.
     */
    public void showAlertDialog(final JSONObject json, final BottomPanelCallback callback) {
        try {
            String title = json.optString("title");
            String amountName = json.optString("amountName");
            String amount = NumberUtils.formatTwoDecimals(json.optString("amount")) + json.optString("amountUnit");
            String inputHint = json.optString("pwPlaceholder");
            String btnName = json.optString("btnTitle");
            String desc = json.optString("hintMsg");
            String productCategory = json.optString("productCategory");

            // 如果productCategory为空, 取页面级传递的category
            AnalyticsTracker.sendEvent("投资流程", "立即投资", StringUtils.isEmpty(productCategory) ? getLastProductCategory() : productCategory, null);
            FinanceUtils.showInvestPwdPopup(getRootController().getView(), getRootController().getActivity(), title, amountName, amount, inputHint, btnName, desc, new AlertHelper.AlertActionListener() {
                @Override
                public void onAlertAction(AlertBuilder builder, int buttonIndex) {
                    // Button index 1 means cancel and 4 means confirm; any other index is ignored
                    // and no JavaScript runs. The builder's data is turned into text with
                    // String.valueOf and passed to cancelCB or confirmCB as a quoted literal, so
                    // cancelCB onCancel with data abc produces onCancel("abc").
                    boolean cancel = buttonIndex == 1;
                    if (cancel || (buttonIndex == 4)) {
                        String superPwd = String.valueOf(builder.getData());
                        String callback = cancel ? json.optString("cancelCB") : json.optString("confirmCB");
                        // quote the value so it stays a single JS string literal
                        getRootController().callJs(callback + "(" + JSONObject.quote(superPwd) + ")");
                    }
                }
            }, false, "");
            if (callback != null) {
                callback.onBottomAction(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads result.tradeInfo.productCategory from the controller model's lastPageData. Returns
     * null when the model, lastPageData, result or tradeInfo is missing, and an empty string when
     * only the key itself is absent.
     */
    private String getLastProductCategory() {
        String productCategory = null;
        JSONObject lastPageData = getRootController().getModel() == null ? null : getRootController().getModel().lastPageData;
        if (lastPageData != null) {
            JSONObject result = lastPageData.optJSONObject("result");

            if (result != null) {
                JSONObject tradeInfo = result.optJSONObject("tradeInfo");

                if (tradeInfo != null) {
                    productCategory = tradeInfo.optString("productCategory");
                }
            }
        }

        return productCategory;
    }

    /**
     * Entry point for the page's render request. The bar description arrives as a JSON string in
     * data; an empty value or the text "null" skips rendering but still honours isHide. Exceptions
     * while parsing or binding are caught and printed, which leaves the bar in whatever state
     * binding had reached.
     */
    @SuppressWarnings("deprecation")
    public void renderBottom(JSONObject json, BottomPanelCallback callback) {
        // The two-button row is hidden on every render; bindLeftButton shows it again only for
        // bottomType "2".
        if (viewHolder != null && viewHolder.buttonsLayout != null) {
            viewHolder.buttonsLayout.setVisibility(View.GONE);
        }
        try {
            String data = json.optString("data");
            if (StringUtils.isNotEmpty(data) && !"null".equals(data)) {
                // parse bottom data
                JSONObject bottom = new JSONObject(data);
                // append some variables values
                bottom.put("callBack", json.optString("callBack"));
                // Fields sent beside data are copied into the bottom object so that binding and
                // callbacks read a single object; optString turns missing ones into empty strings.
                bottom.put("leftBtnText", json.optString("leftBtnText"));
                bottom.put("leftBtnDisabled", json.optString("leftBtnDisabled"));
                bottom.put("leftBtnCallback", json.optString("leftBtnCallback"));
                bottom.put("bottomType", json.optString("bottomType"));
                bottom.put("isShowInputView", json.optString("isShowInputView"));
                // Rewrites isSplitOrder as a real boolean, so a missing or non-boolean value
                // becomes false.
                bottom.put("isSplitOrder", bottom.optBoolean("isSplitOrder"));
                // loginCB is copied only when present, so its absence can still be detected with
                // has().
                if (json.has("loginCB")) {
                    bottom.put("loginCB", json.optString("loginCB"));
                }

                // An onfocus value inside data wins; the outer json value is used only when data
                // has none.
                Object onfocus = bottom.opt("onfocus");
                if (onfocus == null) {
                    onfocus = json.opt("onfocus");
                    bottom.put("onfocus", onfocus);
                }
                // When focus is requested, the amount dialog opens at once and the bar is neither
                // built nor made visible in this call. String.valueOf turns a missing value into
                // "null", which does not match "1".
                if ("1".equalsIgnoreCase(String.valueOf(onfocus))) {
                    showInputDialog(json, bottom, callback);
                } else {
                    // The first render inflates the bar and later ones rebind the same views,
                    // which relies on viewHolder already existing.
                    if (bottomShown && viewHolder != null) {
                        bindProductStatus(json, bottom, callback);
                    } else {
                        bottomShown = true;
                        createBottomView(json, bottom, callback);
                    }
                    getRootController().bottomContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after rendering, so isHide "1" hides the container even when this same call
        // has just made it visible.
        if ("1".equals(json.optString("isHide"))) {
            hideBottomContainer();
        }
    }

    /**
     * If inflation returns null, viewHolder is left unchanged and nothing is bound.
     */
    private void createBottomView(JSONObject json, JSONObject bottom, BottomPanelCallback callback) {
        View view = GarriraUtils.inflate(getRootController().bottomContainer,
                R.layout.bottom_finance_product);
        if (view != null) {
            viewHolder = new BottomViews();
            viewHolder.bodyLayout = (RelativeLayout) view.findViewById(R.id.bottom_body);
            viewHolder.leftLayout = (RelativeLayout) view.findViewById(R.id.left_layout);
            viewHolder.contentText = (TextView) view.findViewById(R.id.center_content);
            viewHolder.priceInput = (EditText) view.findViewById(R.id.etPrice);
            viewHolder.actionButton = (Button) view.findViewById(R.id.btnAction);
            viewHolder.buttonsLayout = (LinearLayout) view.findViewById(R.id.layout_btns);
            bindProductStatus(json, bottom, callback);
        }
    }

    /**
     * Maps productStatus onto the bar: each status chooses between the input body and the single
     * status line, and sets its text, colours and click handling. Status strings are compared
     * case-insensitively, and an unknown status changes only the common setup done before the
     * branch. salesChannel "1" overrides every status and skips both onBottomShown and
     * extProductStatusDesc.
     */
    private void bindProductStatus(final JSONObject json, final JSONObject bottom, final BottomPanelCallback callback) {
        String productStatus = bottom.optString("productStatus");
        String salesChannel = bottom.optString("salesChannel");
        String productCategory = bottom.optString("productCategory");
        String salesArea = bottom.optString("salesArea");
        String investTypeDesc = bottom.optString("investTypeDesc");
        String extAmount = bottom.optString("extAmount");
        Object onfocus = bottom.opt("onfocus");
        String isShowInputView = bottom.optString("isShowInputView");
        final String callBack = bottom.optString("callBack");
        String publishedAtDateTime;
        String extCountDownSeconds;
        // cancel any count-down timer
        cancelCountDown();
        // initialize the count-down seconds
        extCountDownSeconds = bottom.optString("extCountDownSeconds");

        // Cleared on every binding so that startCountDown only runs a timer while the preview
        // branch is current; the cancelCountDown call above stops any timer left by a previous
        // binding.
        previewMode = false;
        // bind data
        boolean isDianjin = FinanceUtils.isDianjinPeriod(productCategory, salesArea);
        viewHolder.contentText.setTextColor(getRootController().getResources().getColor(R.color.color_common_2));
        viewHolder.contentText.setBackgroundColor(Color.WHITE);
        // TEMPORYFULL disables the input and the button up front, and every other status
        // re-enables them, so a product that leaves that status becomes usable again on the next
        // rebind.
        viewHolder.priceInput.setEnabled(!productStatus.equalsIgnoreCase("TEMPORYFULL"));
        viewHolder.actionButton.setEnabled(!productStatus.equalsIgnoreCase("TEMPORYFULL"));
        if (salesChannel.equals("1")) { // cannot trade this product
            viewHolder.bodyLayout.setVisibility(View.GONE);
            viewHolder.contentText.setVisibility(View.VISIBLE);
            viewHolder.contentText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
            // 判断展业人身险
            if ( FinanceUtils.isZjrsType(productCategory)) {
                viewHolder.contentText.setText("请使用电脑登录陆金所网站投保");
            } else {
                viewHolder.contentText.setText("请使用电脑登录陆金所网站投资此项目");
            }
        } else {
            // Preview counts down to the publish time. extCountDownSeconds is used when it parses
            // as a long; otherwise, or when it is empty, the interval is computed from publishedAt
            // (publishedAtDateTime in the isDianjinPeriod case) with '-', ':' and spaces stripped,
            // and the millisecond result is divided by 1000.
            if (productStatus.equalsIgnoreCase("PREVIEW")) { // preview this product
                previewMode = true;
                publishedAtDateTime = bottom.optString("publishedAt");
                if (isDianjin){
                    publishedAtDateTime = bottom.optString("publishedAtDateTime");
                }
                viewHolder.bodyLayout.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setTextColor(rootController.getResources().getColor(R.color.color_weak_4));
                if (StringUtils.isNotEmpty(extCountDownSeconds)) {
                    try {
                        remainingSeconds = Long.parseLong(extCountDownSeconds);
                    } catch (Exception e) {
                        remainingSeconds = DateUtils.getIntervalMillis(publishedAtDateTime
                                .replaceAll("-", "")
                                .replaceAll(":", "")
                                .replaceAll(" ", ""), DateUtils.getCurrentTime(), 5) / 1000;
                    }
                } else {
                    remainingSeconds = DateUtils.getIntervalMillis(publishedAtDateTime
                            .replaceAll("-", "")
                            .replaceAll(":", "")
                            .replaceAll(" ", ""), DateUtils.getCurrentTime(), 5) / 1000;
                }
                // A zero or past interval shows a zero count-down, asks the page to refresh its
                // status and returns early, skipping onBottomShown and extProductStatusDesc for
                // this binding.
                if (remainingSeconds <= 0) {
                    String countDown = formatCountdown(0);
                    viewHolder.contentText.setText(countDownPrefix + countDown);
                    // Count-down already over, schedule product status refresh
                    scheduleStatusRefresh(json);
                    return;
                } else {
                    String countDown = formatCountdown(remainingSeconds);
                    viewHolder.contentText.setText(countDownPrefix + countDown);
                    // A timer is created only when the formatted text has no day part, meaning
                    // under 24 hours remain. For example, 3725 seconds shows 01时02分05秒 and ticks
                    // every second, while 90061 seconds shows 01天01时01分 and stays static.
                    if (!countDown.contains("天")) {
                        countDownTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (viewHolder != null) {
                                    // Each tick redraws from the timer's own remaining
                                    // milliseconds rather than from remainingSeconds.
                                    viewHolder.contentText.setText(countDownPrefix
                                            + formatCountdown(millisUntilFinished / 1000));
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (viewHolder != null) {
                                    viewHolder.contentText.setText(countDownPrefix + formatCountdown(0));
                                }
                                // Count-down finished, schedule product status refresh
                                scheduleStatusRefresh(json);
                            }
                        };
                        // The explicit start is needed because constructing a CountDownTimer does
                        // not run it.
                        startCountDown();
                    }
                }
            } else if (productStatus.equalsIgnoreCase("ONLINE")) {// 在线
                viewHolder.bodyLayout.setVisibility(View.VISIBLE);
                viewHolder.contentText.setVisibility(View.GONE);
                // 隐藏inputview
                if (isShowInputView.equals("0")) {
                    // isShowInputView "0" hides the amount area and stretches the button to the
                    // cached screen width.
                    viewHolder.leftLayout.setVisibility(View.GONE);
                    viewHolder.actionButton.getLayoutParams().width = AppStateCache.getInstance().getScreenWidth();
                }
                if (FinanceUtils.isZjrsType(productCategory)) {
                    viewHolder.priceInput.setHint("投保金额");
                    viewHolder.actionButton.setText("立即投保");
                } else {
                    // The two-button row is offered only when isZjrsType is false.
                    bindLeftButton(json, bottom, callback);
                    viewHolder.priceInput.setHint("投资金额");
                    viewHolder.actionButton.setText("立即投资");
                }

                // A non-empty investTypeDesc overrides both texts set above; for example, desc X
                // gives the hint X金额 and the button 立即X.
                if (StringUtils.isNotEmpty(investTypeDesc)) {
                	viewHolder.priceInput.setHint(investTypeDesc + "金额");
                	viewHolder.actionButton.setText("立即" + investTypeDesc);
                }

                viewHolder.priceInput.setText(null);
                // optDouble yields NaN for a missing key, and every comparison with NaN is false,
                // so a missing amount falls through to the extAmount branch. The isDianjinPeriod
                // case wins first. Otherwise, remainingAmount 500 against minInvestAmount 1000
                // shows 500 and locks the field, while 5000 against 1000 leaves it editable.
                Double remainingAmount = bottom.optDouble("remainingAmount");
                Double minInvestAmount = bottom.optDouble("minInvestAmount");
                if (isDianjin) {
                    viewHolder.priceInput.setText(NumberUtils.formatOneDecimal(minInvestAmount));
                    viewHolder.priceInput.setEnabled(false);
                } else if (remainingAmount <= minInvestAmount) {
                    viewHolder.priceInput.setText(NumberUtils.formatNumber(remainingAmount));
                    viewHolder.priceInput.setEnabled(false);
                } else {
                    // extAmount is parsed with a default of 0 and then reformatted, so an
                    // unparsable value shows as that default.
                    if (StringUtils.isNotEmpty(extAmount)) {
                        viewHolder.priceInput.setText(NumberUtils.formatNumber(NumberUtils.parseDouble(extAmount, 0)));
                        viewHolder.priceInput.setEnabled(true);
                    } else {
                        viewHolder.priceInput.setText("");
                    }
                }

                // Tapping the field opens the dialog instead of typing in place; the dialog writes
                // the amount back on cancel or submit.
                viewHolder.priceInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showInputDialog(json, bottom, callback);
                    }
                });

                viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logged-out users are sent to login and nothing reaches the page.
                        // Otherwise the trimmed amount, with leading zeros stripped, goes to
                        // callBack together with the original json.
                        if (!GlobalApp.user.isLogin()) {
                            LoginNavigator.openLoginPage((Context) getRootController().getActivity());
                        } else {
                               H5CallbackModel h5CallbackModel = new H5CallbackModel(
                                    callBack,
                                    StringUtils.stripLeadingZeros(viewHolder.priceInput.getEditableText().toString().trim()),
                                    json);
                            getRootController().callbackToJS(h5CallbackModel);
                        }
                    }
                });

                // auto-open the input dialog when focus is requested
                if (onfocus != null && "1".equalsIgnoreCase(onfocus.toString())) {
                    viewHolder.actionButton.post(new Runnable() {
                        @Override
                        public void run() {
                            showInputDialog(json, bottom, callback);
                        }
                    });
                }
            }
            // 已售罄
            else if (productStatus.equalsIgnoreCase("DONE")) {
                // For DONE, the isDianjinPeriod check wins over the category checks, then
                // isAnyiplusType shows the updatedAt end time, and all other products show the
                // sold-out text.
                viewHolder.bodyLayout.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setTextColor(rootController.getResources()
                        .getColor(R.color.color_common_1));
                viewHolder.contentText.setBackgroundColor(rootController.getResources()
                        .getColor(R.color.color_weak_1));
                if (isDianjin) {
                    viewHolder.contentText.setText("交易成功");
                } else if (FinanceUtils.isAnyiplusType(productCategory)) {
                    String updatedAt = bottom.optString("updatedAt");
                    viewHolder.contentText.setText("该项目已于：" + updatedAt + "结束");
                } else {
                    viewHolder.contentText.setText("已售罄");
                }

            } else if (productStatus.equalsIgnoreCase("TEMPORARY_FULL") || productStatus.equalsIgnoreCase("PAUSE")) { // 暂停投资
                // Both TEMPORARY_FULL and PAUSE arrive here; the message depends on the category,
                // checked in order with isZjrsType first.
                viewHolder.bodyLayout.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setTextColor(rootController.getResources()
                        .getColor(R.color.color_common_1));
                viewHolder.contentText.setBackgroundColor(rootController.getResources()
                        .getColor(R.color.color_weak_1));
                if (FinanceUtils.isZjrsType(productCategory)) {
                    viewHolder.contentText.setText("该项目暂停投保");
                } else if ( FinanceUtils.isYlxMonetaryFund(productCategory) || FinanceUtils.isZhongAn(productCategory)) {//中安信业，养老险项目，暂停投资时，文案发生变化
                    viewHolder.contentText.setText("暂停投资");
                } else if (FinanceUtils.isLumoney(productCategory)) {
                    // LUMONEY，项目暂停投资时，文案要变成已售罄
                    viewHolder.contentText.setText("已售罄");
                } else {
                    viewHolder.contentText.setText("暂停投资");
                }
            } else if (productStatus.equalsIgnoreCase("TEMPORYFULL")) { // 售罄
                // TEMPORYFULL only restyles contentText and keeps both controls disabled; the
                // visibility of the body and the status line stays as the previous binding set it.
                viewHolder.contentText.setTextColor(rootController.getResources()
                        .getColor(R.color.color_common_1));
                viewHolder.contentText.setBackgroundColor(rootController.getResources()
                        .getColor(R.color.color_weak_1));
                viewHolder.priceInput.setEnabled(false);
                viewHolder.actionButton.setEnabled(false);
            } else if( productStatus.equalsIgnoreCase("OFFLINE")) {
                // For OFFLINE, isZhongAn products show the pause text and all others show the
                // delisted text.
                viewHolder.bodyLayout.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setTextColor(rootController.getResources()
                        .getColor(R.color.color_common_1));
                viewHolder.contentText.setBackgroundColor(rootController.getResources()
                        .getColor(R.color.color_weak_1));
                if (FinanceUtils.isZhongAn(productCategory)) {
                    viewHolder.contentText.setText("暂停投资");
                } else {
                    viewHolder.contentText.setText("项目已下架");
                }
            } else if (productStatus.equalsIgnoreCase("WAITING_CONFIRM")) {
                viewHolder.bodyLayout.setVisibility(View.GONE);
                viewHolder.contentText.setVisibility(View.VISIBLE);
                viewHolder.contentText.setTextColor(rootController.getResources()
                        .getColor(R.color.color_common_1));
                viewHolder.contentText.setBackgroundColor(rootController.getResources()
                        .getColor(R.color.color_weak_1));
                viewHolder.contentText.setText("已售罄");
            }

            // The callback runs before extProductStatusDesc is applied, so a non-empty description
            // replaces whatever text the branch or the callback put in contentText.
            if (callback != null) {
                callback.onBottomShown(json, bottom, viewHolder);
            }
            String extProductStatusDesc = bottom.optString("extProductStatusDesc");
            if (StringUtils.isNotEmpty(extProductStatusDesc)) {
                viewHolder.contentText.setText(extProductStatusDesc);
            }
        }
    }

    // Formats seconds as HH时mm分ss秒, or dd天HH时mm分 from 24 hours on
    public static String formatCountdown(long seconds) {
        // hours is the full hour count, so hours < 24 selects the short form, while minutes and
        // seconds come from the remainder within the hour. Each part gets a leading zero only
        // below 10, so 100 days prints as 100天.
        long hours = seconds / 3600;
        long minutes = seconds % (3600 * 24) % 3600 / 60;
        long seconds1 = seconds % (3600 * 24) % 3600 % 60 / 1;

        StringBuilder sb = new StringBuilder();
        if (hours < 24) {
            sb.append(hours < 10 ? "0" + hours + "时" : hours + "时");
            sb.append(minutes < 10 ? "0" + minutes + "分" : minutes + "分");
            sb.append(seconds1 < 10 ? "0" + seconds1 + "秒" : seconds1 + "秒");
        } else {
            long days = hours / 24;
            sb.append(days < 10 ? "0" + days + "天" : days + "天");
            hours = hours % 24;
            sb.append(hours < 10 ? "0" + hours + "时" : hours + "时");
            sb.append(minutes < 10 ? "0" + minutes + "分" : minutes + "分");
        }
        return sb.toString();
    }

    /**
     * Posts a refresh request to the page 3000 ms later on the panel's handler. Payloads that
     * H5Tracker.isVersion2 accepts get changeStatusCallback through callbackToJS with an empty
     * value; all others get callJs with the text changeStatus.
     */
    private void scheduleStatusRefresh(final JSONObject json) {
        // refresh product status once preview complete
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (H5Tracker.isVersion2(json)) {
                    String callback = json.optString("changeStatusCallback");
                    H5CallbackModel h5CallbackModel = new H5CallbackModel(
                            callback,
                            "",
                            json);
                    getRootController().callbackToJS(h5CallbackModel);
                } else {
                    getRootController().callJs("changeStatus");
                }
            }
        }, 3000);
    }

    /**
     * Does nothing without a bound status line, outside preview, or before a timer exists.
     * CountDownTimer.start measures from the moment it is called, so calling this again restarts
     * from the full remainingSeconds computed at binding time.
     */
    public void startCountDown() {
        if (viewHolder != null && viewHolder.contentText != null) {
            if (previewMode && countDownTimer != null) {
                countDownTimer.start();
            }
        }
    }

    /**
     * Applies only to bottomType "2" and relies on child 0 being the left button and child 1 the
     * retry button. The left button is enabled only when leftBtnDisabled is exactly "0", and its
     * click calls leftBtnCallback with empty parentheses; retry hides the row and reopens the
     * amount dialog.
     */
    private void bindLeftButton(final JSONObject json, final JSONObject bottom, final BottomPanelCallback callback) {
        if ("2".equals(bottom.optString("bottomType"))) {
            viewHolder.buttonsLayout.setVisibility(View.VISIBLE);
            View.OnClickListener onTryagainListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.buttonsLayout.setVisibility(View.GONE);
                    showInputDialog(json, bottom, callback);
                }
            };

            View.OnClickListener onLeftClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getRootController().callJs(bottom.optString("leftBtnCallback") + "()");
                }
            };

            viewHolder.buttonsLayout.getChildAt(0).setEnabled("0".equals(bottom.optString("leftBtnDisabled")));
            viewHolder.buttonsLayout.getChildAt(0).setOnClickListener(onLeftClickListener);
            ((TextView) viewHolder.buttonsLayout.getChildAt(0)).setText(StringUtils.nullToEmpty(bottom.optString("leftBtnText")));
            viewHolder.buttonsLayout.getChildAt(1).setOnClickListener(onTryagainListener);
            leftButtonShown = true;
        }
    }

    // 弹出金额输入框
    public void showInputDialog(final JSONObject json, final JSONObject bottom, final BottomPanelCallback callback) {
        // Builds a fresh FinanceBottomInput and Dialog on every call, replacing the bottomInput
        // and inputDialog fields, and seeds the input with the bar's current amount text, or null
        // when no bar exists. The callback hooks receive the bottom object, not the outer json.
        LayoutInflater inflater = (LayoutInflater) getRootController().getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bottomInput = (FinanceBottomInput) inflater.inflate(R.layout.finance_bottom_input_illustrate, null);
        EditText inputEditText = null;
        String inputText = null;
        if (viewHolder != null) {
            inputEditText = viewHolder.priceInput;
            inputText = inputEditText == null ? null : inputEditText.getText().toString();
        }

        bottomInput.setData(bottom, inputText);

        inputDialog = new Dialog(getRootController().getActivity(), R.style.MyDialog);
        inputDialog.setContentView(bottomInput);
        inputDialog.setCancelable(true);
        inputDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        inputDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Layout and background are set before show and gravity after it; the dialog is full
        // width, wraps its height, sits at the bottom and closes on back or on an outside touch.
        inputDialog.show();

        inputDialog.setCanceledOnTouchOutside(true);
        inputDialog.getWindow().setGravity(Gravity.BOTTOM);
        // 显示软键盘
        final InputMethodManager manager = (InputMethodManager) bottomInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is toggled 500 ms later, once the dialog window has had time to appear; a
        // toggle shows the keyboard if it is hidden and hides it if it is shown.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);

        // Cancel, whether from back, an outside touch or submitInvest, copies the dialog's text
        // back into the bar's amount field; the dismiss listener below also runs after every
        // cancel.
        inputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (viewHolder != null && viewHolder.priceInput != null) {
                    viewHolder.priceInput.setText(bottomInput.getEditText().getText());
                }
            }
        });

        bottomInput.setFinanceInputListener(new FinanceBottomInput.FinanceInputListener() {
            @Override
            public void onInputSubmit(EditText editText, String illustrate, boolean showIllustrate) {
                // submitInvest receives the dialog's own edit text and the illustrate value, which
                // it passes as the first H5CallbackModel argument.
                submitInvest(json, manager, editText, inputDialog, illustrate);
            }

            @Override
            public void onCancel() {
                // The input's own cancel dismisses without cancelling, so the cancel listener does
                // not copy the amount back.
                if (inputDialog != null) {
                    inputDialog.dismiss();
                }
            }
        });
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // isKeyboardShown delegates to the InputMethodUtil hide helpers, and when it
                // returns false the activity window's soft input mode is set to always hidden. The
                // two-button row is then restored if it had been shown, because its retry button
                // hides it.
                if (!isKeyboardShown()) {
                    getRootController().getActivity().getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
                if (leftButtonShown && viewHolder != null) {
                    viewHolder.buttonsLayout.setVisibility(View.VISIBLE);
                }
                if (callback != null) {
                    callback.onDialogDismissed(bottom, inputDialog, viewHolder);
                }
            }
        });
        if (callback != null) {
            // With no bar, inputEditText is still null at this point, so onInputReady receives a
            // null edit text.
            callback.onInputReady(bottom, viewHolder == null ? inputEditText : viewHolder.priceInput, bottomInput);
        }
    }

    /**
     * Uses the focused view's window token when the activity has a focused view, otherwise the
     * bar's amount field, and returns false when neither exists.
     */
    private boolean isKeyboardShown() {
        if (getRootController() != null && getRootController().getActivity() != null && getRootController().getActivity().getCurrentFocus() != null) {
            return InputMethodUtil.hideSoftInputToken(getRootController().getActivity().getCurrentFocus().getWindowToken());
        } else if (viewHolder != null && viewHolder.priceInput != null) {
            return InputMethodUtil.hideSoftInput(viewHolder.priceInput);
        }
        return false;
    }

    /**
     * Commas are removed before use, so 10,000 becomes 10000. The amount is synced to the bar
     * before cancel(), which then runs the dialog's cancel and dismiss listeners. Login is checked
     * only after the dialog closes, and the click is tracked whether or not the user is logged in.
     */
    private void submitInvest(final JSONObject json, final InputMethodManager manager, final EditText editText, final Dialog inputDialog, String illustrate) {
        String fieldPrice = editText.getText().toString().replace(",", "");
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // 同步对话框中的金额
        if (viewHolder != null && viewHolder.priceInput != null) {
            viewHolder.priceInput.setText(fieldPrice);
        }
        inputDialog.cancel();

        if (!GlobalApp.user.isLogin()) {
            LoginNavigator.openLoginPage((Context) getRootController().getActivity());
        } else {
            H5CallbackModel h5CallbackModel = new H5CallbackModel(
                    illustrate,
                    StringUtils.stripLeadingZeros(StringUtils.stripLeadingZeros(fieldPrice)),
                    json);
            getRootController().callbackToJS(h5CallbackModel);
        }
        trackInvestClick(fieldPrice);
    }

    /**
     * 停止倒计时
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public void hideBottomContainer() {
        getRootController().bottomContainer.setVisibility(View.GONE);
    }

    public void openLogin() {
        LoginNavigator.openLoginPage((Context) getRootController().getActivity());
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Both keys are always present and default to empty strings. A non-empty top-level productId
     * wins and brings that level's productCategory; otherwise lastPageData is checked the same
     * way, so {"lastPageData":{"productId":"7"}} gives productId "7" and productCategory "".
     */
    public static HashMap<String, String> parseProductInfo(JSONObject json) {
        HashMap<String, String> productInfo = new HashMap<String, String>();
        productInfo.put("productId", "");
        productInfo.put("productCategory", "");
        if (json != null) {
            try {
                if (json != null && StringUtils.isNotEmpty(json.optString("productId"))) {
                    productInfo.put("productId", json.optString("productId"));
                    productInfo.put("productCategory", json.optString("productCategory"));
                } else if (json != null && json.optJSONObject("lastPageData") != null) {
                    JSONObject json2 = json.optJSONObject("lastPageData");
                    if (StringUtils.isNotEmpty(json2.optString("productId"))) {
                        productInfo.put("productId", json2.optString("productId"));
                        productInfo.put("productCategory", json2.optString("productCategory"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return productInfo;
    }

    /**
     * Passes investItemParamGsonList as a JSON array string, or an empty string when it is absent
     * or empty, and fills a missing or empty investSource with "2" before opening the group invest
     * flow.
     */
    public void openInvestItems(JSONObject jsonObject) {
        String params = jsonObject.optString("params");
        try {
            JSONObject paramsObject = new JSONObject(params);
            JSONArray jsonArray = paramsObject.optJSONArray("investItemParamGsonList");
            String data;
            if (jsonArray != null && jsonArray.length() > 0) {
                data = jsonArray.toString();
            } else {
                data = "";
            }

            if (StringUtils.isEmpty(paramsObject.optString("investSource"))) {
                paramsObject.put("investSource", "2");
            }
            InvestJumpHelper2.openGroupInvest(getRootController(), data, paramsObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * isHide "1" steps back through BackStackManager with the BACK tag, but only once a task layer
     * exists; any other value opens a task layer with the whole json.
     */
    public void handleBack(JSONObject jsonObject) {
        if ("1".equals(jsonObject.optString("isHide"))) {
            if (taskLauncher != null) {
                BackStackManager.handleBack(getRootController().getActivity(),
                        BackModel.ofTag("BACK").setRefreshModel(0));
            }
        } else {
            openTaskPage(jsonObject);
        }
    }

    /**
     * The full json goes into the bundle as taskJson and is also passed to showInvestLayer
     * directly.
     */
    private void openTaskPage(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        bundle.putString("taskJson", jsonObject.toString());
        if (taskLauncher == null) {
            taskLauncher = new InvestLayerHelper();
        }
        taskLauncher.showInvestLayer(getRootController(), bundle, jsonObject);
    }

    public void onActionResult(int requestCode, ResponseContext responseContext, boolean isLogin) {
    }

    /**
     * Returns true only for request code 35 with a stored page bundle, after relaunching the root
     * activity with those extras and the clear-top and single-top flags so that an existing
     * instance is reused. Code 10 is only tracked and still returns false, and other codes do
     * nothing.
     */
    public boolean handleActivityResult(int requestCode, ResponseContext responseContext) {
        boolean handled = false;
        if (requestCode == 10) {
            trackEvent("reevaluate_alert");
        } else if (requestCode == 35 && pageBundle != null) {
            trackEvent("confirm_alert");
            JumpRouter.from(getRootController().getActivity()).withExtras(pageBundle).start(RootControllerActivity.class,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            handled = true;
        }
        return handled;
    }

    /**
     * Sent on every submit regardless of analyticsEnabled; a null productId or productType becomes
     * an empty string, and the amount is the comma-stripped text.
     */
    private void trackInvestClick(String amount) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("category", "financial_detail");
        data.put("product_id", productId != null ? productId : "");
        data.put("title", "invest_now");
        data.put("type", productType != null ? productType : "");
        data.put("invest_amount", amount);
        data.put("user_name", GlobalApp.user.getUserName());
        EventTracker.trackEvent("category", "product_id", "title", "", data);
    }

    /**
     * Sent only when analyticsEnabled is true; unlike trackInvestClick, null ids are put in as
     * they are.
     */
    private void trackEvent(String title) {
        if (analyticsEnabled) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("category", "financial_detail");
            data.put("product_id", productId);
            data.put("title", title);
            data.put("type", productType);
            EventTracker.trackEvent("category", "product_id", "title", "", data);
        }
    }
}
