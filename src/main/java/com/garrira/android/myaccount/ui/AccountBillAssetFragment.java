/*
 * Shows one account type's asset statistics, asset classifications and daily assets, each in its
 * own holder bound to one of three containers. After the activity is created it reads the account
 * type from the arguments and builds the holders. It then sends a what=1 message carrying that
 * type to the tab listener. The container answers through handleMessage with a what=1 message
 * whose obj is an AssetModel, and the model is split among the three holders. Clicks on the schema
 * and feedback rows open URLs that the holders kept from that data.
 */
package com.garrira.android.myaccount.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.adapter.AssetClassificationHolder;
import com.garrira.android.myaccount.adapter.AssetStatisticsHolder;
import com.garrira.android.myaccount.adapter.DailyAssetHolder;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import garrira.android.fragment.tab.TabItemFragment;
import garrira.android.fragment.tab.TabSwitchListener;

public class AccountBillAssetFragment extends TabItemFragment implements View.OnClickListener {

    AssetStatisticsHolder statisticsPart;
    AssetClassificationHolder classificationsPart;
    DailyAssetHolder dailyAssetsPart;
    /**
     * Null when the fragment has no arguments; the value "type_income" switches the tracking label
     * used in onClick.
     */
    public String accountType = null;


    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_bill_asset, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        this.accountType = arguments == null ? null : arguments.getString("key_account_type");

        // The statistics and daily holders get this fragment as their click listener, which is how
        // layoutSchema and layoutFeedback clicks reach onClick; the classification holder gets
        // none.
        statisticsPart = new AssetStatisticsHolder(tabIndex, this.accountType, this);
        classificationsPart = new AssetClassificationHolder(tabIndex, this.accountType);
        dailyAssetsPart = new DailyAssetHolder(tabIndex, this.accountType, this);

        View root = getView();
        // The slot numbers 0, 1 and 2 given here are passed again to bindData in handleMessage, so
        // each holder keeps the same position.
        statisticsPart.bindViews(root.findViewById(R.id.containerPart1), null, 0);
        classificationsPart.bindViews(root.findViewById(R.id.containerPart2), null, 1);
        dailyAssetsPart.bindViews(root.findViewById(R.id.containerPart3), null, 2);

        TabSwitchListener listener = getTabListener();
        // The container replaces obj with the matching AssetModel and passes the same Message back
        // to handleMessage below.
        if (listener != null) {
            // ask the container for this account type's asset data
            listener.handleMessage(this, Message.obtain(null, 1, this.accountType));
        }
    }

    @Override
    public boolean handleMessage(TabSwitchListener listener, Message msg) {
        if (msg != null) {
            // A what=3 message is consumed with true. A what=1 message is bound but still returns
            // false. A null obj fails the instanceof test, so the holders keep whatever they
            // showed before.
            if (msg.what == 3) {
                return true;
            } else if (msg.what == 1 && msg.obj instanceof AccountBillModel.AssetModel) {
                AccountBillModel.AssetModel asset = (AccountBillModel.AssetModel) msg.obj;
                statisticsPart.bindData(asset == null ? null : asset.assetStatistics, 0, false);
                classificationsPart.bindData(asset == null ? null : asset.assetClassifications, 1, false);
                dailyAssetsPart.bindData(asset == null ? null : asset.dailyAssets, 2, false);
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        if (R.id.layoutSchema == id) {
            // The holder stores this during bindData, so a click before data arrives finds null
            // and does nothing.
            AccountBillModel.AssetStatistics statistics = statisticsPart.statistics;
            if (statistics != null && !StringUtils.isBlank(statistics.schemaUrl)) {
                // For example, accountType "type_income" logs "income_details" and any other value
                // logs "fund_details", before the schema URL is opened.
                EventTracker.track(getScreenName(), "type_income".equals(accountType) ? "income_details" : "fund_details", null);
                JumpRouter.openUrl(getActivity(), statistics.schemaUrl);
            }
        } else if (R.id.layoutFeedback == id) {
            AccountBillModel.DailyAsset dailyAsset = dailyAssetsPart.dailyAsset;
            if (dailyAsset != null && !StringUtils.isBlank(dailyAsset.suggestionsUrl)) {
                EventTracker.track(getScreenName(), "user_feedback", null);
                JumpRouter.openUrl(getActivity(), dailyAsset.suggestionsUrl);
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public String getScreenName() {
        return "bills";
    }

    @Override
    public boolean requestDisallowLogScreen() {
        return true;
    }
}
