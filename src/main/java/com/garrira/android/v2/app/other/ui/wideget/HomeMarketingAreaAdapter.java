/*
 * Builds one home-page marketing block from a numbered layout and fills its item views from feed
 * entries. inflateArea must run first: it picks a layout by type, collects that layout's item
 * views in order into items and remembers the type. bindData then pairs entries with those items
 * by index, setting texts, images, tracking maps and one shared click listener. A click reads the
 * tracking map back from the view tag, adds a from=home query parameter if the link has none,
 * opens the link through JumpRouter and reports the map to EventTracker.
 */
package com.garrira.android.v2.app.other.ui.wideget;

import android.app.Activity;
import android.view.View;

import com.google.image.ImageDisplayer;
import com.garrira.android.R;
import com.garrira.android.account.UserSession;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.other.HomeJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.other.home.HomePresenter;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeMarketingAreaAdapter {
   private Activity activity ;
   private HomePresenter callback;
   private View rootView ;
   private List<HomeJsonDataModel.FeatureListEntity.DataEntity> data ;
   /**
    * Item views of the current layout in id order item1 to itemN; rebuilt by each inflateArea call
    * and indexed in step with the data list.
    */
   private ArrayList<HomeMarketingItemView> items = new ArrayList<>() ;
   /**
    * Layout type last passed to inflateArea; each tracking map reports it as its model value.
    */
   private int areaType ;

   public HomeMarketingAreaAdapter(Activity activity, HomePresenter callback) {
      this.activity = activity ;
      this.callback = callback ;
   }


   /**
    * Types 1 to 5 give 2, 3, 4, 5 and 5 item slots; any other type returns null and leaves items
    * empty, because the list is cleared first. The view is inflated without a parent, so the
    * caller must add it to a container.
    */
   public View inflateArea(int type) {
      this.areaType = type ;
      items.clear();
      if (type == 1) {
         rootView = activity.getLayoutInflater().inflate(R.layout.home_market_area_1, null) ;
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item1));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item2));
      } else if (type == 2) {
         rootView = activity.getLayoutInflater().inflate(R.layout.home_market_area_2, null) ;
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item1));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item2));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item3));
      } else if (type == 3) {
         rootView = activity.getLayoutInflater().inflate(R.layout.home_market_area_3, null) ;
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item1));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item2));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item3));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item4));
      } else if (type == 4) {
         rootView = activity.getLayoutInflater().inflate(R.layout.home_market_area_4, null) ;
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item1));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item2));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item3));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item4));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item5));
      } else if (type == 5) {
         rootView = activity.getLayoutInflater().inflate(R.layout.home_market_area_5, null) ;
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item1));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item2));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item3));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item4));
         items.add( (HomeMarketingItemView) rootView.findViewById(R.id.item5));
      } else {
         rootView = null ;
      }
      return rootView ;
   }

   /**
    * True when the list has at least one entry per item slot, and also when the list is null;
    * bindData relies on it to keep data.get(i) in range, e.g. 3 entries pass for type 2's 3 slots
    * but 2 entries do not.
    */
   public boolean hasEnoughData(List<HomeJsonDataModel.FeatureListEntity.DataEntity> list) {
      return list == null || items == null || list.size() >= items.size() ;
   }

   public void bindData(List<HomeJsonDataModel.FeatureListEntity.DataEntity> list) {
      this.data = list ;
      // Fewer entries than slots binds nothing, so the area is not half filled; entries beyond the
      // slot count are ignored.
      if (data != null && hasEnoughData(data)) {
         for (int i = 0; i < items.size(); i++) {
            HomeMarketingItemView view = items.get(i) ;
            HomeJsonDataModel.FeatureListEntity.DataEntity model = data.get(i) ;
            view.setTexts(model.title, model.subTitle, model.redirectUrl);
            // The same map goes under the plain tag, which the click listener reads, and under
            // R.id.log_point; the index is 1-based, so the first slot reports model_address 1.
            view.setTag( buildTrackMap(model.redirectUrl, model.pictureUrl, areaType, i + 1));
            view.setTag(R.id.log_point, buildTrackMap(model.redirectUrl, model.pictureUrl, areaType, i + 1));
            view.setOnClickListener(clickListener);

            // Images load only for non-empty URLs; style-2 items get the large placeholder, the
            // others the small one.
            if (StringUtils.isNotEmpty((CharSequence) model.pictureUrl)) {
               int  placeHolderId = view.style == 2 ? R.drawable.lu_large_empty_pic: R.drawable.lu_empty_pic ;
               ImageDisplayer.with(view.getImageView())
                  .holderImage(placeHolderId)
                  .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                  .display(model.pictureUrl);
            }
         }
      }
   }

   /**
    * Builds the analytics payload for one slot: the target link as url_point, the picture link as
    * url_local, area type as model and 1-based slot as model_address. The login type is read when
    * bindData runs, not when the item is clicked.
    */
   private Map<String, Object> buildTrackMap(String url_point, String url_local, int areaType, int index) {
      Map<String, Object> map = new HashMap<String, Object>() ;
      map.put("category", "home") ;
      map.put("title", "banner3") ;
      map.put("url_point", url_point) ;
      map.put("url_local", url_local) ;
      map.put("model", areaType) ;
      map.put("model_address", index) ;
      map.put("click", "1") ;
      map.put("customer_base", UserSession.getLoginType());
      return map ;
   }


   /**
    * Shared by every item view; the trace enter and exit calls bracket the whole handler, and a
    * view with no plain tag does nothing in between.
    */
   private View.OnClickListener clickListener = new View.OnClickListener() {
      @Override
      public void onClick(View view) {
         NBSEventTraceEngine.onClickEventEnter(view, this);
         if (view.getTag() != null ) {
            Map map =  (Map) view.getTag() ;
            String redirectUrl = (String) map.get("url_point") ;

            // Only links with no from= at all get the marker; e.g. shop/list becomes
            // shop/list?from=home, and shop/list?id=7 becomes shop/list?id=7&from=home.
            if (!redirectUrl.contains("from=")) {
               if (redirectUrl.contains("?")) {
                  redirectUrl += "&from=home" ;
               } else {
                  redirectUrl += "?from=home" ;
               }
            }

            JumpRouter.jump(activity, redirectUrl);
            // The tracked map still holds the link without the added from= parameter.
            EventTracker.trackEvent("category", "title","address", null, map) ;
         }
         NBSEventTraceEngine.onClickEventExit();
      }
   } ;

   public List<HomeMarketingItemView> getItems() {
      return items ;
   }

   /**
    * Leaves rootView in place; a later bindData then finds no slots and binds nothing.
    */
   public void clearItems() {
      items.clear();
   }
}
