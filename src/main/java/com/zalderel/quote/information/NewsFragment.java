/*
 * Shows a list of news items for one security and opens a detail screen for a tapped item.
 * onCreateView inflates the layout, and initView reads the security code from the arguments, wires
 * the retry pad and the list, and sends the first queryNews request. reload and the loadData hook
 * send the same request again. Answers arrive as QHTEvent posts on the EventBus, which onEvent
 * receives only while the fragment is registered, between onResume and onPause. onEvent either
 * swaps in the new list or reveals the retry pad, whose click hides itself, shows the refresh view
 * and asks again.
 */
package com.zalderel.quote.information;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalderel.quote.R;
import com.zalderel.quote.adapter.NewsAdapter;
import com.zalderel.quote.base.BaseFragment;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.entity.NewEntity;
import com.zenvatix.lib.event.QHTEvent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsFragment extends BaseFragment  {

    private QuoteQuery requester;
    private ListView listView;
    private NewsAdapter newsAdapter;
    /**
     * Starts empty so the adapter has a list before the first answer arrives. onEvent replaces
     * this reference and the item click handler reads from it, so clicks index into the list the
     * adapter was last given.
     */
    private List<NewEntity> newsList = new ArrayList<>();
    private RelativeLayout refreshLayout;
    private RelativeLayout padLayout;
    private String secuCode = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.kwl_news_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void loadData() {
        reload();
    }

    private void initView(View view){
        Bundle bundle = getArguments();
        if(bundle!=null){
            // getString returns null when the key is absent, so a bundle without secu_code sets
            // secuCode to null instead of keeping the empty default.
            secuCode = bundle.getString("secu_code");
        }
        requester = new QuoteQuery(getActivity(),false);
        listView = (ListView)view.findViewById(R.id.news_listview);
        refreshLayout = (RelativeLayout)view.findViewById(R.id.rlRefresh);
        padLayout = (RelativeLayout)view.findViewById(R.id.rl_pad);
        padLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                // Showing the refresh view before reload matters because onEvent hides it again
                // when the answer comes back, whether that answer succeeds or fails.
                padLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                reload();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        newsAdapter = new NewsAdapter(getActivity(),newsList);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NBSEventTraceEngine.onItemClickEnter(view, i, this);
                Intent intent = new Intent(getActivity(), InformationActivity.class);
                // The extra keys are sent exactly as spelled here, so renaming one needs the same
                // change wherever these extras are read. NoticeFragment sends
                // announcement_details?id= as its type value instead of news_details?id=.
                intent.putExtra("doucment_id",newsList.get(i).DOCUMENT_ID);
                intent.putExtra("text_id",newsList.get(i).TEXT_ID);
                intent.putExtra("information_type","news_details?id=");

                startActivity(intent);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        // This first request uses the same arguments as reload.
        requester.queryNews(secuCode,0,10);
    }

    public void reload(){
        requester.queryNews(secuCode,0,10);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QHTEvent event) {
        // Every QHTEvent on the bus reaches this method, so the command and function id checks
        // drop answers to other requests. The refresh view is hidden on both outcomes.
        if (event.getCmd().equals("event_quote_Ans")&&event.getFuncId().equals("funcQueryNews")) {
            refreshLayout.setVisibility(View.GONE);
            if(isSuccess(event)){
                // The event's list becomes newsList and is then given to setItems. This keeps the
                // positions in the click handler tied to the rows being shown.
                newsList = (ArrayList<NewEntity>)event.getData().get("dataQueryNews");
                newsAdapter.setItems(newsList);
            } else {
                padLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
