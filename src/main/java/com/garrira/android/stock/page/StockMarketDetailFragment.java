/*
 * Shows one live market item. The fragment reads an id from its arguments, requests the item from
 * StockApiClient as a JSON string, and binds its title, start time, content and like count into
 * views found in ensureUI. The response callback stops the progress indicator and ends
 * pull-to-refresh in afterResponse. A network failure puts a retry frame over rootView, and
 * clicking it reruns loadDetail. Tapping the like area updates the like view and count on screen,
 * then sends the like through sendLike and records a stat event; pulling down repeats the load.
 */
package com.garrira.android.stock.page;

import android.text.TextUtils;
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
import com.garrira.android.stock.model.data.StockMarketItem;
import com.garrira.android.stock.page.widget.AnimTextView;
import com.garrira.android.stock.page.widget.FormatTextView;
import com.garrira.android.stock.util.StatTracker;
import com.garrira.android.stock.util.StockDateUtil;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class StockMarketDetailFragment extends GarriraPullableFragment implements PullRefreshController.PullRefreshListener {

    private TextView titleText, timeText,likeText;
    
    private AnimTextView likeView;
    
    private FormatTextView contentText;
    
    /**
     * Item id read from the "key_foreignid" argument; while it is null or empty, loadDetail sends
     * no request.
     */
    private String foreignId;
    
    /**
     * Holds the inner view with id rootView, not the inflated layout root; error frames are put
     * into and dismissed from this view.
     */
    private View rootView;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.stock_market_detail_view, null);
        this.rootView = rootView.findViewById(R.id.rootView);
        initViews(rootView);
        parent.addView(rootView);
        // Runs after initViews, because a loaded result is bound straight into the view fields
        // that initViews assigns.
        initData();
    }
    
    private void initViews(final View rootView){
        titleText = (TextView) rootView.findViewById(R.id.titleText);
        timeText = (TextView) rootView.findViewById(R.id.timeText);
        contentText = (FormatTextView) rootView.findViewById(R.id.contentText);
        likeText = (TextView) rootView.findViewById(R.id.likeText);
        likeView = (AnimTextView) rootView.findViewById(R.id.likeView);
        setRefreshMode(1);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle("直播详情");
    }
    
    private void initData() {
        // Without arguments foreignId stays null, so the initial loadDetail does nothing and the
        // screen stays unfilled.
        if(getArguments() != null) {
            foreignId = getArguments().getString("key_foreignid");
        }
        loadDetail();
    }
    
    private void loadDetail(){
        // A null or empty id skips the request entirely, so no progress indicator is started
        // either.
        if(!TextUtils.isEmpty(foreignId)) {
            startStickProgress();
            // The request body carries the item id, a version "1" and the source platform; if a
            // put throws, the stack trace is printed and the request still goes out with the
            // fields set so far.
            JSONObject jsObj = new JSONObject();
            try {
                jsObj.put("foreignId", foreignId);
                jsObj.put("ver", "1");
                jsObj.put("source", "android");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A raw ResponseCallback is used, so results arrive as JsonModel and are cast to
            // StockMarketItem in the handlers below.
            StockApiClient.getMarketItem(jsObj.toString(), new ResponseCallback(getActivity()) {

                @Override
                public void onMappSuccess(JsonModel result, ResponseInfo responseInfo) {
                    // The cast requires getMarketItem to map the response to a StockMarketItem;
                    // any other JsonModel type throws ClassCastException here.
                    onDetailLoaded((StockMarketItem)result, responseInfo);
                }

                @Override
                public void onMappFailure(JsonModel result, ResponseInfo responseInfo) {
                    onDetailFailed((StockMarketItem)result, responseInfo);
                }

                @Override
                public void onFailure(NetResponse response) {
                    // The superclass failure handling runs first, then the retry frame is placed
                    // over rootView.
                    super.onFailure(response);
                    showErrorView(3);
                }
    
                @Override
                public void afterResponse() {
                    super.afterResponse();
                    // Progress stopping and refresh finishing live in this shared after-response
                    // hook rather than in the individual handlers.
                    stopStickProgress();
                    finishRefresh();
                }
                
                public void onDetailLoaded(StockMarketItem result, ResponseInfo responseInfo) {
                    // A null result leaves the current views and any visible error frame
                    // unchanged.
                    if(result != null) {
                        // Removes a retry frame left by an earlier failure before the new data is
                        // shown.
                        hideEmbedFrame();
                        bindDetail(result);
                    }
                }
                
                public void onDetailFailed(StockMarketItem result, ResponseInfo responseInfo) {
                }
            });
        }
    } 
    
    private void bindDetail(StockMarketItem result) {
        // A null or empty title is shown as an empty string.
        titleText.setText(TextUtils.isEmpty(result.getTitle()) ? "" : result.getTitle());
        timeText.setText(StockDateUtil.formatDayWithTime(result.getStartAt(), true));
        String tmpStr = TextUtils.isEmpty(result.getContent()) ? "" : result.getContent();
        String likeNumStr = TextUtils.isEmpty(result.getLikeNum()) ? "" :result.getLikeNum();
        // The count is wrapped in parentheses, so an empty count displays as "()".
        likeText.setText("("+likeNumStr+")");
        likeView.setTag(result.getForeignId());
        // Captured as finals for the click listener, so a tap always increments from the count
        // bound here, not from what is currently displayed.
        final String likeNum = result.getLikeNum();
        final String itemForeignId =  result.getForeignId();
        // The listener goes on the like view's parent, making the whole surrounding area tappable;
        // if the parent is missing or not a ViewGroup, no like listener is set at all.
        if(likeView.getParent() != null && (likeView.getParent() instanceof ViewGroup)) {
            ((ViewGroup)likeView.getParent()).setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    // Taps while likeView reports itself checked are ignored; only an unchecked
                    // view triggers the like.
                    if(!likeView.isChecked()){//like action
                        likeView.updateLikeState(true, true);
                        // The new count is shown locally before the server call, and it is not
                        // rolled back by the request's outcome.
                        likeText.setText("("+TradeUtils.incrementNumber(likeNum)+")");
                        sendLike(itemForeignId);
                        StatTracker.trackAddress("stock_live","live_detail_like",itemForeignId , null);
                    }
                }
            });
        }
        contentText.setText(tmpStr);
        // Passes the item id to the content view after its text is set.
        contentText.setForegnId(itemForeignId);
    }
    
    public void sendLike(String itemForeignId) {
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(getActivity());
        // Same body layout as the detail request: item id, version "1" and source platform.
        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("foreignId", itemForeignId);
            jsObj.put("ver", "1");
            jsObj.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The success and both failure handlers are empty, and onFailure does not call super, so
        // the request's result never changes the screen.
        ResponseCallback<JsonModel> callback = new ResponseCallback<JsonModel>(getActivity()) {

            @Override
            public void onMappSuccess(JsonModel result, ResponseInfo responseInfo) {
            }

            @Override
            public void onMappFailure(JsonModel result, ResponseInfo responseInfo) {
            }

            @Override
            public void onFailure(NetResponse response) {
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
            }
        };
        StockApiClient.getStockQuotes(jsObj.toString(), callback);
    }

    @Override
    public void onPullDown() {
        // Pull-down reruns the same detail request; afterResponse then finishes the refresh.
        loadDetail();
    }

    @Override
    public void onPullUp() {
    }
    
    private void showErrorView(int errorType) {
        EmbedDynamicFrame.ClickInterceptor clickInterceptor = new EmbedDynamicFrame.ClickInterceptor() {

            @Override
            public boolean onEmbedClick(View frame, int viewId, String reason) {
                // Clicking the error frame retries the load and returns true.
                loadDetail();
                return true;
            }
        };
        DefaultEmbedViewProvider viewProvider = new DefaultEmbedViewProvider();
        // The frame chosen by errorType is built with the default view provider and put into
        // rootView, the same view hideEmbedFrame dismisses it from.
        EmbedFrameBuilder.of(errorType).setListener(clickInterceptor).setViewProvider(viewProvider).into(rootView);        
    }

    private void hideEmbedFrame() {
        EmbedDynamicFrame.dismissFrame(rootView, true);
    }

    @Override
    public String getScreenName() {
        return "stock_live_detail";
    }

}
