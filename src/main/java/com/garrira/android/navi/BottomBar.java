/*
 * Bottom navigation bar that fills the inherited icon, label and tab views from a list of NaviItem
 * objects, reports each tab tap to analytics and to that item's TabClickListener, and swaps icon
 * text and selected state when a tab is chosen. setItemsIconResource must run before selectTab,
 * because selectTab reads the stored items. A separate touch listener hears every ACTION_DOWN on
 * the bar before normal dispatch.
 */
package com.garrira.android.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomBar extends com.garrira.android.ui.BottomBar {

    public void setmBottomBarListener(BottomBarTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    private BottomBarTouchListener touchListener;
    public interface BottomBarTouchListener{
        public void onTouchDown();
    }

    protected List<NaviItem> items;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Throws a RuntimeException for a null list or one whose size differs from the icon count, so
     * items and views stay aligned by index.
     */
    public void setItemsIconResource(ArrayList<NaviItem> items) {
        if (items == null || items.size() != iconViews.length) {
            throw new RuntimeException();
        }

        this.items = items;

        final int length = iconViews.length;
        for (int i = 0; i < length; i++) {
            final NaviItem item = items.get(i);
            iconViews[i].setText(item.getNormalText());
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);

                    // The tab index comes from the tapped view's tag, which must hold an Integer.
                    // That index goes to both tracking and the item's listener.
                    int curTag = (int) v.getTag();
                    trackTabClick(curTag);

                    item.getTabClickListener().onTabClick(curTag);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    /**
     * The chosen index gets the selected text and state on its icon and label, and every other tab
     * is reset to normal. An out-of-range index leaves all tabs normal.
     */
    public void selectTab(int tabIndex) {
        final int length = iconViews.length;
        for (int i = 0; i < length; i++) {
            if (i == tabIndex) {
                iconViews[i].setText(this.items.get(i).getSelectedText());

                iconViews[i].setSelected(true);
                labelViews[i].setSelected(true);
            } else {
                iconViews[i].setText(this.items.get(i).getNormalText());

                iconViews[i].setSelected(false);
                labelViews[i].setSelected(false);
            }
        }
    }


    /**
     * Any index other than 1, 2 or 3 keeps the home_tab default; for example, tab 2 is tracked as
     * find_tab and tab 0 as home_tab.
     */
    private void trackTabClick(int tabIndex) {
        String tracker = "home_tab";
        switch (tabIndex){
            case 1:
                tracker = "invest_tab";
                break;
            case 2:
                tracker = "find_tab";
                break;
            case 3:
                tracker = "account_tab";
        }
        Map<String, Object> dimensions = new HashMap<>();
        dimensions.put("category", tracker);
        EventTracker.trackEvent("category", "title", "address", null, dimensions);
    }

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Notifies only on ACTION_DOWN and never consumes the event, so children still receive it
        // through super.
        if(ev.getAction() == MotionEvent.ACTION_DOWN && touchListener != null){
            touchListener.onTouchDown();
        }
        return super.dispatchTouchEvent(ev);
    }
}
