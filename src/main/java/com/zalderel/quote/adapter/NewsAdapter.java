/*
 * Shows news items by title, source and date, and leaves inflating the given layout and caching
 * the row's views to BaseListAdapter and its ViewHolder.
 */
package com.zalderel.quote.adapter;

import android.content.Context;

import com.zalderel.quote.R;
import com.zalderel.quote.entity.NewEntity;

import java.util.List;

public class NewsAdapter extends BaseListAdapter<NewEntity> {
	public NewsAdapter(Context context, List<NewEntity> list) {
		super(context, list, R.layout.kwl_news_list_item);
	}

	@Override
	public void initViewHolder(ViewHolder holder) {
		// Each id read in bindViewHolder is cached here, once per inflated row.
		holder.cacheView(R.id.tv_new_title);
		holder.cacheView(R.id.tv_new_from);
		holder.cacheView(R.id.tv_new_date);
	}

	@Override
	public void bindViewHolder(ViewHolder holder, int position) {
		NewEntity item = getItem(position);
		// A null item skips binding, so the row keeps its previous texts.
		if (item != null) {
			holder.getTextView(R.id.tv_new_title).setText(item.TITLE);
			holder.getTextView(R.id.tv_new_from).setText(item.FROM);
			holder.getTextView(R.id.tv_new_date).setText(item.DATE);
		}
	}
}
