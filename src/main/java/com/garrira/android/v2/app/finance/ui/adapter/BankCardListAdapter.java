/*
 * Shows a list of bank cards, each as a BankCardView inside a LinearLayout, with a status action
 * button that hands off to BusFacade. The caller supplies the activity, the card list, the card
 * purpose and the callback at construction; getView reads the cards through getItem and reuses row
 * views through CardViewHolder. The action button is wired only when a card carries a bankTag. Its
 * status value chooses between starting authentication, changing the card, or confirming and then
 * cancelling a pending card change.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CancelUnbindingModel;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.callback.ActivityCallback;
import com.garrira.android.v2.app.finance.ui.widget.paycard.BankCardView;
import com.garrira.android.v2.app.finance.util.FinanceUtils;

import java.util.List;

/**
 * 银行卡列表
 */
public class BankCardListAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes the caller makes to this list appear after
     * notifyDataSetChanged; null means an empty list.
     */
    private List<BankCardListModel.CardListEntity> cards;
    private Activity activity;
    /**
     * Passed unchanged to the authentication flow as the purpose of the card being verified.
     */
    private String cardPurpose;
    /**
     * Receives the result of the cancel-card-change request started from the confirmation dialog.
     */
    private ActivityCallback<Activity, CancelUnbindingModel> unbindCallback;

    public BankCardListAdapter(Activity activity, List<BankCardListModel.CardListEntity> cards, String cardPurpose, ActivityCallback<Activity, CancelUnbindingModel> callback) {
        this.activity = activity;
        this.cards = cards;
        this.cardPurpose = cardPurpose;
        unbindCallback = callback;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for a position.
        return cards == null ? 0 : cards.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return cards == null ? null : cards.get(position);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        CardViewHolder holder;

        // Builds the LinearLayout and BankCardView once per recycled row and keeps the card view
        // in the tag, so later binds skip the lookup.
        if (convertView == null) {
            convertView = new LinearLayout(activity);
            BankCardView cardView = new BankCardView(activity);
            ((LinearLayout) convertView).addView(cardView);

            holder = new CardViewHolder();
            holder.cardView = cardView;
            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }

        // Set on every bind, new or recycled, to give 10 dp of bottom spacing below each card.
        convertView.setPadding(0, 0, 0, DensityUtil.toPixels(activity, 10.0f));

        final BankCardListModel.CardListEntity item = (BankCardListModel.CardListEntity) getItem(position);
        if (item != null) {
            final BankCardListModel.CardListEntity.BankTagEntity tag = item.bankTag;
            // Without a bank tag the card shows no status tip.
            String tips = tag != null ? tag.statusName : "";

            String bankCode = item.bankCode;
            String bankName = item.bankName;
            // The card view receives no id here; an empty string is passed.
            String uuid = "";
            // Passes the account number through FinanceUtils.maskNumber with fixed flags before it
            // is displayed.
            String cardNumber = FinanceUtils.maskNumber(item.bankAccount, true, false);
            holder.cardView.setCardInfo(bankCode, bankName, uuid, cardNumber, tips);

            // Rows whose card has no bank tag get no new action listener.
            if (tag != null) holder.cardView.setActionButton(tag.status, tag.isCanCancel, new BankCardView.OnCardActionListener() {
                @Override
                public void onActionClick(String status, boolean canCancel) {
                    // Status "1" starts authentication. Status "2" opens the card change. Status
                    // "3" with canCancel shows a confirmation dialog; other statuses do nothing.
                    if ("1".equals(status)) { //去认证
                        BusFacade.switchAuthenticationChannel(activity, tag.bankAccountId, item.bankAccount,
                                cardPurpose, item.cardPurposeList, null, item.cardPurposeList);
                    } else if ("2".equals(status)) {  //修改银行卡
                        BusFacade.changeBankCard(activity, tag.bankAccountId, "");
                    } else if ("3".equals(status) && canCancel) {
                        //撤销更换银行卡操作
                        AlertHelper.newBuilder(parent.getContext()).setMessage("确定要撤销更换银行卡吗？")
                                .setButtons("取消", "确定").setActionListener(new AlertHelper.AlertActionListener() {
                            @Override
                            public void onAlertAction(AlertBuilder alertBuilder, int which) {
                                // Only the dialog button reported as 4 sends the cancel request;
                                // any other button just closes the dialog.
                                if (which == 4) {
                                    BusFacade.cancelChangeBankCard(unbindCallback, tag.changeCardRequestId);
                                }
                            }
                        }).show();
                    }
                }
            });
        }

        return convertView;
    }

    static class CardViewHolder {
        BankCardView cardView;
    }
}
