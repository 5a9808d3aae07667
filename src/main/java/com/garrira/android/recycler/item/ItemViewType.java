/*
 * Implemented by list entries so MultiTypeAdapter can ask each one for its view type.
 */
package com.garrira.android.recycler.item;

import com.garrira.android.recycler.factory.ViewHolderFactory;

public interface ItemViewType {
    int getItemViewType(ViewHolderFactory factory, int position);
}
