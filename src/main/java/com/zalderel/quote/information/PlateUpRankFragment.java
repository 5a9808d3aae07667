/*
 * Shows a ranked list of stocks for a market plate, filled from the responses whose flag is "0",
 * and opens a K-line screen for a tapped stock. onCreateView calls initView, which sets up the
 * retry pad, the adapter over a MyStockSorter wrapping quotes, and the click handler. initView
 * then reads the arguments into a plate code and sends the first rank query. loadRank and the
 * loadData hook repeat the query. onEvent runs only while the fragment is registered, between
 * onResume and onPause. It rebuilds quotes from each MarketEntity in the answer, or shows the
 * retry pad when the answer fails.
 */
package com.zalderel.quote.information;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalderel.quote.R;
import com.zalderel.quote.adapter.MyStockSorter;
import com.zalderel.quote.adapter.StockQuoteAdapter;
import com.zalderel.quote.base.BaseFragment;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.util.MarketCodeMap;
import com.zalderel.quote.entity.MarketEntity;
import com.zalderel.quote.entity.MySelfEntity;
import com.zalderel.quote.entity.MyStockQuoteEntity;
import com.zalderel.quote.market.MarketDetailKLineActivity;
import com.zenvatix.lib.event.QHTEvent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlateUpRankFragment extends BaseFragment  {
    private QuoteQuery requester;
    private ListView listView;
    private StockQuoteAdapter rankAdapter;
    /**
     * This wrapper is given the same quotes list that onEvent clears and refills, and the adapter
     * draws its rows from it.
     */
    private MyStockSorter quoteList = new MyStockSorter();
    private List<MyStockQuoteEntity> quotes = new ArrayList<>();
    private RelativeLayout refreshLayout;
    private RelativeLayout padLayout;
    private String secuMarket = "";
    private String secuCode = "";
    /**
     * This is the plate code sent by every rank query. It is set at the end of initView.
     */
    private String plateCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.kwl_plate_rank_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void loadData() {
        loadRank();
    }

    private void initView(View view){
        listView=(ListView)view.findViewById(R.id.plate_rank_listview);
        refreshLayout=(RelativeLayout)view.findViewById(R.id.rlRefresh);
        padLayout = (RelativeLayout)view.findViewById(R.id.rl_pad);
        padLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // The refresh view is shown before loadRank because onEvent hides it whenever a
                // rank answer arrives.
                padLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                loadRank();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        requester=new QuoteQuery(getActivity(),false);
        rankAdapter=new StockQuoteAdapter(getActivity());

        // The arguments are only read further down, so the adapter receives the initial empty
        // market and code here, not the values from the bundle.
        rankAdapter.setMarket(secuMarket);
        rankAdapter.setCode(secuCode);
        quoteList.setStocks(quotes);
        rankAdapter.setDataSource(quoteList);
        listView.setAdapter(rankAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The tapped row is read from quotes by position, which is why onEvent refills
                // that list in place instead of replacing it.
                MarketDetailKLineActivity.launch(getActivity(),
                        quotes.get(position).getMyStockData().MARKET,
                        quotes.get(position).getMyStockData().SECU_CODE,
                        quotes.get(position).getMyStockData().SECU_NAME,
                        quotes.get(position).SECU_TYPE
                );
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        Bundle bundle = getArguments();
        if(bundle!=null){
            secuMarket = bundle.getString("secu_market");
            secuCode = bundle.getString("secu_code");
            StringBuilder sb = new StringBuilder();
            // The key is market followed by code with no separator, so "M" and "C" give "MC". A
            // null market from a missing argument is appended as the text "null".
            sb.append(secuMarket).append(secuCode);
            // The return value of this call is discarded. The call is made before the static
            // codeMap is read.
            MarketCodeMap.getInstance();
            plateCode = MarketCodeMap.codeMap.get(sb.toString());
            // Without a map entry, the security code itself serves as the plate code.
            if(plateCode==null) plateCode = secuCode;
        }
        // The query must come after the lookup above, because loadRank sends plateCode.
        loadRank();


    }

    public void loadRank() {
        // The last argument, "0", matches the flag that onEvent accepts. PlateDownRankFragment
        // uses the same funcId with "1" in both places.
        requester.queryMarketPlateRank(plateCode,"4","1","0","20","0");
    }
    @Override
    public void onResume() {
        super.onResume();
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

    //事件响应方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QHTEvent event) {
        //收到事件后处理相应操作
        if (event.getCmd().equals("event_quote_Ans")&&event.getFuncId().equals("func_query_market_plate_rank")) {
            // The refresh view is hidden before the flag check, so an answer meant for
            // PlateDownRankFragment also hides it here.
            refreshLayout.setVisibility(View.GONE);
            if(isSuccess(event)){
                if(event.getData().get("flag").equals("0")){
                    List<MarketEntity>rankList = (ArrayList<MarketEntity>)event.getData().get("dataQueryMarketPlateRank");
                    // A null list returns early and keeps the rows already shown.
                    if(rankList==null)return;
                    quotes.clear();
                    for(MarketEntity entity:rankList){
                        MyStockQuoteEntity quoteEntity = new MyStockQuoteEntity();
                        MySelfEntity mySelfEntity = new MySelfEntity();
                        mySelfEntity.MARKET =entity.MARKET;
                        mySelfEntity.SECU_CODE = entity.SECU_CODE;
                        mySelfEntity.SECU_NAME = entity.SECU_NAME;
                        // UPMP 123400 becomes 12.34 and LDCP 120000 becomes 12.0 after division by
                        // 10000. RISE_LMT is divided by 1000000, so 25000 becomes 0.025.
                        quoteEntity.CURRENT_PRICE = entity.UPMP/10000.0;
                        quoteEntity.LAST_PRICE = entity.LDCP/10000.0;
                        quoteEntity.CHANGE_PERCENT = entity.RISE_LMT/1000000.0;
                        quoteEntity.TUN_RATIO = entity.TUN_RATIO;
                        quoteEntity.SECU_TYPE = entity.SECU_TYPE;
                        quoteEntity.setMyStockData(mySelfEntity);
                        quotes.add(quoteEntity);
                    }
                    // Setting the stocks again and passing the sorter back to the adapter lets the
                    // adapter see the refilled list.
                    quoteList.setStocks(quotes);
                    rankAdapter.setDataSource(quoteList);

                }
            } else {
                // Failure is handled without looking at the flag. A failed answer for either plate
                // fragment therefore shows this retry pad.
                padLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
