/*
 * Drives a market list screen: it holds the host fragment through a weak reference, binds a list
 * view to an adapter backed by its own items list, and asks StockApiClient for market data.
 * loadMarketData sends a JSON request with a day count and the screen size. Mapped success, mapped
 * failure and network failure all end in applyMarketData, which sets the refresh mode, shows
 * banners and rebuilds the shared items list before notifying the adapter. bindListView has to run
 * before any response arrives, because applyMarketData uses the adapter without a null check.
 */
package com.garrira.android.stock.model;

import android.widget.ListView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.MarketEntry;
import com.garrira.android.stock.module.MarketDateMatcher;
import com.garrira.android.stock.page.StockMarketFragment;
import com.garrira.android.stock.page.adapter.MarketListAdapter;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketPresenter<T extends StockMarketFragment> {

    /**
     * getFragment returns null once the fragment has been collected, which is why the response
     * callbacks check it before use.
     */
    private WeakReference<T> fragmentRef = null;
    private ListView listView;
    private MarketListAdapter adapter;
    /**
     * This same list is handed to the adapter in bindListView and to MarketDateMatcher in
     * applyMarketData, and the adapter is then notified.
     */
    private ArrayList<MarketEntry.MarketItem> items= new ArrayList<MarketEntry.MarketItem>();

    public interface MarketListener {
        public void onFollow(String foreignId);
        public void onRetry();
        public void onMore();
    }
    /**
     * Given to the adapter. onFollow sends a follow request, while onRetry and onMore only change
     * the fragment's background.
     */
    private MarketListener listener=new MarketListener() {
        @Override
        public void onFollow(String foreignId) {
            follow(foreignId);
        }
        @Override
        public void onRetry() {
            getFragment().resetBackground();
        }
        @Override
        public void onMore() {
            getFragment().setWeakBackground();
        }
    };

    public MarketPresenter(T fragment) {
        this.fragmentRef = new WeakReference<T>(fragment);
    }

    private T getFragment(){
        return fragmentRef.get();
    }

    public void bindListView(ListView listView){
        this.listView=listView;
        // Needs the fragment's activity, so call this while the fragment is attached.
        adapter=new MarketListAdapter(getFragment().getActivity(),items,listener);
        this.listView.setAdapter(adapter);
    }

    /**
     * Posts the id as "foreignId", with version and source, to getStockQuotes. Every callback body
     * is empty, so the response does not change the list or the fragment.
     */
    public void follow(String productId){
        LoadingOptions options=new LoadingOptions();
        options.setActivity(getFragment().getActivity());
        JSONObject json=new JSONObject();
        try {
            json.put("foreignId", productId);
            json.put("ver", "1");
            json.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StockApiClient.getStockQuotes(json.toString(), new com.garrira.android.v2.base.net.ResponseCallback<JsonModel>(getFragment().getActivity()) {
            @Override
            public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {

            }

            @Override
            public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {

            }
            @Override
            public void onFailure(NetResponse netResponse) {
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
            }
        });
    }


    /**
     * Shows the stick progress, then requests 5 days of market data. Every outcome stops that
     * progress, and afterResponse finishes a pull refresh on pullable fragments.
     */
    public void loadMarketData(){
        getFragment().startStickProgress();
        LoadingOptions options=new LoadingOptions();
        options.setActivity(getFragment().getActivity());
        JSONObject json=new JSONObject();
        try {
            json.put("days", 5);
            json.put("ver", "1");
            json.put("source", "android");
            json.put("width", AppStateCache.getInstance().getScreenWidth());
            json.put("height", AppStateCache.getInstance().getScreenHeight());
            json.put("px", AppStateCache.getInstance().getScreenWidth());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StockApiClient.getMarketEntry(json.toString(), new ResponseCallback<MarketEntry>(getFragment().getActivity()) {

            @Override
            public void onMappFailure(MarketEntry jsonModel, ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            @Override
            public void onMappSuccess(MarketEntry jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel, info);
            }

            // Applies the data before stopping progress. The fragment may already be gone, so
            // stopStickProgress runs only when it is non-null.
            public void handleSuccess(MarketEntry jsonModel, ResponseInfo info){
                applyMarketData(jsonModel);
                T fragment=getFragment();
                if(fragment!=null){
                    fragment.stopStickProgress();
                }
            }
            // Applying null empties the items and passes null banners. applyMarketData first sets
            // refresh mode 1, and the later -1 overrides it, so a failure ends in mode -1.
            public void handleFailure(MarketEntry jsonModel, ResponseInfo info){
                T fragment=getFragment();
                if(fragment!=null){
                    fragment.stopStickProgress();
                }
                applyMarketData(null);
                // instanceof is false for null, so a collected fragment skips this step without a
                // separate null check.
                if(getFragment() instanceof GarriraPullableFragment){
                    getFragment().setRefreshMode(-1);
                }
            }
            @Override
            public void onFailure(NetResponse response) {
                // A network-level failure, after the base class has handled it, gets the same UI
                // treatment as a mapped failure.
                super.onFailure(response);
                T fragment=getFragment();
                if(fragment!=null){
                    fragment.stopStickProgress();
                }
                applyMarketData(null);
                if(getFragment() instanceof GarriraPullableFragment){
                    getFragment().setRefreshMode(-1);
                }
            }

            @Override
            public void afterResponse() {
                // Ends the pull refresh before the base class's afterResponse runs.
                if(getFragment() instanceof GarriraPullableFragment){
                    getFragment().finishRefresh();
                }
                super.afterResponse();
            }
        });
    }


    /**
     * 处理使用行情服务器返回的数据进行数据组装
     * @param marketEntry
     */
    private void  applyMarketData(MarketEntry marketEntry){
        // Mode 1 is set on every call, and the failure paths then replace it with -1.
        if(getFragment()!=null&&getFragment() instanceof GarriraPullableFragment){
            getFragment().setRefreshMode(1);
        }

        //显示轮播图
        if(getFragment()!=null){
            // The banner list is null when the entry or its banner list is missing, so every
            // failure path passes null to showBanners.
            List bannerList=marketEntry==null||marketEntry.getBannerList()==null?null:marketEntry.getBannerList().data;
            getFragment().showBanners(bannerList);
        }

        // A null entry or an empty data list resets the shared items. Otherwise the new results
        // are matched by date into them.
        if(!hasMarketItems(marketEntry)){
            MarketDateMatcher.getInstance().resetItems(items);
        }else{
            ArrayList<MarketEntry.MarketItem> results=marketEntry.getData();
            MarketDateMatcher.getInstance().matchByDate(results,items);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns true only for a non-null entry whose data list is non-null with at least one
     * element. For example, a data list of size 0 gives false.
     */
    private boolean hasMarketItems(MarketEntry result){
        boolean hasItem=false;
        if(result!=null){
            ArrayList<MarketEntry.MarketItem> results=result.getData();
            hasItem=results!=null&&results.size()>0;
        }
        return hasItem;
    }

    /**
     * Passing false does nothing. Only true starts a new load.
     */
    public void refreshIfNeeded(boolean reset){
        if(reset){
            loadMarketData();
        }
    }

    public void reload() {
        loadMarketData();
    }
}
