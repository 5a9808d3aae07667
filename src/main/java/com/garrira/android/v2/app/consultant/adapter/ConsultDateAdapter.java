/*
 * Backs a ListView of consultation dates. Each row shows the text from buildDateText. A row whose
 * position equals selectedPosition gets a white background and both dividers. A date that is not
 * consultable is shown greyed and is disabled through isEnabled. The caller sets selectedPosition
 * and must refresh the list for a new highlight to appear.
 */
package com.garrira.android.v2.app.consultant.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.ConsultantSelectTimeJsonModel;

import java.util.List;

public class ConsultDateAdapter extends BaseAdapter {

    private Activity activity;
    private List<ConsultantSelectTimeJsonModel.ConsultDatesBean> dates;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    public ConsultDateAdapter(Activity activity, List<ConsultantSelectTimeJsonModel.ConsultDatesBean> dates) {
        this.activity = activity;
        this.dates = dates;
    }

    @Override
    public int getCount() {
        return dates.size();
    }

    @Override
    public Object getItem(int position) {
        return dates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.consult_date_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.txt_time);
            viewHolder.dividerTop = convertView.findViewById(R.id.divider_date_top);
            viewHolder.dividerBottom = convertView.findViewById(R.id.divider_date_bottom);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        final ConsultantSelectTimeJsonModel.ConsultDatesBean dateBean = dates.get(position);
        boolean consultable = dateBean.isConsultable();
        SpannableStringBuilder dateText = buildDateText(dateBean, consultable);
        viewHolder.timeText.setText(dateText);
        // Both branches set the dividers and the background, so a recycled row loses an earlier
        // highlight.
        if(selectedPosition == position) {
            viewHolder.dividerTop.setVisibility(View.VISIBLE);
            viewHolder.dividerBottom.setVisibility(View.VISIBLE);
            viewHolder.timeText.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            viewHolder.dividerTop.setVisibility(View.GONE);
            viewHolder.dividerBottom.setVisibility(View.GONE);
            viewHolder.timeText.setBackgroundColor(Color.parseColor("#80EDF2F6"));
        }
        // For consultable rows the spans from buildDateText override this color over their ranges;
        // other rows show the whole text in this single color.
        if(!consultable) {
            viewHolder.timeText.setTextColor(Color.parseColor("#C1C9CF"));
        } else {
            viewHolder.timeText.setTextColor(Color.parseColor("#13334D"));
        }

        return convertView;

    }

    @Override
    public boolean isEnabled(int position) {
        // Non-consultable dates are reported as disabled, so the ListView does not treat them as
        // clickable.
        return dates.get(position).isConsultable();
    }

    /**
     * Builds display[desc](count). For example, display D, desc X and count 2 give D[X](2):
     * location is 4 and finalLocation is 7, so the first span colors 0 to 4 and the second colors
     * 4 to 7. Non-consultable dates get the same text with no spans, so the row's text color
     * applies.
     */
    private SpannableStringBuilder buildDateText( ConsultantSelectTimeJsonModel.ConsultDatesBean dateBean, boolean consultable ) {
        StringBuilder date = new StringBuilder();
        date.append( dateBean.getDateDisplay())
                 .append("[")
                 .append(dateBean.getDateDesc())
                 .append( "]");
        String dateText = date.toString();
        StringBuilder countBuilder = new StringBuilder();
        countBuilder.append("(")
                    .append(dateBean.getConsultCount())
                    .append(")");
        String count = countBuilder.toString();

        SpannableStringBuilder builder;
        if(consultable){
            builder = new SpannableStringBuilder(dateText);
            int location = builder.length();
            builder.append(count);
            int finalLocation = builder.length();
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#13334d")),0,location,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FC7946")),location,finalLocation,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else{
            builder = new SpannableStringBuilder(dateText+count);
        }

        return builder;

    }

    /**
     * Only stores the value; the adapter does not refresh itself.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    //region view holder //
    private static class ViewHolder {
        TextView timeText;
        View dividerTop, dividerBottom;
    }
    //endregion
}
