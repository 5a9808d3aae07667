/*
 * Static helpers that send analytics events through EventTracker. trackCategory fixes the category
 * to "my_account" and delegates to trackEvent, which puts only the non-empty values into the event
 * map. trackRecommendAppear reports up to three recommended products, starting at the first one
 * visible in the scroll view, and then one event for the whole recommendation section.
 */
package com.garrira.android.myaccount.util;

import android.widget.HorizontalScrollView;

import com.garrira.android.myaccount.model.AccountState;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.myaccount.ui.widget.AccountRecommendContainer;

import java.util.HashMap;
import java.util.Map;

public class AccountTrackUtil {
    public static void trackCategory(CharSequence title, String url_point) {
        trackEvent("my_account", title, url_point);
    }

    /**
     * Empty values are left out of the map. For example, title "x" with an empty url_point gives a
     * map with only category and title.
     */
    public static void trackEvent(CharSequence category, CharSequence title, String url_point) {
        Map<String, Object> values = new HashMap<>();
        if (StringUtils.isNotEmpty(category)) {
            values.put("category", category);
        }
        if (StringUtils.isNotEmpty(title)) {
            values.put("title", title);
        }
        if (StringUtils.isNotEmpty(url_point)) {
            values.put("url_point", url_point);
        }
        EventTracker.trackEvent("category", "title", "url_point", null, values);
    }

    public static void trackRecommendAppear(HorizontalScrollView recommendScroll, AccountRecommendContainer recommendViews, AccountState state) {
        // With no recommended products, no events are sent at all, not even the section event.
        if(state.recommendState == null || state.recommendState.products == null || state.recommendState.products.isEmpty()){
            return;
        }
        int start = 0;
        // If either view is null, nothing is tracked, including the section event.
        if(recommendScroll != null && recommendViews != null) {
            float scale = recommendViews.getItemWidth();
            if(scale != 0f){
                // The first visible index is the scroll offset divided by the item width. For
                // example, scrollX 750 with an item width of 300 gives start 2. A zero width keeps
                // start at 0.
                start = (int) (recommendScroll.getScrollX() / scale);
            }
            Map<String, Object> values1 = new HashMap<>();
            // At most three products are reported, stopping at the end of the list. With five
            // products and start 3, only indices 3 and 4 are sent. The same map is reused and
            // overwritten on each pass.
            for (int k = 0; k < 3 && start < state.recommendState.products.size(); k++, start++) {
                values1.put("category", "my_account");
                values1.put("title", "bottom_recommend_product");
                values1.put("click", "0");
                // address is the product's index in the recommended list.
                values1.put("address", String.valueOf(start));
                values1.put("product_id", state.recommendState.products.get(start).id);
                values1.put("auto_recommend", "1");
                EventTracker.trackEvent("category", "title", null, null, values1);
                Logger.e("onTargetAppear", String.valueOf(start));
            }
            Map<String, Object> values = new HashMap<>();
            values.put("category", "my_account");
            values.put("title", "bottom_recommend");
            values.put("click", "0");
            EventTracker.trackEvent("category", "title", null, null, values);
        }
    }
}
