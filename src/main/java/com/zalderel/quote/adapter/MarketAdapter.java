/*
 * Binds each MarketEntity to a row of the market stock list through the base adapter's
 * cache-then-bind pattern: initViewHolder caches four text views once per row, and bindViewHolder
 * fills them for a position.
 */
package com.zalderel.quote.adapter;

import android.content.Context;

import com.zalderel.quote.Constants2;
import com.zalderel.quote.R;
import com.zalderel.quote.entity.MarketEntity;
import com.zalderel.quote.util.QuoteFormat;

import java.util.List;

public class MarketAdapter extends BaseListAdapter<MarketEntity> {

    public MarketAdapter(Context context, List<MarketEntity> list) {
        super(context, list, R.layout.kwl_market_stock_list_item);
    }

    @Override
    public void initViewHolder(ViewHolder holder) {
        holder.cacheView(R.id.tv_stock_name);
        holder.cacheView(R.id.tv_stock_code);
        holder.cacheView(R.id.tv_stock_price);
        holder.cacheView(R.id.tv_stock_change_ratio);
    }

    @Override
    public void bindViewHolder(ViewHolder holder, int position) {
        MarketEntity entity = getItem(position);
        if (entity != null) {
            holder.getTextView(R.id.tv_stock_name).setText(entity.SECU_NAME);
            holder.getTextView(R.id.tv_stock_code).setText(entity.SECU_CODE);

            // The bare code set just above is replaced with an "SZ" prefix for MARKET "2" or an
            // "SH" prefix for "1"; any other market keeps the bare code.
            if ("2".equals(entity.MARKET)) {
                holder.getTextView(R.id.tv_stock_code).setText("SZ" + entity.SECU_CODE);
            } else if ("1".equals(entity.MARKET)) {
                holder.getTextView(R.id.tv_stock_code).setText("SH" + entity.SECU_CODE);
            }

            // UPMP is scaled by 10000, so 123400 becomes 12.34 before the market-, code- and
            // type-specific format applies.
            holder.getTextView(R.id.tv_stock_price).setText(QuoteFormat.pickPriceFormat(entity.MARKET, entity.SECU_CODE, entity.SECU_TYPE).format(entity.UPMP / 10000d));
            // TUN_RATIO is scaled by one million: 52300 reaches the percent format as 0.0523.
            holder.getTextView(R.id.tv_stock_change_ratio).setText(Constants2.percentFormat.format(entity.TUN_RATIO / 1000000d));
        }
    }

}
