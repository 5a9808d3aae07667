/*
 * Inflates one of nine marketing area layouts for the discovery screen and fills it with data.
 * inflateArea must run first: it picks a layout by area type and records its item views in two
 * lists, either DiscoveryMarketingItemView cells or RelativeLayout wrappers. The bind methods then
 * read those lists. bindItems fills the plain cells and bindTopItems fills the cells inside the
 * wrappers, giving every cell its title, image and a tag of tracking parameters. A shared click
 * listener reads that tag back to log the event and open the item's url.
 */
package com.garrira.android.v2.app.discovery.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.image.ImageDisplayer;
import com.garrira.android.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.discovery.DiscoveryJsonDataModel;
import com.garrira.android.v2.app.discovery.data.DiscoveryDataManager;
import com.garrira.android.v2.app.discovery.ui.fragment.DiscoveryFragment;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscoveryMarketAreaBuilder {
    private Activity activity;
    private DiscoveryFragment fragment;
    /**
     * Last type passed to inflateArea; bindItems sends it as one of the tracking values.
     */
    private int areaType;
    private View areaView;
    /**
     * Cells found by inflateArea for types 1 to 6; empty for any other type.
     */
    private ArrayList<DiscoveryMarketingItemView> items = new ArrayList<>();
    /**
     * Wrapper layouts found for types 7 to 9; each holds one cell, which bindTopItems looks up and
     * binds.
     */
    private ArrayList<RelativeLayout> topItems = new ArrayList<>();

    public DiscoveryMarketAreaBuilder(Activity activity, DiscoveryFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Both lists are cleared first, so cells from an earlier call are never bound after the view
     * changes. Types 3, 4 and 6 load layouts whose numbers differ from the type: 3 loads area_4
     * with four cells, 4 loads area_6 with five, and 6 loads area_3 with three. A type outside 1
     * to 9 returns null and leaves both lists empty, so later bind calls do nothing.
     */
    public View inflateArea(int areaType) {
        this.areaType = areaType;
        items.clear();
        topItems.clear();
        switch (areaType) {
            case 1:
                // Inflated with a null parent, so the returned view is not attached and the caller
                // must add it to a container.
                areaView = activity.getLayoutInflater().inflate(R.layout.discovery_market_area_1, null);
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item1)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item2)));
                break;
            case 2:
                areaView = activity.getLayoutInflater().inflate(R.layout.discovery_market_area_2, null);
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item1)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item2)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item3)));
                break;
            case 3:
                areaView = activity.getLayoutInflater().inflate(R.layout.discovery_market_area_4, null);
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item1)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item2)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item3)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item4)));
                break;
            case 4:
                areaView = activity.getLayoutInflater().inflate(R.layout.discovery_market_area_6, null);
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item1)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item2)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item3)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item4)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item5)));
                break;
            case 5:
                areaView = activity.getLayoutInflater().inflate(R.layout.discovery_market_area_5, null);
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item1)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item2)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item3)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item4)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item5)));
                break;
            case 6:
                areaView = activity.getLayoutInflater().inflate(R.layout.discovery_market_area_3, null);
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item1)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item2)));
                items.add(((DiscoveryMarketingItemView) areaView.findViewById(R.id.item3)));
                break;
            case 7:
                areaView = activity.getLayoutInflater().inflate(R.layout.discovery_top_market_area1, null);
                topItems.add(((RelativeLayout)areaView.findViewById(R.id.item_one)));
                topItems.add(((RelativeLayout)areaView.findViewById(R.id.item_two)));
                break;
            case 8:
                areaView = activity.getLayoutInflater().inflate(R.layout.discovery_top_market_area2, null);
                topItems.add(((RelativeLayout)areaView.findViewById(R.id.item_one)));
                topItems.add(((RelativeLayout)areaView.findViewById(R.id.item_two)));
                topItems.add(((RelativeLayout)areaView.findViewById(R.id.item_three)));
                break;
            case 9:
                areaView = activity.getLayoutInflater().inflate(R.layout.discovery_top_market_area3, null);
                topItems.add(((RelativeLayout)areaView.findViewById(R.id.item_one)));
                topItems.add(((RelativeLayout)areaView.findViewById(R.id.item_two)));
                topItems.add(((RelativeLayout)areaView.findViewById(R.id.item_three)));
                topItems.add(((RelativeLayout)areaView.findViewById(R.id.item_four)));
                break;
            default:
                areaView = null;
                break;
        }
        return areaView;
    }

    /**
     * The list must hold at least as many beans as there are wrappers, and bean x fills wrapper x;
     * extra beans are ignored. The cell's id follows the wrapper's position, so wrapper 0 uses
     * item1 and wrapper 2 uses item3. An index of 4 or more ends the loop.
     */
    public void bindTopItems(List<DiscoveryJsonDataModel.FirstLevelMenuBean.SubComponentsBean1.SubComponentsBean2.SubComponentsBean3.SubComponentsBean> topItems) {
        for(int x = 0; x < this.topItems.size(); x++) {
            RelativeLayout layout = this.topItems.get(x);
            DiscoveryMarketingItemView item ;
            switch (x) {
                case 0:
                    item = ((DiscoveryMarketingItemView)layout.findViewById(R.id.item1));
                    break;
                case 1:
                    item = ((DiscoveryMarketingItemView)layout.findViewById(R.id.item2));
                    break;
                case 2:
                    item = ((DiscoveryMarketingItemView)layout.findViewById(R.id.item3));
                    break;
                case 3:
                    item = ((DiscoveryMarketingItemView)layout.findViewById(R.id.item4));
                    break;
                default:
                    return;
            }

            DiscoveryJsonDataModel.FirstLevelMenuBean.SubComponentsBean1.SubComponentsBean2.SubComponentsBean3.SubComponentsBean bean = topItems.get(x);
            item.setTitleAndSubtitle(bean.title, bean.subTitle, bean.redirectUrl);
            // The seventh tracking value is "1" when there are exactly two wrappers (type 7) and
            // "2" otherwise. The last value is the 1-based position, so the third wrapper sends
            // "3".
            item.setTag(DiscoveryDataManager.buildEventParams("find", "banner1", "", bean.redirectUrl, bean.pictureUrl, "", this.topItems.size() == 2 ? "1" : "2", String.valueOf(x + 1)));
            item.setOnClickListener(itemClickListener);
            // With no picture url the cell's image view is left unchanged.
            if (StringUtils.isNotEmpty(bean.pictureUrl)) {
                // Cells with itemType 2 get the larger placeholder, which shows while the picture
                // loads.
                int defaultResId = item.itemType == 2 ? R.drawable.lu_large_empty_pic : R.drawable.lu_empty_pic;
                ImageDisplayer.with(item.getImageView()).holderImage(defaultResId)
                        .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                        .display(bean.pictureUrl);
            }
        }
    }

    /**
     * Bean x fills cell x, so the list needs at least as many beans as cells; extra beans are
     * ignored.
     */
    public void bindItems(List<DiscoveryJsonDataModel.FirstLevelMenuBean.SubComponentsBean1.SubComponentsBean2.SubComponentsBean3.SubComponentsBean> items) {
        for (int x = 0; x < this.items.size(); x++) {
            DiscoveryMarketingItemView item = this.items.get(x);
            DiscoveryJsonDataModel.FirstLevelMenuBean.SubComponentsBean1.SubComponentsBean2.SubComponentsBean3.SubComponentsBean bean = items.get(x);
            item.setTitleAndSubtitle(bean.title, bean.subTitle, bean.redirectUrl);
            // Unlike bindTopItems, the seventh value is the area type itself, e.g. "4" for the
            // five-cell layout, and the event is labelled banner2.
            item.setTag(DiscoveryDataManager.buildEventParams("find", "banner2", "", bean.redirectUrl, bean.pictureUrl, "", String.valueOf(areaType), String.valueOf(x + 1)));
            item.setOnClickListener(itemClickListener);
            if (StringUtils.isNotEmpty(bean.pictureUrl)) {
                // Here cells with itemType 2 use the 200x140 placeholder instead.
                int defaultResId = item.itemType == 2 ? R.drawable.lu_large_empty_pic_200x140 : R.drawable.lu_empty_pic;
                ImageDisplayer.with(item.getImageView()).holderImage(defaultResId)
                        .scaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_XY)
                        .display(bean.pictureUrl);
            }
        }
    }

    // The item's tag holds its tracking params, including the target url
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
           // The enter and exit calls bracket the whole handler for click tracing.
           NBSEventTraceEngine.onClickEventEnter(v, this);
           if (v.getTag() != null) {
               // The tag must be the string HashMap that the bind methods store; any other tag
               // type fails this cast.
               HashMap<String, String> params = (HashMap<String, String>) v.getTag();
               DiscoveryDataManager.trackEvent(params);

               // A missing or empty url_point still logs the event but opens nothing.
               String url = params.get("url_point");
               if (StringUtils.isNotEmpty(url)) {
                   // The url goes to the data manager first and then to the router.
                   DiscoveryDataManager.openRedirectUrl(url, activity);
                   JumpRouter.jump(activity, url);
               }
           }
           NBSEventTraceEngine.onClickEventExit();
        }
    };
}
