/*
 * Shows a ranking list in a RecyclerView and serves as the view for RankingListPresenter, which
 * loads the data and calls back showLoading, hideLoading and showRankingList. The UI is built in
 * ensureUI. It inflates the layout into the container, reads the arguments to choose the login
 * type, title and screen name, then attaches the adapter before the first load. A listener is
 * registered on EventBus2 from onCreate until onDestroy. It reloads the list 200 ms after the
 * login state changes to logged in.
 */
package com.garrira.android.v2.app.finance.rankinglist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.recycler.item.ItemViewType;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.rankinglist.adapter.RankingAdapter;
import com.garrira.android.v2.app.finance.rankinglist.adapter.factory.RankingViewHolderFactory;
import com.garrira.android.v2.app.finance.rankinglist.presenter.RankingListPresenter;
import com.garrira.android.v2.app.finance.rankinglist.model.LoginType;
import com.garrira.android.v2.app.finance.rankinglist.view.RankingListView;
import com.garrira.android.v2.base.component.bus.BusInterface;
import com.garrira.android.v2.base.component.bus.BusTarget;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.List;

public class RankingListFrg extends GarriraBaseUIFragment implements RankingListView {

    /**
     * Created at field initialisation with a reference to this fragment, before onCreate runs.
     */
    private RankingListPresenter presenter = new RankingListPresenter(this);
    private GarriraMaskView maskView;
    /**
     * Stays ANONYMOUS when there is no arguments bundle.
     */
    private LoginType loginType = LoginType.ANONYMOUS;
    private String title;
    private RecyclerView recyclerView;
    private RankingAdapter adapter;
    /**
     * Reset by readArguments to the same page names that RankingListCache uses for tracking.
     */
    private String screenName="RankingListFrg";

    /**
     * Only a change to logged in triggers a reload; a logout event is ignored.
     */
    private BusTarget loginListener = new BusTarget() {
        @BusInterface("onLoginStateChanged")
        public void onLoginStatusChanged(boolean isLogin) {
            if (isLogin)
                postRunable(new Runnable() {
                    @Override
                    public void run() {
                        // The reload reuses the loginType read from the arguments and the same
                        // mask view as the first load.
                        presenter.loadRankingList(getActivity(), "",loginType, true, maskView);
                    }
                }, 200);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus2.getInstance().registerTarget(loginListener);
    }

    @Override
    protected void ensureUI(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Inflating with no parent drops the root's layout_ attributes from the XML, and addView
        // then applies the container's default layout params.
        maskView = (GarriraMaskView) layoutInflater.inflate(R.layout.qingtougu_v2_layout, null);
        viewGroup.addView(maskView);
        setupViews(maskView);
    }

    @Override
    public void onDestroy() {
        EventBus2.getInstance().unregister(loginListener);
        super.onDestroy();
    }

    private void setupViews(View root) {
        // Must run before the load below, because it sets the loginType and title used there.
        readArguments();
        recyclerView = (RecyclerView) root.findViewById(R.id.qingtougu_listview);
        adapter = new RankingAdapter(new RankingViewHolderFactory());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        presenter.parseArguments(getArguments());
        presenter.loadRankingList(getActivity(), "",loginType, true, maskView);
        titleView.setTitle(title);
        ViewUtils.setDefaultTitleBarStyle(getActivity(),titleView);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        String end;
        if (bundle != null) {
            // "needlogin" is parsed as an integer. "0" gives ANONYMOUS and any other number, such
            // as "1" or "2", gives LOGIN. A missing key counts as "0", and a non-numeric value
            // such as "yes" throws and falls back to ANONYMOUS.
            title = bundle.getString("title", "");
            try {
                end = bundle.getString("needlogin", "0");
                if (Integer.valueOf(end) == 0)
                    loginType = LoginType.ANONYMOUS;
                else
                    loginType = LoginType.LOGIN;
            } catch (Exception e) {
                loginType = LoginType.ANONYMOUS;
            }
        }
        if(LoginType.LOGIN.equals(loginType)){
            screenName="Hotlist";
        }else{
            screenName="promotion_list";
        }


    }
    @Override
    public void showError(String message) {

    }

    @Override
    public String getScreenName() {
        return screenName;
    }


    @Override
    public void showLoading() {
        LoadingHelper.getInstance().show(getActivity());
    }

    @Override
    public void hideLoading() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showRankingList(List<ItemViewType> items) {
        // Each call replaces the adapter's items instead of appending to them.
        adapter.setItems(items);
    }
}
