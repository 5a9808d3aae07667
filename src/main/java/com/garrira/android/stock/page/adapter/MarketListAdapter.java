/*
 * Shows a market live feed in which each item's show type is also its view type. Type 1 inflates
 * an empty placeholder row and asks the listener to retry loading. Other types bind into the
 * stock_market_item layout with a header, time, title, HTML-stripped content and a like counter.
 * Clicking a type-0 row opens StockMarketDetailFragment with the item's foreign id. Tapping the
 * like area calls the listener's follow callback, animates the like and shows a locally
 * incremented count.
 */
package com.garrira.android.stock.page.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.stock.R;
import com.garrira.android.stock.model.MarketPresenter;
import com.garrira.android.stock.model.data.MarketEntry;
import com.garrira.android.stock.page.StockMarketDetailFragment;
import com.garrira.android.stock.page.widget.AnimTextView;
import com.garrira.android.stock.page.widget.FormatTextView;
import com.garrira.android.stock.util.StatTracker;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import service.garrira.common.RootControllerActivity;

public class MarketListAdapter extends BaseAdapter {
	private final List<MarketEntry.MarketItem> items;
	private MarketPresenter.MarketListener listener;
	private final Activity activity;
	private LayoutInflater inflater;
	public MarketListAdapter(FragmentActivity activity, ArrayList<MarketEntry.MarketItem> items, MarketPresenter.MarketListener listener) {
		this.activity = activity;
		this.listener = listener;
		inflater = LayoutInflater.from(this.activity);
		this.items = items;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The item's show type is returned directly as the view type. Show type 0 is the only one
		// that opens a detail page on click, and show type 1 is the placeholder.
		return ((MarketEntry.MarketItem) getItem(position)).getShowType();
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every time the placeholder row is drawn, it is freshly inflated and calls onRetry.
		if (getItemViewType(position) == 1) {
			convertView = inflater.inflate(R.layout.livelist_empty_item, null);
			listener.onRetry();
		} else {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.stock_market_item, null);
			}
			MarketItemHolder holder = (MarketItemHolder) convertView.getTag();
			// A view without a holder tag, including one just inflated above, is replaced by a new
			// inflation. Its widgets are bound, the holder is stored as its tag, and onMore is
			// called, so onMore fires once per newly built row view.
			if (holder == null) {
				holder = new MarketItemHolder();
				convertView = inflater.inflate(R.layout.stock_market_item, null);
				bindViews(convertView, holder);
				convertView.setTag(holder);
				listener.onMore();
			}
			bindItem(position, holder);
		}
		return convertView;
	}

	private void bindViews(View conView, MarketItemHolder holder) {
		holder.contentText = (FormatTextView) conView.findViewById(R.id.contentText);
		holder.timeTopView = conView.findViewById(R.id.timeTopView);
		holder.timeText = (TextView) conView.findViewById(R.id.timeText);
		holder.titleText = (TextView) conView.findViewById(R.id.titleText);
		holder.headerText = (TextView) conView.findViewById(R.id.headerText);
		holder.likeText = (TextView) conView.findViewById(R.id.likeText);
		holder.likeView = (AnimTextView) conView.findViewById(R.id.likeView);
		holder.rightItemView = conView.findViewById(R.id.rightItemView);
		holder.itemView = conView.findViewById(R.id.itemView);
	}

	private void bindItem(int position, final MarketItemHolder holder) {
		final MarketEntry.MarketItem item = (MarketEntry.MarketItem) getItem(position);
		String headerText = item.getHeaderText();
		if (TextUtils.isEmpty(headerText)) {
			setHeaderHeight(holder, false);
			holder.headerText.setVisibility(View.GONE);
		} else {
			setHeaderHeight(holder, true);
			holder.headerText.setVisibility(View.VISIBLE);
			holder.headerText.setText(headerText);
		}
		// Null time and title become empty strings, so a recycled row does not keep the old text.
		holder.timeText.setText(item.getShowTime() == null ? "" : item.getShowTime());
		holder.titleText.setText(item.getTitle() == null ? "" : item.getTitle());
		String contentStr = TextUtils.isEmpty(item.getContent()) ? "" : item.getContent();
		// HTML is stripped before display, and the content view ellipsizes after five lines with a
		// line spacing of 4.
		String commentText = TradeUtils.stripHtml(contentStr);
		holder.contentText.setEllipsizeEnable(true);
		holder.contentText.setLineSpace(4);
		holder.contentText.setMaxLine(5);
		holder.contentText.setText(commentText);
		// The count is shown in parentheses, for example "12" becomes "(12)", and an empty count
		// shows "(0)".
		holder.likeText.setText("(" + (TextUtils.isEmpty(item.getLikeNum()) ? "0" : item.getLikeNum()) + ")");
		final String likeNum = item.getLikeNum();
		final String foreignId = item.getForeignId();
		updateMargin(position, holder);
		
		holder.likeView.setTag(item.getForeignId());
		ViewParent parent = holder.likeView.getParent();
		// The listener goes on the like view's parent so the whole like area is tappable. It is
		// replaced on every bind and captures this item's foreign id and like count.
		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					// Each item can only be liked once.
					if (!holder.likeView.isChecked()) {
						listener.onFollow(foreignId);
						holder.likeView.updateLikeState(true, true);
						// The displayed count is the bind-time likeNum passed through
						// TradeUtils.incrementNumber, not a value re-read from the item.
						holder.likeText.setText("(" + TradeUtils.incrementNumber(likeNum) + ")");
						StatTracker.trackAddress("stock_live", "live_list_like", foreignId, null);
					}
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Only show type 0 navigates, passing the foreign id under "key_foreignid".
				if (item.getShowType() == 0) {
					Bundle args = new Bundle();
					args.putString("key_foreignid", item.getForeignId());
					JumpRouter.from(activity)
						.withArgs(args)
						.to(StockMarketDetailFragment.class)
						.clearTaskTo(RootControllerActivity.class);
					StatTracker.trackResult("stock_live", "live_list_show_item", null);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}
	
	private void updateMargin(int position, MarketItemHolder holder) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.rightItemView.getLayoutParams();
		if (params != null) {
			// The last row gets no bottom margin. Other rows get 15.5dp converted to pixels, and
			// requestLayout applies the change because the params are edited in place.
			if (position == getCount() - 1) {
				params.bottomMargin = 0;
			} else {
				params.bottomMargin = DensityUtil.dipToPx(activity, 15.5f);
			}
			holder.rightItemView.requestLayout();
		}
	}

	private void setHeaderHeight(MarketItemHolder holder, boolean hasHeader) {
		ViewGroup.LayoutParams params = holder.timeTopView.getLayoutParams();
		if (params != null) {
			// The space above the time is 43.5dp when a header shows and 10.5dp otherwise.
			params.height = hasHeader ? DensityUtil.dipToPx(activity, 43.5f) : DensityUtil.dipToPx(activity, 10.5f);
			holder.timeTopView.requestLayout();
		}
	}

	static class MarketItemHolder {
		View timeTopView;
		TextView timeText;
		TextView titleText;
		TextView headerText;
		FormatTextView contentText;
		TextView likeText;
		AnimTextView likeView;
		View rightItemView;
		View itemView;
	}

}
