/*
 * Draws a vertical list of steps as a timeline, one row per step entry. getView caches each row's
 * title, content, circle and line views in a holder, and bindTimelineItem styles and fills the
 * row. The first step is drawn in green and each later step in grey.
 */
package com.garrira.android.v2.app.myaccount.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UploadResultModel;

import java.util.List;

public class TimelineAdapter extends BaseAdapter {
  private Context context;
  private List<UploadResultModel.UnbindFinishStepsTipsEntity> steps;

  public TimelineAdapter(Context context, List<UploadResultModel.UnbindFinishStepsTipsEntity> steps) {
    this.context = context;
    this.steps = steps;
  }

  @Override
  public int getCount() {
    // A null step list shows as an empty timeline.
    return steps == null ? 0 : steps.size();
  }

  @Override
  public Object getItem(int position) {
    return steps == null ? null : steps.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TimelineViewHolder holder;
    if (convertView == null) {
      convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_invest_success_timeline, null);
      holder = new TimelineViewHolder();
      holder.titleView = (TextView) convertView.findViewById(R.id.timeline_title);
      holder.contentView = (TextView) convertView.findViewById(R.id.timeline_content);
      holder.cycleView = convertView.findViewById(R.id.cycle);
      holder.lineView = convertView.findViewById(R.id.line);
      convertView.setTag(holder);
    } else {
      holder = (TimelineViewHolder) convertView.getTag();
    }
    bindTimelineItem(position, holder);
    return convertView;
  }

  /**
   * Both branches set every color, so a recycled row never keeps the first row's green.
   */
  private void bindTimelineItem(int position, TimelineViewHolder holder) {
    if (position == 0) {
      holder.titleView.setTextColor(context.getResources().getColor(R.color.color_5eb87b));
      holder.contentView.setTextColor(context.getResources().getColor(R.color.color_5eb87b));
      holder.cycleView.setBackgroundResource(R.drawable.cycle_green);
      holder.lineView.setBackgroundColor(context.getResources().getColor(R.color.color_5eb87b));
    } else {
      holder.titleView.setTextColor(context.getResources().getColor(R.color.color_common_2));
      holder.contentView.setTextColor(context.getResources().getColor(R.color.color_common_1));
      holder.cycleView.setBackgroundResource(R.drawable.cycle_d8e2e9);
      holder.lineView.setBackgroundColor(context.getResources().getColor(R.color.color_weak_1));
    }
    // Title and result come from the step at this position; result must not be null, since its
    // size is read directly.
    holder.titleView.setText(steps.get(position).title);
    // Joins the step's result lines with newlines and no trailing one, e.g. ["a", "b"] gives
    // "a\nb"; an empty list leaves the content blank.
    StringBuilder builder = new StringBuilder();
    List<String> result = steps.get(position).result;
    int size = result.size();
    for (int i = 0; i < size; i++) {
      if (i != 0) {
        builder.append("\n");
      }
      builder.append(result.get(i));
    }
    holder.contentView.setText(builder);
  }

  /**
   * Holds a row's views so recycling skips findViewById.
   */
  static class TimelineViewHolder {
    TextView titleView;
    TextView contentView;
    View cycleView;
    View lineView;
  }
}
