/*
 * Draws a vertical timeline in which each TimelineItem row shows a dot, a connecting line, an
 * optional title and several content lines. getView inflates the row once and sets fixed padding,
 * then bindItem applies colors, moves the content up beside the dot when the title is empty, and
 * joins the contents into one text. Rows reuse their views through TimelineViewHolder.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DensityUtil;

import java.util.List;

public class TimelineAdapter2 extends BaseAdapter {

	private Context context;
	private List<TimelineItem> items;

	public TimelineAdapter2(Context context, List<TimelineItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int i) {
		return items == null ? null : items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		TimelineViewHolder holder;
		if (convertView == null) {
			// Layout and the 15 dp right padding on title and content are set only when a row is
			// first created; recycled rows keep them.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_listview_invest_success_timeline, null);
			holder = new TimelineViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.timeline_title);
			holder.titleView.setPadding(
					holder.titleView.getPaddingLeft(),
					holder.titleView.getPaddingTop(),
					DensityUtil.toPixels(15.0F),
					holder.titleView.getPaddingBottom());
			holder.contentView = (TextView) convertView.findViewById(R.id.timeline_content);
			holder.contentView.setPadding(
					holder.contentView.getPaddingLeft(),
					holder.contentView.getPaddingTop(),
					DensityUtil.toPixels(15.0F),
					holder.contentView.getPaddingBottom());

			holder.cycleView = convertView.findViewById(R.id.cycle);
			holder.lineView = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		} else {
			holder = (TimelineViewHolder) convertView.getTag();
		}

		// All per-item state, including visibility and layout rules, is reset here because the row
		// may have shown a different item before.
		bindItem(position, holder);
		return convertView;
	}

	private void bindItem(int position, TimelineViewHolder holder) {

		//设置文本颜色和线条背景色
		holder.titleView.setTextColor(context.getResources().getColor(R.color.color_common_2));
		holder.contentView.setTextColor(context.getResources().getColor(R.color.color_697d91));
		holder.cycleView.setBackgroundResource(R.drawable.cycle_d8e2e9);
		holder.lineView.setBackgroundColor(context.getResources().getColor(R.color.color_weak_1));

		holder.titleView.setText(items.get(position).title);

		ViewGroup.LayoutParams params = holder.contentView.getLayoutParams();
		// 没有标题时隐藏标题，内容与小圆圈顶部对齐并放在其右侧
		if (TextUtils.isEmpty(items.get(position).title)) {
			holder.titleView.setVisibility(View.GONE);
			// The layout change applies only when the content's parent is a RelativeLayout; with
			// other params only visibility changes.
			if (params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_TOP, R.id.cycle);
				((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.RIGHT_OF, R.id.cycle);
				((RelativeLayout.LayoutParams) params).leftMargin = DensityUtil.toPixels(28.0F);
			}
		} else {
			holder.titleView.setVisibility(View.VISIBLE);
			// Clears the 28 dp margin. removeRule exists only from API 17, so on older releases
			// only the margin is undone.
			if (params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) params).leftMargin = 0;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.ALIGN_TOP);
					((RelativeLayout.LayoutParams) params).removeRule(RelativeLayout.RIGHT_OF);
				}
			}
		}

		holder.contentView.setLineSpacing(0, 1.2f);
		// Needed for clickable spans in the contents to react to taps.
		holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
		holder.contentView.setTypeface(GlobalApp.iconFont);

		SpannableStringBuilder content = new SpannableStringBuilder();
		if (items.get(position).contents != null) {
			// Index of the last entry, so a newline goes between entries but not after the last.
			// ["a","b"] gives "a\nb"; an empty list gives -1, skips the loop and shows empty text.
			int size = items.get(position).contents.size() - 1;
			for (int i = 0; i <= size; i++) {
				content.append(items.get(position).contents.get(i));
				if (i != size) {
					content.append("\n");
				}
			}
		}
		holder.contentView.setText(content);
	}

	public static class TimelineItem {
		/**
		 * Defaults to empty, which selects the no-title layout in bindItem.
		 */
		public String title = "";
		/**
		 * May be null; bindItem then shows empty content.
		 */
		public List<CharSequence> contents;
	}

	static class TimelineViewHolder {
		TextView titleView;
		TextView contentView;
		View cycleView, lineView;
	}
}
