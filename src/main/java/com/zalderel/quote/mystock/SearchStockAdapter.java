/*
 * Binds search or history rows, each showing a code with a market prefix, a name, and an icon
 * chosen by IS_SELF. Tapping the icon calls DelegateHolder.openUi, and only when its callback
 * reports true does the adapter send a request: removal for rows already flagged, addition
 * otherwise. On result code 0 it flips IS_SELF, swaps the icon and mirrors the change in the local
 * MySelfDao store; other codes show the returned message if there is one. The owning screen swaps
 * in whole lists with setData.
 */
package com.zalderel.quote.mystock;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.callback.CodeMessageCallback;
import com.zalderel.quote.callback.DelegateHolder;
import com.zalderel.quote.callback.FlagCallback;
import com.zalderel.quote.callback.IndexCallback;
import com.zalderel.quote.db.MySelfDao;
import com.zalderel.quote.entity.MySelfEntity;
import com.zalderel.quote.entity.SearchStockEntity;
import com.zenvatix.lib.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class SearchStockAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<SearchStockEntity> items;
    /**
     * One DelegateHolder, taken from getInstance, is shared by every adapter instance.
     */
    private static DelegateHolder instance = DelegateHolder.getInstance();
    private MySelfDao myStockDao = new MySelfDao();

    public SearchStockAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // Starts with an empty list so getCount works before setData is called.
        this.items = new ArrayList<SearchStockEntity>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // View-holder reuse: new rows inflate the item layout and keep their three views in the
        // tag, and recycled rows read them back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.kwl_quote_search_item,
                    null);
            holder.codeView = (TextView) convertView
                    .findViewById(R.id.kwl_ss_tvStockCode);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.kwl_ss_tvStockName);
            holder.addImage = (ImageView) convertView
                    .findViewById(R.id.kwl_ss_AddMyStock);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Market "1" gets an "SH" prefix, "2" gets "SZ", and any other market shows the bare code.
        // For example, market "2" with code "000001" shows "SZ000001".
        if ("1".equals(items.get(position).MARKET)) {
            holder.codeView.setText("SH" + items.get(position).SECU_CODE);
        } else if ("2".equals(items.get(position).MARKET)) {
            holder.codeView.setText("SZ" + items.get(position).SECU_CODE);
        } else {
            holder.codeView.setText(items.get(position).SECU_CODE);
        }
        holder.nameView.setText(items.get(position).SECU_NAME);
        if (items.get(position).IS_SELF) {
            holder.addImage.setImageResource(R.drawable.kwl_img_sub);
        } else {
            holder.addImage.setImageResource(R.drawable.kwl_img_add);
        }

        // A new listener is set on each bind, replacing the one left from the view's previous row,
        // so the captured position matches the row now shown.
        holder.addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                NBSEventTraceEngine.onClickEventEnter(clickedView, this);
                final ImageView imageGx = (ImageView) clickedView;
                // single is the row entity itself, so setting IS_SELF below changes the adapter
                // data in place and later binds keep the new icon.
                final SearchStockEntity single = (SearchStockEntity) getItem(position);
                instance.openUi(context, new FlagCallback() {
                    @Override
                    public void onStateChanged(boolean login) {
                        if (login) {
                            // showMessage is called with true before the request and with false at
                            // the start of each reply.
                            instance.showMessage((Activity) context, true, null);
                            // The request is chosen by the flag as it was at tap time.
                            if (single.IS_SELF) {
                                instance.queryWithCallback(context, items.get(position).SECU_CODE, items.get(position).MARKET, new CodeMessageCallback() {
                                    @Override
                                    public void onCodeMessage(int i, String s) {
                                        instance.showMessage((Activity) context, false, null);
                                        // Only code 0 updates the flag, the icon and the local
                                        // store; any other code leaves the state unchanged.
                                        if (i == 0) {
                                            instance.showChoiceDialog(context, "", "删除自选股成功", (CharSequence[]) null, (IndexCallback) null);
                                            //更新状态
                                            single.IS_SELF = false;
                                            imageGx.setImageResource(R.drawable.kwl_img_add);
                                            //删除成功本地数据库同时删除
                                            MySelfEntity myself = new MySelfEntity();
                                            myself.MARKET = single.MARKET;
                                            myself.SECU_CODE = single.SECU_CODE;
                                            // The local entry is matched and removed by market and
                                            // code only.
                                            myStockDao.removeByStock(myself);
                                        } else {
                                            if (!StringUtil.isEmpty(s))
                                                instance.showChoiceDialog(context, "", s, (CharSequence[]) null, (IndexCallback) null);
                                        }
                                    }
                                });
                            } else {
                                // The add request also sends SECU_TYPE, converted to text.
                                instance.queryWithCode(context, items.get(position).SECU_CODE, items.get(position).MARKET, String.valueOf(items.get(position).SECU_TYPE),
                                        new CodeMessageCallback() {
                                            @Override
                                            public void onCodeMessage(int i, String s) {
                                                instance.showMessage((Activity) context, false, null);
                                                if (i == 0) {
                                                    instance.showChoiceDialog(context, "", "添加自选股成功", (CharSequence[]) null, (IndexCallback) null);
                                                    //更新状态
                                                    single.IS_SELF = true;
                                                    imageGx.setImageResource(R.drawable.kwl_img_sub);
                                                    //添加成功本地数据库同时添加
                                                    MySelfEntity myself = new MySelfEntity();
                                                    myself.MARKET = single.MARKET;
                                                    myself.SECU_CODE = single.SECU_CODE;
                                                    myself.SECU_NAME = single.SECU_NAME;
                                                    myself.SECU_TYPE = String.valueOf(single.SECU_TYPE);
                                                    // addIfAbsent keeps the store from holding this
                                                    // stock twice; the type is stored as text.
                                                    myStockDao.addIfAbsent(myself);
                                                } else {
                                                    if (!StringUtil.isEmpty(s))
                                                        instance.showChoiceDialog(context, "", s, (CharSequence[]) null, (IndexCallback) null);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                });
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return convertView;
    }

    /**
     * Caches the three child views of one row layout.
     */
    public class ViewHolder {
        public TextView codeView;
        public TextView nameView;
        public ImageView addImage;
    }

    public void setData(ArrayList<SearchStockEntity> data) {
        // Keeps a reference to the caller's list rather than a copy, so clear() also empties that
        // caller's list.
        this.items = data;
        super.notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        super.notifyDataSetChanged();
    }
}
