/*
 * Lists recharge records, one row each, straight from the caller's list with no grouping. getView
 * reuses a cached holder, sets the divider inset from whether a next record exists, fills time,
 * status, amount and remark, then colors status, amount and unit by the record's color type.
 * setItems swaps in a new list and appendItems adds to the current one; both take effect on the
 * next redraw.
 */
package com.garrira.android.v2.app.myaccount.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordChargeJsonModelV2;

import java.util.List;

public class CapitalRecordChargeAdapter extends BaseAdapter {
    private Context context;
    private List<CapitalRecordChargeJsonModelV2.DataBean> items;

    public CapitalRecordChargeAdapter(Context context, List<CapitalRecordChargeJsonModelV2.DataBean> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Both type methods defer to BaseAdapter, which reports a single view type, so every row uses
     * the same layout and holder.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChargeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.capital_record_charge_withdraw_list_item, null);
            holder = new ChargeViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.txt_1_1);
            holder.statusText = (TextView) convertView.findViewById(R.id.txt_1_2);
            holder.amountText = (TextView) convertView.findViewById(R.id.txt_1_3);
            holder.remarkText = (TextView) convertView.findViewById(R.id.txt_2_1);
            holder.unitText = (TextView) convertView.findViewById(R.id.txt_unit);
            holder.dividerView = convertView.findViewById(R.id.divider_bottom_withdraw);
            convertView.setTag(holder);
        } else {
            holder = (ChargeViewHolder) convertView.getTag();
        }

        CapitalRecordChargeJsonModelV2.DataBean model = items.get(position);
        String colorType = model.getStatusColorType(); // 金额+status的颜色的类型

        // The last row, or one followed by a null entry, gets a full-width divider; other rows
        // inset it 15dp on the left. Both are 1dp high with a 10dp top margin, and they are
        // recomputed on every bind.
        CapitalRecordChargeJsonModelV2.DataBean next = null;
        if (position + 1 < items.size() && items.get(position + 1) != null) {
            next = items.get(position + 1);
        }
        if (next == null) {
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(1.0F));
            lineParams.setMargins(0, DensityUtil.dpToPx(10.0F), 0, 0);
            holder.dividerView.setLayoutParams(lineParams);
        } else {
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(1.0F));
            lineParams.setMargins(DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(10.0F), 0, 0);
            holder.dividerView.setLayoutParams(lineParams);
        }

        holder.timeText.setText(model.getRechargeAt());
        holder.statusText.setText(model.getRechargeStatus());
        String amount = model.getAmount();
        // The amount is kept as text and passed to the formatter as is; it is always shown with a
        // plus sign.
        String newStr = NumberUtils.getFormatter(2, true, true, true).format(amount);
        holder.amountText.setText("+" + newStr);

        // When the last four card digits are present they are added to the remark in parentheses
        // after a label, e.g. remark R with digits 1234 becomes R(尾号1234).
        if (model.getBankCardNoLast4Bit() != null && !TextUtils.isEmpty(model.getBankCardNoLast4Bit())) {
            holder.remarkText.setText(model.getRemark() + "(尾号" + model.getBankCardNoLast4Bit() + ")");
        } else {
            holder.remarkText.setText(model.getRemark());
        }
        // Color type "0" colors status and amount orange, "1" greys the status only, and "2" greys
        // status, amount and unit; the unit stays dark for "0" and "1". Other values set no
        // colors.
        if ("0".equals(colorType)) {
            holder.statusText.setTextColor(Color.parseColor("#fc7946"));
            holder.amountText.setTextColor(Color.parseColor("#fc7946"));
            holder.unitText.setTextColor(Color.parseColor("#13334d"));
        } else if ("1".equals(colorType)) {
            holder.statusText.setTextColor(Color.parseColor("#9dacb6"));
            holder.amountText.setTextColor(Color.parseColor("#fc7946"));
            holder.unitText.setTextColor(Color.parseColor("#13334d"));
        } else if ("2".equals(colorType)) {
            holder.statusText.setTextColor(Color.parseColor("#9dacb6"));
            holder.amountText.setTextColor(Color.parseColor("#9dacb6"));
            holder.unitText.setTextColor(Color.parseColor("#9dacb6"));
        }

        return convertView;
    }

    /**
     * Replaces the list reference; the caller's list is used directly.
     */
    public void setItems(List<CapitalRecordChargeJsonModelV2.DataBean> items) {
        this.items = items;
    }

    /**
     * Adds into the current list, which is the list the caller supplied, so that list grows too.
     */
    public void appendItems(List<CapitalRecordChargeJsonModelV2.DataBean> items) {
        this.items.addAll(items);
    }

    /**
     * Caches a row's views for recycling.
     */
    private static class ChargeViewHolder {
        TextView timeText, statusText, amountText, remarkText, unitText;
        View dividerView;
    }
}
