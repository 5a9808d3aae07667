/*
 * Loads the ranking list through QingTouGuApi, either anonymously or as a logged-in user, and
 * builds the recycler rows from the answer. loadRankingList sets up a mask retry and a
 * RankingListCallback, which stores each successful answer in RankingListCache under its login
 * type before passing it to the page's LoadCallback. buildItems orders the rows as an optional
 * header image, the two product rankings (or one empty row when both are missing), and then the
 * recommendation block. clear resets the clicks kept in the same cache singleton.
 */
package com.garrira.android.v2.app.finance.rankinglist.model;

import android.app.Activity;
import android.view.View;

import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModelV2;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.rankinglist.RankingListCache;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.EmptyItem;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.MoreItem;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.MoreTitleItem;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.RankingProductItem;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.SingleImageItem;
import com.garrira.android.v2.app.finance.rankinglist.api.QingTouGuApi;
import com.garrira.android.recycler.item.ItemViewType;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import java.util.ArrayList;
import java.util.List;

public class RankingListModelImpl implements RankingListModel<QingTouGuModelV2> {
    @Override
    public void clear() {
        RankingListCache.getInstance().resetClicks();
    }

    @Override
    public void loadRankingList(final Activity activity, final String nothing, final LoginType type, final boolean hasMask, final LoadCallback callback, final GarriraMaskView maskView) {
        LoadingOptions options = new LoadingOptions();
        options.setEnabled(true);
        options.setActivity(activity);
        // With a mask view, tapping the mask reruns this load with the same arguments, and each
        // rerun registers the listener again.
        if(maskView!=null){
            maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View v, GarriraMaskView.MaskViewType maskType) {
                    loadRankingList(activity,nothing,type,hasMask,callback,maskView);
                }
            });
        }
        options.setMaskView(maskView);
        RankingListCallback cb = new RankingListCallback(options);
        cb.setView(callback);
        cb.setLoginType(type);
        // The page gets onFinished(true, "") before any request is made, so it fires even when the
        // request later fails.
        callback.onFinished(true,"");

        // type must not be null, since equals is called on it. ANONYMOUS uses loadRankingList and
        // every other login type uses postRankingList, both with the same callback.
        if(type.equals(LoginType.ANONYMOUS)){
            QingTouGuApi.loadRankingList(nothing,cb);
        } else {
            QingTouGuApi.postRankingList(nothing,cb);
        }
    }

    @Override
    public List<ItemViewType> buildItems(QingTouGuModelV2 model) {
        // Never returns null: a null model gives an empty list.
        List<ItemViewType> result = new ArrayList<>();
        if(model!=null){
            SingleImageItem header = buildHeader(model);
            if(header!=null){
                result.add(header);
            }
            // Take a model with a header image, three similar products, no default products and
            // two recommendations: it gives header, three product rows, a MoreTitleItem and two
            // MoreItems, seven rows in all.
            List<ItemViewType> itemA = buildProductItems(model.similarProduct);//  building extra rankings.
            List<ItemViewType> itemB = buildProductItems(model.defaultProduct);//  building extra rankings.
            // The EmptyItem is added only when both rankings are missing or empty, and the
            // recommendations still follow it.
            if(itemA==null&&itemB==null){
                result.add(buildEmptyItem());
            }else{
                if(itemA!=null)result.addAll(itemA);
                if(itemB!=null)result.addAll(itemB);
            }

            List<ItemViewType> itemC = buildRecommendItems(model.moreRcmd);//  building more recommendations.
            if(itemC!=null)result.addAll(itemC);
        }
        return result;
    }

    /**
     * Returns null rather than an empty list when there is nothing to show. Otherwise a
     * MoreTitleItem with the block title comes first, then one MoreItem per recommendation, and
     * only the final one has lastItem set. A single recommendation gives a title plus one MoreItem
     * marked last.
     */
    private List<ItemViewType> buildRecommendItems(QingTouGuModelV2.MoreRcmdBean rcmdBean) {
        List<ItemViewType> result = null;
        if(rcmdBean!=null&&rcmdBean.rcmdList!=null&&rcmdBean.rcmdList.size()!=0){
            result = new ArrayList<>();
            for(int i=0;i<rcmdBean.rcmdList.size();i++){
                if(i==0){
                    MoreTitleItem infoItem = new MoreTitleItem();
                    infoItem.title=rcmdBean.title;
                    result.add(infoItem);
                }
                MoreItem it = new MoreItem();
                it.recommend = rcmdBean.rcmdList.get(i);
                if(i==rcmdBean.rcmdList.size()-1){
                    it.lastItem = true;
                }
                result.add(it);
            }
        }
        return result;
    }

    private ItemViewType buildEmptyItem() {
        return new EmptyItem();
    }

    /**
     * Also returns null for a missing or empty list. Only the first row carries the list title as
     * its rankLabel and is highlighted. Medals follow list order.
     */
    private List<ItemViewType> buildProductItems(QingTouGuModelV2.ProductList similarProduct) {
        List<ItemViewType> result = null;
        if(similarProduct!=null&&similarProduct.productList!=null&&similarProduct.productList.size()!=0){
            result=new ArrayList<ItemViewType>();
            for(int i=0;i<similarProduct.productList.size();i++){
                RankingProductItem item = new RankingProductItem();
                if(i==0){
                    item.rankLabel=similarProduct.title;
                    item.highlighted = true;
                }else{
                    item.highlighted = false;
                    item.rankLabel="";
                }
                item.level=medalForRank(i);
                item.productInfo= similarProduct.productList.get(i);
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Indices 0, 1 and 2 give GOLD, SILVER and COPPER; any later index, such as the fourth product
     * at index 3, stays INVALID.
     */
    private RankingProductItem.RankLevel medalForRank(int i) {
        RankingProductItem.RankLevel result=RankingProductItem.RankLevel.INVALID;
        switch (i){
            case 0:
                result=RankingProductItem.RankLevel.GOLD;
                break;
            case 1:
                result=RankingProductItem.RankLevel.SILVER;
                break;
            case 2:
                result=RankingProductItem.RankLevel.COPPER;
                break;
        }
        return result;
    }

    /**
     * There is no header row unless the header has an image URL; rate is copied unchecked as the
     * image ratio.
     */
    private SingleImageItem buildHeader(QingTouGuModelV2 model) {
        SingleImageItem item=null;
        if(model!=null&&model.header!=null&&model.header.imgUrl!=null){
            item = new SingleImageItem();
            item.imageUrl = model.header.imgUrl;
            item.ratio = model.header.rate;
        }
        return item;
    }

    /**
     * Passes the network layer's callbacks on to the page's LoadCallback. Every forward is
     * guarded, because the view can be null.
     */
    private class RankingListCallback extends ResponseCallback{
        LoginType loginType;
        LoadCallback view = null;

        @Override
        public void onMappFailure(JsonModel response, ResponseInfo responseInfo) {
            handleFailure((QingTouGuModelV2) response, responseInfo);
        }

        @Override
        public void onMappSuccess(JsonModel response, ResponseInfo responseInfo) {
            handleSuccess((QingTouGuModelV2) response, responseInfo);
        }
        public RankingListCallback(LoadingOptions loadingOptions) {
            super(loadingOptions);
        }
        public void setLoginType(LoginType type) {
            loginType=type;
        }
        public void setView(LoadCallback view) {
            this.view=view;
        }

        public void handleSuccess(QingTouGuModelV2 model, ResponseInfo responseInfo){
            if(model!=null){
                Logger.debug("LuJsonV2", "getQingTouGuData=========");
            }
            // The cache is updated under the login type set in loadRankingList even when model is
            // null, and this happens before the page is told.
            RankingListCache.getInstance().update(loginType,model);
            if (view != null) {
                view.onSuccess(model);
            }
        }

        /**
         * A failure answer is not cached; the page gets the parsed model through onFailure2.
         */
        public void handleFailure(QingTouGuModelV2 model, ResponseInfo i){
            if(i!=null)Logger.debug("LuJsonV2", i.getCode() + "==========" + i.getMessage());
            if (view != null) {
                view.onFailure2(model);
            }
        }

        @Override
        public void afterResponse() {
            if(view!=null){
                view.onComplete();
            }
        }

        @Override
        public void onFailure(NetResponse response) {
            // Transport failures run the base handling first and then reach the page as
            // onFailure2(null), so the page must accept a null model there.
            super.onFailure(response);
            if(view!=null){
                view.onFailure2(null);
            }
        }
    }
}
