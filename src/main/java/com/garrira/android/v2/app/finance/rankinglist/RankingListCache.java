/*
 * Builds click-tracking records for the two product lists of a ranking response and reports click
 * changes to EventTracker. The records live in one shared, lazily created instance. update must
 * run first: it clears both lists and refills them from the model, tagging each entry with a page
 * name chosen by LoginType and a position label. markClicked then flags and reports one matching
 * entry, and resetClicks sets every entry back to "0" and reports each one.
 */
package com.garrira.android.v2.app.finance.rankinglist;

import android.text.TextUtils;

import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModelV2;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.finance.rankinglist.model.LoginType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RankingListCache {
    /**
     * One tracked product slot. page and module are passed to EventTracker as separate arguments,
     * while toMap carries the other fields.
     */
    public static class TrackingEntry{
        public String page;
        public String module;
        public String type;
        public String address;
        public String urlPoint;
        public String click="0";
        /**
         * page and module never go into the map, and a null or empty field is left out rather than
         * mapped; a product with no schemaLink yields no "url_point" key.
         */
        public Map<String,Object> toMap(){
            Map<String,Object> result=new HashMap<String, Object>();
            putIfPresent(result,"type",type);
            putIfPresent(result,"address",address);
            putIfPresent(result,"url_point",urlPoint);
            putIfPresent(result,"click",click);
            return result;
        }

        private void putIfPresent(Map<String, Object> result, String key, String value) {
            if(!TextUtils.isEmpty(value)&&!TextUtils.isEmpty(key)){
                result.put(key,value);
            }
        }
    }
    /**
     * Created on the first getInstance call and reused afterwards, so the lists survive from one
     * update call to the next.
     */
    private static RankingListCache instance;
    public ArrayList<TrackingEntry> similarItems = new ArrayList<TrackingEntry>();
    public ArrayList<TrackingEntry> defaultItems = new ArrayList<TrackingEntry>();
    private RankingListCache(){

    }
    public static RankingListCache getInstance(){
        if(instance==null){
            instance=new RankingListCache();
        }
        return instance;
    }
    /**
     * Replaces both lists wholesale, so entries and click flags from an earlier response are
     * dropped. A null model or a null or empty product list leaves that list empty.
     */
    public void update(LoginType type,QingTouGuModelV2 model){
        similarItems.clear();
        defaultItems.clear();
        String page;
        // Any type other than LOGIN, including null, gets "promotion_list".
        if(LoginType.LOGIN.equals(type)){
            page="Hotlist";
        }else{
            page="promotion_list";
        }
        if(model!=null&&model.similarProduct!=null
                &&model.similarProduct.productList!=null
                &&model.similarProduct.productList.size()>0){
            for(int i=0;i<model.similarProduct.productList.size();i++){
                TrackingEntry entry=new TrackingEntry();
                entry.page=page;
                entry.module="light_rec_list";
                // Positions are 1-based: the third similar product gets "top3". Default products
                // use "number" instead, for example "number3".
                entry.address="top"+(i+1);
                entry.type= model.similarProduct.productList.get(i).displayName;
                entry.urlPoint= model.similarProduct.productList.get(i).schemaLink;
                similarItems.add(entry);
            }
        }
        if(model!=null&&model.defaultProduct!=null
                &&model.defaultProduct.productList!=null
                &&model.defaultProduct.productList.size()>0){
            for(int i=0;i<model.defaultProduct.productList.size();i++){
                TrackingEntry entry=new TrackingEntry();
                entry.page=page;
                entry.module="light_rec_list";
                entry.address="number"+(i+1);
                entry.type= model.defaultProduct.productList.get(i).displayName;
                entry.urlPoint= model.defaultProduct.productList.get(i).schemaLink;
                defaultItems.add(entry);
            }
        }
    }
    /**
     * Similar items are searched before default items, and only the first match is flagged and
     * reported. A link present in both lists therefore marks only the similar entry. A null or
     * empty link does nothing, and any exception raised while matching or tracking is caught and
     * ignored.
     */
    public void markClicked(String schemaLink){
        try {
            if(!TextUtils.isEmpty(schemaLink)){
                for(int i=0;i<similarItems.size();i++ ){
                    if(schemaLink.equals(similarItems.get(i).urlPoint)){
                        // The flag is set before toMap runs, so the event carries click "1".
                        similarItems.get(i).click="1";
                        EventTracker.trackEvent(similarItems.get(i).module,similarItems.get(i).page,similarItems.get(i).toMap());
                        return;
                    }
                }
                for(int i=0;i<defaultItems.size();i++){
                    if(schemaLink.equals(defaultItems.get(i).urlPoint)){
                        defaultItems.get(i).click="1";
                        EventTracker.trackEvent(defaultItems.get(i).module,defaultItems.get(i).page,defaultItems.get(i).toMap());
                        return;
                    }
                }
            }
        } catch (Exception e) {
        }

    }
    /**
     * Sends one event per entry, even for entries never clicked. With 3 similar and 5 default
     * items this produces 8 events, each with click "0".
     */
    public void resetClicks(){
        try {
            for(int i=0;i<similarItems.size();i++ ){
                similarItems.get(i).click="0";
                EventTracker.trackEvent(similarItems.get(i).module,similarItems.get(i).page,similarItems.get(i).toMap());
            }
            for(int i=0;i<defaultItems.size();i++){
                defaultItems.get(i).click="0";
                EventTracker.trackEvent(defaultItems.get(i).module,defaultItems.get(i).page,defaultItems.get(i).toMap());
            }
        } catch (Exception e) {
        }

    }
}
