/*
 * Shows one bank card, looked up by account number, with a row for each of its purpose tags, and
 * offers a replace action or a cancel-unbinding action. onCreate reads the arguments and registers
 * a login listener. ensureUI binds the views and calls loadCards, which queries through
 * BankCardUnbindRequests and passes the result to showCards. showCards stores the first card in
 * cardListEntity, which the button handler, checkAndConfirmUnbind, bindCardTag and ActionSpan all
 * read afterwards. Every successful cancel request ends in onCancelUnbindSuccess, which sets a
 * refresh back model and reloads the same card.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment.changebankcard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CancelUnbindingModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.callback.ActivityCallback;
import com.garrira.android.v2.app.finance.ui.widget.NameValueLineView;
import com.garrira.android.v2.app.finance.util.BankCode;
import com.garrira.android.v2.app.myaccount.bankcard.BankCardUnbindRequests;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import service.garrira.common.LoginConstants;

/**
 * 管理银行卡：展示银行卡及其各用途卡的状态，支持更换与撤销解绑
 */
public class BankCardManageFragment extends GarriraBaseUIFragment implements View.OnClickListener {

    private TextView bankNameView;
    private TextView bankTypeView;
    private TextView bankCodeView;
    private View lineView;
    private ImageView bankLogoView;
    private IconFontTextView bankIconView;
    private LuFormLayout cardTagLayout;
    private TextView actionButton;
    /**
     * Account number read from the arguments and sent as the query key by loadCards; it stays null
     * when the fragment has no arguments.
     */
    private String bankAccount;
    private BankCardUnbindRequests bankCardPresenter;
    private GarriraMaskView loadingView;
    /**
     * First card of the latest query response, set by showCards; it is null until a non-empty list
     * arrives, which hasCardTag checks for.
     */
    private BankCardListModel.CardListEntity cardListEntity;
    /**
     * Forwarded to switchAuthenticationChannel by ActionSpan, where an empty value is passed on as
     * null.
     */
    private String checkBankAccountId;

    /**
     * Returns the host activity, so the result is null whenever getActivity() is null, for example
     * before the fragment is attached.
     */
    @Override
    public Context getContext() {
        return getHostActivity();
    }

    /**
     * Copies only bankAccount from the entity, so cardEntity must be non-null; the keys match the
     * ones onCreate reads back.
     */
    public static Bundle createArguments(BankCardListModel.CardListEntity cardEntity, String checkBankAccountId) {
        Bundle b = new Bundle();
        b.putString("bankAccount", cardEntity.bankAccount);
        b.putString("checkBankAccountId", checkBankAccountId);
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            bankAccount = arguments.getString("bankAccount");
            checkBankAccountId = arguments.getString("checkBankAccountId");
        }

        bankCardPresenter = new BankCardUnbindRequests();

        // Reloads the card only when a login result under LoginConstants.loginType arrives with
        // resultCode 1; any other result code leaves the page unchanged.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {
            @Override
            public void onLoginResult(LoginStateListener.LoginResult result) {
                if (result.resultCode == 1) {
                    loadCards();
                }
            }

            @Override
            public String getPageName() {
                return BankCardManageFragment.class.getName();
            }
        });
    }

    @Override
    public String getScreenName() {
        return "my_bankcard_unbund";
    }

    /**
     * The view fields must be assigned before loadCards runs, because showCards writes into all of
     * them when the response comes back.
     */
    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        ViewUtils.setDefaultTitleBarStyle(this.getActivity(), this.titleView);
        this.titleView.setTitle("管理银行卡");
        View view = inflater.inflate(R.layout.fragment_bank_card_manage, container);

        loadingView = (GarriraMaskView) view.findViewById(R.id.loading_layout);
        bankNameView = (TextView) view.findViewById(R.id.bank_name);
        bankTypeView = (TextView) view.findViewById(R.id.bank_type);
        bankCodeView = (TextView) view.findViewById(R.id.bank_code);
        bankLogoView = (ImageView) view.findViewById(R.id.bank_logo);
        bankIconView = (IconFontTextView) view.findViewById(R.id.bank_icon);
        lineView = view.findViewById(R.id.line);
        cardTagLayout = (LuFormLayout) view.findViewById(R.id.card_tag_layout);
        actionButton = (TextView) view.findViewById(R.id.button);
        actionButton.setOnClickListener(this);

        loadCards();
    }

    /**
     * Linear scan of the current card's tags that returns false for a null card, a null tag list
     * or a null purpose; equals is called on the argument, so a tag with a null purpose cannot
     * throw.
     */
    private boolean hasCardTag(String purpose) {
        if (cardListEntity == null || cardListEntity.cardTags == null || purpose == null)
            return false;
        int count = cardListEntity.cardTags.size();
        for (int ix = 0; ix < count; ix++) {
            if (purpose.equals(cardListEntity.cardTags.get(ix).purpose)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Enter and exit tracing calls bracket the whole handler, so both run on every path
        // through it.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.button) {
            // The branch is chosen by the button text that showCards last set, so the button's
            // behaviour follows the most recently loaded card state.
            if ("撤销解绑".equals(actionButton.getText())) {
                // When checkAndConfirmUnbind returns true, it has already shown a dialog that
                // sends the cancel request itself, so nothing more happens here; only when it
                // returns false is the request sent directly, without a prompt, using the
                // card-level changeCardRequestId.
                if (!checkAndConfirmUnbind()) {
                    bankCardPresenter.cancelUnbinding(new ActivityCallback<Activity, CancelUnbindingModel>() {
                        @Override
                        public void handleResponse(CancelUnbindingModel returnedData) {
                            onCancelUnbindSuccess(returnedData);
                        }

                        @Override
                        public Activity getActivity() {
                            return BankCardManageFragment.this.getActivity();
                        }
                    }, cardListEntity.bankTag.changeCardRequestId);
                }
            } else if ("更换".equals(actionButton.getText())) {
                // Analytics payload for the replace tap, sent before any dialog or OTP step.
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("category","my_bankcard");
                map.put("title","unbund");
                EventTracker.trackEvent("category","title",null,null,map);

                // A card that carries both purpose "1" and purpose "2" tags needs a confirmation
                // first, because the message warns that both uses are replaced together; a card
                // with only one of them opens the OTP flow at once, with an empty third argument.
                if (hasCardTag("1") && hasCardTag("2")) {
                    AlertHelper.newBuilder(getActivity())
                            .setMessage("更换后，您的理财卡和工资卡将同时换成新银行卡。确定要更换该银行卡吗？")
                            .setButtons("取消", "确定")
                            .setListener(new AlertHelper.AlertActionListener() {
                                @Override
                                public void onAlertAction(AlertBuilder alertBuilder, int which) {
                                    // The OTP flow opens only when the listener receives which
                                    // equal to 4; any other value dismisses the dialog without
                                    // action.
                                    if (which == 4) {
                                        bankCardPresenter.openUnbindOtp(getActivity(),
                                                cardListEntity.bankTag.bankAccountId, "");
                                    }
                                }
                            }).show();
                } else {
                    bankCardPresenter.openUnbindOtp(getActivity(), cardListEntity.bankTag.bankAccountId, "");
                }
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    // 若有用途卡状态为 "4"，先弹框确认再撤销解绑；返回是否已弹框
    private boolean checkAndConfirmUnbind() {
        boolean isIn = false;
        // Collects the purposeName of every tag whose status is "4", separated by "、". For
        // example, two such tags named A and B produce "A、B" followed by the fixed sentence
        // appended below.
        StringBuilder unableUnbindReason = new StringBuilder();
        int count = cardListEntity.cardTags.size();
        for (int ix = 0; ix < count; ix++) {
            BankCardListModel.CardListEntity.CardTagsEntity cardTag = cardListEntity.cardTags.get(ix);
            if ("4".equals(cardTag.status)) {
                if (unableUnbindReason.length() > 0) {
                    unableUnbindReason.append("、");
                }
                unableUnbindReason.append(cardTag.purposeName);
            }
        }
        // A non-empty builder means at least one tag has status "4". The dialog's confirm path
        // still cancels with the card-level changeCardRequestId, covering the tags that can still
        // be cancelled.
        if (!StringUtils.isEmpty(unableUnbindReason)) {
            isIn = true;
            unableUnbindReason.append("解绑资料已审核，无法撤销。您可撤销解绑其他卡，确定撤销解绑吗？");
            AlertHelper.newBuilder(getActivity())
                    .setMessage(unableUnbindReason)
                    .setButtons("取消", "确定")
                    .setListener(new AlertHelper.AlertActionListener() {
                        @Override
                        public void onAlertAction(AlertBuilder alertBuilder, int which) {
                            if (which == 4) {
                                bankCardPresenter.cancelUnbinding(new ActivityCallback<Activity, CancelUnbindingModel>() {
                                    @Override
                                    public void handleResponse(CancelUnbindingModel returnedData) {
                                        onCancelUnbindSuccess(returnedData);
                                    }

                                    @Override
                                    public Activity getActivity() {
                                        return BankCardManageFragment.this.getActivity();
                                    }
                                }, cardListEntity.bankTag.changeCardRequestId);
                            }
                        }
                    }).show();
        }
        return isIn;
    }

    /**
     * Delegates unchanged to the base class, so back handling is the default one.
     */
    @Override
    public boolean onKeyBack(boolean isBackKey) {
        return super.onKeyBack(isBackKey);
    }

    /**
     * The loading view is handed to the presenter with the query. A null response or a null
     * cardList leaves the current display untouched. This method is called from ensureUI, from a
     * successful login and after each cancel.
     */
    private void loadCards() {
        bankCardPresenter.queryBankCards(loadingView, new ActivityCallback<Activity, BankCardListModel>() {
            @Override
            public void handleResponse(BankCardListModel returnedData) {
                if (returnedData != null && returnedData.cardList != null) {
                    showCards(returnedData.cardList);
                }
            }

            @Override
            public Activity getActivity() {
                return BankCardManageFragment.this.getActivity();
            }
        }, bankAccount);
    }

    public Activity getHostActivity() {
        return this.getActivity();
    }

    /**
     * Records a back model tagged "BACK" with refresh value 1 before reloading; the returned model
     * itself is not read.
     */
    public void onCancelUnbindSuccess(CancelUnbindingModel cancelUnbindingModel) {
        setBackModel(BackModel.ofTag("BACK").setRefreshModel(1));
        loadCards();
    }

    /**
     * Fills one tag row according to its status. Statuses "2" and "4" show the plain statusName.
     * Status "1" appends a clickable "继续绑卡". Status "3" shows a clickable "撤销" only when the tag
     * can be cancelled and the card-level status is not also "3". Any other status leaves the
     * value text unset.
     */
    private void bindCardTag(TextView nameView, TextView txtView, BankCardListModel.CardListEntity.CardTagsEntity cardTag) {
        nameView.setText(cardTag.purposeName);
        if ("2".equals(cardTag.status)) {
            txtView.setText(cardTag.statusName);
        } else if ("1".equals(cardTag.status)) {
            String status = cardTag.statusName + " ";
            String oper = "继续绑卡";
            // The span covers only the appended operation word. For a statusName "X", status is "X
            // " (length 2) and oper has length 4, so both spans cover the range 2 to 6.
            SpannableStringBuilder style = new SpannableStringBuilder(status + oper);
            // 设置文字的前景色
            style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_weak_3)), status.length(),
                    status.length() + oper.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            ActionSpan actionSpan = new ActionSpan(oper, cardTag.changeCardRequestId, cardTag.purpose, cardTag.status, cardTag.bankAccountId);
            style.setSpan(actionSpan, status.length(),
                    status.length() + oper.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            txtView.setText(style);
            // Without LinkMovementMethod, the ClickableSpan would draw but never receive taps.
            txtView.setMovementMethod(LinkMovementMethod.getInstance());
            txtView.setHighlightColor(getResources().getColor(android.R.color.transparent)); // 设置点击后的颜色为透明
        } else if ("3".equals(cardTag.status)) {
            if (cardTag.isCanCancel) {
                // While the whole card has status "3", the per-tag cancel link is replaced by
                // fixed text, and cancelling is left to the action button that showCards shows in
                // that state.
                if ("3".equals(cardListEntity.bankTag.status)) {
                    txtView.setText("解绑中");
                } else {
                    String status = cardTag.statusName + " ";
                    String oper = "撤销";
                    SpannableStringBuilder style = new SpannableStringBuilder(status + oper);
                    // 设置文字的前景色
                    style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_weak_3)), status.length(),
                            status.length() + oper.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    ActionSpan actionSpan = new ActionSpan(oper, cardTag.changeCardRequestId, cardTag.purpose, cardTag.status, cardTag.bankAccountId);
                    style.setSpan(actionSpan, status.length(),
                            status.length() + oper.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    txtView.setText(style);
                    txtView.setMovementMethod(LinkMovementMethod.getInstance());
                    txtView.setHighlightColor(getResources().getColor(android.R.color.transparent)); // 设置点击后的颜色为透明
                }
            } else {
                txtView.setText(cardTag.statusName);
            }
        } else if ("4".equals(cardTag.status)) {
            txtView.setText(cardTag.statusName);
        }
    }

    /**
     * Only the first entry of the list is used, and an empty or null list leaves the previous
     * display in place. lineView is made visible when the last digits are present but is never
     * hidden again here. The icon text is set only when BankCode returns a non-zero resource id.
     */
    public void showCards(List<BankCardListModel.CardListEntity> cardList) {
        if (cardList == null || cardList.size() == 0) {
            return;
        }

        cardListEntity = cardList.get(0);
        bankNameView.setText(cardListEntity.bankName);
        bankTypeView.setText("储蓄卡");
        if (StringUtils.isNotEmpty(cardListEntity.lastNumInBankAccount)) {
            lineView.setVisibility(View.VISIBLE);
            bankCodeView.setText(cardListEntity.lastNumInBankAccount);
        }
        bankLogoView.setImageResource(BankCode.getIconResByCode(cardListEntity.bankCode));
        int stringId = BankCode.getStringResByCode(cardListEntity.bankCode);
        if (stringId != 0) {
            bankIconView.setText(stringId);
        }

        // Clearing the rows first stops each reload from appending duplicate rows.
        cardTagLayout.removeAllViews();
        // Any tag with status "2" enables replace, and any tag with status "3" enables cancel;
        // both flags are evaluated against the card-level status afterwards.
        boolean unbindStat = false, canModifyStat = false;
        int count = cardListEntity.cardTags.size();
        for (int ix = 0; ix < count; ix++) {
            BankCardListModel.CardListEntity.CardTagsEntity cardTag = cardListEntity.cardTags.get(ix);
            if ("2".equals(cardTag.status)) {
                canModifyStat = true;
            } else if ("3".equals(cardTag.status)) {
                unbindStat = true;
            }
            NameValueLineView nameValueLineView = new NameValueLineView(this.getActivity());
            TextView txtView = nameValueLineView.getValueView();
            TextView nameView = nameValueLineView.getNameView();
            txtView.setTextColor(getResources().getColor(R.color.color_common_1));
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.text_size_standard_5));

            bindCardTag(nameView, txtView, cardTag);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(getActivity(), 50.0F));
            cardTagLayout.addView(nameValueLineView, layoutParams);
        }
        // Picks the button from the card-level status and the tag flags. For example, a card with
        // status "3" and tags "2" and "3" gets "撤销解绑"; a card with status "2" and tags "2" and "4"
        // gets "更换"; a card with status "2" and only "3" tags hides the button.
        if ("3".equals(cardListEntity.bankTag.status) && unbindStat) {
            actionButton.setText("撤销解绑");
            actionButton.setVisibility(View.VISIBLE);
        } else if ("2".equals(cardListEntity.bankTag.status) && canModifyStat) {
            actionButton.setText("更换");
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Captures the tag values at bind time, so a tap acts on the state of the render that created
     * the span, not on a later reload of the same row.
     */
    private class ActionSpan extends ClickableSpan {
        String changeCardRequestId;
        String status;
        String text;
        String purpose;
        String bankAccountId;

        public ActionSpan(String text, String changeCardRequestId, String purpose, String status, String bankAccountId) {
            this.text = text;
            this.changeCardRequestId = changeCardRequestId;
            this.purpose = purpose;
            this.status = status;
            this.bankAccountId = bankAccountId;
        }

        /**
         * Overrides the default link look to draw in color_weak_3 with no underline, matching the
         * ForegroundColorSpan set over the same range.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.color_weak_3));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            NBSEventTraceEngine.onClickEventEnter(widget, this);
            // Clears the pressed state that LinkMovementMethod leaves on the TextView after a tap.
            widget.setPressed(false);
            // For status "3", the dialog names the card use: purpose "2" gives 工资卡, and every
            // other purpose gives 理财卡. On which equal to 4, the cancel request uses this tag's own
            // changeCardRequestId, not the card-level id that the action button uses.
            if ("3".equals(status)) {
                String purpose = "理财卡";
                if ("1".equals(this.purpose)) {
                    purpose = "理财卡";
                } else if ("2".equals(this.purpose)) {
                    purpose = "工资卡";
                }
                // The purpose label is substituted into the cancel_unbind_card format string
                // resource.
                String message = String.format(getResources().getString(R.string.cancel_unbind_card), new Object[]{purpose});
                AlertHelper.newBuilder(BankCardManageFragment.this).setMessage(message)
                        .setButtons("取消", "确定").setListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder alertBuilder, int which) {
                        if (which == 4) {
                            bankCardPresenter.cancelUnbinding(new ActivityCallback<Activity, CancelUnbindingModel>() {
                                @Override
                                public void handleResponse(CancelUnbindingModel returnedData) {
                                    onCancelUnbindSuccess(returnedData);
                                }

                                @Override
                                public Activity getActivity() {
                                    return BankCardManageFragment.this.getActivity();
                                }
                            }, changeCardRequestId);
                        }
                    }
                }).show();
            } else if ("1".equals(status)) {
                // For status "1", the tag's bankAccountId and the card's bankAccount are
                // forwarded, and purpose is passed twice, with a null in between.
                BusFacade.switchAuthenticationChannel((Activity) getActivity(), bankAccountId, cardListEntity.bankAccount, StringUtils.isEmpty(checkBankAccountId) ? null : checkBankAccountId, purpose, (String) null, purpose);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
