/*
 * Shows a list of announcements for one security and opens a detail screen for a tapped item.
 * onCreateView inflates the layout, stretches the refresh view to the screen height, and calls
 * initView. initView reads the security code, wires the retry pad and the list, and sends the
 * first queryNotice request. reload and the loadData hook repeat that request. Answers arrive on
 * the EventBus, which is registered only between onResume and onPause. onEvent either replaces
 * noticeList and hands it to the adapter or shows the retry pad.
 */
package com.zalderel.quote.information;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalderel.quote.R;
import com.zalderel.quote.adapter.NoticeAdapter;
import com.zalderel.quote.base.BaseFragment;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.entity.NoticeEntity;
import com.zenvatix.lib.event.QHTEvent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeFragment extends BaseFragment  {
    private QuoteQuery requester;
    private ListView listView;
    private NoticeAdapter noticeAdapter;
    /**
     * Starts empty so the adapter has a list before any answer. onEvent reassigns it, and the item
     * click handler reads from the reassigned list, so positions follow what the adapter was last
     * given.
     */
    private List<NoticeEntity> noticeList = new ArrayList<>();
    private RelativeLayout refreshLayout;
    private RelativeLayout padLayout;
    private String secuCode = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.kwl_notice_fragment, container, false);
        // This local variable shadows the refreshLayout field, and initView later assigns the
        // field to the same view. Its height is set to the default display's height in pixels, for
        // example 1920 on a 1080 by 1920 screen.
        RelativeLayout refreshLayout = (RelativeLayout) view.findViewById(R.id.rlRefresh);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams params=refreshLayout.getLayoutParams();
        params.height=dm.heightPixels;
        // requestLayout makes the changed height take effect on the next layout pass.
        refreshLayout.requestLayout();
        initView(view);
        return view;
    }

    private void initView(View view) {
        Bundle bundle = getArguments();
        if(bundle!=null){
            // getString returns null when secu_code is missing, so secuCode can become null here,
            // not the empty default.
            secuCode = bundle.getString("secu_code");
        }
        requester = new QuoteQuery(getActivity(),false);
        listView = (ListView)view.findViewById(R.id.notice_listview);
        refreshLayout = (RelativeLayout)view.findViewById(R.id.rlRefresh);
        padLayout = (RelativeLayout)view.findViewById(R.id.rl_pad);
        padLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                padLayout.setVisibility(View.GONE);
                // The refresh view is shown before the new request because onEvent hides it again
                // when any matching answer arrives.
                refreshLayout.setVisibility(View.VISIBLE);
                reload();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NBSEventTraceEngine.onItemClickEnter(view, i, this);
                Intent intent = new Intent(getActivity(), InformationActivity.class);
                // The extra keys are sent as spelled, so any rename must be matched where they are
                // read. The type value announcement_details?id= is what sets these items apart
                // from NewsFragment's news_details?id=.
                intent.putExtra("doucment_id",noticeList.get(i).DOCUMENT_ID);
                intent.putExtra("text_id",noticeList.get(i).TEXT_ID);
                intent.putExtra("information_type","announcement_details?id=");

                startActivity(intent);
                NBSEventTraceEngine.onItemClickExit();
            }
        });
        // The adapter is set after the click listener is attached. The listener only reads
        // noticeList when a row is tapped, so this order is harmless.
        noticeAdapter = new NoticeAdapter(getActivity(),noticeList);
        listView.setAdapter(noticeAdapter);

        // This initial request uses the same arguments as reload.
        requester.queryNotice(secuCode,0,10);
    }

    public void reload(){
        requester.queryNotice(secuCode,0,10);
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void loadData() {
        reload();
    }

    //事件响应方法
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(QHTEvent event) {
        //收到事件后处理相应操作
        if (event.getCmd().equals("event_quote_Ans")&&event.getFuncId().equals("funcQueryNotice")) {
            // Only answers with this command and funcQueryNotice get past the check above. The
            // refresh view is hidden for both success and failure.
            refreshLayout.setVisibility(View.GONE);
            if(isSuccess(event)){
                // The event's list replaces noticeList before setItems, so the click handler and
                // the adapter work from the same list.
                noticeList = (ArrayList<NoticeEntity>)event.getData().get("dataQueryNotice");
                noticeAdapter.setItems(noticeList);
            } else {
                // A failed answer reveals the retry pad. Tapping the pad hides it and calls
                // reload.
                padLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
