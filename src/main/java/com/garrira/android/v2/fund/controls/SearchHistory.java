/*
 * A search history panel whose list expands to show every item and whose taps go to one
 * OnSearchHistoryListener. Tapping an item or the clear label asks the listener first; if it
 * returns false or no listener is set, the panel hides itself. Touches on the panel and
 * scroll-state changes of the list are also forwarded to the listener. setHistoryAdapter fills the
 * list and shows the panel again.
 */
package com.garrira.android.v2.fund.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.fund.R;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.fund.FundSearchControllerV2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SearchHistory extends LinearLayout implements AdapterView.OnItemClickListener {
    TextView historyIcon = null;
    TextView cleanButton = null;
    WrapViewList historyList = null;
    View contentLayout = null;
    /**
     * Shared by the clear label and the panel itself. The clear label reports a null item to the
     * listener to mean clearing, and any other click asks for focus on the panel.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (v == cleanButton) {
                if (listener == null || !listener.onSearchHistoryClick(null)) {
                    setVisibility(View.GONE);
                }
            } else {
                requestFocus();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    OnSearchHistoryListener listener = null;

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        // The three children are looked up inside lay_history_content, so they must sit in that
        // container in the layout.
        contentLayout = findViewById(R.id.lay_history_content);
        historyIcon = (TextView) contentLayout.findViewById(R.id.tv_history_icon);
        cleanButton = (TextView) contentLayout.findViewById(R.id.tv_history_clean);
        historyList = (WrapViewList) contentLayout.findViewById(R.id.lv_history);
        historyList.setExpandAllItem(true);
        historyIcon.setTypeface(com.garrira.android.common.component.GlobalApp.iconFont);
        historyList.setOnItemClickListener(this);
        cleanButton.setOnClickListener(clickListener);
        setOnClickListener(clickListener);
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listener != null) {
                    listener.onScrollStateChanged(historyList, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
                Logger.debug("devlog", "scroll firstVisibleItem:" + firstVisibleItem + " visibleCount=" + visibleItemCount);
            }
        });
    }

    public SearchHistory(Context context) {
        this(context, null, 0);
    }

    public SearchHistory(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The listener sees every touch before the default handling; nothing is read back from it, and
     * the return value stays the LinearLayout's own.
     */
    @Override public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            listener.onSearchHistoryTouch(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        boolean result = false;
        // The adapter's items must be SearchResultItem objects, or this cast throws
        // ClassCastException.
        FundSearchControllerV2.SearchResultItem item = (FundSearchControllerV2.SearchResultItem) parent.getItemAtPosition(position);
        if (listener != null) {
            result = listener.onSearchHistoryClick(item);
        }
        if (!result) {
            setVisibility(View.GONE);
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    public void setSearchHistoryClciker(OnSearchHistoryListener listener) {
        this.listener = listener;
    }

    /**
     * A null adapter leaves the content INVISIBLE, which keeps its space. The panel itself is made
     * VISIBLE either way, undoing any earlier hide.
     */
    public void setHistoryAdapter(BaseAdapter adapter) {
        historyList.setAdapter(adapter);
        ViewUtils.setVisibilityIfChanged(contentLayout, (adapter == null ? View.INVISIBLE : View.VISIBLE));
        ViewUtils.setVisibilityIfChanged(this, View.VISIBLE);

    }

    public interface OnSearchHistoryListener {
        boolean onSearchHistoryClick(FundSearchControllerV2.SearchResultItem item);

        void onSearchHistoryTouch(MotionEvent event);

        void onScrollStateChanged(ListView lv, int scrollState);
    }
}
