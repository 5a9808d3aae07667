/*
 * Adapter for a list of ItemViewType entries, where each entry reports its own view type through
 * the shared ViewHolderFactory. The view type doubles as the layout resource id.
 * createItemViewHolder inflates that layout and asks the factory for a BaseViewHolder wrapping the
 * view. bindViewHolder then passes the entry, its position and this adapter to that holder's bind.
 */
package com.garrira.android.recycler.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.recycler.item.ItemViewType;
import com.garrira.android.recycler.factory.ViewHolderFactory;

public class MultiTypeAdapter extends RecyclerView.Adapter {

    public List<ItemViewType> items;
    public GarriraBaseFragmentV2 fragment;

    //根据类型创建ViewHolder
    public ViewHolderFactory factory;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder must be a BaseViewHolder, since the factory creates them; any other holder
        // fails this cast.
        bindViewHolder((BaseViewHolder) holder, position);
    }


    public MultiTypeAdapter(ViewHolderFactory factory) {
        this.factory = factory;
    }

    public void setFragment(GarriraBaseFragmentV2 fragment) {
        this.fragment = fragment;
    }

    /**
     * Replaces the list reference and redraws all rows. Passing null shows an empty list, because
     * getItemCount then returns 0.
     */
    public void setItems(List<ItemViewType> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        // The entry chooses its type and receives both the factory and its position.
        return items.get(position).getItemViewType(factory, position);
    }

    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The view type is used directly as the layout id and inflated against the parent without attaching.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // The factory maps the same type value, together with the inflated view, to a holder.
        BaseViewHolder viewHolder = factory.createViewHolderFromView(viewType, view);
        return viewHolder;
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(items.get(position), position, this);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

}
