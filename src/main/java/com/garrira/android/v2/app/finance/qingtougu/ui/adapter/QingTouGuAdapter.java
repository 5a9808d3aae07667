/*
 * Recycler adapter for the sectioned list. Holders come from the shared factory, using a list item
 * chosen from the view type as sample data. It also maps between adapter positions and the
 * sectionId that every item carries through BaseItem, so a section index widget can jump to a
 * section or show the current one.
 */
package com.garrira.android.v2.app.finance.qingtougu.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garrira.android.recycler.adapter.MultiTypeAdapter;
import com.garrira.android.recycler.factory.ViewHolderFactory;
import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.v2.app.finance.qingtougu.ui.item.BaseItem;
import com.garrira.android.v2.app.finance.qingtougu.ui.widget.SectionIndex;

public class QingTouGuAdapter extends MultiTypeAdapter implements SectionIndex {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public QingTouGuAdapter(ViewHolderFactory viewHolderFactory) {
        super(viewHolderFactory);
    }

    // viewType 不小于 10 时，对应的数据位置为 viewType - 10
    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= 10) {
            return factory.createViewHolderFromData(viewType, items.get(viewType - 10));
        }
        // View types below 10 build their holder from the first item, so the list must hold at
        // least one item here.
        return factory.createViewHolderFromData(viewType, items.get(0));
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first position whose item has the section; with sections
        // [1, 1, 2, 2], section 2 gives 2. An unknown section falls back to 0.
        for (int i = 0; i < getItemCount(); i++) {
            if (items != null && section == ((BaseItem) items.get(i)).sectionId) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions past the end, a null list or a null item all map to section 0.
        if (items == null || items.size() <= position || ((BaseItem) items.get(position)) == null) {
            return 0;
        }
        return ((BaseItem) items.get(position)).sectionId;
    }

}
