/*
 * Supplies item views for a MarqueeView carousel of MarQuessEntity records. setMarqueeData hands a
 * non-empty list to the view together with this adapter. The view then calls createView to inflate
 * each item and bindView to fill its texts and store a map of log parameters as the item's tag.
 * One shared click listener reads that map back, adds a from=home query parameter to its
 * url_point, jumps there through JumpRouter and reports the same map to EventTracker.
 */
package com.garrira.android.v2.app.other.ui.wideget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrira.android.GarriraApplication;
import com.garrira.android.R;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.threetree.HomeThreeTreeDataModel.MarQuessEntity;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarqueeHomeAdapter implements MarqueeView.ItemAdapter {

	private List<MarQuessEntity> items;
	private MarqueeView viewMarquee;
	private Context context;
	private MarqueeCallback onMarqueeItemClickListener;

	public MarqueeHomeAdapter(List<MarQuessEntity> items,
			MarqueeView viewMarquee, Context context,
			MarqueeCallback onMarqueeItemClickListener) {
		this.items = items;
		this.viewMarquee = viewMarquee;
		this.context = context;
		this.onMarqueeItemClickListener = onMarqueeItemClickListener;
	}

	/**
	 * Works on its arguments, not on the fields set by the constructor; a null view or a null or
	 * empty list leaves the marquee unchanged.
	 */
	public void setMarqueeData(List<MarQuessEntity> items,
			MarqueeView viewMarquee, Context context) {
		if (viewMarquee != null && items != null && items.size() != 0) {
			viewMarquee.setAdapterData(items, this);
		}
	}

	@Override
	public View createView(Object itemContent) {
		// Returns null when no context was given; inflating with a null parent means the item
		// root's XML layout params are not applied.
		return context != null ? LayoutInflater.from(context).inflate(
				R.layout.homepage_marquee_item_layout, null) : null;
	}

	/**
	 * One listener instance serves every item, so all per-item data comes from the view's untagged
	 * tag, which bindView sets to the map from buildLogParams.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (v.getTag() != null) {
				Map tag_log = (Map) v.getTag();
				String url_point = (String) tag_log.get("url_point");
				// Only urls with no "from=" anywhere get one: "page" becomes "page?from=home", and
				// "page?x=1" becomes "page?x=1&from=home".
				if (url_point != null && !url_point.contains("from=")) {
					if (url_point.contains("?")) {
						url_point = url_point + "&" + "from=" + "home";
					} else {
						url_point = url_point + "?" + "from=" + "home";
					}
				}
				// buildLogParams omits url_point for an empty scheamUrl, so such an item does not
				// navigate, but its click is still tracked.
				if (url_point != null) {
					JumpRouter.jump(GarriraUtils.findActivityContext(
							v.getContext(), 20), url_point);
				}
				EventTracker.trackEvent("category", "title", "address", null,
						tag_log);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	public void bindView(Object itemContent, View itemView, int position) {
		if (itemContent != null && itemView != null) {
			MarQuessEntity itemModel = null;
			// A failed cast is swallowed and leaves itemModel null, so such an item is left
			// unbound and gets no click listener.
			try {
				itemModel = (MarQuessEntity) itemContent;
			} catch (Exception e) {

			}

			if (itemModel != null) {
				TextView titleOfBroadcastTV = (TextView) itemView
						.findViewById(R.id.marquee_title);
				TextView contentOfBroadcastTV = (TextView) itemView
						.findViewById(R.id.marquee_content);
				titleOfBroadcastTV.setText(itemModel.typeDesc);
				contentOfBroadcastTV.setText(itemModel.detail);

				String style = null;
				// Any other type leaves style null, and buildLogParams then omits the style key;
				// notice_id below also stays null, so no notice_id key is ever added here.
				if ("0".equals(itemModel.type)) {
					style = "notice";
				} else if ("3".equals(itemModel.type)) {
					style = "threetreetask";
				} else if ("2".equals(itemModel.type)) {
					style = "threetreeaward";
				} else if ("1".equals(itemModel.type)) {
					style = "threetreeinfo";
				}
				String notice_id = null;
				String threetree_id = null;

				threetree_id = ((MarQuessEntity) itemContent).id;

				Map<String, Object> map_value = buildLogParams(
						itemModel.scheamUrl, style, notice_id, threetree_id);
				// The untagged map is the one the click listener reads; log_point gets a second
				// map built from the same values, and log_position the item's position.
				itemView.setTag(map_value);
				itemView.setTag(R.id.log_point, buildLogParams(
						itemModel.scheamUrl, style, notice_id, threetree_id));
				itemView.setTag(R.id.log_position, position);

				itemView.setOnClickListener(itemClickListener);
			}

		}

	}

	@Override
	public boolean canShowNext() {
		return true;
	}

	public interface MarqueeCallback {
	}

	/**
	 * category, title, click and customer_base are always present; the other keys are added only
	 * when their value is non-empty.
	 */
	private Map<String, Object> buildLogParams(String url_point, String style,
			String notice_id, String threetree_id) {
		Map<String, Object> tag_log = new HashMap<String, Object>();
		tag_log.put("category", "home");
		tag_log.put("title", "carousel");
		tag_log.put("click", 1);
		if (StringUtils.isNotEmpty(url_point)) {
			tag_log.put("url_point", url_point);
		}
		if (StringUtils.isNotEmpty(style)) {
			tag_log.put("style", style);
		}
		tag_log.put("customer_base", getCustomerBase());
		if (StringUtils.isNotEmpty(notice_id)) {
			tag_log.put("notice_id", notice_id);
		}
		if (StringUtils.isNotEmpty(threetree_id)) {
			tag_log.put("threetree_id", threetree_id);
		}
		return tag_log;
	}

	/**
	 * Falls back in order: the user info's newUser value, then the "IsNewUser" shared preference,
	 * then "1". With no user info and no stored preference the result is "1".
	 */
	public String getCustomerBase() {
		String customer_base = "";
		if (GarriraApplication.user.getUserInfo() != null) {
			customer_base = GarriraApplication.user.getUserInfo().newUser;
		}
		if (StringUtils.isEmpty(customer_base)) {
			SharedPrefsHelper sp = SharedPrefsHelper.getInstance();
			customer_base = sp.getString2("IsNewUser");
		}
		if (StringUtils.isEmpty(customer_base)) {
			customer_base = "1";
		}
		return customer_base;
	}
}
