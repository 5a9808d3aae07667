/*
 * Shows each NoticeEntity's title and release date in a notice row, caching the two text views
 * once and filling them per position.
 */
package com.zalderel.quote.adapter;

import android.content.Context;

import com.zalderel.quote.R;
import com.zalderel.quote.entity.NoticeEntity;

import java.util.List;

public class NoticeAdapter extends BaseListAdapter<NoticeEntity> {

    public NoticeAdapter(Context context, List<NoticeEntity> list) {
        super(context, list, R.layout.kwl_notice_list_item);
    }

    @Override
    public void initViewHolder(ViewHolder holder) {
        holder.cacheView(R.id.tv_notice_title);
        holder.cacheView(R.id.tv_notice_date);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        NoticeEntity noticeEntity = getItem(position);
        // A null item leaves the row's text views as they were.
        if (noticeEntity != null) {
            holder.getTextView(R.id.tv_notice_title).setText(noticeEntity.TITLE);
            holder.getTextView(R.id.tv_notice_date).setText(noticeEntity.RELEASE_DATE);
        }
    }

}
