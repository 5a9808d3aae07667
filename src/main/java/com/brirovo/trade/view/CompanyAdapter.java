/*
 * Shows the signed broker accounts as one text row each, and owns the ListView it fills. The
 * constructor makes the list, sets itself as its adapter and turns item taps into a position for
 * OnCompanyClickListener. getContentView hands that list to a popup, so the adapter is built first
 * and the listener can be set at any time after.
 */
package com.brirovo.trade.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.brirovo.trade.entity.SignInfoEntity;

import java.util.List;

/** The signed brokers, one row each, for switching the current company. */
public class CompanyAdapter extends BaseAdapter {

    public interface OnCompanyClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<SignInfoEntity> items;
    private final ListView contentView;
    private OnCompanyClickListener listener;

    public CompanyAdapter(Context context, List<SignInfoEntity> items) {
        this.context = context;
        this.items = items;
        contentView = new ListView(context);
        contentView.setAdapter(this);
        contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is looked up on each tap, so taps before setOnCompanyClickListener
                // are dropped. The position indexes items, as getItem does.
                if (listener != null) listener.onItemClick(position);
            }
        });
    }

    /** The list the popup shows. */
    public View getContentView() {
        return contentView;
    }

    public void setOnCompanyClickListener(OnCompanyClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, with no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public SignInfoEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        SignInfoEntity item = getItem(position);
        // The row names the company from the shared config's map, keyed by company id. With no map
        // or no entry, the id itself is shown instead, followed by two spaces and the account
        // code.
        SecuUrlEntity secu = QHTConfig.getInstance().secuUrlMap == null ? null
                : QHTConfig.getInstance().secuUrlMap.get(item.getCompanyId());
        view.setText((secu == null ? String.valueOf(item.getCompanyId()) : secu.COMPANY_NAME) + "  " + item.getCuacctCode());
        view.setPadding(30, 30, 30, 30);
        return view;
    }
}
