/*
 * Shows capital records grouped by month, with a pinned month header before each group. Records
 * arrive as a flat list, and sections (a date and a count as text) arrive separately.
 * buildDisplayItems walks the sections in order, emitting a header entry followed by the next
 * count records into displayItems, which every list callback reads. Records must be given before
 * their sections: setItems clears both derived lists, so nothing shows until setSections rebuilds,
 * and appendItems adds records that appear only once appendSections merges the matching sections
 * and rebuilds. getView draws headers and records with separate layouts and holders.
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
import com.garrira.android.v2.app.api.entity.myaccount.CapitalRecordJsonModelV2;
import com.garrira.android.v2.app.myaccount.ui.widget.stickylistheader.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class CapitalRecordAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;
    /**
     * Flat list of records from the caller, kept by reference; appendItems adds to this same list.
     */
    private List<CapitalRecordJsonModelV2.DataBean> items;
    /**
     * What the list shows: header entries mixed with records. It is refilled in place by
     * buildDisplayItems and rebuilt only when sections are set or appended.
     */
    private List<CapitalRecordJsonModelV2.DataBean> displayItems = new ArrayList<CapitalRecordJsonModelV2.DataBean>();
    /**
     * Month groups in record order; each count says how many consecutive records in items belong
     * to that month.
     */
    private List<CapitalRecordJsonModelV2.DataSectionBean> sections = new ArrayList<CapitalRecordJsonModelV2.DataSectionBean>();
    private LayoutInflater inflater;

    public CapitalRecordAdapter(Context context, List<CapitalRecordJsonModelV2.DataBean> list) {
        this.context = context;
        this.items = list;
        // At construction sections is still empty, so this build yields an empty display list;
        // rows appear only after setSections.
        if (items != null && items.size() > 0) {
            displayItems = buildDisplayItems(items);
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a month header and type 1 a record. getViewTypeCount must stay in step with
        // these two values so the list recycles each view only for rows of its own type.
        return isMonthHeader(displayItems.get(position)) ? 0 : 1;
    }

    /**
     * Headers are recognized by having a month and an empty type. The entries buildDisplayItems
     * creates only get a month set, and any record with a month but no type would also be treated
     * as a header.
     */
    private boolean isMonthHeader(CapitalRecordJsonModelV2.DataBean model) {
        return !TextUtils.isEmpty(model.getMonth()) && TextUtils.isEmpty(model.getType());
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        if (displayItems == null || displayItems.size() <= 0) {
            return 0;
        } else {
            return displayItems.size();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView comes from the list's recycler for the same view type, so its tag is the
        // matching holder cast below.
        int type = getItemViewType(position);
        CapitalRecordJsonModelV2.DataBean item = displayItems.get(position);
        if (convertView == null) {
            inflater = LayoutInflater.from(context);
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.capital_record_list_item_month, null);
                    CapitalHeaderHolder holder = new CapitalHeaderHolder(convertView);
                    holder.monthText.setText(item.getMonth());
                    convertView.setTag(holder);
                    break;
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.capital_record_list_item, null);
                    CapitalItemHolder itemHolder = new CapitalItemHolder(convertView);
                    CapitalRecordJsonModelV2.DataBean model = displayItems.get(position);
                    itemHolder.primaryText.setText(model.getType());
                    itemHolder.secondaryText.setText(model.getType());
                    String amount = String.valueOf(model.getAmount());
                    String newStr = NumberUtils.getFormatter(2, true, true, true).format(amount);
                    // A color type of "2" shows the amount with a minus sign in one color; any
                    // other value, including null, shows it with a plus sign in the other.
                    if ("2".equals(model.getColorType())) {
                        itemHolder.amountText.setText("-" + newStr);
                        itemHolder.amountText.setTextColor(context.getResources().getColor(R.color.color_strong_2));
                    } else {
                        itemHolder.amountText.setText("+" + newStr);
                        itemHolder.amountText.setTextColor(context.getResources().getColor(R.color.color_strong_1));
                    }
                    itemHolder.remarkText.setText(model.getRemark());
                    itemHolder.timeText.setText(model.getCreatedAt());

                    // White when the next display row is a month header, grey otherwise; the final
                    // row has no next row and so gets grey.
                    if (position < displayItems.size() - 1 && isMonthHeader(displayItems.get(position + 1))) {
                        itemHolder.dividerView.setBackgroundColor(Color.WHITE);
                    } else {
                        itemHolder.dividerView.setBackgroundColor(Color.parseColor("#d8e2e9"));
                    }

                    // Divider margins are set only when a row is first inflated: a 15dp left inset
                    // when items holds a non-null entry after this position, no inset otherwise.
                    // Both are 1dp high with a 10dp top margin.
                    CapitalRecordJsonModelV2.DataBean next = null;
                    if (position + 1 < items.size() && items.get(position + 1) != null) {
                        next = items.get(position + 1);
                    }
                    if (next == null) {
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(1.0F));
                        lineParams.setMargins(0, DensityUtil.dpToPx(10.0F), 0, 0);
                        itemHolder.dividerView.setLayoutParams(lineParams);
                    } else {
                        LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(1.0F));
                        lineParams.setMargins(DensityUtil.dpToPx(15.0F), DensityUtil.dpToPx(10.0F), 0, 0);
                        itemHolder.dividerView.setLayoutParams(lineParams);
                    }

                    convertView.setTag(itemHolder);
                    break;
            }
        } else {
            // Recycled rows are rebound with the same text, amount and divider color as above. The
            // divider margins keep whatever was set when the view was first inflated.
            switch (type) {
                case 0:
                    CapitalHeaderHolder holder = (CapitalHeaderHolder) convertView.getTag();
                    holder.monthText.setText(item.getMonth());
                    break;
                case 1:
                    CapitalItemHolder itemHolder = (CapitalItemHolder) convertView.getTag();
                    CapitalRecordJsonModelV2.DataBean model = displayItems.get(position);
                    itemHolder.primaryText.setText(model.getType());
                    itemHolder.secondaryText.setText(model.getType());
                    String amount = String.valueOf(model.getAmount());
                    String newStr = NumberUtils.getFormatter(2, true, true, true).format(amount);
                    if ("2".equals(model.getColorType())) {
                        itemHolder.amountText.setText("-" + newStr);
                        itemHolder.amountText.setTextColor(context.getResources().getColor(R.color.color_strong_2));
                    } else {
                        itemHolder.amountText.setText("+" + newStr);
                        itemHolder.amountText.setTextColor(context.getResources().getColor(R.color.color_strong_1));
                    }
                    itemHolder.remarkText.setText(model.getRemark());
                    itemHolder.timeText.setText(model.getCreatedAt());

                    if (position < displayItems.size() - 1 && isMonthHeader(displayItems.get(position + 1))) {
                        itemHolder.dividerView.setBackgroundColor(Color.WHITE);
                    } else {
                        itemHolder.dividerView.setBackgroundColor(Color.parseColor("#d8e2e9"));
                    }
                    break;
            }
        }

        return convertView;
    }

    /**
     * Replaces the records and empties both derived lists, so the adapter shows no rows until
     * setSections is called.
     */
    public void setItems(List<CapitalRecordJsonModelV2.DataBean> items) {
        this.items = items;
        this.displayItems.clear();
        this.sections.clear();
    }

    /**
     * Adds to the current records list without rebuilding; the new records are shown only after
     * appendSections.
     */
    public void appendItems(List<CapitalRecordJsonModelV2.DataBean> items) {
        this.items.addAll(items);
    }

    /**
     * An empty or null list leaves the previous sections in place. The copy means later changes to
     * the caller's list do not alter the grouping. The display list is then rebuilt from items.
     */
    public void setSections(List<CapitalRecordJsonModelV2.DataSectionBean> sections) {
        if (sections != null && sections.size() > 0) {
            this.sections = new ArrayList<CapitalRecordJsonModelV2.DataSectionBean>(sections);
        }
        if (items != null && items.size() > 0) {
            this.displayItems = buildDisplayItems(items);
        }
    }

    /**
     * Merges a further page of sections into the existing ones, then rebuilds the display list
     * from all records.
     */
    public void appendSections(List<CapitalRecordJsonModelV2.DataSectionBean> sections) {
        if (sections != null && sections.size() > 0) {
            mergeSections(sections);
        }
        if (items != null && items.size() > 0) {
            this.displayItems = buildDisplayItems(items);
        }
    }

    /**
     * Only month headers (type 0) are reported as pinned.
     */
    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 0;
    }

    /**
     * Example: sections A with count "2" and B with count "1" over records r0, r1, r2 give [header
     * A, r0, r1, header B, r2]. Counts must parse as integers and their total must not exceed
     * dataBeans.size(), or parseInt or get throws. Records past the total are left out. The result
     * is the displayItems field itself.
     */
    private List<CapitalRecordJsonModelV2.DataBean> buildDisplayItems(List<CapitalRecordJsonModelV2.DataBean> dataBeans) {
        displayItems.clear();
        int index = 0;
        for (CapitalRecordJsonModelV2.DataSectionBean item : sections) {
            String date = item.getDate();
            String count = item.getCount();
            int countInt = Integer.parseInt(count);
            CapitalRecordJsonModelV2.DataBean dataBean = new CapitalRecordJsonModelV2.DataBean();
            dataBean.setMonth(date);
            displayItems.add(dataBean);
            for (int i = index; i < index + countInt; i++) {
                displayItems.add(dataBeans.get(i));
            }
            index = index + countInt; // update index
        }
        return displayItems;
    }

    /**
     * With no sections yet, the page is taken whole through setSections, which also rebuilds.
     * Otherwise a month split across two pages is joined: if the last stored date equals the first
     * new date, their counts are added, e.g. A with 3 plus A with 2 becomes A with 5, and the
     * remaining new sections follow.
     */
    private void mergeSections(List<CapitalRecordJsonModelV2.DataSectionBean> dataSections) {
        if (sections.size() == 0) {
            setSections(dataSections);
        } else {
            CapitalRecordJsonModelV2.DataSectionBean firstSection = dataSections.get(0);
            CapitalRecordJsonModelV2.DataSectionBean lastSection = sections.get(sections.size() - 1);
            if (lastSection.getDate().equals(firstSection.getDate())) {
                // A fresh section holds the summed count, leaving the original section objects
                // unchanged.
                CapitalRecordJsonModelV2.DataSectionBean newBean = new CapitalRecordJsonModelV2.DataSectionBean();
                newBean.setDate(lastSection.getDate());
                newBean.setCount(String.valueOf(Integer.parseInt(lastSection.getCount()) + Integer.parseInt(firstSection.getCount())));
                sections.remove(sections.size() - 1); // delete the last one
                sections.add(newBean); // add the new one
                // Index 0 was folded into the merged section, so only the later sections are
                // appended.
                for (int i = 0; i < dataSections.size(); i++) {
                    if (i != 0) {
                        sections.add(dataSections.get(i)); // add the left ones
                    }
                }
            } else {
                for (int i = 0; i < dataSections.size(); i++) {
                    sections.add(dataSections.get(i)); // add new items
                }
            }
        }
    }

    /**
     * Holds the month label of a header row.
     */
    private static class CapitalHeaderHolder {
        TextView monthText;

        public CapitalHeaderHolder(View itemView) {
            monthText = (TextView) itemView.findViewById(R.id.txt_header);
        }
    }

    /**
     * Holds the views of a record row, looked up once when the row is inflated.
     */
    private static class CapitalItemHolder {
        TextView primaryText;
        TextView secondaryText;
        TextView amountText;
        TextView remarkText;
        TextView timeText;
        TextView monthText;
        View dividerView;

        public CapitalItemHolder(View itemView) {
            primaryText = (TextView) itemView.findViewById(R.id.txt_1_1);
            secondaryText = (TextView) itemView.findViewById(R.id.txt_1_2);
            amountText = (TextView) itemView.findViewById(R.id.txt_1_3);
            remarkText = (TextView) itemView.findViewById(R.id.txt_2_1);

            timeText = (TextView) itemView.findViewById(R.id.txt_2_2);
            monthText = (TextView) itemView.findViewById(R.id.txt_month);
            dividerView = itemView.findViewById(R.id.divider_bottom);
        }
    }
}
