/*
 * Shows a ranked list of market entries tied to one security. The list is loaded through
 * QuoteQuery, and the reply comes back as a QHTEvent on the main thread. initViews wires the list,
 * turns the fragment arguments into secuKey and sends the first request. onEvent matches the reply
 * by command and function id, hides the loading layout, and then either shows the empty layout or
 * swaps the list contents. Tapping the empty layout retries the request, tapping a row opens the
 * K-line detail screen, and events are received only between onResume and onPause.
 */
package com.zalderel.quote.information;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalderel.quote.R;
import com.zalderel.quote.adapter.MarketAdapter;
import com.zalderel.quote.base.BaseFragment;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.util.MarketCodeMap;
import com.zalderel.quote.entity.MarketEntity;
import com.zalderel.quote.market.MarketDetailKLineActivity;
import com.zenvatix.lib.event.QHTEvent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TurnRadioFragment extends BaseFragment  {

    private ListView radioListView;
    /**
     * Backs both the adapter and the row click handler; onEvent replaces it rather than editing
     * it.
     */
    private List<MarketEntity> marketList = new ArrayList<>();
    private QuoteQuery quoteRequester;
    private MarketAdapter listAdapter;
    private RelativeLayout loadingLayout,emptyLayout;
    private String secuMarket = "";
    private String secuCode = "";
    /**
     * Key sent with every rank request; it stays an empty string when the fragment has no
     * arguments.
     */
    private String secuKey = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kwl_turn_radio_fragment,container,false);
        // The loading layout is stretched to the full screen height in pixels so it covers the
        // list while data loads.
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.rlRefresh);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        layout.getLayoutParams().height = screenHeight;
        layout.requestLayout();
        initViews(rootView);
        return rootView;
    }

    @Override
    protected void onRefreshData() {
        requestData();
    }

    private void initViews(View rootview) {
        radioListView = (ListView) rootview.findViewById(R.id.turn_radio_listview);
        loadingLayout = (RelativeLayout) rootview.findViewById(R.id.rlRefresh);
        emptyLayout = (RelativeLayout) rootview.findViewById(R.id.rl_pad);
        // Retry path after a failed reply: hide the error view, show loading again and resend the
        // same request.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                emptyLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                requestData();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        quoteRequester = new QuoteQuery(getActivity(),false);
        listAdapter = new MarketAdapter(getActivity(), marketList);
        radioListView.setAdapter(listAdapter);
        radioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Reads the marketList field, which onEvent reassigns together with the adapter
                // items, so the tapped position matches the row shown.
                MarketDetailKLineActivity.launch(getActivity(), marketList.get(position).MARKET,
                        marketList.get(position).SECU_CODE, marketList.get(position).SECU_NAME, marketList.get(position).SECU_TYPE);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        Bundle bundle = this.getArguments();
        if (bundle != null){
            secuMarket = bundle.getString("secu_market");
            secuCode = bundle.getString("secu_code");
            // The joined market and code is looked up in MarketCodeMap; when no mapping exists the
            // raw secu_code is used as the key instead.
            secuKey = secuMarket + secuCode;
            secuKey = MarketCodeMap.getInstance().codeMap.get(secuKey);
            if (secuKey == null){
                secuKey = secuCode;
            }
        }
        // The first request goes out as soon as the views exist.
        requestData();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void requestData(){
        // Every request uses the same fixed arguments; only secuKey varies.
        quoteRequester.queryMarketPlateRank(secuKey,"11","1","0","20","2");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded so a repeated resume does not register twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QHTEvent event) {
        String cmd = event.getCmd();
        if (cmd.equals("event_quote_Ans")){
            String funcId = event.getFuncId();
            if (funcId.equals("func_query_market_plate_rank")){
                // Loading is hidden for every matching reply, whether it succeeded or failed.
                loadingLayout.setVisibility(View.GONE);
                if (!isSuccessful(event)){//error
                    emptyLayout.setVisibility(View.VISIBLE);
                }else {
                    Object flag = event.getData().get("flag");
                    // Only a successful reply whose flag is "2" updates the list; a missing
                    // payload keeps the current rows.
                    if (flag.equals("2")) {
                        ArrayList<MarketEntity> marketResult = (ArrayList<MarketEntity>) event.getData().get("dataQueryMarketPlateRank");
                        if (marketResult != null){
                            marketList = marketResult;
                            listAdapter.setItems(marketList);
                        }
                    }
                }

            }
        }
    }

}
