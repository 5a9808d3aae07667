/*
 * Lists live broadcast entries, using a separate empty-state layout for entries whose data type is
 * -1 and a full card for the rest. For each full card the binder fills in the speaker and title
 * and sets the title's side margins from the item count. It then picks the status badge by
 * comparing the start and end times with now, and loads a rounded speaker photo.
 */
package com.garrira.android.stock.page.adapter;

import android.graphics.Color;

import com.garrira.android.stock.R;
import com.garrira.android.stock.model.data.StockLivesEntry;
import com.garrira.android.stock.page.widget.RoundDraweenView;
import com.garrira.android.stock.util.StockDateUtil;
import com.garrira.android.util.helper.DensityUtil;

import java.util.List;

public class LiveAdapter extends ClickableListAdapter<StockLivesEntry.StockLive> {
    public LiveAdapter(List<StockLivesEntry.StockLive> data) {
        super(data);
    }

    @Override
    public int getItemViewType(int position) {
        // With a null or empty list the base view type is used, so items.get(position) is not
        // reached.
        if (items == null || items.size() == 0) return super.getItemViewType(position);
        StockLivesEntry.StockLive item = items.get(position);
        // A data type of -1 marks a placeholder entry; every other data type maps to view type 0.
        if (item.getDataType() == -1) {
            return -1;
        }
        return 0;
    }

    @Override
    protected int getItemType(int position) {
        // Given -1, the value getItemViewType returns for placeholder entries, this picks the
        // empty-item layout. Any other value gets the normal live card.
        if (position == -1) {
            return R.layout.stock_home_live_empty_item;
        }
        return R.layout.stock_home_live_item;
    }

    @Override
    protected void bindItem(StockLivesEntry.StockLive item, CommonViewHolder holder, int position) {
        // Placeholder rows get no binding and are shown as inflated.
        if (getItemViewType(position) == 0) {
            holder.setText2(R.id.liveSpeaker, item.getSpeaker());
            holder.setText2(R.id.liveTitle, item.getTitle());

            // More than two items narrow the title's side margins. With three items each side gets
            // 5 dp; with one or two items it gets 10 dp.
            int margin = (getCount() > 2) ? DensityUtil.dpToPx(5.0F) : DensityUtil.dpToPx(10.0F);
            holder.setHorizontalMargin(R.id.liveTitle, margin, margin);

            // Result 0 shows the orange "live now" badge on a drawable background, and 1 shows the
            // grey "ended" badge. Any other result shows the formatted start time in the same grey
            // style. The background 0x7FEDF2F6 has alpha 0x7F, so it is about half transparent.
            switch (StockDateUtil.compareWithNow(item.getStartAt(), item.getEndAt())) {
                case 0:
                    holder.setText2(R.id.liveStartAt, "正在直播");
                    holder.setTextColor2(R.id.liveStartAt, 0xFFFC7946);
                    holder.setBackgroundRes(R.id.liveStartAt, R.drawable.shape_live_buttom_bg);
                    break;
                case 1:
                    holder.setText2(R.id.liveStartAt, "已结束");
                    holder.setTextColor2(R.id.liveStartAt, 0xFF697D91);
                    holder.setBackgroundColor2(R.id.liveStartAt, 0x7FEDF2F6);
                    break;
                default:
                    String time = StockDateUtil.formatTradeTime(item.getStartAt());
                    holder.setText2(R.id.liveStartAt, time);
                    holder.setTextColor2(R.id.liveStartAt, 0xFF697D91);
                    holder.setBackgroundColor2(R.id.liveStartAt, 0x7FEDF2F6);
                    break;
            }
            RoundDraweenView photo = (RoundDraweenView) holder.findView(R.id.livePhoto);
            if (photo != null) {
                // A 25 dp radius rounds the photo. The null check skips this styling when findView
                // returns null for that id.
                photo.setRoundRadius(DensityUtil.dpToPx(25.0F));
                photo.setRoundColor(Color.TRANSPARENT);
            }
            // The stock_user_icon_default drawable is passed alongside the portrait URL.
            holder.setImage(R.id.livePhoto, item.getHeadPortrait(), R.drawable.stock_user_icon_default);
        }
    }
}
