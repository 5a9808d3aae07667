/*
 * Shows the user's bank cards in a list, with an optional banner about a limit upgrade above it.
 * The list reloads when login succeeds, when a card-binding or limit-upgrade bus event arrives,
 * when the user returns with a refresh request, or when an unbinding is cancelled. BankCardLoader
 * does the loading, given the mask view and this fragment. showBankCards takes a load result and
 * passes it to showUpgradeStatus for the banner and showCardList for the list. The view fields are
 * only set in ensureUI, so the display methods rely on it having run.
 */
package com.garrira.android.v2.app.finance.ui.fragment.paycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.paycard.BankCardListModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CancelUnbindingModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.callback.ActivityCallback;
import com.garrira.android.v2.app.finance.invest.BankCardLoader;
import com.garrira.android.v2.app.finance.ui.adapter.BankCardListAdapter;
import com.garrira.android.v2.app.user.loginstate.LoginStateListener;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.garrira.android.component.navigation.RouteFacade;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import service.garrira.common.EventBus2;
import service.garrira.common.LoginConstants;

/**
 * Acts as its own click listener for the add-card header and as item listener for the card list.
 */
public class MyBankCardFragment extends GarriraBaseUIFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView cardListView;

    private IconFontTextView tipQuestionView;
    private TextView tipTextView;
    private TextView tipStatusView;

    private View tipLayout;
    private View emptyView;

    private Button cancelButton;
    /**
     * Created once in onCreate and reused for every reload; it also supplies the bank account id
     * handed to each new list adapter.
     */
    private BankCardLoader bankCardController;
    /**
     * Passed to the loader on each load; it is looked up in ensureUI, so it is null before then.
     */
    private GarriraMaskView maskView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bankCardController = new BankCardLoader();
        // Login listener registered before any view exists; result code 1 reloads the cards, and
        // other codes do nothing. ensureUI registers a second listener under a different key that
        // also reloads on code 1.
        registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public String getKey() {
                return "my_bank_card_framgent";
            }

            @Override
            public void onLoginResult(LoginResult loginState) {
                switch (loginState.resultCode) {
                    case 1:
                        loadBankCards();
                        break;
                }
            }
        });

        // All three channels share one listener that only reloads, and onDestroy unsubscribes the
        // same three, so any channel added here must also be removed there.
        EventBus2.getInstance().subscribe("_user_card_bind_status_", cardStatusListener);
        EventBus2.getInstance().subscribe("account_limit_upgrade", cardStatusListener);
        EventBus2.getInstance().subscribe("bank_from_pa_eaccount", cardStatusListener);
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup rootView) {
        View view = inflater.inflate(R.layout.my_bank_fragment, rootView);
        maskView = (GarriraMaskView) view.findViewById(R.id.my_bank_list_lll);
        titleView.setTitle("\u6211\u7684\u94f6\u884c\u5361");
        cardListView = (ListView) view.findViewById(R.id.bank_list_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // The add-card entry is a list header inflated without a parent, so it scrolls with the
        // cards. It is added here, before showCardList sets any adapter, which older ListView
        // versions require. It starts hidden and showCardList decides its visibility.
        View emptyHeaderView = View.inflate(getActivity(), R.layout.my_bank_empty, null);
        emptyView = emptyHeaderView.findViewById(R.id.bank_empty);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(this);
        cardListView.addHeaderView(emptyHeaderView);

        tipLayout = view.findViewById(R.id.tip_layout);
        tipTextView = (TextView) view.findViewById(R.id.tip_text);
        tipStatusView = (TextView) view.findViewById(R.id.tip_status);
        tipQuestionView = (IconFontTextView) view.findViewById(R.id.tip_question);
        cancelButton = (Button) view.findViewById(R.id.cancel_button);
        // The first load starts only once the views exist, because the result is written into
        // them.
        loadBankCards();

        registerChannel(LoginConstants.loginType, new LoginStateListener() {

            @Override
            public void onLoginResult(LoginResult loginState) {
                switch (loginState.resultCode) {
                    case 1:
                        refresh();
                        break;
                }
            }

            @Override
            public String getKey() {
                return MyBankCardFragment.class.getName();
            }
        });
    }

    /**
     * Shared reload entry for the bus listener, back navigation and the ensureUI login listener.
     */
    public void refresh() {
        loadBankCards();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus2.getInstance().unsubscribe("account_limit_upgrade",
                cardStatusListener);
        EventBus2.getInstance().unsubscribe("_user_card_bind_status_", cardStatusListener);
        EventBus2.getInstance().unsubscribe("bank_from_pa_eaccount",
                cardStatusListener);
    }

    /**
     * Ignores event name, type and tag, so any event on the subscribed channels triggers a full
     * reload.
     */
    private EventBus2.Listener cardStatusListener = new EventBus2.Listener() {
        @Override
        public void channel(String eventName, EventBus2.EventType type, Object tag) {
            refresh();
        }
    };

    @Override
    public void onBackToTarget(BackModel backModel) {
        if (backModel != null) {
            switch (backModel.getRefreshModel()) {
                case 1:
                    refresh();
                    break;
            }
        }
    }

    private void loadBankCards() {
        bankCardController.loadBankCards(maskView, this);
    }

    /**
     * A null model skips both the banner and the list, so the previous display stays. The cards
     * and the add flag arrive separately from the model.
     */
    public void showBankCards(BankCardListModel model, List<BankCardListModel.CardListEntity> cards,
                              boolean allowToAddCard) {
        if (model != null) {
            showUpgradeStatus(model);
            showCardList(cards, allowToAddCard);
        }
    }

    /**
     * A missing status or status "1" hides the banner. Status "0" shows the amount text with only
     * the status label. Any other value shows the question icon and cancel button instead and
     * rewires their clicks each time this runs. The handlers capture this call's model, so the FAQ
     * shows the tip of the latest such model.
     */
    private void showUpgradeStatus(final BankCardListModel model) {
        if (model.bankUpgradeStatus != null && !"1".equals(model.bankUpgradeStatus.upgradeStatus)) {
            tipLayout.setVisibility(View.VISIBLE);
            tipTextView.setText(model.bankUpgradeStatus.configAmountDesc);
            if ("0".equals(model.bankUpgradeStatus.upgradeStatus)) {
                tipQuestionView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                tipStatusView.setVisibility(View.VISIBLE);
            } else {
                tipQuestionView.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                tipStatusView.setVisibility(View.GONE);
                // Records a tracking event with category my_bankcard and title cancel_quota in its
                // extras, then hands cancelling the asset limit to BusFacade.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Map<String, Object> extrasMap = new HashMap<String, Object>();
                        extrasMap.put("category", "my_bankcard");
                        extrasMap.put("title", "cancel_quota");
                        EventTracker.trackEvent("category",
                                "title", null, null, extrasMap);
                        BusFacade.cancelAssetLimit(getActivity());
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                tipQuestionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Map<String, Object> extrasMap = new HashMap<String, Object>();
                        extrasMap.put("category", "my_bankcard");
                        extrasMap.put("title", "FAQ");
                        EventTracker.trackEvent("category",
                                "title", null, null, extrasMap);
                        // Shows the tip message of the model captured when this handler was set.
                        ResponseHandler.create(getActivity(), 1).show(model.bankUpgradeStatus.tipMsg);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    public void showCardList(List<BankCardListModel.CardListEntity> cards, boolean allowToAddCard) {
        // Marks this fragment as the back target, using the same tag string as the onCreate login
        // listener key.
        this.setBackCustomTag("my_bank_card_framgent");
        // A new adapter is built on every load with the loader's current account id. Its callback
        // reloads the whole list after an unbinding is cancelled.
        BankCardListAdapter bankCardAdapter = new BankCardListAdapter(getActivity(), cards,
                bankCardController.getBankAccountId(),
                new ActivityCallback<Activity, CancelUnbindingModel>() {
                    @Override
                    public Activity getActivity() {
                        return MyBankCardFragment.this.getActivity();
                    }

                    @Override
                    public void handleResponse(CancelUnbindingModel response) {
                        loadBankCards();
                    }
                });
        cardListView.setAdapter(bankCardAdapter);
        cardListView.setOnItemClickListener(this);
        // The add-card header shows when the list is null or empty, or when adding is not allowed.
        // It is hidden only for a non-empty list that allows adding.
        if (cards == null || cards.size() == 0 || !allowToAddCard) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Only the add-card header is handled. It sets the back tag so a later return can be
        // matched to this screen, then opens the invest prepare screen single-top with
        // cardPurposeList set to "1".
        if (v.getId() == R.id.bank_empty) {
            this.setBackCustomTag("my_bank_card_framgent");
            Bundle toPrepareBundle = new Bundle();
            toPrepareBundle.putString("cardPurposeList", "1");
            RouteFacade.goInvestPrepareActivity(getActivity(), Intent.FLAG_ACTIVITY_SINGLE_TOP, toPrepareBundle);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Item clicks only report enter and exit to the tracing engine; nothing else happens.
        NBSEventTraceEngine.onItemClickEnter(view, i, this);
        NBSEventTraceEngine.onItemClickExit();
    }

    @Override
    public String getScreenName() {
        // Screen name my_bankcard, the same category the banner's tracking events carry.
        return "my_bankcard";
    }
}
