/*
 * Shows the steps after a successful investment as a vertical timeline. Each row has a dot, a
 * connecting line, a title and multi-line content. The first step uses the highlight colors and
 * green dot, and the rest use grey tones. After binding, each row is measured so its line can be
 * set to the row height minus 12 dp. A null step list gives an empty adapter.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;

import java.util.List;

public class TimelineAdapter extends BaseAdapter {
    private Context context;
    private List<ProductInvestSuccessJsonDataModel.Extra.InvestFinishSteps> steps;

    public TimelineAdapter(Context context, List<ProductInvestSuccessJsonDataModel.Extra.InvestFinishSteps> steps) {
        this.context = context;
        this.steps = steps;
    }

    @Override
    public int getCount() {
        return steps == null ? 0 : steps.size() ;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list, matching the zero count.
        return steps == null ? null : steps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow positions, not steps.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimelineViewHolder holder;
        // New rows cache their child views in a tag holder; recycled rows reuse it.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_invest_success_timeline, null);
            holder = new TimelineViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.timeline_title);
            holder.content = (TextView) convertView.findViewById(R.id.timeline_content);
            holder.cycle = convertView.findViewById(R.id.cycle);
            holder.line = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        } else {
            holder = (TimelineViewHolder) convertView.getTag();
        }
        bindStep(convertView, position, holder);
        return convertView;
    }

    /**
     * Every style is set in both branches, so a recycled row that once showed the first step is
     * fully reset.
     */
    private void bindStep(View convertView, int position, TimelineViewHolder holder) {
        if (position == 0) {
            holder.title.setTextColor(context.getResources().getColor(R.color.color_5eb87b));
            holder.content.setTextColor(context.getResources().getColor(R.color.color_5eb87b));
            holder.cycle.setBackgroundResource(R.drawable.cycle_green);
            holder.line.setBackgroundColor(context.getResources().getColor(R.color.color_5eb87b));
        } else {
            holder.title.setTextColor(context.getResources().getColor(R.color.color_common_2));
            holder.content.setTextColor(context.getResources().getColor(R.color.color_common_1));
            holder.cycle.setBackgroundResource(R.drawable.cycle_d8e2e9);
            holder.line.setBackgroundColor(context.getResources().getColor(R.color.color_weak_1));
        }
        holder.title.setText(steps.get(position).title);
        holder.content.setText(joinResults(steps.get(position).result));
        // Measured after the text is set, since the row height depends on the title and the number
        // of result lines.
        measureLine(convertView, holder);
    }

    private void measureLine(View convertView, TimelineViewHolder holder){
        try {
            // Both specs are UNSPECIFIED, so the row is measured at its natural size with no width
            // limit. E.g. a row measuring 150 px at density 3 gives a line of 150 - 36 = 114 px.
            // If measuring throws, the trace is printed and the line keeps its previous height.
            convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            ViewGroup.LayoutParams layoutParams = holder.line.getLayoutParams();
            layoutParams.height = convertView.getMeasuredHeight() - DensityUtil.dp2px(12f);
            holder.line.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins results with newlines and no trailing newline, e.g. [a, b, c] gives "a\nb\nc". An
     * empty list gives an empty string, and result itself must not be null.
     */
    private String joinResults(List<String> result) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < result.size(); i++) {
            if (i == 0) {
                sb.append(result.get(i));
            } else {
                sb.append("\n").append(result.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * Caches the row's child views; cycle and line are plain views styled only through their
     * backgrounds.
     */
    static class TimelineViewHolder {
        TextView title;
        TextView content;
        View cycle;
        View line;
    }
}
