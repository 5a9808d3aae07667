/*
 * Renders an insurance product list where every row uses one layout that holds both a category
 * header and a product content block. Each item's itemType chooses what shows. Title and category
 * items show the header, each with its own height, color and centering. Content items show the
 * product block with icon, amounts and up to three tags. The top divider appears only between two
 * consecutive content rows, checked through the adapter's item list and the holder's position.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.TagLayout;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.insurance.R;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.v2.app.api.entity.insurance.InsuranceProductTagModel;
import com.garrira.android.v2.app.finance.model.InsuranceListItem;
import com.garrira.android.v2.app.finance.model.TagAdapter;
import com.garrira.android.v2.app.finance.ui.tag.PromotionTagItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 保险产品列表适配器
 * 
 */
public class InsuranceAdapter extends
		ArrayListAdapter<InsuranceListItem> {

	/**
	 * Type codes compared with InsuranceListItem.itemType: 0 title, 1 content, 2 category.
	 */
	public static int TYPE_TITLE = 0;
	public static int TYPE_CONTENT = TYPE_TITLE + 1;
	public static int TYPE_CATEGORY = TYPE_CONTENT + 1;

	/**
	 * Category header height in dp; a title header uses a fixed 42 dp instead.
	 */
	public static int CATEGORY_HEIGHT = 73;

	/**
	 * Only the first three tags of a product are examined; rejected ones among them are dropped,
	 * not replaced by later tags.
	 */
	public static int MAX_TAGS = 3;

	/**
	 * One comparator instance shared by all holders; it keeps no state.
	 */
	private static InsuranceTagComparator TAG_COMPARATOR = new InsuranceTagComparator();

	public InsuranceAdapter(Context context,
			List<InsuranceListItem> items) {
		super(context, items);
	}

	@Override
	protected View createView(int position, ViewGroup parent,
			LayoutInflater inflater) {
		return inflater.inflate(R.layout.insurance_list_item, null);
	}

	@Override
	protected ViewHolder createViewHolder(int position) {
		return new InsuranceViewHolder(position);
	}

	/**
	 * True only for an in-range index holding a content item. The bounds check lets callers pass
	 * position - 1 for the first row, and instanceof also rejects null entries.
	 */
	private boolean isContentItem(int position) {
		return position>=0 && position<items.size() && items.get(position) instanceof InsuranceListItem &&
				items.get(position).itemType == TYPE_CONTENT;
	}

	/**
	 * Collections.sort is stable, so this comparator moves promotion tags after the others while
	 * keeping the original order inside each group.
	 */
	static class InsuranceTagComparator implements Comparator {

		/**
		 * 比较两个tag,促销tag排在非促销tag之后
		 * @return 仅a为促销返回1,仅b为促销返回-1,否则返回0
		 */
		@Override
		public int compare(Object a, Object b) {
			PromotionTagItem a1 = (PromotionTagItem)a;
			PromotionTagItem b1 = (PromotionTagItem)b;
		
			if (a1.isPromotion() && (!b1.isPromotion())) {
				return 1;
			} else if ((!a1.isPromotion()) && b1.isPromotion()) {
				return -1;
			}

			return 0;

		}

	}

	/**
	 * Non-static so binding can call the enclosing adapter's isContentItem with the holder's
	 * position.
	 */
	public class InsuranceViewHolder extends ViewHolder<InsuranceListItem> {

		RelativeLayout categoryLayout;
		TextView categoryTitle;
		RelativeLayout itemContentLayout;
		TextView itemTitle;
		TextView itemSubTitle;
		SimpleDraweeView itemIcon;
		TextView itemAmount;
		TextView itemAmountInfo;
		TagLayout tagLayout;
		View topDivider;

		public InsuranceViewHolder(int position) {
			super(position);
		}

		@Override
		protected void initView(View parent, int position) {

			this.categoryLayout = (RelativeLayout) parent
					.findViewById(R.id.category_layout);
			this.categoryTitle = (TextView) parent
					.findViewById(R.id.category_title_tv);
			this.itemContentLayout = (RelativeLayout) parent
					.findViewById(R.id.item_content_inner_rl);
			this.itemTitle = (TextView) parent
					.findViewById(R.id.item_title_tv);
			this.itemSubTitle = (TextView) parent
					.findViewById(R.id.item_sub_title_tv);
			this.itemIcon = (SimpleDraweeView) parent
					.findViewById(R.id.item_icon_iv);
			this.itemAmount = (TextView) parent
					.findViewById(R.id.item_amount_tv);
			this.itemAmountInfo = (TextView) parent
					.findViewById(R.id.item_amount_info_tv);
			this.tagLayout = (TagLayout) parent
					.findViewById(R.id.insurance_tag_container);
			this.topDivider = parent
					.findViewById(R.id.top_divider);
		}

		/**
		 * Binding order is header, then visibility of header, content and divider, then content
		 * fields.
		 */
		@Override
		protected void bindData(InsuranceListItem insuranceListItem,
				boolean isSelected) {

			// 分类信息
			bindCategory(insuranceListItem);
			// divider
			bindDividers(insuranceListItem);
			// 列表项内容内容
			bindContent(insuranceListItem);

		}

		/**
		 * Only title and category items fill the header; other rows clear the title so recycled
		 * text does not linger.
		 */
		private void bindCategory(InsuranceListItem insuranceListItem) {
			int type = insuranceListItem.itemType;
			if (type == TYPE_CATEGORY || type == TYPE_TITLE) {

				if (categoryLayout != null) {

					// The casts require the header to sit in a LinearLayout and the title in a
					// RelativeLayout; any other parent makes them throw.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) categoryLayout
							.getLayoutParams();

					int height = DensityUtil.dp2px(CATEGORY_HEIGHT);
					int staticHeight = DensityUtil.dp2px(42);
					RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) categoryTitle
							.getLayoutParams();
					// Params change only when the height differs from the target, so a recycled
					// row already in the right mode is left as is. Switching modes swaps height
					// and title color. The category mode adds horizontal centering, and title mode
					// clears it, since a rule verb of 0 removes the rule.
					if (type == TYPE_CATEGORY
							&& layoutParams.height != height) {
						layoutParams.height = height;
						this.categoryTitle
								.setTextColor(0xFF697D91);

						textLayoutParams
								.addRule(RelativeLayout.CENTER_HORIZONTAL);

					} else if (type == TYPE_TITLE
							&& layoutParams.height != staticHeight) {
						layoutParams.height = staticHeight;
						this.categoryTitle
								.setTextColor(0xFF13334D);

						textLayoutParams
								.addRule(RelativeLayout.CENTER_HORIZONTAL,
										0);
					}

					// Top margin is 35% of the current header height. E.g. 73 dp at density 3 is
					// 219 px, giving 76 px; 42 dp is 126 px, giving 44 px.
					int margin = (int) (0.35F * layoutParams.height);
					if (textLayoutParams.topMargin != margin) {
						textLayoutParams.topMargin = margin;
					}

					this.categoryTitle.setText(insuranceListItem.name);

				}
			} else {
				// 非 section 区域不显示
				this.categoryTitle.setText("");
			}
		}

		private void bindDividers(InsuranceListItem insuranceListItem) {

			int type = insuranceListItem.itemType;
			// Header and content block are mutually exclusive: every type other than content shows
			// the header.
			boolean showCategory = type != TYPE_CONTENT;
			boolean showList = type == TYPE_CONTENT;
			// E.g. rows 0 title, 1 content, 2 content: only row 2 shows the divider, because row 1
			// follows a title.
			boolean topDividerVisible = InsuranceAdapter.this
					.isContentItem(position)
					&& InsuranceAdapter.this
							.isContentItem(position - 1);

			this.categoryLayout
					.setVisibility(showCategory ? View.VISIBLE : View.GONE);
			this.itemContentLayout
					.setVisibility(showList ? View.VISIBLE : View.GONE);
			this.topDivider
					.setVisibility(topDividerVisible ? View.VISIBLE : View.GONE);
		}

		private void bindContent(InsuranceListItem insuranceListItem) {

			// Other types leave the content views untouched; bindDividers has already hidden them.
			if (insuranceListItem.itemType == TYPE_CONTENT) {

				this.itemTitle.setText(insuranceListItem.displayName);
				this.itemSubTitle
						.setText(insuranceListItem.insuranceContent);
				ImageDisplayer.with(this.itemIcon).holderImage(R.drawable.loading_icon)
						.display(insuranceListItem.smallImage);
				itemAmount.setText(insuranceListItem.minAmountText);
				this.itemAmountInfo
						.setText(insuranceListItem.investUnitText);

				List<InsuranceProductTagModel> currentTags = insuranceListItem.productTags;
				// Raw list holding PromotionTagItems, so it can go to the raw comparator and
				// TagAdapter.
				List list = new ArrayList<>();
				if (currentTags != null && currentTags.size() > 0) {
					int count = currentTags.size();
					// 只取前 n 个中有效的
					for (int i = 0; i < count && i < MAX_TAGS; ++i) {

						InsuranceProductTagModel m = currentTags
								.get(i);
						// Only feature or promotion tag types become PromotionTagItems.
						if (PromotionTagItem.isFeatureOrPromotion(m.type)) {
							list.add(new PromotionTagItem(m.name, m.desc,
									m.type));
						}
					}

					// Sorting is skipped for zero or one tag.
					if (list.size() > 1) {
						Collections
								.sort(list, TAG_COMPARATOR);
					}
				}

				// Old tag views are removed on every bind because the row is recycled. With no
				// tags the layout is made INVISIBLE, keeping its space, rather than GONE.
				this.tagLayout.removeAllViews();
				if (list.size() == 0) {
					this.tagLayout.setTagProvider(null);
					ViewUtils.setVisibilityIfChanged(
							this.tagLayout, View.INVISIBLE);

				} else {
					this.tagLayout
							.setTagProvider(new TagAdapter(list));
					ViewUtils.setVisibilityIfChanged(
							this.tagLayout, View.VISIBLE);
				}
			}

		}

	}

}
