/*
 * Renders AddressItem rows for a ListView and reuses row views through a ViewHolder stored in each
 * view's tag. getView joins the address parts into one line with appendPart and colors the row by
 * the display mode and by whether the item is the default. It shows the check icon when
 * matchesAddressJson finds the item equal to the selected-address JSON. Callers supply data
 * through setAddresses and the selection through setSelectedAddress. The mode is fixed at
 * construction: "0" gives the default item a colored prefix, and "1" paints it white on a strong
 * background.
 */
package com.garrira.android.address;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.R;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import extra.view.IconFontTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressAdapter extends BaseAdapter {

    /**
     * getView compares this mode only against "0" and "1", so any other value gets neither
     * default-item highlight.
     */
    private String displayMode = "0";
    private List<AddressItem> addresses = new ArrayList<AddressItem>();
    private Context context;
    /**
     * JSON holding the keys that matchesAddressJson reads; while it is empty, no row shows the
     * check icon.
     */
    private String selectedAddressJson;

    public AddressAdapter(Context context, String mode) {
        this.context = context;
        this.displayMode = mode;
    }

    public void setSelectedAddress(String selectedAddress) {
        this.selectedAddressJson = selectedAddress;
    }

    /**
     * The adapter keeps its own list and refills it with the given items, so later changes to the
     * caller's list appear only after another call.
     */
    public void setAddresses(List<AddressItem> addressItems) {
        addresses.clear();
        addresses.addAll(addressItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressItem address = addresses.get(position);
        ViewHolder holder;
        // A recycled view already carries its ViewHolder in its tag; only a fresh inflation looks
        // up the child views.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_address, null);
            holder = new ViewHolder();
            holder.addressView = (TextView) convertView.findViewById(R.id.tv_item_address);
            holder.phoneView = (TextView) convertView.findViewById(R.id.tv_item_phonenum);
            holder.checkIcon = (IconFontTextView) convertView.findViewById(R.id.iv_address_checked);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_item_name);
            holder.divider = convertView.findViewById(R.id.divider_item_address);
            convertView.setTag(holder);
        }
        holder.phoneView.setText(address.mobileNumber);
        // 拼接收货地址
        StringBuffer addressStr = new StringBuffer();
        // The localized default label; its length also ends the colored span below, so it must be
        // the first text in the buffer.
        String strDefault = convertView.getResources().getString(R.string.address_default);
        if ("DEFAULT".equals(address.defaultFlag)) {
            addressStr = appendPart(addressStr, strDefault, "");
        }
        // Province joins with an empty separator, so it follows the default label directly, while
        // city, district and detail get "-". For example, label, "Zhejiang", "Hangzhou", "Xihu"
        // and "Road 1" give label + "Zhejiang-Hangzhou-Xihu-Road 1".
        addressStr = appendPart(addressStr, address.province, "");
        addressStr = appendPart(addressStr, address.city, "-");
        addressStr = appendPart(addressStr, address.district, "-");
        addressStr = appendPart(addressStr, address.detail, "-");
        holder.nameView.setText(address.receiverName);
        // A post code goes after a full-width comma, e.g. "...-Road 1，邮政编码310000".
        if (StringUtils.isNotEmpty(address.postCode)) {
            addressStr = appendPart(addressStr, String.format("邮政编码%s", address.postCode), "，");
        }
        if (StringUtils.isNotEmpty(addressStr.toString())) {
            // Only in mode "0" is the default item's label colored; the span runs from 0 to the
            // label's length, which is correct because the label was appended first.
            if ("DEFAULT".equals(address.defaultFlag) && "0".equals(displayMode)) {
                SpannableStringBuilder ss = new SpannableStringBuilder(addressStr);
                ss.setSpan(new ForegroundColorSpan(convertView.getResources().getColor(R.color.color_strong_1)), 0, strDefault.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.addressView.setText(ss);
            } else {
                holder.addressView.setText(addressStr.toString());
            }
            holder.addressView.setVisibility(View.VISIBLE);
        } else {
            // When every part is empty, the address line is removed from layout and the row shows
            // only name and phone.
            holder.addressView.setVisibility(View.GONE);
        }

        // Each bind re-parses the selected JSON, so changing the selection needs only
        // setSelectedAddress plus notifyDataSetChanged.
        if (StringUtils.isNotEmpty(selectedAddressJson) && matchesAddressJson(address, selectedAddressJson)) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        // 设置文字颜色及背景色
        if ("DEFAULT".equals(address.defaultFlag) && "1".equals(displayMode)) {
            // Both branches set every text color and the background, so a recycled row never keeps
            // the default row's white-on-strong look.
            int colorAddrTxt = convertView.getResources().getColor(R.color.white);
            holder.addressView.setTextColor(colorAddrTxt);
            holder.nameView.setTextColor(colorAddrTxt);
            holder.phoneView.setTextColor(colorAddrTxt);
            convertView.setBackgroundColor(convertView.getResources().getColor(R.color.color_strong_3));
        } else {
            int colorAddrTxt = convertView.getResources().getColor(R.color.color_common_1);
            int colorPhoneTxt = convertView.getResources().getColor(R.color.color_strong_2);
            holder.addressView.setTextColor(colorAddrTxt);
            holder.nameView.setTextColor(colorPhoneTxt);
            holder.phoneView.setTextColor(colorPhoneTxt);
            convertView.setBackgroundResource(R.drawable.button_white_withoutborder_style);
        }

        //修改最后一条的分割线无左边距
        if (position == (addresses.size() - 1)) {
            // The last row's divider loses its left inset; the cast requires the divider's parent
            // to be a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
            params.leftMargin = 0;
            holder.divider.setLayoutParams(params);
        }

        return convertView;
    }

    /**
     * Appends tail in place and returns the same buffer. Empty tails are skipped, and the
     * separator is written only when the buffer already holds text, so the line never starts with
     * a separator. Example: an empty buffer plus "Hangzhou" with "-" gives "Hangzhou", and adding
     * "Xihu" then gives "Hangzhou-Xihu".
     */
    private StringBuffer appendPart(final StringBuffer source, final String tail, final String sep) {
        StringBuffer newSource = source;
        if (StringUtils.isNotEmpty(tail)) {
            if (StringUtils.isEmpty(newSource)) {
                newSource.append(tail);
            } else if (StringUtils.isNotEmpty(sep)) {
                newSource.append(sep).append(tail);
            } else {
                newSource.append(tail);
            }
        }
        return newSource;
    }

    /**
     * Parses targetJson and requires all seven address fields to match the item. Missing keys read
     * as "" through optString, and any parse error leaves the result false.
     */
    public boolean matchesAddressJson(AddressItem address, String targetJson) {
        boolean result = false;
        try {
            JSONObject target = NBSJSONObjectInstrumentation.init(targetJson);
            String tReceiverName = target.optString("receiverName");
            String tMobileNumber = target.optString("mobileNumber");
            String tProvince = target.optString("province");
            String tCity = target.optString("city");
            String tDistrict = target.optString("district");
            String tDetail = target.optString("detail");
            String tPostCode = target.optString("postCode");
            result = isSameText(tReceiverName, address.receiverName)
                    && isSameText(tMobileNumber, address.mobileNumber)
                    && isSameText(tProvince, address.province)
                    && isSameText(tCity, address.city)
                    && isSameText(tDistrict, address.district)
                    && isSameText(tDetail, address.detail)
                    && isSameText(tPostCode, address.postCode);
        } catch (Exception e) {
            // 忽略字符串格式错误
        }
        return result;
    }

    /**
     * Two empty values count as equal and one empty value as different, with emptiness judged by
     * StringUtils.isEmpty. Otherwise surrounding whitespace is ignored, so " Xihu" equals "Xihu"
     * while case still matters.
     */
    private boolean isSameText(String a, String b) {
        if (StringUtils.isEmpty(a) && StringUtils.isEmpty(b))
            return true;
        if (StringUtils.isEmpty(a) || StringUtils.isEmpty(b))
            return false;
        return a.trim().equals(b.trim());
    }

    /**
     * Child views of one inflated row, cached in the row's tag so findViewById runs once per view.
     */
    static class ViewHolder {
        TextView addressView;
        TextView phoneView;
        TextView nameView;
        IconFontTextView checkIcon;
        View divider;
    }

}
