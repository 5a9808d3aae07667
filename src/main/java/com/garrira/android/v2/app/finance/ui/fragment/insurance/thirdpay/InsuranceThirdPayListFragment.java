/*
 * Shows a list of third-party-pay orders inside a pullable fragment titled "订单列表" (order list).
 * ensureUI inflates the shared list layout, wires the list view to its go-top button and footer,
 * and hands the list, its container and this fragment as frame click listener to a
 * ThirdPayListController. It then loads the list at once, using the fragment's arguments. The same
 * load runs again when an embedded frame reports a click of type 3.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.insurance.R;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class InsuranceThirdPayListFragment extends GarriraPullableFragment implements View.OnClickListener, EmbedDynamicFrame.ClickInterceptor {

    private FinanceActionSlideExpandBottomFloatListView listView;
    private RelativeLayout listContainer;
    private ThirdPayListController listPresenter;
    private ImageView goTopView;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.standard_common_listview_v3, null);
        listContainer = (RelativeLayout) root.findViewById(R.id.lay_list_container);
        listView = (FinanceActionSlideExpandBottomFloatListView) root.findViewById(R.id.list_view);
        goTopView = (ImageView) root.findViewById(R.id.tab_gotop);
        setRefreshMode(-1);
        listView.setDividerHeight(getResources().getDimensionPixelOffset(
                R.dimen.reserved_list_dividerheight));
        // root is inflated with a null parent, so it is attached to the container by hand here.
        container.addView(root);
        listView.setGoTopButton(goTopView);
        listView.initFooter(getActivity());
        // This fragment is passed as owner and, through setFrameListener, as the ClickInterceptor
        // whose onEmbedClick can trigger a reload.
        listPresenter = new ThirdPayListController(listView, getActivity(), this);
        listPresenter.setContainer(listContainer);
        listPresenter.setFrameListener(this);
        titleView.setTitle("订单列表");
        loadOrderList();
    }

    /**
     * Only wraps the click in tracing calls; no view action is taken.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v,this);
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Each call reloads the list with the fragment's current arguments.
     */
    private void loadOrderList() {
        listPresenter.loadThirdPayList(this, getArguments());
    }

    @Override
    public boolean onEmbedClick(View v, int type, String msg) {
        // Only type 3 reloads, and every type returns false.
        if (type == 3) {
            loadOrderList();
        }
        return false;
    }
}
