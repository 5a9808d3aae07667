/*
 * Shows the available total amount screen, which is split into an optional opening section, an
 * amount breakdown and an optional bottom tip. Each time the view appears, onViewAppear calls
 * loadAvailableAmount, which fetches the data behind a loading dialog and passes the result to
 * renderAmountInfo. renderAmountInfo fills the views and attaches click handlers that route to
 * schemas supplied by the server. The open button starts a separate promotion check, and its
 * result goes to the CashInController created in initViews. Every click is reported through
 * trackEvent, which adds the ljbStatus saved by the most recent render.
 */
package com.garrira.android.myaccount.ui;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.util.SpannableUtil;
import com.garrira.android.account.AccountInfo;
import com.garrira.android.v2.app.api.entity.myaccount.AvailableAmountInfoModel;
import com.garrira.android.v2.app.api.entity.myaccount.CheckLjbPromotionJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.TipFragment;
import com.garrira.android.v2.app.myaccount.request.AccountRequests;
import com.garrira.android.v2.app.myaccount.security.CashInController;
import com.garrira.android.v2.app.myaccount.security.CashInType;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.HashMap;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

/**
 * 可用总金额
 */
@SuppressWarnings("ALL")
public class AvailableAmountFragment extends GarriraBaseFragmentV2 {
    /**
     * Passed to setBackCustomTag after each amount response, so back navigation can find this
     * screen by its class name.
     */
    public static final String TAG = AvailableAmountFragment.class.getName();
    private TitleView titleView;
    /**
     * Created once in initViews and used only to handle the promotion check result, so it must
     * exist before the open button can be clicked.
     */
    private CashInController amountPresenter;

    //setion1
    private LinearLayout openLayout;
    private TextView lhbRedeemText;
    private TextView openTitleText;
    private TextView lhbNameText;
    private TextView lhbProfitText;
    private TextView balanceNameText;
    private TextView balanceProfitText;
    private TextView openRemarkText;
    private RelativeLayout bottomTipLayout;
    private TextView questionText;
    private Button openButton;
    private TextView rightArrow;
    /**
     * Copied from the latest amount response and sent as the "status" value on every tracked
     * event; it stays null until the first successful render.
     */
    private String ljbStatus;

    //setion2
    private TextView totalAmountTitleText;
    private TextView totalAmountValueText;
    private TextView totalAmountUnitText;
    private TextView lhbTitleText;
    private TextView lhbTagText;
    private TextView lhbLabelText;
    private TextView lhbValueText;
    private TextView balanceTitleText;
    private TextView balanceLabelText;
    private TextView balanceValueText;
    private TextView balanceFrozenValueText;
    private TextView balanceFrozenLabelText;
    private TextView bottomTipText;
    private LinearLayout balanceInfoLayout;
    private LinearLayout lhbInfoLayout;

    /**
     * Mask over the lhb block; renderAmountInfo shows it only when the response carries
     * extUserInfo.
     */
    private RelativeLayout lhbMaskLayout;
    private TextView lhbMaskTipText;
    private Button lhbMaskActionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the fragment container supplies the layout
        // params when the view is attached.
        View view = inflater.inflate(R.layout.myaccount_fragment_available_amount, null);
        // All view lookups and listeners are set up here, before any response can arrive, so
        // renderAmountInfo can rely on these fields not being null.
        initViews(view);
        return view;
    }

    /**
     * Binds every field to its view in the inflated layout, styles the title bar and wires the
     * open button. It must run before loadAvailableAmount, because the render code writes to these
     * fields directly.
     */
    private void initViews(View view) {
        lhbMaskLayout = (RelativeLayout) view.findViewById(R.id.lhb_mask_rl);
        lhbMaskTipText = (TextView) view.findViewById(R.id.lhb_mask_tip_tv);
        lhbMaskActionButton = (Button) view.findViewById(R.id.lhb_mask_action_btn);

        titleView = (TitleView) view.findViewById(R.id.title_view);
        openLayout = (LinearLayout) view.findViewById(R.id.open_ll);
        lhbRedeemText = (TextView) view.findViewById(R.id.lhb_redeem_tv);
        openTitleText = (TextView) view.findViewById(R.id.open_title_tv);
        lhbNameText = (TextView) view.findViewById(R.id.chart_lhb_name_tv);
        lhbProfitText = (TextView) view.findViewById(R.id.chart_lhb_profit_tv);
        balanceNameText = (TextView) view.findViewById(R.id.chart_balance_name_tv);
        balanceProfitText = (TextView) view.findViewById(R.id.chart_balance_profit_tv);
        openRemarkText = (TextView) view.findViewById(R.id.open_remark_tv);
        bottomTipLayout = (RelativeLayout) view.findViewById(R.id.bottom_tip_rl);
        questionText = (TextView) view.findViewById(R.id.question_tv);
        openButton = (Button) view.findViewById(R.id.open_btn);
        rightArrow = (TextView) view.findViewById(R.id.right_arrow);
        totalAmountTitleText = (TextView) view.findViewById(R.id.total_amount_title_tv);
        totalAmountValueText = (TextView) view.findViewById(R.id.total_amount_value_tv);
        totalAmountUnitText = (TextView) view.findViewById(R.id.total_amount_unit_tv);
        lhbTitleText = (TextView) view.findViewById(R.id.lhb_title_tv);
        lhbTagText = (TextView) view.findViewById(R.id.lhb_tag_tv);
        lhbLabelText = (TextView) view.findViewById(R.id.lhb_label_tv);
        lhbValueText = (TextView) view.findViewById(R.id.lhb_value_tv);
        balanceTitleText = (TextView) view.findViewById(R.id.balance_title_tv);
        balanceLabelText = (TextView) view.findViewById(R.id.balance_label_tv);
        balanceValueText = (TextView) view.findViewById(R.id.balance_value_tv);
        balanceFrozenLabelText = (TextView) view.findViewById(R.id.balance_frozen_label_tv);
        balanceFrozenValueText = (TextView) view.findViewById(R.id.balance_frozen_value_tv);
        bottomTipText = (TextView) view.findViewById(R.id.bottom_tip_tv);
        balanceInfoLayout = (LinearLayout) view.findViewById(R.id.balance_info_ll);
        lhbInfoLayout= (LinearLayout) view.findViewById(R.id.lhb_info_ll);

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("可用总金额");
        // The controller is tied to the current activity and is reused for every promotion check
        // made from this fragment.
        amountPresenter = new CashInController(getActivity());
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The event is tracked before the request starts, so it is recorded even when the
                // promotion request fails.
                trackEvent("activatelujinbao");
                checkLjbPromotion();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public void onViewAppear() {
        // The data is fetched again on every appearance rather than once in onCreateView, so the
        // screen refreshes after the user comes back from any page reached through a schema link.
        super.onViewAppear();
        loadAvailableAmount();
    }

    /**
     * Asks the server whether a promotion applies and hands a successful result to the controller,
     * tagged with CashInType.AVAILABLE_AMOUNT.name() as the entry point. The loading dialog shown
     * here is dismissed in afterResponse, not in either result branch.
     */
    private void checkLjbPromotion() {
        LoadingHelper.getInstance().show(getActivity());
        AccountRequests.fetchLjbPromotion(new ResponseCallback(getActivity()) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                // The callback casts the generic model to the type this request returns, so a
                // response of any other model type would throw ClassCastException.
                handleFailure((CheckLjbPromotionJsonDataModel) model, info);

            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((CheckLjbPromotionJsonDataModel) model, info);
            }

            protected void handleSuccess(CheckLjbPromotionJsonDataModel model, ResponseInfo info) {
                amountPresenter.handlePromotion(model, CashInType.AVAILABLE_AMOUNT.name());
            }

            protected void handleFailure(CheckLjbPromotionJsonDataModel model, ResponseInfo info) {

            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                // The fragment's own activity is used here, because inside the anonymous callback
                // a bare getActivity() would resolve against the callback rather than the
                // fragment.
                LoadingHelper.getInstance().dismiss(AvailableAmountFragment.this.getActivity());
            }
        });
    }

    /**
     * Fetches the amount data and sends a successful model to renderAmountInfo; the response
     * callback runs and updates views on this fragment's activity.
     */
    private void loadAvailableAmount() {
        LoadingHelper.getInstance().show(getActivity());
        AccountRequests.fetchAvailableAmount(new ResponseCallback(getActivity()) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((AvailableAmountInfoModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((AvailableAmountInfoModel) model, info);
            }

            protected void handleSuccess(AvailableAmountInfoModel model, ResponseInfo info) {
                renderAmountInfo(model);
            }

            protected void handleFailure(AvailableAmountInfoModel model, ResponseInfo info) {
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                // The back tag is registered once a response arrives, so it is set on each load
                // whether the request succeeded or failed.
                setBackCustomTag(TAG);
                LoadingHelper.getInstance().dismiss(AvailableAmountFragment.this.getActivity());
            }
        });
    }

    /**
     * Fills the views from the model, checking each nested block for null on its own, so a missing
     * block leaves its views as the layout or an earlier render set them. A null model changes
     * nothing. The model is final because the click listeners read it later, at click time.
     */
    private void renderAmountInfo(final AvailableAmountInfoModel amountInfo) {
        if (amountInfo != null) {
            ljbStatus = amountInfo.ljbStatus;
            if (amountInfo.t0AccountInfo != null) {
                // The opening section is shown only when t0AccountInfo is present and is hidden
                // otherwise, so it tracks the latest response.
                openLayout.setVisibility(View.VISIBLE);
                //section1
                if (amountInfo.t0AccountInfo.t0AutoTransferDesc != null) {
                    SpannableStringBuilder openTitle = SpannableUtil.buildStyledText(amountInfo.t0AccountInfo.t0AutoTransferDesc.text, R.style.text_16_13334D);
                    SpannableStringBuilder remark = SpannableUtil.buildStyledText(amountInfo.t0AccountInfo.t0AutoTransferDesc.remark, R.style.text_16_ff4d4d);
                    // The normal-styled text and the red-styled remark are joined into one line,
                    // for example text "Auto transfer" followed by remark " on" in the second
                    // style.
                    openTitleText.setText(openTitle.append(remark));
                }
                if (amountInfo.t0AccountInfo.t0Benefit != null) {
                    lhbNameText.setText(amountInfo.t0AccountInfo.t0Benefit.remark);
                    // Value and unit are joined with no separator, for example text "2.35" and
                    // unit "%" give "2.35%".
                    String profit = amountInfo.t0AccountInfo.t0Benefit.text + amountInfo.t0AccountInfo.t0Benefit.unit;
                    lhbProfitText.setText(profit);
                }
                if (amountInfo.t0AccountInfo.balanceDesc != null) {
                    balanceNameText.setText(amountInfo.t0AccountInfo.balanceDesc.remark);
                    String profit = amountInfo.t0AccountInfo.balanceDesc.text + amountInfo.t0AccountInfo.balanceDesc.unit;
                    balanceProfitText.setText(profit);
                }
                if (amountInfo.t0AccountInfo.t0Desc != null) {
                    StringBuilder sb = new StringBuilder();
                    // Every entry is followed by a newline, so ["a","b"] becomes "a\nb\n",
                    // including a trailing line break.
                    for (String aT0Desc : amountInfo.t0AccountInfo.t0Desc) {
                        sb.append(aT0Desc);
                        sb.append("\n");
                    }
                    openRemarkText.setText(sb);
                }
            } else {
                openLayout.setVisibility(View.GONE);
            }
            //section2
            if (amountInfo.availableAmountInfo != null) {
                if (amountInfo.availableAmountInfo.availableTotalAmount != null) {
                    totalAmountTitleText.setText(amountInfo.availableAmountInfo.availableTotalAmount.remark);
                    // Amounts go through NumberUtils.formatDecimal before display, while the title
                    // and unit are shown as they arrive.
                    totalAmountValueText.setText(NumberUtils.formatDecimal(amountInfo.availableAmountInfo.availableTotalAmount.text));
                    totalAmountUnitText.setText(amountInfo.availableAmountInfo.availableTotalAmount.unit);
                }
                if (amountInfo.availableAmountInfo.t0Info != null) {
                    final AvailableAmountInfoModel.AvailableAmountInfoEntity.T0InfoEntity info = amountInfo.availableAmountInfo.t0Info;
                    if (info.t0Desc != null) {
                        lhbTitleText.setText(info.t0Desc.text);
                        // The tag appears only when the remark has text; a null or empty remark
                        // hides it.
                        if (!TextUtils.isEmpty(info.t0Desc.remark)) {
                            lhbTagText.setVisibility(View.VISIBLE);
                            lhbTagText.setText(info.t0Desc.remark);
                        } else {
                            lhbTagText.setVisibility(View.GONE);
                        }
                    }

                    //extUserInfo 不为空时显示遮罩层
                    if (info.extUserInfo != null) {
                        lhbMaskLayout.setVisibility(View.VISIBLE);
                        lhbMaskTipText.setText(info.extUserInfo.text);
                        lhbMaskActionButton.setText(info.extUserInfo.remark);
                        // The mask button routes to extUserInfo.schema. Its listener is reattached
                        // on every render, so it always uses the latest response.
                        lhbMaskActionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                trackEvent("upgradelujinbao");
                                JumpRouter.route(getActivity(), info.extUserInfo.schema);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }else{
                        lhbMaskLayout.setVisibility(View.GONE);
                    }

                    if (info.t0AvailableAmount != null) {
                        lhbLabelText.setText(info.t0AvailableAmount.remark);
                        lhbValueText.setText(NumberUtils.formatDecimal(info.t0AvailableAmount.text));
                    }

                    // The whole lhb block becomes clickable only when no mask is shown and a
                    // schema is present, so a tap under the mask cannot reach this route.
                    if (info.extUserInfo == null && !TextUtils.isEmpty(info.schema)) {
                        lhbInfoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                trackEvent("lujinbao");
                                JumpRouter.route(getActivity(), info.schema);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                    if (info.allowT0RedeemAmount != null) {
                        SpannableStringBuilder title = SpannableUtil.buildStyledText(info.allowT0RedeemAmount.remark, R.style.text_11_697d91);
                        SpannableStringBuilder value = SpannableUtil.buildStyledText(NumberUtils.formatDecimal(info.allowT0RedeemAmount.text), R.style.text_11_fc7946);
                        SpannableStringBuilder unit = SpannableUtil.buildStyledText(info.allowT0RedeemAmount.unit, R.style.text_11_697d91);
                        // Builds two lines: the grey-styled remark, then the formatted amount in
                        // the highlight style followed by the grey-styled unit.
                        lhbRedeemText.setText(title.append("\n").append(value).append(unit));
                    }
                }

                if (amountInfo.availableAmountInfo.balanceInfo != null) {
                    final AvailableAmountInfoModel.AvailableAmountInfoEntity.BalanceInfoEntity info = amountInfo.availableAmountInfo.balanceInfo;
                    if (info.balanceDesc != null) {
                        balanceTitleText.setText(info.balanceDesc.text);

                    }
                    if (info.availableBalanceAmount != null) {
                        balanceLabelText.setText(info.availableBalanceAmount.remark);
                        balanceValueText.setText(NumberUtils.formatDecimal(info.availableBalanceAmount.text));
                    }
                    if (info.frozenBalanceAmount != null) {
                        balanceFrozenValueText.setText(NumberUtils.formatDecimal(info.frozenBalanceAmount.text));
                        balanceFrozenLabelText.setText(info.frozenBalanceAmount.remark);

                    }
                    // The balance block gets a click route only when the response includes a
                    // schema.
                    if (!TextUtils.isEmpty(info.schema)) {
                        balanceInfoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                trackEvent("accountmoney");
                                JumpRouter.route(getActivity(), info.schema);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                }
                if (amountInfo.availableAmountInfo.availableTotalAmountDesc != null) {
                    // The listener reads the tip title and tips when clicked, not when rendered,
                    // and captures them through the final amountInfo.
                    questionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            trackEvent("questionmark");
                            TipFragment tipFragment = new TipFragment();
                            Bundle args = new Bundle();
                            args.putString("title", amountInfo.availableAmountInfo.availableTotalAmountDesc.title);
                            StringBuilder sb = new StringBuilder();
                            // A null tips list gives empty content and not an error; otherwise
                            // each tip is followed by a newline.
                            if (amountInfo.availableAmountInfo.availableTotalAmountDesc.tips != null) {
                                for (String desc : amountInfo.availableAmountInfo.availableTotalAmountDesc.tips) {
                                    sb.append(desc);
                                    sb.append("\n");
                                }
                            }
                            args.putString("contentStr", sb.toString());
                            tipFragment.setArguments(args);
                            // The tip is shown through the activity's support fragment manager,
                            // with the TipFragment class name as its tag.
                            tipFragment.showTip(getActivity().getSupportFragmentManager(), tipFragment.getClass().getName());
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });

                }
            }
            // The bottom tip shows only when t0OpenInfo is present. isClick decides whether it
            // gets the arrow, the R.color.color_55ACEE text colour and a route to its schema, or
            // has no arrow and uses the R.color.color_697D91 colour.
            if (amountInfo.t0OpenInfo != null) {
                bottomTipLayout.setVisibility(View.VISIBLE);
                bottomTipText.setText(amountInfo.t0OpenInfo.text);
                if (amountInfo.t0OpenInfo.isClick) {
                    rightArrow.setVisibility(View.VISIBLE);
                    bottomTipText.setTextColor(getResources().getColor(R.color.color_55ACEE));
                    bottomTipText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            trackEvent("reactivatelujinbao");
                            JumpRouter.route(getActivity(), amountInfo.t0OpenInfo.schema);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });

                } else {
                    rightArrow.setVisibility(View.GONE);
                    bottomTipText.setTextColor(getResources().getColor(R.color.color_697D91));
                }
            } else {
                bottomTipLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getScreenName() {
        // Also used as the event category for every event sent by trackEvent.
        return "available_money";
    }

    /**
     * Sends one event under this screen's name, with the last ljbStatus and a new-user status
     * taken from the global account info.
     */
    private void trackEvent(String title) {
        Map<String, Object> ex = new HashMap<String, Object>();
        ex.put("status", ljbStatus);
        AccountInfo accountInfo = GlobalApp.user.getAccountInfo();
        String isNewUser = "";
        if (accountInfo != null) {
            // Only accounts whose newUser is "1" get a value. They get "noname" if nameAuthStatus
            // is "0", otherwise "nocard" if cardBindStatus is "-1", otherwise "ready". For
            // example, newUser "1" with nameAuthStatus "1" and cardBindStatus "-1" gives "nocard",
            // and any other newUser value gives "".
            isNewUser = "1".equals(accountInfo.newUser) ? (
                    "0".equals(accountInfo.getNameAuthStatus()) ? "noname" : (
                            "-1".equals(accountInfo.getCardBindStatus()) ? "nocard" : "ready"
                    )
            ) : "";
        }
        ex.put("newuserstatus", isNewUser);

        EventTracker.trackEvent(getScreenName(), title, ex);
    }
}
