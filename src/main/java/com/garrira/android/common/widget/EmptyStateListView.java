/*
 * Supplies an embedded empty-list layout for option type 4 and leaves every other type to the
 * default provider.
 */
package com.garrira.android.common.widget;

import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.component.R;

public class EmptyStateListView extends DefaultEmbedViewProvider {
    @Override
    public View getView(LayoutInflater inflater, View oldContainer, View.OnClickListener onClickListener, EmbedFrameBuilder newOption) {
        View view;

        if (newOption.isType(4)) {
            // Inflated with no parent, so the root layout params in that layout file are not
            // applied.
            view = inflater.inflate(R.layout.embed_bxian_list_empty_content, null);
        } else {
            view = super.getView(inflater, oldContainer, onClickListener, newOption);
        }

        return view;
    }
}
