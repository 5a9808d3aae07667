/*
 * Renders watch-list rows held in a MyStockSorter, using the same row layout as the market list.
 * getCount and getEntity read through the sorter and treat a missing sorter as an empty list, so
 * setDataSource can swap or clear the data and trigger a redraw. getView inflates a row once,
 * keeps its four text views in a StockViewHolder tag, applies optional name and code colors, then
 * fills name, prefixed code, price and change, with a suspension flag overriding price and change.
 */
package com.zalderel.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderel.quote.Constants2;
import com.zalderel.quote.R;
import com.zalderel.quote.entity.MyStockQuoteEntity;
import com.zalderel.quote.util.QuoteFormat;

public class StockQuoteAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * May be null; getCount, getEntity and getView each guard against it, giving zero rows and
     * null entities.
     */
    private MyStockSorter dataSource;
    /**
     * A value of 0 leaves the layout's own color untouched in getView.
     */
    private int nameColor;
    private int codeColor;
    /**
     * Shared by every row when picking the price format; null until setMarket and setCode are
     * called.
     */
    private String market, code;

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    public StockQuoteAdapter(Context context) {
        this(context, null);
    }

    public StockQuoteAdapter(Context context, MyStockSorter dataSource) {
        this.context = context;
        this.dataSource = dataSource;
        inflater = LayoutInflater.from(this.context);
    }

    public void setDataSource(MyStockSorter dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataSource != null ? dataSource.size() : 0;
    }

    public MyStockQuoteEntity getEntity(int position) {
        return dataSource != null ? dataSource.getEntity(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StockViewHolder holder;
        // A new row is inflated without a parent and its views are looked up once; a recycled row
        // gets its holder back from the tag, avoiding repeated findViewById calls.
        if (convertView == null) {
            holder = new StockViewHolder();
            convertView = inflater.inflate(R.layout.kwl_market_stock_list_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_stock_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_stock_code);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_stock_price);
            holder.changeView = (TextView) convertView.findViewById(R.id.tv_stock_change_ratio);

            convertView.setTag(holder);
        } else {
            holder = (StockViewHolder) convertView.getTag();
        }

        if (nameColor != 0) {
            holder.nameView.setTextColor(nameColor);
        }
        if (codeColor != 0) {
            holder.codeView.setTextColor(codeColor);
        }

        if (dataSource != null) {
            MyStockQuoteEntity entity = dataSource.getEntity(position);

            if (entity != null) {

                // A null name or code leaves the text the recycled row already showed.
                if (entity.getMyStockData().SECU_NAME != null) {
                    holder.nameView.setText(entity.getMyStockData().SECU_NAME);
                }
                if (entity.getMyStockData().SECU_CODE != null) {

                    if ("1".equals(entity.getMyStockData().MARKET)) {
                        holder.codeView.setText("SH" + entity.getMyStockData().SECU_CODE);
                    } else if ("2".equals(entity.getMyStockData().MARKET)) {
                        holder.codeView.setText("SZ" + entity.getMyStockData().SECU_CODE);
                    } else {
                        holder.codeView.setText(entity.getMyStockData().SECU_CODE);
                    }
                }


                // The sign color is computed before the suspension check, which may replace it
                // with deep black.
                int color = QuoteFormat.signColor(entity.CHANGE_PERCENT);

                // When CURRENT_PRICE is exactly 0, LAST_PRICE is shown instead; unlike the market
                // list, prices here are formatted without rescaling.
                if (entity.CURRENT_PRICE == 0d) {
                    holder.priceView.setText(QuoteFormat.pickPriceFormat(market, code, entity.SECU_TYPE).format(entity.LAST_PRICE));
                } else {
                    holder.priceView.setText(QuoteFormat.pickPriceFormat(market, code, entity.SECU_TYPE).format(entity.CURRENT_PRICE));
                }

                // SUSP_FLAG "66" replaces the change with a fixed label in deep black and
                // overwrites the price set just above with the default placeholder string.
                if ("66".equals(entity.SUSP_FLAG)) {
                    holder.changeView.setText("停牌");
                    holder.changeView.setTextColor(context.getResources().getColor(R.color.kwl_black_deep));
                    holder.priceView.setText(context.getResources().getString(R.string.kwl_defaultvalue));
                } else {
                    holder.changeView.setText(Constants2.signedPercentFormat.format(entity.CHANGE_PERCENT));
                    holder.changeView.setTextColor(color);
                }

            }
        }

        return convertView;
    }

    public class StockViewHolder {
        public TextView nameView;
        public TextView codeView;
        public TextView priceView;
        public TextView changeView;

    }

    public void setMarket(String market) {
        this.market = market;
    }


    public void setCode(String code) {
        this.code = code;
    }

}
