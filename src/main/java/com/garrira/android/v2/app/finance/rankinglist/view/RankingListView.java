package com.garrira.android.v2.app.finance.rankinglist.view;

import com.garrira.android.recycler.item.ItemViewType;

import java.util.List;

/**
 * 排行榜的view接口
 */
public interface RankingListView {


    /**
     * 展示排行榜
     * @param dataList
     */
    public void showRankingList(List<ItemViewType> dataList);

    /**
     * 展示loading框
     */
    public void showLoading();

    /**
     * 隐藏loading框
     */
    public void hideLoading();

    /**
     * 显示列表为空
     */
    public void showEmpty();

    /**
     * 显示错误
     * @param msg
     */
    public void showError(String msg);
}
