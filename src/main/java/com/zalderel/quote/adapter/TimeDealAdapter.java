/*
 * List adapter for intraday trade rows, each showing the trade time, the price colored against a
 * reference price, and the quantity colored by the trade side. Both the constructor and setEntries
 * sort the given list in place in reverse TimeEntityComparator order, so the caller's own list is
 * reordered. Prices are formatted with the DecimalFormat that QuoteFormat.pickPriceFormat picks
 * from formatKey and formatLocale, which stay null until their setters are called. Colors are read
 * from ThemeColors in field initializers, so ThemeColors.initInstance must have run before this
 * adapter is created.
 */
package com.zalderel.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zalderel.quote.entity.TimeHqEntity;
import com.zalderel.quote.util.QuoteFormat;
import com.zalderel.quote.util.TimeEntityComparator;
import com.zalderel.quote.view.AutoTextSizeView;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.List;

public class TimeDealAdapter extends BaseAdapter {

    private List<TimeHqEntity> entries;
    private LayoutInflater inflater;
    private Context context;
    /**
     * The price each row is compared against; it is 0 until setEntries or setReferencePrice runs,
     * so until then any positive price gets buyColor.
     */
    private float refPrice;
    /**
     * Captured once at construction, so later changes to ThemeColors do not reach an existing
     * adapter.
     */
    private int buyColor = ThemeColors.getInstance().upColor;
    private int sellColor = ThemeColors.getInstance().downColor;
    private int neutralColor = ThemeColors.getInstance().defaultColor;

    // 价格保留位数
    private String formatKey;
    private String formatLocale;

    /**
     * Leaves refPrice at 0; sorting a null list here would throw.
     */
    public TimeDealAdapter(Context context, List<TimeHqEntity> data) {
        this.entries = data;
        this.context = context;
        // 倒序排列
        Collections.sort(data, Collections.reverseOrder(new TimeEntityComparator()));
    }

    /**
     * p becomes the reference price, and the new list is re-sorted in place before the refresh.
     */
    public void setEntries(List<TimeHqEntity> data, float p) {
        this.entries = data;
        this.refPrice = p;

        // 倒序排列
        Collections.sort(data, Collections.reverseOrder(new TimeEntityComparator()));
        notifyDataSetChanged();
    }

    public void setReferencePrice(float p) {
        this.refPrice = p;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // entries must not be null.
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of the entity, so callers need their own reference to the list to
        // read a row's data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TimeDealViewHolder holder;
        if (convertView == null) {
            holder = new TimeDealViewHolder();
            // The inflater is fetched on the first inflation, since the constructor does not
            // create one.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.kwl_dividetimeadapter, null);
            holder.timeView = (TextView) convertView.findViewById(R.id.view2item_time);
            holder.changePriceView = (TextView) convertView.findViewById(R.id.view2item_changeprice);
            holder.changeDataView = (AutoTextSizeView) convertView.findViewById(R.id.view2item_changedata);
            convertView.setTag(holder);
        } else {
            holder = (TimeDealViewHolder) convertView.getTag();
        }
        TimeHqEntity entity = entries.get(position);
        // A null entry still yields a row, but its views keep whatever the recycled view last
        // showed.
        if (entity != null) {
            holder.timeView.setText(formatTime(entity.TIME));

            // MPRICE is scaled by 10000, e.g. 123400 gives 12.34. The comparison uses the
            // scaled value, since values of 10000 or more are formatted with a unit suffix.
            double price = entity.MPRICE / 10000f;
            String mPrice = formatAmount(price,
                    convertView);
            holder.changePriceView.setText(mPrice);
            // With refPrice 12.00, a trade at 12.34 gets buyColor, one at 11.90 gets sellColor,
            // and one at 12.00 gets neutralColor.
            if (price > refPrice) {
                // 高于参考价
                holder.changePriceView
                        .setTextColor(buyColor);
            } else if (price < refPrice) {
                // 低于参考价
                holder.changePriceView
                        .setTextColor(sellColor);
            } else {
                // 默认颜色
                holder.changePriceView
                        .setTextColor(neutralColor);
            }
            // 买卖标志的颜色
            int color = getTypeColor(entity.MATCH_TYPE);
            bindValue(color, entity.MQTY, holder.changeDataView);
        }
        return convertView;
    }

    public int getTypeColor(String matchType) {
        // "B" maps to buyColor and "S" to sellColor; anything else, including "-" and null, maps
        // to neutralColor.
        return "B".equals(matchType) ? buyColor : "S".equals(matchType) ? sellColor : "-".equals(matchType) ? neutralColor : neutralColor;
    }

    /**
     * 时间格式化方法，负数返回null
     */
    public String formatTime(long time) {

        // Dividing by 100000 gives an HHMM number, so 93015000 becomes 930, which formats as
        // 09:30; negative input returns null.
        int timeInt = (int) (time / 100000);

        String str = null;
        if (time < 0) {
            return str;
        }
        int hour = timeInt / 100;
        int minute = timeInt % 100;
        String hourStr = hour < 10 ? "0" + hour : hour + "";
        String minuteStr = minute <= 9 ? "0" + minute : "" + minute;
        str = hourStr + ":" + minuteStr;
        return str;
    }

    /**
     * 数值格式化，超过一万时带单位
     */
    public String formatAmount(double value, View view) {

        String str = null;
        // Values below 10000, including zero and negatives, are formatted unchanged. From 10000 up
        // to 10,000,000 the value is divided by 10000 and the ten-thousand unit is appended, so
        // 25000 becomes 2.5 before formatting. From 10,000,000 upward the value is divided by
        // 100,000,000 and the hundred-million unit is appended, so 50,000,000 becomes 0.5.
        if (value <= 0) {
            str = getDecimalFormat().format(value);

        } else if (0 < value && value < 10000) {
            str=getDecimalFormat().format(value);

        } else if (value >= 10000 && value < 10000000) {
            str = getDecimalFormat().format(value / 10000)
                    + view.getResources().getString(
                    R.string.kwl_unit_ten_thousand);

        } else {
            str = getDecimalFormat().format(value / 100000000)
                    + view.getResources().getString(
                    R.string.kwl_unit_hundred_million);
        }
        return str;
    }

    /**
     * 获取DecimalFormat对象
     */
    public DecimalFormat getDecimalFormat() {
        // The third argument is fixed at 0, and formatKey and formatLocale are passed as null if
        // their setters were never called.
        return QuoteFormat.pickPriceFormat(formatKey, formatLocale, 0);
    }

    /**
     * 列表项控件
     */

    public final class TimeDealViewHolder {
        public TextView timeView;
        public TextView changePriceView;
        public AutoTextSizeView changeDataView;
    }

    /**
     * Sets both color and text; the cast to int drops the fraction, so 1500.9 shows as 1500, and
     * values beyond the int range are clamped to its limits.
     */
    public void bindValue(int color, double v, TextView textView) {

        textView.setTextColor(color);
        textView.setText(String.valueOf((int) (v)));

    }

    /**
     * Takes effect at the next getView; this setter does not call notifyDataSetChanged.
     */
    public void setFormatKey(String key) {
        this.formatKey = key;
    }

    public void setFormatLocale(String locale) {
        this.formatLocale = locale;
    }
}
