/*
 * Backs a watch-list editing list whose rows show a stock name, a market-prefixed code and a
 * move-to-top icon. Icon clicks are passed as the icon's view id and the row position to an
 * ItemActionListener, which decides what to do. The adapter changes its own list only through
 * removeStock and insertStock, which share a private lock but do not redraw, so callers need to
 * call notifyDataSetChanged afterwards; setStocks replaces the list and redraws.
 */
package com.zalderel.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.entity.MyStockQuoteEntity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.List;

public class MyStockEditAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, and getStocks returns this same list, so edits made through it are what
     * the adapter displays.
     */
    private List<MyStockQuoteEntity> stocks;

    /**
     * Taken only by removeStock and insertStock; getCount, getEntity and getView read without it.
     */
    private final Object lock = new Object();
    private ItemActionListener listener;

    public MyStockEditAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return stocks == null ? 0 : stocks.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    // Out-of-range positions are clamped to the first or last entry
    public MyStockQuoteEntity getEntity(int position) {
        MyStockQuoteEntity rt = null;
        if (stocks != null && stocks.size() >= 0) {
            // Clamps the position, e.g. with 5 entries position 7 reads index 4 and position -2
            // reads index 0.
            if (position < 0)
                position = 0;
            else if (position >= stocks.size())
                position = stocks.size() - 1;
            rt = stocks.get(position);
        }
        return rt;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates with the parent for layout params but without attaching, as the list view
            // attaches rows itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.kwl_quote_mystock_edit_list_item, parent, false);
        }
        // The row's view id becomes its position.
        convertView.setId(position);
        // Requires setStocks to have supplied a non-null list before the list is drawn.
        MyStockQuoteEntity entity = stocks.get(position);
        TextView stockCode = (TextView) convertView.findViewById(R.id.kwl_mystock_edit_listitem_stockcode);
        TextView stockName = (TextView) convertView.findViewById(R.id.kwl_mystock_edit_listitem_stockname);
        ImageView ivMoveTop = (ImageView) convertView.findViewById(R.id.kwl_mystock_edit_listitem_movetop_icon);

        // Each bind installs a listener carrying the current position, so a recycled row reports
        // the position it now shows.
        ivMoveTop.setOnClickListener(new MoveToTopClickListener(R.id.kwl_mystock_edit_listitem_movetop_icon, position));
        if (stockName != null)
            stockName.setText(entity.getMyStockData().SECU_NAME);
        // Same prefixing as the quote list: "1" adds "SH", "2" adds "SZ", anything else shows the
        // bare code.
        if (stockCode != null && entity.getMyStockData().SECU_CODE != null) {
            if ("1".equals(entity.getMyStockData().MARKET)) {
                stockCode.setText("SH" + entity.getMyStockData().SECU_CODE);
            } else if ("2".equals(entity.getMyStockData().MARKET)) {
                stockCode.setText("SZ" + entity.getMyStockData().SECU_CODE);
            } else {
                stockCode.setText(entity.getMyStockData().SECU_CODE);
            }
        }
        return convertView;
    }

    public void setStocks(List<MyStockQuoteEntity> stocks) {
        this.stocks = stocks;
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry equal to the argument, if any.
     */
    public void removeStock(MyStockQuoteEntity entity) {
        synchronized (lock) {
            if (null != stocks) {
                stocks.remove(entity);
            }
        }
    }

    /**
     * A null entity is ignored; otherwise the index must be from 0 to the list size, as List.add
     * requires.
     */
    public void insertStock(MyStockQuoteEntity entity, int index) {
        synchronized (lock) {
            if (null != entity) {
                stocks.add(index, entity);
            }
        }
    }

    public List<MyStockQuoteEntity> getStocks() {
        return stocks;
    }

    public void setItemActionListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public static interface ItemActionListener {
        void onItemAction(int viewId, int position);
    }

    /**
     * Captures the view id and position at bind time for the callback.
     */
    public class MoveToTopClickListener implements View.OnClickListener {
        private int viewId;
        private int position;

        public MoveToTopClickListener(int viewId, int position) {
            this.viewId = viewId;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            if (listener != null)
                listener.onItemAction(viewId, position);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

}
