/*
 * Feeds the cover-flow strip one centred text view per amount level. setLevels swaps the list and
 * tells the strip to redraw. getEntityAt guards the bounds, so getItem and getView share one
 * lookup.
 */
package com.garrira.android.v2.app.finance.ui.widget.investheaderflow;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.v2.app.api.entity.other.BestOptionInvestDadaModel;

import java.util.List;

/**
 * One cover flow item per invest amount level, showing its amount text.
 */
public class InvestAmountHeaderAdapter extends BaseAdapter {

    /**
     * May be null, in which case getCount reports 0 and no rows are asked for.
     */
    private List<BestOptionInvestDadaModel.InvestAmountLevelListEntity> levels;

    public InvestAmountHeaderAdapter(List<BestOptionInvestDadaModel.InvestAmountLevelListEntity> levels) {
        this.levels = levels;
    }

    public void setLevels(List<BestOptionInvestDadaModel.InvestAmountLevelListEntity> levels) {
        this.levels = levels;
        notifyDataSetChanged();
    }

    /** Null outside the levels. */
    public BestOptionInvestDadaModel.InvestAmountLevelListEntity getEntityAt(int position) {
        return levels == null || position < 0 || position >= levels.size() ? null : levels.get(position);
    }

    @Override
    public int getCount() {
        return levels == null ? 0 : levels.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntityAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that is not a TextView is dropped and a new one is built, so rows need
        // no holder or tag.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(getEntityAt(position).investAmountDisplay);
        return view;
    }
}
