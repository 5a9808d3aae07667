/*
 * Shows one row per invested product from the "coinList" argument and lets the user pick bonuses
 * for each row in a popup. renderList turns the shared coinList into rows and rebuilds two lists
 * of SparseBooleanArray, one per row, that hold each bonus's selected flag by position. A row
 * click opens BonusPopupHelper with data from buildBonusParams and buildSelectionMap. On confirm,
 * the two selection-change methods write the new flags back into coinList, push the change onto
 * the same bonus number in other products, and call renderList again. coinList is therefore the
 * only source of truth, and the selection lists are rebuilt from it on every render.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.LuFormLayout;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.GroupInvestDetailJsonDataModel;
import com.garrira.android.v2.app.finance.bonus.helper.BonusPopupHelper;
import com.garrira.android.v2.app.finance.ui.widget.BonusListItemLayout;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import garrira.android.fragment.GarriraBaseFragmentV2;

/**
 * Holds the product list passed in through the arguments and the per-row selection snapshots that
 * the popup reads.
 */
public class BonusListFragment extends GarriraBaseFragmentV2 {
    private LinearLayout listContainer;
    private TitleView titleView;
    private ScrollView scrollBody;
    private DisplayMetrics displayMetrics;
    private List<GroupInvestDetailJsonDataModel.CoinList> coinList;
    /**
     * Set to 36 in onCreateView on lower-density screens; renderList declares its own local
     * itemHeight of 60dp instead.
     */
    private int itemHeight = 40;
    /**
     * Index i holds the coinDetailList flags of coinList entry i. It is filled only by renderList,
     * so it stays parallel to coinList.
     */
    private List<SparseBooleanArray> moreSelections;
    /**
     * Same as moreSelections, but for each product's onlyCoins list.
     */
    private List<SparseBooleanArray> onlySelections;

    /**
     * Reads screen metrics and the coin list, then renders rows only when the list is non-empty.
     * With no arguments or an empty list, the container stays empty and the selection lists stay
     * null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.bonus_list_layout, null);
        scrollBody = (ScrollView) view.findViewById(R.id.scroll_body);
        titleView = (TitleView) view.findViewById(R.id.title_view);

        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Either condition is enough: a density of 2.0 alone, or a densityDpi of 480 alone,
        // switches the height to 36.
        if (displayMetrics.density <= 2.0 || displayMetrics.densityDpi <= 480)
            itemHeight = 36;

        listContainer = (LinearLayout) view.findViewById(R.id.bonus_list_layout);
        Bundle data = getArguments();
        if(data != null)
            coinList = (ArrayList<GroupInvestDetailJsonDataModel.CoinList>) data.getSerializable("coinList");

        if (coinList != null && coinList.size()>0)
            renderList();
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        return view;
    }

    /**
     * The "MORE" and "ONLY" keys must match the keys read back in onConfirm. The index must be
     * valid for the lists built by the last renderList.
     */
    private Map<String, SparseBooleanArray> buildSelectionMap(int index){
        Map<String, SparseBooleanArray> selectionMap = new HashMap<String, SparseBooleanArray>();
        selectionMap.put("MORE",moreSelections.get(index));
        selectionMap.put("ONLY",onlySelections.get(index));
        return selectionMap;
    }

    /**
     * Rebuilds the whole view from coinList each time, so it is safe to call again after any
     * change to coinList. It clears the selection lists first so their indices match coinList
     * positions.
     */
    private void renderList() {
        listContainer.removeAllViews();
        String arrow = getString(R.string.right_arrow);

        int itemHeight = DensityUtil.toPixels(60.0F);
        int divHeight = DensityUtil.toPixels(15.0F);
        int spanHeight = DensityUtil.toPixels(10.0F);
        LuFormLayout group = new LuFormLayout(getActivity());
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);

        if (moreSelections == null)
            moreSelections = new ArrayList<SparseBooleanArray>(coinList.size());
        if (onlySelections == null)
            onlySelections = new ArrayList<SparseBooleanArray>(coinList.size());

        // Clearing instead of appending keeps exactly one entry per product after repeated
        // renders.
        moreSelections.clear();
        onlySelections.clear();
        for (int i = 0; i < coinList.size(); i++) {
            // available adds up the currency of every selected bonus from both lists. totalCount
            // and enableCount decide whether the row is clickable.
            int available = 0;
            int totalCount = 0;
            int enableCount = 0;
             StringBuilder availableListText = new StringBuilder();

            GroupInvestDetailJsonDataModel.CoinList coin = coinList.get(i);
            String title = coin.productName;
            String subTitle = "投资金额" + NumberUtils.getFormatter(2, true).format(coin.investAmount) + "元";
            final String cardTitle = coin.coinViewTitle;
            BonusListItemLayout item = new BonusListItemLayout(getActivity());
            final int position = i;

            // An empty array is still added when the switch is not "0" or the list is empty, so
            // onlySelections keeps one slot per product.
            final SparseBooleanArray onlySelected = new SparseBooleanArray();
            if ("0".equals(coin.coinSwitch) && coin.onlyCoins != null && coin.onlyCoins.size() > 0) {
                for (int j = 0; j < coin.onlyCoins.size(); j++) {
                    onlySelected.put(j, coin.onlyCoins.get(j).isSelected);

                    if(coin.onlyCoins.get(j).isSelected) {
                        available += coin.onlyCoins.get(j).currency;
                        // Only "JX" bonuses add display text, built from prefix, amount, suffix
                        // and description, with empty parts skipped. Other onlyCoins add only to
                        // the currency sum.
                        if("JX".equals(coin.onlyCoins.get(j).coinCategory)){
                            availableListText.append(StringUtils.isEmpty(coin.onlyCoins.get(j).amountPrefix) ? "":coin.onlyCoins.get(j).amountPrefix);
                            availableListText.append(StringUtils.isEmpty(coin.onlyCoins.get(j).amount) ? "":coin.onlyCoins.get(j).amount);
                            availableListText.append(StringUtils.isEmpty(coin.onlyCoins.get(j).amountSubfix) ? "":coin.onlyCoins.get(j).amountSubfix);
                            availableListText.append(StringUtils.isEmpty(coin.onlyCoins.get(j).amountDesc) ? "":coin.onlyCoins.get(j).amountDesc);
                        }
                    }
                    // enableCount counts entries whose isEnable is "0". Entries with any other
                    // value leave room for the row to be clickable.
                    if ("0".equals(coin.onlyCoins.get(j).isEnable)) {
                        enableCount++;
                    }
                    totalCount++;
                }
            }
            onlySelections.add(onlySelected);

            final SparseBooleanArray moreSelected = new SparseBooleanArray();
            // Mirrors the onlyCoins loop but never adds text; coinDetailList bonuses add only
            // currency to available.
            if ("0".equals(coin.coinSwitch) && coin.coinDetailList != null && coin.coinDetailList.size() > 0) {
                for (int j = 0; j < coin.coinDetailList.size(); j++) {
                    moreSelected.put(j, coin.coinDetailList.get(j).isSelected);
                    if(coin.coinDetailList.get(j).isSelected)
                        available += coin.coinDetailList.get(j).currency;
                    if ("0".equals(coin.coinDetailList.get(j).isEnable)) {
                        enableCount++;
                    }
                    totalCount++;
                }
            }
            moreSelections.add(moreSelected);

            // Clickable only when some entry's isEnable is not "0". With no entries both counts
            // are 0, so the row shows "无可用" and has no arrow or listener.
            if (enableCount < totalCount) {
                // Nothing is selected and there is no JX text, so the row shows the generic "有可用"
                // label.
                if (available <= 0 && !StringUtils.isNotEmpty(availableListText.toString()))
                    item.setRightText("有可用");
                else {
                    StringBuilder selectBonus = new StringBuilder();
                    if(StringUtils.isNotEmpty(availableListText.toString())) {
                        selectBonus.append(availableListText.toString());
                    }

                    // When both parts exist they are joined with "；" and a newline. For example,
                    // text "T" with available 5 gives "T；\n-" followed by the formatted 5 and "元".
                    if(available>0 && StringUtils.isNotEmpty(availableListText.toString())){
                        selectBonus.append("；");
                        selectBonus.append("\n");
                    }
                    if(available>0){
                        selectBonus.append("-").append(NumberUtils.getFormatter(2, true).format(available)).append("元");
                    }

                    item.setRightText(selectBonus.toString());
                }
                item.setRightIcon(arrow);
                item.setRightIconVisible(View.VISIBLE);
                // The sum is fixed when the row is rendered. The popup gets this value, while
                // buildBonusParams reads coinList fresh at click time.
                final int finalAvailable = available;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // The popup is anchored on scrollBody and gets this row's position back in
                        // onConfirm.
                        BonusPopupHelper.show(scrollBody, getActivity(), cardTitle, buildBonusParams(position), buildSelectionMap(position), finalAvailable, position, new BonusPopupHelper.BonusSelectListener() {
                            @Override
                            public void onConfirm(int position, Map<String, SparseBooleanArray> viewAction) {
                                // MORE is applied before ONLY. Each call re-renders on its own
                                // when its array is non-empty, so one confirm can trigger two
                                // renders.
                                onMoreSelectionChanged(position, viewAction.get("MORE"));
                                onOnlySelectionChanged(position, viewAction.get("ONLY"));
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                item.setRightText("无可用");
                item.setRightIconVisible(View.GONE);
            }
            item.setLeftTitle(title);
            item.setLeftSubtitle(subTitle);
            group.addView(item);
        }
        // A plain TextView of 10dp height is added above the group as a spacer.
        TextView dive = new TextView(getActivity());
        dive.setHeight(spanHeight);
        listContainer.addView(dive);
        listContainer.addView(group);
    }

    /**
     * coinDetailList feeds usableBonuses and onlyCoins feeds selectedBonuses. Unlike renderList,
     * it does not check coinSwitch. Both loops copy the same fields to the same targets, so a new
     * field must be added to both. Beyond the non-empty check, detailIndex is not range-checked.
     */
    private BonusPopupHelper.BonusSelection buildBonusParams(int detailIndex) {
        BonusPopupHelper.BonusSelection params = new BonusPopupHelper.BonusSelection();
        params.usableBonuses = new ArrayList<BonusPopupHelper.BonusSelection.BonusItem>();
        params.selectedBonuses = new ArrayList<BonusPopupHelper.BonusSelection.BonusItem>();
        if(coinList != null && coinList.size()>0) {
            GroupInvestDetailJsonDataModel.CoinList coin = coinList.get(detailIndex);
            if (coin != null) {
                params.investAmount = coin.investAmount;
                params.maxCount = coin.maxCoinUseCount;
                if (coin.coinDetailList != null && coin.coinDetailList.size() > 0) {
                    for (GroupInvestDetailJsonDataModel.CoinList.CoinDetails details : coin.coinDetailList) {
                        BonusPopupHelper.BonusSelection.BonusItem item = new BonusPopupHelper.BonusSelection.BonusItem();
                        // Each field is copied to the target shown, even where the names differ:
                        // currency goes to sourceType, isSelected to enabled, and isEnable to
                        // faceValue.
                        item.sourceType = details.currency;
                        item.bonusId = details.coinNum;
                        item.enabled = details.isSelected;
                        item.expireDate = details.expireTimeStr;
                        item.faceValue = details.isEnable;
                        item.valueUnit = details.coinType;
                        item.prefixText = details.amountPrefix;
                        item.category = details.coinCategory;
                        item.amountText = details.amount;
                        item.unitText = details.amountSubfix;
                        item.brandName = details.coinTypeDesc;
                        item.couponType = details.rewardType;
                        item.nextUnitText = details.amountDesc;
                        item.name = details.rewardAmount;

                        item.fanxianText = details.rewardAmountDesc;
                        item.ruleDescription = details.rewardLimitation;
                        item.listText = details.rewardTypeDesc;

                        item.configId = details.rewardConfigId;
                        params.usableBonuses.add(item);
                    }
                }

                if (coin.onlyCoins != null && coin.onlyCoins.size() > 0) {
                    for (GroupInvestDetailJsonDataModel.CoinList.CoinDetails details : coin.onlyCoins) {
                        BonusPopupHelper.BonusSelection.BonusItem item = new BonusPopupHelper.BonusSelection.BonusItem();
                        item.sourceType = details.currency;
                        item.bonusId = details.coinNum;
                        item.enabled = details.isSelected;
                        item.expireDate = details.expireTimeStr;
                        item.faceValue = details.isEnable;
                        item.valueUnit = details.coinType;
                        item.prefixText = details.amountPrefix;
                        item.category = details.coinCategory;
                        item.amountText = details.amount;
                        item.unitText = details.amountSubfix;
                        item.brandName = details.coinTypeDesc;
                        item.couponType = details.rewardType;
                        item.nextUnitText = details.amountDesc;
                        item.name = details.rewardAmount;

                        item.fanxianText = details.rewardAmountDesc;
                        item.ruleDescription = details.rewardLimitation;
                        item.listText = details.rewardTypeDesc;

                        item.configId = details.rewardConfigId;
                        params.selectedBonuses.add(item);
                    }
                }
            }
        }
        return params;
    }

    /**
     * Nothing changes and there is no re-render unless the array holds at least one key. Missing
     * keys read as false through SparseBooleanArray.get, so those entries become deselected.
     */
    private void onMoreSelectionChanged(int detailIndex, SparseBooleanArray moreSelected) {
        if(coinList != null && coinList.size()>0 &&  moreSelected != null && moreSelected.size() >0) {
            for (int i = 0; i < coinList.get(detailIndex).coinDetailList.size(); i++) {
                // A bonus with isEnable "1" that was selected and is now unchecked calls
                // syncCoinDetailState with "1". Other products holding the same coinNum get their
                // copy back and their totalAmount raised by its currency.
                if (!moreSelected.get(i) && "1".equals(coinList.get(detailIndex).coinDetailList.get(i).isEnable) && coinList.get(detailIndex).coinDetailList.get(i).isSelected) {
                    syncCoinDetailState(detailIndex, coinList.get(detailIndex).coinDetailList.get(i).coinNum, "1");
                }
                // A bonus newly checked while isEnable is "1" calls syncCoinDetailState with "0"
                // to block the same coinNum elsewhere. For example, if product 0 and product 1
                // both hold coinNum C with currency 10, checking C in product 0 sets product 1's
                // copy to isEnable "0", deselects it, and lowers product 1's totalAmount by 10.
                if (moreSelected.get(i) && "1".equals(coinList.get(detailIndex).coinDetailList.get(i).isEnable) && !coinList.get(detailIndex).coinDetailList.get(i).isSelected) {
                    coinList.get(detailIndex).coinDetailList.get(i).isEnable = "1";
                    syncCoinDetailState(detailIndex, coinList.get(detailIndex).coinDetailList.get(i).coinNum, "0");
                }
                // The flag is stored for every entry, including those not equal to "1" that
                // skipped both branches above.
                coinList.get(detailIndex).coinDetailList.get(i).isSelected = moreSelected.get(i);
            }
            renderList();
        }
    }

    // Applies the state to the same coin in every other product and adjusts that product's total.
    private void syncCoinDetailState(int current, String coinNum, String state) {
        // An empty coinNum changes nothing. Every matching entry in each other product is updated,
        // so duplicates within one product are each deselected and counted. A state of "0"
        // subtracts the currency and any other state adds it.
        if(!StringUtils.isEmpty(coinNum)){
            for(int i=0;i<coinList.size();i++){
                if(i == current)
                    continue;
                if(coinList.get(i).coinDetailList != null && coinList.get(i).coinDetailList.size() > 0){
                    for(int j=0;j<coinList.get(i).coinDetailList.size();j++){
                        if(coinNum.equals(coinList.get(i).coinDetailList.get(j).coinNum)) {
                            coinList.get(i).coinDetailList.get(j).isEnable = state;
                            coinList.get(i).coinDetailList.get(j).isSelected = false;

                            if ("0".equals(state)) {
                                coinList.get(i).totalAmount -= coinList.get(i).coinDetailList.get(j).currency;
                            } else {
                                coinList.get(i).totalAmount += coinList.get(i).coinDetailList.get(j).currency;
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as onMoreSelectionChanged applied to onlyCoins. This method also checks
     * detailIndex against the list size and skips a null onlyCoins list.
     */
    private void onOnlySelectionChanged(int detailIndex, SparseBooleanArray onlySelected) {
        if (coinList != null && coinList.size() > detailIndex &&  onlySelected != null && onlySelected.size() > 0 && coinList.get(detailIndex).onlyCoins != null) {
            for (int i = 0; i < coinList.get(detailIndex).onlyCoins.size(); i++) {
                if (!onlySelected.get(i) && "1".equals(coinList.get(detailIndex).onlyCoins.get(i).isEnable) && coinList.get(detailIndex).onlyCoins.get(i).isSelected) {
                    syncOnlyCoinState(detailIndex, coinList.get(detailIndex).onlyCoins.get(i).coinNum, "1");
                }
                if (onlySelected.get(i) && "1".equals(coinList.get(detailIndex).onlyCoins.get(i).isEnable) && !coinList.get(detailIndex).onlyCoins.get(i).isSelected) {
                    coinList.get(detailIndex).onlyCoins.get(i).isEnable = "1";
                    syncOnlyCoinState(detailIndex, coinList.get(detailIndex).onlyCoins.get(i).coinNum, "0");
                }

                coinList.get(detailIndex).onlyCoins.get(i).isSelected = onlySelected.get(i);
            }
            renderList();
        }
    }

    // Same as syncCoinDetailState, for the onlyCoins lists.
    private void syncOnlyCoinState(int current, String coinNum, String state) {
        // Matches by coinNum only in other products' onlyCoins. A coinNum that also appears in a
        // coinDetailList is not changed here.
        if(!StringUtils.isEmpty(coinNum)){
            for(int i=0;i<coinList.size();i++){
                if(i == current)
                    continue;
                if(coinList.get(i).onlyCoins != null && coinList.get(i).onlyCoins.size() > 0){
                    for(int j=0;j<coinList.get(i).onlyCoins.size();j++){
                        if(coinNum.equals(coinList.get(i).onlyCoins.get(j).coinNum)){
                            coinList.get(i).onlyCoins.get(j).isEnable = state;
                            coinList.get(i).onlyCoins.get(j).isSelected = false;
                            if("0".equals(state)){
                                coinList.get(i).totalAmount -= coinList.get(i).onlyCoins.get(j).currency;
                            }else{
                                coinList.get(i).totalAmount += coinList.get(i).onlyCoins.get(j).currency;
                            }
                        }
                    }
                }
            }
        }
    }
}
