/*
 * Connects the ranking list view to its data model. loadRankingList hands the request to
 * RankingListModelImpl with a callback that drives the view. On success the model converts the
 * response into adapter items, the view shows them, and the model is then cleared; a failure shows
 * the empty state.
 */
package com.garrira.android.v2.app.finance.rankinglist.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModelV2;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.rankinglist.model.RankingListModel;
import com.garrira.android.v2.app.finance.rankinglist.model.RankingListModelImpl;
import com.garrira.android.v2.app.finance.rankinglist.model.LoginType;
import com.garrira.android.v2.app.finance.rankinglist.view.RankingListView;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

public class RankingListPresenter {
    RankingListView view;
    /**
     * Created in the constructor, so each presenter owns its own model instance.
     */
    RankingListModel<QingTouGuModelV2> dataSource;

    public RankingListPresenter(RankingListView v) {
        this.view = v;
        dataSource = new RankingListModelImpl();
    }

    public void loadRankingList(final Activity activity, final String title, final LoginType loginType, boolean showMask, GarriraMaskView maskParent) {
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onFinished(boolean isSuccess, String message) {
                view.showLoading();
            }

            @Override
            public void onComplete() {
                view.hideLoading();
            }

            @Override
            public void onSuccess(JsonModel model) {
                // Items are built before clear() runs, so any state buildItems reads is still
                // present. The cast assumes the model delivers a QingTouGuModelV2.
                view.showRankingList(dataSource.buildItems((QingTouGuModelV2)model));
                dataSource.clear();
            }

            @Override
            public void onFailure2(JsonModel model) {
                view.showEmpty();
            }
        };
        dataSource.loadRankingList(activity, title, loginType, showMask, callback, maskParent);
    }

    /**
     * A null bundle is ignored. Otherwise the "title" argument is passed to showError, which
     * receives null when the key is absent.
     */
    public void parseArguments(Bundle bundle) {
        if (bundle != null) {
            view.showError(bundle.getString("title"));
        }
    }
}
