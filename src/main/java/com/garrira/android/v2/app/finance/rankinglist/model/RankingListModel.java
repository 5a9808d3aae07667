/*
 * Contract between a ranking list page and its data. loadRankingList fetches the list and reports
 * through a LoadCallback, buildItems turns a QingTouGuModelV2 answer into recycler rows, and clear
 * drops what the implementation keeps between loads.
 */
package com.garrira.android.v2.app.finance.rankinglist.model;

import android.app.Activity;

import com.garrira.android.recycler.item.ItemViewType;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModelV2;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.List;

public interface RankingListModel<T> {
    void loadRankingList(Activity activity,String nothing,LoginType type,boolean hasMask,LoadCallback callback, GarriraMaskView maskView);
    List<ItemViewType> buildItems(QingTouGuModelV2 model);
    void clear();

}
