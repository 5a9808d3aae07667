/*
 * Shows the screen that follows a submitted recharge. onCreateView binds the views, reads the
 * times, amount, gift data and entrance info from the arguments, and fills them in through
 * bindData. onViewCreated then stores any token info carried in the gift data. Each time the view
 * appears, a WeChat subscription query runs; showWechatInfo, the WechatView callback, stores its
 * result, which the notify-button click later reads to choose between opening a schema and sending
 * an entry request. The isVisible flag, set in onCreateView and cleared in onPause, decides how a
 * non-openable query result changes the subscription card.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.account.CardInfo2;
import com.garrira.android.cache.UserCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.ChargeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ChargeResponseJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.WechatQueryJsonDataModel;
import com.garrira.android.v2.app.consultant.presenter.WechatPresenter;
import com.garrira.android.v2.app.finance.callback.RequestCallback;
import com.garrira.android.v2.app.finance.util.FinanceAnalytics;
import com.garrira.android.v2.app.finance.util.ItemListBuilder;
import com.garrira.android.v2.app.myaccount.security.CashInController;
import com.garrira.android.v2.app.myaccount.security.CashInType;
import com.garrira.android.v2.app.user.db.UserDatabase;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;
import service.garrira.common.EventBus2;

public class ChargeSuccessFragment extends GarriraBaseFragmentV2 implements View.OnClickListener, WechatPresenter.WechatView, RequestCallback {

    private String curTime;
    private String arriveTime;
    private String amount;
    /**
     * Null unless passed in the arguments; when present it fills and reveals the footer and makes
     * it clickable, and onClick checks it again before opening its schemeUrl.
     */
    private ChargeJsonDataModel.Data.LboEntranceInfoEntity lboEntranceInfo;
    private RelativeLayout chargeButtonLayout;
    private TitleView titleView;

    private LinearLayout stepListLayout;
    private TextView timelineTitle1;
    private TextView timelineContent1;
    private TextView timelineTitle2;
    private TextView timelineContent2;
    private TextView investSuccessResultText;
    private TextView investInfo;

    private View footerView;
    private TextView buttonFirstIntro;
    private TextView buttonSecondIntro;
    private TextView buttonTitle;

    /**
     * Drives the gift banner, the activity list and the token handling in onViewCreated; it stays
     * null when there are no arguments or no "gift" entry.
     */
    private ChargeResponseJsonDataModel.Data giftData;
    private View giftLayout;
    private TextView giftTitle;
    private TextView giftContent;

    private CashInController presenter;

    private WechatPresenter wechatPresenter;
    /**
     * Assigned only in showWechatInfo; the notify-button branch of onClick reads it without a null
     * check.
     */
    private WechatQueryJsonDataModel wechatQueryData;
    private RelativeLayout wechatSubscribeLayout;
    private TextView txtTitleWechat;
    private TextView txtSubtitleWechat;
    private TextView txtButtonNotify;

    /**
     * True from onCreateView until onPause and not set again afterwards, so after the first pause
     * it stays false for this view.
     */
    private boolean isVisible = false;

    private LinearLayout activityListLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.charge_success_layout, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        titleView.getLeftTextView().setVisibility(View.GONE);
        // The right title button first sets the cash-in type to RECHARGE_FINISH, then runs the
        // controller's state check. The callback ignores the boolean result: it always publishes
        // the "charge_success" refresh event and then finishes the activity.
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view,this);
                FinanceAnalytics.trackClick(getScreenName(), "finish");
                presenter.setCashInType(CashInType.RECHARGE_FINISH.getValue());
                presenter.checkState(new CashInController.CashInStateCallback() {
                    @Override
                    public void onResult(boolean result) {
                        EventBus2.getInstance().publish("charge_success", EventBus2.EventType.FRESH);
                        getActivity().finish();
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        stepListLayout = (LinearLayout) view.findViewById(R.id.step_list_layout);
        chargeButtonLayout = (RelativeLayout) view.findViewById(R.id.btn_charge_layout);
        chargeButtonLayout.setOnClickListener(this);
        timelineTitle1 = (TextView) view.findViewById(R.id.timeline_title1);
        timelineContent1 = (TextView) view.findViewById(R.id.timeline_content1);
        timelineTitle2 = (TextView) view.findViewById(R.id.timeline_title2);
        timelineContent2 = (TextView) view.findViewById(R.id.timeline_content2);
        investSuccessResultText = (TextView) view.findViewById(R.id.invest_success_result_text);
        investInfo = (TextView) view.findViewById(R.id.invest_info);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        buttonFirstIntro = (TextView) view.findViewById(R.id.button_first_intro);
        buttonSecondIntro = (TextView) view.findViewById(R.id.button_second_intro);
        buttonTitle = (TextView) view.findViewById(R.id.button_title);
        footerView = view.findViewById(R.id.footer);

        giftLayout = view.findViewById(R.id.gift_layout);
        giftTitle = (TextView) view.findViewById(R.id.gift_title);
        giftContent = (TextView) view.findViewById(R.id.gift_content);
        activityListLayout = (LinearLayout) view.findViewById(R.id.activity_list_layout);
        // bindData writes to the views found above, so it has to run after every findViewById it
        // uses. Without arguments, no text is bound and the optional sections keep their layout
        // defaults.
        Bundle args = getArguments();
        if (args != null) {
            curTime = args.getString("curTime");
            arriveTime = args.getString("arriveTime");
            amount = args.getString("amount");
            giftData = (ChargeResponseJsonDataModel.Data) args.getSerializable("gift");
            lboEntranceInfo = (ChargeJsonDataModel.Data.LboEntranceInfoEntity) args.getSerializable("lboEntranceInfo");

            bindData();
        }
        // Created after the title listener is set. That listener uses the controller only when
        // clicked, which happens after onCreateView returns.
        presenter = new CashInController(getActivity());

        wechatSubscribeLayout = (RelativeLayout) view.findViewById(R.id.wechat_subscribe_layout);
        // Kept hidden until showWechatInfo gets a canOpen value of "true".
        wechatSubscribeLayout.setVisibility(View.GONE);
        txtTitleWechat = (TextView) view.findViewById(R.id.txt_title_wechat);
        txtSubtitleWechat = (TextView) view.findViewById(R.id.txt_subtitle_wechat);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Replaces the subtitle's layout params with wrap-content sizes and a 2.5dp top margin
        // converted to pixels.
        layoutParams.setMargins(0, DensityUtil.dpToPx(2.5f), 0, 0);
        txtSubtitleWechat.setLayoutParams(layoutParams);

        txtButtonNotify = (TextView) view.findViewById(R.id.txt_button_notify);
        txtButtonNotify.setOnClickListener(this);

        wechatPresenter = new WechatPresenter(getActivity(), this);

        isVisible = true;
        return view;
    }

    /**
     * Builds the timeline labels by appending fixed suffixes. For example, curTime "10:00" shows
     * as "10:00（今天）", and amount "100" shows as "100元".
     */
    private void bindData() {
        timelineTitle1.setText(curTime + "（今天）");
        timelineContent1.setText("充值申请提交成功");
        timelineTitle2.setText(arriveTime + "（预计）");
        timelineContent2.setText("充值到账（请以实际到账时间为准）");
        investSuccessResultText.setText("充值申请提交成功");
        investInfo.setText(amount + "元");
        if (lboEntranceInfo != null) {
            buttonTitle.setText(lboEntranceInfo.buttonTitle);
            buttonFirstIntro.setText(lboEntranceInfo.buttonFirstIntro);
            buttonSecondIntro.setText(lboEntranceInfo.buttonSecondIntro);
            footerView.setOnClickListener(this);
            footerView.setVisibility(View.VISIBLE);
        }
        // The gift banner appears only when schema, info and infoDetail are all non-empty.
        // setupActivities still runs for any non-null giftData, even when the banner stays hidden.
        if (giftData != null) {
            if (StringUtils.isNotEmpty(giftData.schema) &&
                    StringUtils.isNotEmpty(giftData.info) &&
                    StringUtils.isNotEmpty(giftData.infoDetail)) {
                giftLayout.setVisibility(View.VISIBLE);
                giftTitle.setText(giftData.info);
                giftContent.setText(giftData.infoDetail);
                giftLayout.setOnClickListener(this);
            }

            setupActivities();
        }
    }

    @Override
    public void onPause() {
        isVisible = false;
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // giftData was read in onCreateView, which runs before this method, so it is already set
        // here.
        super.onViewCreated(view, savedInstanceState);
        setBackModel(BackModel.ofTag(BackModel.exitAppTag));
        // 保存 cardInfo
        if (giftData != null && giftData.mobileTokenInfo != null) {
            // 动态口令信息
            if (StringUtils.isNotEmpty(giftData.mobileTokenInfo.tokenOtpOpenErrorMsg)) {
                Toasts.showText(giftData.mobileTokenInfo.tokenOtpOpenErrorMsg);
            }

            // When a token key exists, both the token id and the key are saved under the current
            // user id. The cached dynamic-code card info is then updated, with the key stored as
            // its icon URL and the id as its card number.
            if (StringUtils.isNotEmpty(giftData.mobileTokenInfo.tokenKey)) {
                UserDatabase.getInstance().put(GlobalApp.user.getUserId(), "token_id", giftData.mobileTokenInfo.tokenId);
                UserDatabase.getInstance().put(GlobalApp.user.getUserId(), "token_key", giftData.mobileTokenInfo.tokenKey);

                CardInfo2 cardInfo = UserCache.getInstance().getMobileDynCode();
                cardInfo.setIconUrl(giftData.mobileTokenInfo.tokenKey);
                cardInfo.setCardNumber(giftData.mobileTokenInfo.tokenId);
            }
        }
    }

    @Override
    public void onViewAppear() {
        super.onViewAppear();
        // Runs on every appearance, so coming back from a bind or agreement schema re-queries the
        // state and updates the card.
        wechatPresenter.queryWechat("4", null, true);
    }

    @Override
    public void onFinished(boolean success, String msg) {
        // Shows the loading helper with the message and the success flag; onComplete dismisses it.
        LoadingHelper.getInstance().show(getActivity(), msg, success);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void onSuccess(JsonModel jsonDataModel) {
    }

    @Override
    public void onFailure2(JsonModel resultDataModel) {
    }

    @Override
    public void onClick(View view) {
        // Every path through this method reaches onClickEventExit exactly once, including the
        // early returns below, which keeps it paired with this enter call.
        NBSEventTraceEngine.onClickEventEnter(view,this);
        int id = view.getId();
        if (id == R.id.btn_charge_layout) {
            FinanceAnalytics.trackClick(getScreenName(), "recharge_continue");
            JumpRouter.with(this).open(ChargeFragment.class);
        } else if (id == R.id.footer) {
            // The footer's listener is set only when lboEntranceInfo exists, but the field is
            // checked again before its schemeUrl is used.
            if (lboEntranceInfo != null) {
                FinanceAnalytics.trackClick(getScreenName(), "ljb_auto_open");
                JumpRouter.openUrl(getActivity(), lboEntranceInfo.schemeUrl);
            }
        } else if (id == R.id.gift_layout) {
            if (giftData != null && StringUtils.isNotEmpty(giftData.schema)) {
                FinanceAnalytics.trackClick(getScreenName(), "banner_gift");
                JumpRouter.openUrl(getActivity(), giftData.schema);
            }
        } else if (id == R.id.txt_button_notify) {
            FinanceAnalytics.trackClick(getScreenName(), "subscription_fromfunding");
            // A WeChat account that is not bound ("false" with a non-empty schema) takes priority:
            // its schema opens and nothing is sent.
            if (wechatQueryData.getBindWeChat() != null &&
                    "false".equals(wechatQueryData.getBindWeChat().getValue()) &&
                    !TextUtils.isEmpty(wechatQueryData.getBindWeChat().getSchema())) {
                JumpRouter.openUrl(getActivity(), wechatQueryData.getBindWeChat().getSchema());
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // When agreementForFirst is "true" with a schema, that schema opens. Otherwise the
            // "Open" entry is sent with the same "4" used by the query. If agreementForFirst is
            // null, the click only records analytics.
            if (wechatQueryData.getAgreementForFirst() != null) {
                if ("true".equals(wechatQueryData.getAgreementForFirst().getValue()) &&
                        !TextUtils.isEmpty(wechatQueryData.getAgreementForFirst().getSchema())) {
                    JumpRouter.openUrl(getActivity(), wechatQueryData.getAgreementForFirst().getSchema());
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                wechatPresenter.sendEntryType("Open", "4");
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Null activities are skipped, so a position passed to the callbacks indexes items, not
     * giftData.activities. For example, with activities [A, null, B], position 1 refers to B.
     */
    private void setupActivities() {
        // activity list
        if (giftData.activities != null && giftData.activities.size() > 0) {
            final List<ItemListBuilder.ListItem> items = new ArrayList<ItemListBuilder.ListItem>();
            for (ChargeResponseJsonDataModel.Data.Activity activity : giftData.activities) {
                if (activity != null) {
                    ItemListBuilder.ListItem item = new ItemListBuilder.ListItem();
                    item.jumpUrl = activity.clickUrl;
                    item.imageUrl = activity.showUrl;
                    item.title = activity.title1;
                    item.titleColor = activity.color1;
                    item.subtitle = activity.title2;
                    item.subtitleColor = activity.color2;
                    items.add(item);
                }
            }

            ItemListBuilder.buildItemList(activityListLayout, items, new ItemListBuilder.ItemListCallback() {
                @Override
                public void onItemBind(int pos) {
                    ItemListBuilder.ListItem item = items.get(pos);
                    // A bind is tracked with "0" and a click with "1", each with the item's jump
                    // URL or an empty string.
                    FinanceAnalytics.trackAd(getScreenName(), "recharge", "recharge", "0", item == null ? "" : item.jumpUrl);
                }

                @Override
                public void onItemClick(int pos) {
                    ItemListBuilder.ListItem item = items.get(pos);
                    FinanceAnalytics.trackAd(getScreenName(), "recharge", "recharge", "1", item == null ? "" : item.jumpUrl);
                }
            });
        }
    }


    @Override
    public String getScreenName() {
        // Used as the screen key for every trackClick and trackAd call in this fragment.
        return "recharge_success";
    }

    @Override
    public void showWechatInfo(WechatQueryJsonDataModel data) {
        wechatQueryData = data;
        // An empty title or subtitle leaves the text already in the layout unchanged.
        if (StringUtils.isNotEmpty(data.getTitle())) {
            txtTitleWechat.setText(data.getTitle());
        }
        if (StringUtils.isNotEmpty(data.getSubTitle())) {
            txtSubtitleWechat.setText(data.getSubTitle());
        }
        // Only the exact string "true" shows the card with an active button. Any other canOpen
        // value while isVisible is true hides the card. After a pause, a card that is still
        // visible switches to the opened state, which also shows the toast. For example, returning
        // from a bind schema with canOpen "false" marks it opened. A hidden card gets the active
        // button state but stays hidden.
        if ("true".equals(data.getCanOpen())) {
            wechatSubscribeLayout.setVisibility(View.VISIBLE);
            setSubscribeButtonState(true);
        } else if (isVisible) {
            wechatSubscribeLayout.setVisibility(View.GONE);
        } else if (wechatSubscribeLayout.getVisibility() == View.VISIBLE) {
            setSubscribeButtonState(false);
        } else {
            setSubscribeButtonState(true);
        }
    }

    @Override
    public void onSendFinished(boolean result) {
        // A true result restores the clickable notify button, and false marks it opened.
        setSubscribeButtonState(result);
    }

    private void setSubscribeButtonState(boolean notifyMe) {
        // True gives a white label on an orange background and keeps the button clickable. False
        // gives a grey label, makes the button unclickable and shows a confirmation toast, so
        // every call with false, including those from showWechatInfo, shows the toast.
        if (notifyMe) {
            txtButtonNotify.setText("通知我");
            txtButtonNotify.setTextColor(Color.parseColor("#ffffff"));
            txtButtonNotify.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.orange_style_radius_2dp));
            txtButtonNotify.setClickable(true);
        } else {
            txtButtonNotify.setText("已开启");
            txtButtonNotify.setTextColor(Color.parseColor("#697d91"));
            txtButtonNotify.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.shape_gray_oval_v2_bg));
            txtButtonNotify.setClickable(false);
            Toasts.showText("已开启充值结果通知");
        }
    }
}
