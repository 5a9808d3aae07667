/*
 * Serves one asset list to both the slide tab bar and the tab fragment host; the title, tab data,
 * fragment and tag for an index all read the same entry.
 */
package com.garrira.android.myaccount.adapter;

import android.os.Bundle;

import com.garrira.android.common.activity.FragmentOption;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.myaccount.ui.AccountBillAssetFragment;
import com.garrira.android.v2.app.api.entity.myaccount.AccountBillModel;

import java.util.List;

import garrira.android.fragment.tab.TabFragment;

/**
 * One bill tab per asset type: titled by the asset, each showing an AccountBillAssetFragment for
 * that account type.
 */
public class AssetTabAdapter implements HorizonalSlideTab.TabAdapter, TabFragment.TabFragmentProvider {
    private final List<AccountBillModel.AssetModel> assets;

    public AssetTabAdapter(List<AccountBillModel.AssetModel> assets) {
        this.assets = assets;
    }

    @Override
    public CharSequence getTitle(int index) {
        return assets.get(index).assetTitle;
    }

    @Override
    public Object getTabData(int index) {
        return assets.get(index);
    }

    @Override
    public int getCount() {
        // A null list gives no tabs; the other methods index the list directly.
        return assets == null ? 0 : assets.size();
    }

    @Override
    public FragmentOption createFragment(int index, String tag) {
        Bundle bundle = new Bundle();
        bundle.putString("key_account_type", assets.get(index).mAssetType);
        return new FragmentOption(AccountBillAssetFragment.class, tag, bundle);
    }

    @Override
    public String getTabTag(int index) {
        // Joining index and type, e.g. index 1 with type_income gives asset_1_type_income, keeps
        // tags distinct even when two assets share a type.
        return "asset_" + index + "_" + assets.get(index).mAssetType;
    }
}
