/*
 * Lays out a horizontal strip of equally wide title tabs, one per ProductItem, each tagged with
 * its item. A tab click highlights the tabs whose sectionId matches, asks the SectionIndex adapter
 * for that section's first position, and scrolls the list there, then notifies the click listener.
 * Scrolling needs setListView and setAdapter to have been called; without them only the highlight
 * changes. IndexableListView also calls setTitleSelect while the user scrolls, so the highlight
 * follows the list.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.finance.qingtougu.ui.model.ProductItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class IndexLayout extends LinearLayout {

    private RecyclerView listView;
    private SectionIndex sectionAdapter;
    private TitleClickListener clickListener;

    public IndexLayout(Context context) {
        super(context);
    }

    public IndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null or empty list leaves the current tabs in place; otherwise every tab is rebuilt.
     */
    public void setTitles(List<ProductItem> titles) {
        if (titles != null && titles.size() > 0) {
            removeAllViews();
            for (int i = 0; i < titles.size(); i++) {
                final RelativeLayout titleV = (RelativeLayout)View.inflate(getContext(), R.layout.qingtougu_title_item, null);
                TextView tv = (TextView) titleV.findViewById(R.id.title_value);
                final String header = titles.get(i).header;
                tv.setText(header);
                // With four or more tabs the text is shrunk to 12dp so the titles fit the narrower
                // tabs.
                if (titles.size() >= 4) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                }
                // A width of 0 with weight 1 splits the strip equally, so with 4 tabs each one
                // takes a quarter of the width.
                LinearLayout.LayoutParams params = new LayoutParams(0, DensityUtil.dipToPx(45), 1.0f);
                // The captured sectionId, not the loop index, is what a click selects, so the
                // section ids need not be 0..n-1.
                final int sectionId = titles.get(i).sectionId;
                titleV.setTag(titles.get(i));
                titleV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        setTitleSelectAndList(sectionId);
                        if (clickListener != null) {
                            clickListener.onTitleClick(view, header);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                addView(titleV, params);
            }
        }
    }

    public void setTitleSelectAndList(int sectionId) {
        setTitleSelect(sectionId);
        setListSelction(sectionId);
    }

    private void setListSelction(int sectionId) {
        if (sectionAdapter == null) {
            return;
        }
        if (!(sectionAdapter instanceof SectionIndex)) {
            return;
        }
        // If the adapter reports position 5 but the list holds only 4 items, no scroll happens;
        // otherwise an offset of 0 puts that row at the top.
        int position = sectionAdapter.getPositionForSection(sectionId);
        if (listView != null && listView.getLayoutManager().getItemCount() > position) {
            ((LinearLayoutManager)listView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        }
    }

    /**
     * Tabs whose tagged sectionId matches get the visible underline and the highlight color, and
     * all other tabs are reset. Tabs lacking either view are skipped.
     */
    public void setTitleSelect(int sectionId) {
        for (int i = 0; i< getChildCount(); i++) {
            final View titleV = getChildAt(i);
            View bottomView = titleV.findViewById(R.id.title_bottomline);
            TextView titleTextV = (TextView) titleV.findViewById(R.id.title_value);
            if (bottomView == null || titleTextV == null) {
                continue;
            }
            if (titleV.getTag() != null && titleV.getTag() instanceof ProductItem && ((ProductItem)titleV.getTag()).sectionId == sectionId) {
                bottomView.setVisibility(VISIBLE);
                titleTextV.setTextColor(getResources().getColor(R.color.color_fc7946));
            } else {
                // INVISIBLE rather than GONE keeps the underline's space, so tab heights stay the
                // same.
                bottomView.setVisibility(View.INVISIBLE);
                titleTextV.setTextColor(getResources().getColor(R.color.color_697d91));
            }
        }
    }

    public void setAdapter(SectionIndex sectionAdapter) {
        this.sectionAdapter = sectionAdapter;
    }

    public void setListView(RecyclerView listView) {
        this.listView = listView;
    }
    
    
    
    public void setClickLog(TitleClickListener clickListener) {
        this.clickListener = clickListener;
    }
    
    public static interface TitleClickListener {
        public void onTitleClick(View titleItem, String title);
    }

}
