/*
 * List adapter for message-center items: each row shows date, title and message text, colored by
 * whether the item is opened, with the content cut to a fixed line count. Rows are told apart by
 * the item's position marker. The row marked -2 gets a full-width foot line and a visible divider,
 * plus a note with the foot text when one is set. Every other row gets an indented foot line and
 * hides both the note and the divider.
 */
package com.garrira.android.v2.app.messagecenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.myaccount.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.myaccount.MessageCenterModel;

import java.util.List;

public class MessageCenterDetailAdapter extends ArrayListAdapter<MessageCenterModel.MessageCenterDetailItem> {
	/**
	 * Content line limit, fixed per adapter; the presenter passes 1 for the main list and 4 for a
	 * category list.
	 */
	private int maxLines;
	private String footText;;

	/**
	 * Read when a row is bound, so it must be set before notifyDataSetChanged for the last row to
	 * show it.
	 */
	public void setFootText(String footText) {
		this.footText = footText;
	}

	Context context;

	public MessageCenterDetailAdapter(Context context, List list, int maxLines) {
		super(context, list);
		this.context = context;
		this.maxLines = maxLines;
	}

	@Override
	protected View createView(int position, ViewGroup parent, LayoutInflater inflater) {
		// Inflated without a parent, so the layout root's own layout attributes are not applied.
		return inflater.inflate(R.layout.message_center_detail_list_item, null);
	}

	@Override
	protected ViewHolder createViewHolder(int position) {
		return new DetailViewHolder(position);
	}

	private class DetailViewHolder extends ViewHolder<MessageCenterModel.MessageCenterDetailItem> {
		private TextView dateText;
		private TextView titleText;
		private TextView contentText;
		private TextView footText;
		private LinearLayout timeNoteLayout;
		private View footLine;
		private View footDivider;

		public DetailViewHolder(int position) {
			super(position);
		}

		@Override
		protected void initView(View view, int position) {
			dateText = (TextView) view.findViewById(R.id.message_date_text);
			titleText = (TextView) view.findViewById(R.id.message_title_text);
			contentText = (TextView) view.findViewById(R.id.message_content_text);
			footText = (TextView) view.findViewById(R.id.msg_center_foot_text);
			timeNoteLayout = (LinearLayout) view.findViewById(R.id.message_center_time_note);
			footLine = view.findViewById(R.id.message_center_foot_line);
			footDivider = view.findViewById(R.id.message_center_foot_divider);
		}

		@Override
		protected void updateView(MessageCenterModel.MessageCenterDetailItem item, boolean isEditMode) {
			dateText.setText(item.sendDate);
			titleText.setText(item.title);
			contentText.setText(item.message);
			// Applied on every bind, because rows are reused across positions.
			contentText.setMaxLines(maxLines);
			contentText.setEllipsize(TextUtils.TruncateAt.END);
			// "1" means opened: opened items use color_common_2 for both title and content, and
			// the rest use color_strong_2 and color_common_1.
			if ("1".equals(item.isOpen)) {
				titleText.setTextColor(context.getResources().getColor(R.color.color_common_2));
				contentText.setTextColor(context.getResources().getColor(R.color.color_common_2));
			} else {
				titleText.setTextColor(context.getResources().getColor(R.color.color_strong_2));
				contentText.setTextColor(context.getResources().getColor(R.color.color_common_1));
			}
			// Both branches below write the margin and the visibilities, so a reused row never
			// keeps the last row's zero margin or visible divider.
			ViewGroup.MarginLayoutParams mlParans = (ViewGroup.MarginLayoutParams) footLine.getLayoutParams();
			// position -2 marks the last item, which carries the foot note
			if (item.position == -2) {
				if (StringUtils.isNotEmpty(MessageCenterDetailAdapter.this.footText)) {
					timeNoteLayout.setVisibility(View.VISIBLE);
					this.footText.setText(MessageCenterDetailAdapter.this.footText);
				} else {
					timeNoteLayout.setVisibility(View.GONE);
				}
				mlParans.leftMargin = 0;
				footDivider.setVisibility(View.VISIBLE);
			} else {
				// 15 dp indent, converted to pixels for the screen density.
				mlParans.leftMargin = DensityUtil.dp2px(15.0F);
				timeNoteLayout.setVisibility(View.GONE);
				footDivider.setVisibility(View.GONE);
			}
			footLine.setLayoutParams(mlParans);
		}
	}
}
