/*
 * Fetches the user's bank card list, scans it for a primary card and for the account id of a card
 * used for purpose "2", and hands the list to the card fragment. loadBankCards shows a loading
 * indicator and wires the optional mask view to retry. It then sends the request. On success,
 * extractCardList sets hasPrimaryCard and bankAccountId as side effects before showBankCards reads
 * hasPrimaryCard. When no primary card is found, the globally stored selected card id becomes
 * "-1". This class never resets either field, so a reused loader keeps values from earlier loads.
 */
package com.garrira.android.v2.app.finance.invest;

import java.util.Map;
import android.view.View;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListModel;
import com.garrira.android.v2.app.finance.ui.fragment.paycard.MyBankCardFragment;
import com.garrira.android.v2.app.user.remote.BankCardApi;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.List;

public class BankCardLoader {
    /**
     * Set to true by extractCardList when a card's purpose list is empty or contains "1"; it must
     * be read only after extraction has run.
     */
    public boolean hasPrimaryCard = false;
    private String bankAccountId;

    public String getBankAccountId() {
        return this.bankAccountId;
    }

    /**
     * Writes only a non-empty id that differs from the one already stored; for example, saving
     * "-1" when "-1" is already stored changes nothing.
     */
    public static void saveSelectedCard(String str) {
        if (StringUtils.isNotEmpty(str) && !str.equals(GlobalApp.user.getUserInfo().getSelectedCardId())) {
            GlobalApp.user.getUserInfo().setSelectedCardId(str);
        }
    }

    /**
     * The same arguments are captured for the mask click, so each retry shows the loading
     * indicator again and sends a fresh request.
     */
    public void loadBankCards(final GarriraMaskView garriraMaskView, final MyBankCardFragment myBankCardFragment) {
        LoadingHelper.getInstance().show(myBankCardFragment.getActivity());

        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(myBankCardFragment.getActivity());
        if (garriraMaskView != null) {
            garriraMaskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View view, GarriraMaskView.MaskViewType maskViewType) {
                    BankCardLoader.this.loadBankCards(garriraMaskView, myBankCardFragment);
                }
            });
            loadingOptions.setMaskView(garriraMaskView);
        }

        // The request carries an empty JSON object as its parameters.
        Map<String, String> params = UrlBuilder.buildParams("{}");
        ResponseCallback<BankCardListModel> responseCallback = new ResponseCallback<BankCardListModel>(loadingOptions) {
            @Override
            public void onMappSuccess(BankCardListModel model, ResponseInfo responseInfo) {
                handleSuccess(model, responseInfo);
            }

            @Override
            public void onMappFailure(BankCardListModel model, ResponseInfo responseInfo) {
                handleFailure(model, responseInfo);
            }

            void handleSuccess(BankCardListModel model, ResponseInfo ri) {
                List<BankCardListModel.CardListEntity> cardList = BankCardLoader.this.extractCardList(model);
                if (!BankCardLoader.this.hasPrimaryCard) {
                    // 未设置 -1
                    BankCardLoader.saveSelectedCard("-1");
                }

                myBankCardFragment.showBankCards(model, cardList, BankCardLoader.this.hasPrimaryCard);
            }

            void handleFailure(BankCardListModel model, ResponseInfo ri) {

            }

            // Dismisses the loading indicator shown at the start of loadBankCards, using the same
            // activity.
            public void afterResponse() {
                LoadingHelper.getInstance().dismiss(myBankCardFragment.getActivity());
            }
        };

        BankCardApi.getBankCardList(params, responseCallback);
    }


    /**
     * Returns null for a null model or list, and otherwise returns the same list unchanged; the
     * scan exists only to set the two fields.
     */
    private List<BankCardListModel.CardListEntity> extractCardList(BankCardListModel bankCardListModel) {
        if (bankCardListModel == null || bankCardListModel.cardList == null) {
            return null;
        }

        int cardListSize = bankCardListModel.cardList.size();
        for (int i = 0; i < cardListSize; i++) {
            BankCardListModel.CardListEntity entity = bankCardListModel.cardList.get(i);

            // A card counts as primary when its purposes are empty or include "1". A card with
            // "1,2" is therefore primary and its tags are never searched. A card with "2,3" is not
            // primary, so its tags are searched for purpose "2".
            if (!StringUtils.isEmpty(entity.cardPurposeList) && !entity.cardPurposeList.contains("1")) {
                // 用途为 2 的卡，取其对应的 bankAccountId
                if (entity.cardPurposeList.contains("2")) {
                    // Any card whose purposes include "2" is expected to carry a tag list here.
                    int cardTagsSize = entity.cardTags.size();
                    for (int j = 0; j < cardTagsSize; j++) {
                        BankCardListModel.CardListEntity.CardTagsEntity tagEntity = entity.cardTags.get(j);
                        if ("2".equals(tagEntity.purpose)) {
                            // Within one card the first tag with purpose "2" wins, but a later
                            // card can overwrite the id until the loop stops.
                            this.bankAccountId = tagEntity.bankAccountId;
                            break;
                        }
                    }
                }
            } else {
                hasPrimaryCard = true;
            }
            // The loop stops once both values are known. For cards [A: "2", tag id a1], [B: "2",
            // tag id b1], [C: primary], the id becomes a1, then b1, then C sets the flag and the
            // loop breaks, leaving b1.
            if (hasPrimaryCard && StringUtils.isNotEmpty(bankAccountId)) {
                break;
            }
        }

        return bankCardListModel.cardList;
    }

}
