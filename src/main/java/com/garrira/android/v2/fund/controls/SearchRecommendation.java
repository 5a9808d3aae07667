/*
 * A recommendation panel whose grid expands to show every item and reports taps to one listener.
 * When a tap is not handled, or no listener is set, the panel hides itself.
 */
package com.garrira.android.v2.fund.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.WrapGridView;
import com.garrira.android.fund.R;
import com.garrira.android.v2.app.api.entity.fund.FundRecommendation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class SearchRecommendation extends LinearLayout implements AdapterView.OnItemClickListener {
    WrapGridView gridView = null;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Clicks on the panel outside the grid only ask for focus.
            requestFocus();
            NBSEventTraceEngine.onClickEventExit();
        }
    };
    OnSearchRecommendationListener listener = null;
    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        gridView = (WrapGridView) findViewById(R.id.gv_recommendation);
        gridView.setOnItemClickListener(this);
        gridView.setExpandAllItem(true);
        setOnClickListener(clickListener);
    }

    public SearchRecommendation(Context context) {
        this(context, null, 0);
    }

    public SearchRecommendation(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRecommendation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        boolean result = false;
        // The item is read and cast to Rcmd only when a listener is set; with no listener the tap
        // just hides the panel.
        if (listener != null) {
            FundRecommendation.Rcmd rcmd = (FundRecommendation.Rcmd) parent.getItemAtPosition(position);
            result = listener.onSearchRecommendationClick(rcmd);
        }
        if (!result) {
            setVisibility(View.GONE);
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    public void setSearchRecommendationClick(OnSearchRecommendationListener listener) {
        this.listener = listener;
    }

    public void setAdapter(BaseAdapter adapter) {
        gridView.setAdapter(adapter);
        // Unlike the history panel, a null adapter hides this whole panel with INVISIBLE, which
        // keeps its space in the layout.
        ViewUtils.setVisibilityIfChanged(this, (adapter == null ? View.INVISIBLE : View.VISIBLE));
    }

    public interface OnSearchRecommendationListener {
        boolean onSearchRecommendationClick(FundRecommendation.Rcmd rcmd);
    }
}
