/*
 * Holder for the section heading row, view type 4, whose bind copies the item's title into
 * more_title_tv.
 */
package com.garrira.android.v2.app.finance.rankinglist.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.recycler.adapter.MultiTypeAdapter;
import com.garrira.android.recycler.holder.BaseViewHolder;
import com.garrira.android.v2.app.finance.rankinglist.adapter.item.MoreTitleItem;

public class MoreTitleViewHolder extends BaseViewHolder<MoreTitleItem> {
    public MoreTitleViewHolder(View view) {
        super(view);
    }

    @Override
    public void bind(final MoreTitleItem data, int position, MultiTypeAdapter adapter) {
        TextView title = (TextView) findView(R.id.more_title_tv);
        // data is dereferenced without a null check, so a MoreTitleItem must always be passed; a
        // null title leaves the text empty.
        title.setText(data.title);
    }
}
