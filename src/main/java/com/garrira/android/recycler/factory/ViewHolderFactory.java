/*
 * Contract behind MultiTypeAdapter: entries can ask it for a view type, and the adapter asks it
 * for a holder around an inflated view.
 */
package com.garrira.android.recycler.factory;

import android.view.View;

import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.recycler.item.ItemViewType;

public interface ViewHolderFactory<T> {

    int getViewType(ItemViewType item, int position);

    BaseViewHolder createViewHolderFromView(int type, View view);

    BaseViewHolder createViewHolderFromData(int type, T data);
}
