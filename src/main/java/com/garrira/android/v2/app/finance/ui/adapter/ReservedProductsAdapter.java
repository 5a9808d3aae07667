/*
 * Lists reserved investment plans, one row per plan showing its display name, next debit date and
 * per-term amount. The adapter keeps its own product list; setProducts replaces it and clear
 * empties it, and each then refreshes the view. Tapping a row's detail area calls
 * ReservedInvestNavigator.openReservedManager. That call receives the hosting fragment, the plan
 * id as a string and the ListStatus value given at construction.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ReservedProductsListModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.bridge.ReservedInvestNavigator;
import com.garrira.android.v2.app.finance.invest.ReservedInvestListPresenter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class ReservedProductsAdapter extends BaseAdapter {

    private Context context;
    private List<ReservedProductsListModel.ReservedProductGsonEntity> products = new ArrayList<ReservedProductsListModel.ReservedProductGsonEntity>();
    private GarriraBaseUIFragment fragment;
    /**
     * Passed unchanged to openReservedManager on each click; nothing else in the adapter reads it.
     */
    private ReservedInvestListPresenter.ListStatus listener;

    public ReservedProductsAdapter(Context context, GarriraBaseUIFragment fragment, ReservedInvestListPresenter.ListStatus listener) {
        this.context = context;
        this.fragment = fragment;
        this.listener = listener;
    }

    public void clear() {
        this.products.clear();
        notifyDataSetChanged();
    }

    public void setProducts(List<ReservedProductsListModel.ReservedProductGsonEntity> products) {
        this.products.clear();
        // addAll throws on a null argument, so callers must pass an empty list rather than null.
        this.products.addAll(products);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_reserved_invest, null);
            viewHolder = new ViewHolder();
            viewHolder.detailLayout = (LinearLayout) convertView.findViewById(R.id.layout_to_detail);
            viewHolder.planNameText = (TextView) convertView.findViewById(R.id.plan_name);
            viewHolder.nextDebitDateText = (TextView) convertView.findViewById(R.id.plan_next_debit_date);
            viewHolder.everyTermInvestText = (TextView) convertView.findViewById(R.id.plan_every_term_invest);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binding runs on every getView call, for new and recycled rows alike, so the text and the
        // click listener always match the current position.
        bindView(position, viewHolder);
        return convertView;
    }

    private void bindView(final int position, final ViewHolder viewHolder) {
        ReservedProductsListModel.ReservedProductGsonEntity entity = products.get(position);
        viewHolder.planNameText.setText(entity.productDisplayName);
        viewHolder.nextDebitDateText.setText(entity.nextFireDateDesc);
        // investAmount is converted with String.valueOf before it is passed to
        // NumberUtils.formatTrimmedString.
        viewHolder.everyTermInvestText.setText(NumberUtils.formatTrimmedString(String.valueOf(entity.investAmount)) + "");
        // A new listener replaces the one left from the row's previous position, so a recycled row
        // opens the plan it now shows.
        viewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace engine's enter and exit calls bracket the navigation call.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The entry is looked up again from the captured position when the row is tapped,
                // so it reflects the list contents at click time rather than at bind time.
                ReservedInvestNavigator.openReservedManager(fragment, String.valueOf(products.get(position).planId), listener);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    class ViewHolder {
        LinearLayout detailLayout;
        TextView planNameText, nextDebitDateText, everyTermInvestText;
    }
}
