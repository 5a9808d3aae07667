/*
 * Loads five separate sections of a stock home screen (banner, news, added services, live data and
 * invest data) and pushes each into the weakly held fragment. Each section has a Loading flag, set
 * when its request starts and cleared in afterResponse, and a Loaded flag, set only when a
 * response carries data. onVisibilityChanged starts every section that is neither loading nor
 * loaded whenever the fragment is visible. loadBanner also takes a load type that decides the
 * loading mask, whether data is applied and whether a pull refresh is finished. release cuts the
 * link to the fragment, so later callbacks see null.
 */
package com.garrira.android.stock.model;

import android.util.Log;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.MarketEntry;
import com.garrira.android.stock.model.data.StockAddedServiceModel;
import com.garrira.android.stock.model.data.StockBannerModel;
import com.garrira.android.stock.model.data.StockInvestDataModel;
import com.garrira.android.stock.model.data.StockLivesEntry;
import com.garrira.android.stock.model.data.StockNewsEntity;
import com.garrira.android.stock.page.StockHomeFragment;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StockHomePresenter<T extends StockHomeFragment> {

    /**
     * Becomes null after release, which is why getFragment checks both the reference and its
     * target.
     */
    private WeakReference<T> fragmentRef=null;
    /**
     * These block a second request for a section while one is in flight, and each is cleared in
     * that request's afterResponse.
     */
    private boolean bannerLoading=false;
    private boolean newsLoading=false;
    private boolean addedServiceLoading=false;
    private boolean livesLoading=false;
    private boolean investLoading=false;

    /**
     * Nothing in this class clears these flags, so once a section has data, onVisibilityChanged
     * never requests it again.
     */
    boolean addedServiceLoaded=false;
    boolean bannerLoaded=false;
    boolean newsLoaded=false;
    boolean livesLoaded=false;
    boolean investLoaded=false;

    public StockHomePresenter(T fragment) {
        this.fragmentRef = new WeakReference<T>(fragment);
    }

    /**
     * Debug output under a fixed tag, used only for the banner request.
     */
    private void log(String msg){
        Log.d("rexy_stock",msg);
    }


    public T getFragment(){
        return fragmentRef==null?null:fragmentRef.get();
    }


    /**
     * 根据Fragment的可见性来处理数据加载
     * 保证Fragment可见的时候，其里面的数据都是可用的
     * @param visible 当前Fragment是否可见
     * @param isOnLifeCircle true 标记当前调用在Activity生命周期中，否则在Visible标志变化时
     */
    public void onVisibilityChanged(boolean visible,boolean isOnLifeCircle){
        // Does nothing when visible is false, and isOnLifeCircle is only logged. For example, if
        // only the banner has loaded, a visible call starts the other four sections and skips the
        // banner.
        if(visible&&!bannerLoading&&!bannerLoaded){
            log("====banner>request start visible="+visible+",lifeCycle="+isOnLifeCircle);
            loadBanner(0, true);
        }

        if(visible&&!newsLoading&&!newsLoaded){
            // Asks for page "1" with page size "3", both sent as strings.
            loadNews("1", String.valueOf(3));
        }
        if(visible&&!addedServiceLoading&&!addedServiceLoaded){
            loadAddedService();
        }
        if(visible&&!livesLoading&&!livesLoaded){
            loadLives();
        }
        if(visible&&!investLoading&&!investLoaded){
            loadInvestData();
        }
    }


    /**
     * Returns early when showLoading is false and the banner has already loaded, or when there is
     * no fragment or activity. After that the argument is replaced: type 2 always shows the mask,
     * type 1 never does, and other types show it only while no banner has loaded. For example,
     * loadBanner(0, true) shows the mask on the first call but not after bannerLoaded is set.
     */
    public void loadBanner(final int loadType,boolean showLoading){
        if(!showLoading&&bannerLoaded){
            return;
        }
        if(getFragment()==null||getFragment().getActivity()==null){
            return;
        }

        showLoading = (loadType==2)||(!bannerLoaded&&loadType!=1);
        final boolean showMask=showLoading;

        if(showMask){
            getFragment().setLoadingVisible(true, "");
        }
        this.bannerLoading=true;
        StockApiClient.getBanner(AppStateCache.getInstance().getScreenWidth(),AppStateCache.getInstance().getScreenHeight(), new ResponseCallback<StockBannerModel>(getFragment().getActivity()) {
            boolean success=false;

            @Override
            public void onMappFailure(StockBannerModel jsonModel, ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            @Override
            public void onMappSuccess(StockBannerModel jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel, info);
            }

            public  void handleSuccess(StockBannerModel jsonModel, ResponseInfo info){

                // A null model marks the request as failed, and the else branch then clears the
                // open-banner and hot sections.
                success=jsonModel!=null;

                if(success){
                    List<StockBannerModel.StockBannerEntity> mainImageList=jsonModel.advList==null?null:jsonModel.advList.data;
                    List openList=jsonModel.openList==null?null:jsonModel.openList.data;
                    List hotList=jsonModel.hotList==null?null:jsonModel.hotList.data;
                    MarketEntry.MarketItem quoteItem=jsonModel.latestTape==null?null:jsonModel.latestTape.data;

                    // An empty or missing image list is replaced by one blank entity, and
                    // bannerLoaded stays false so the next visible call retries.
                    if(mainImageList==null||mainImageList.size()==0){
                        mainImageList=new ArrayList<StockBannerModel.StockBannerEntity>();
                        mainImageList.add(new StockBannerModel.StockBannerEntity());
                    }else{
                        bannerLoaded=true;
                    }
                    // Type 2 fetches the data and may set bannerLoaded, but applies nothing to the
                    // fragment.
                    boolean ignoreData=(loadType==2);
                    if(getFragment()!=null&&!ignoreData){
                        getFragment().setBannerData(mainImageList);
                        getFragment().setOpenBannerData(openList);

                        //热门视频
                        getFragment().setHotItems(hotList,jsonModel.hotListUrl);
                        //最新行情
                        ArrayList<MarketEntry.MarketItem> marketItems=new ArrayList<MarketEntry.MarketItem>();
                        if(quoteItem!=null){
                            marketItems.add(quoteItem);
                        }
                        getFragment().setMarketItems(marketItems);
                    }
                }else if(getFragment()!=null){
                    getFragment().setOpenBannerData(null);
                    getFragment().setHotItems(null,null);
                }
            }

            // A mapped failure leaves the current banner UI as it is, and bannerLoaded stays
            // false.
            public  void handleFailure(StockBannerModel jsonModel, ResponseInfo info){
            }

            public void afterResponse(){
                super.afterResponse();

                // showMask was fixed when the request started, so the mask is hidden only if it
                // was shown. Type 1 also ends the pull refresh.
                bannerLoading=false;
                if(showMask&&getFragment()!=null){
                    getFragment().setLoadingVisible(false,null);
                }
                if(getFragment()!=null&&loadType==1){
                    getFragment().finishRefresh();
                }

            }
        });
    }

    /**
     * Calls getFragment().getActivity() directly, so call it only while a fragment is attached.
     * The same holds for loadLives, loadInvestData and loadAddedService.
     */
    public void loadNews(String pageNumber,String pageSize){
        newsLoading=true;
        JSONObject requestObj=new JSONObject();
        try {
            requestObj.put("currentPage", pageNumber);
            requestObj.put("pageSize", pageSize);
            requestObj.put("ver", "1");
            requestObj.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingOptions options=new LoadingOptions();
        options.setEnabled(false);
        options.setActivity(getFragment().getActivity());
        StockApiClient.getStockNews(requestObj.toString(), new ResponseCallback<StockNewsEntity>(options){

            @Override
            public void onMappFailure(StockNewsEntity jsonModel, ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            @Override
            public void onMappSuccess(StockNewsEntity jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel, info);
            }

            public void handleSuccess(StockNewsEntity jsonModel, ResponseInfo info) {

                // The flag is set only for a non-null model with non-null data, yet the fragment
                // still receives whatever came back, null included.
                if(jsonModel!=null&&jsonModel.getData()!=null){
                   newsLoaded=true;
                }

                if(getFragment()!=null) getFragment().setNewsItems(jsonModel==null?null:jsonModel.getData());
            }

            // A mapped failure leaves the news UI unchanged, while the live and invest failures
            // clear their sections.
            public void handleFailure(StockNewsEntity jsonModel, ResponseInfo info) {
            }

            public void afterResponse() {
                super.afterResponse();
                newsLoading=false;
            }
        });
    }


    /**
     * Sends only version and source. On success the fragment gets the data and the "more" URL, or
     * nulls for both when the model is null.
     */
    public void loadLives(){

        livesLoading=true;
        JSONObject requestObj=new JSONObject();
        try {
            requestObj.put("ver", "1");
            requestObj.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoadingOptions options=new LoadingOptions();
        options.setEnabled(false);
        options.setActivity(getFragment().getActivity());
        StockApiClient.getStockLives(requestObj.toString(), new ResponseCallback<StockLivesEntry>(options){
            @Override
            public void onMappFailure(StockLivesEntry jsonModel, ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            @Override
            public void onMappSuccess(StockLivesEntry jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel, info);
            }

            public void handleSuccess(StockLivesEntry jsonModel, ResponseInfo info) {

                if(jsonModel!=null&&jsonModel.getData()!=null){
                	livesLoaded=true;
                }
                if(getFragment()!=null) getFragment().setLiveData(jsonModel==null?null:jsonModel.getData(),jsonModel==null?null:jsonModel.getMoreUrl());
            }

            public void handleFailure(StockLivesEntry jsonModel, ResponseInfo info) {
                // A mapped failure clears the live section by passing nulls.
                if(getFragment()!=null) getFragment().setLiveData(null,null);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                livesLoading=false;
            }
        });
    }



    /**
     * Sends the screen size, with width sent under both "px" and "width".
     */
    public void loadInvestData(){

        investLoading=true;
        JSONObject requestObj=new JSONObject();
        try {
            requestObj.put("ver", "1");
            requestObj.put("source", "android");
            requestObj.put("px", AppStateCache.getInstance().getScreenWidth());
            requestObj.put("height", AppStateCache.getInstance().getScreenHeight());
            requestObj.put("width", AppStateCache.getInstance().getScreenWidth());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoadingOptions options=new LoadingOptions();
        options.setEnabled(false);
        options.setActivity(getFragment().getActivity());
        StockApiClient.getInvestData(requestObj.toString(), new ResponseCallback<StockInvestDataModel>(options){
            @Override
            public void onMappFailure(StockInvestDataModel jsonModel, ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            @Override
            public void onMappSuccess(StockInvestDataModel jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel, info);
            }

            public void handleSuccess(StockInvestDataModel jsonModel, ResponseInfo info) {
                if(jsonModel!=null&&jsonModel.getData()!=null){
                    investLoaded=true;
                }
                if(getFragment()!=null) getFragment().setInvestData(jsonModel==null?null:jsonModel.getData());
            }

            // A mapped failure clears the invest section.
            public void handleFailure(StockInvestDataModel jsonModel, ResponseInfo info) {

                if(getFragment()!=null) getFragment().setInvestData(null);
            }
            public void afterResponse() {
                super.afterResponse();
                investLoading=false;
            }
        });
    }




    /**
     * Sends no JSON body and reads the model's public data field.
     */
    public void loadAddedService(){
        addedServiceLoading=true;
        LoadingOptions options=new LoadingOptions();
        options.setEnabled(false);
        options.setActivity(getFragment().getActivity());
        StockApiClient.getAddedServices(new ResponseCallback<StockAddedServiceModel>(options) {
            @Override
            public void onMappFailure(StockAddedServiceModel jsonModel, ResponseInfo info) {
                handleFailure(jsonModel, info);
            }

            @Override
            public void onMappSuccess(StockAddedServiceModel jsonModel, ResponseInfo info) {
                handleSuccess(jsonModel, info);
            }

            public void handleSuccess(StockAddedServiceModel jsonModel, ResponseInfo info) {
                if(jsonModel!=null&&jsonModel.data!=null){
                    addedServiceLoaded=true;
                }
                if(getFragment()!=null) getFragment().setFastEntries(jsonModel==null?null:jsonModel.data);
            }

            // A mapped failure leaves the fast entries unchanged.
            public void handleFailure(StockAddedServiceModel jsonModel, ResponseInfo info) {
            }

            public void afterResponse() {
                super.afterResponse();
                addedServiceLoading=false;
            }
        });
    }



    /**
     * Clears the reference only while its fragment is alive. If the fragment was already
     * collected, fragmentRef stays non-null, but getFragment still returns null.
     */
    public void release(){
        if(fragmentRef.get()!=null){
            fragmentRef.clear();
            fragmentRef=null;
        }

    }


}
