/*
 * Shows one focus news item. The id from the "key_foreignid" argument is sent to
 * StockApiClient.getStockNewItem as a JSON string, and a StockNewItem result fills the title, a
 * minute-formatted start time and the content. The callback's afterResponse stops progress and
 * finishes the pull refresh. A network failure puts a retry frame into rootView whose click reruns
 * loadDetail, and pulling down does the same; a mapped failure is only logged.
 */
package com.garrira.android.stock.page;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.StockNewItem;
import com.garrira.android.stock.page.widget.FormatTextView;
import com.garrira.android.stock.util.StockDateUtil;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class StockNewDetailFragment extends GarriraPullableFragment implements PullRefreshController.PullRefreshListener {

    private TextView titleText, timeText;
    
    private FormatTextView contentText;
    
    /**
     * Read from the "key_foreignid" argument; if it is null or empty, loadDetail sends nothing.
     */
    private String foreignId;
    
    /**
     * Holds the inner R.id.rootView child, not the inflated layout root; the error frame is shown
     * in and removed from this view.
     */
    private View rootView;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.stock_new_detail_view, null);
        this.rootView = rootView.findViewById(R.id.rootView);
        initViews(rootView);
        parent.addView(rootView);
        // Runs after initViews, because bindDetail writes into the fields that initViews assigns.
        initData();
    }
    
    private void initViews(final View rootView){
        titleText = (TextView) rootView.findViewById(R.id.titleText);
        timeText = (TextView) rootView.findViewById(R.id.timeText);
        contentText = (FormatTextView) rootView.findViewById(R.id.contentText);
        setRefreshMode(1);
        
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("聚焦详情");
    }
    
    private void initData() {
        if(getArguments() != null) {
            foreignId = getArguments().getString("key_foreignid");
        }
        loadDetail();
    }
    
    private void loadDetail(){
        // A missing id means no request is made and no progress indicator is started.
        if(!TextUtils.isEmpty(foreignId)) {
            startStickProgress();
            // If a put throws, the stack trace is printed and the request still goes out with the
            // fields set so far.
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("foreignId", foreignId);
                jsObj.put("ver", "1");
                jsObj.put("source", "android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            StockApiClient.getStockNewItem(jsObj.toString(), new ResponseCallback(getActivity()) {
    
                @Override
                public void onMappSuccess(JsonModel result, ResponseInfo responseInfo) {
                    // The cast requires getStockNewItem to map the response to a StockNewItem; any
                    // other JsonModel type throws here.
                    onDetailLoaded((StockNewItem)result, responseInfo);
                }
    
                @Override
                public void onMappFailure(JsonModel result, ResponseInfo responseInfo) {
                    onDetailFailed((StockNewItem)result, responseInfo);
                }
    
                @Override
                public void onFailure(NetResponse response) {
                    super.onFailure(response);
                    showErrorView(3);
                }
    
                @Override
                public void afterResponse() {
                    super.afterResponse();
                    stopStickProgress();
                    // Progress and refresh are ended in this shared hook rather than in each
                    // handler.
                    finishRefresh();
                }
                
                public void onDetailLoaded(StockNewItem result, ResponseInfo responseInfo) {
                    // A null result keeps the current views and any error frame as they are.
                    if(result != null) {
                        hideEmbedFrame();
                        bindDetail(result);
                    }
                }
                
                public void onDetailFailed(StockNewItem result, ResponseInfo responseInfo) {
                    Log.i("StockHomeBize", "onMappFailure ");
                }
            });
        }
    }
    
    private void bindDetail(StockNewItem result) {
        titleText.setText(TextUtils.isEmpty(result.getTitle()) ? "" : result.getTitle());
        // Unlike the live detail screen, the start time here is formatted to the minute without a
        // day label.
        timeText.setText(StockDateUtil.formatDateMinute(result.getStartAt()));
        String tmpStr = TextUtils.isEmpty(result.getContent()) ? "" : result.getContent();
        // Null or empty content becomes an empty string, as the title does above.
        contentText.setText(tmpStr);
    }

    @Override
    public void onPullDown() {
        loadDetail();
    }

    @Override
    public void onPullUp() {
    }
    
    @Override
    public String getScreenName() {
        return "stock_focus_detail";
    }
    
    private void showErrorView(int errorType) {
        EmbedDynamicFrame.ClickInterceptor clickInterceptor = new EmbedDynamicFrame.ClickInterceptor() {

            @Override
            public boolean onEmbedClick(View frame, int viewId, String reason) {
                // Clicking the error frame retries the same request and returns true.
                loadDetail();
                return true;
            }
        };
        DefaultEmbedViewProvider viewProvider = new DefaultEmbedViewProvider();
        EmbedFrameBuilder.of(errorType).setListener(clickInterceptor).setViewProvider(viewProvider).into(rootView);        
    }

    private void hideEmbedFrame() {
        EmbedDynamicFrame.dismissFrame(rootView, true);
    }

}
