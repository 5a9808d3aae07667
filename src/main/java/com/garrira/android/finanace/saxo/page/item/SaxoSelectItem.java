/*
 * Tap-to-choose row. The whole row goes to the shared click listener and shows the item's value,
 * or its hint in the same place when the value is blank. setValue also updates these views
 * directly, so a chosen value appears without a rebind. On the first update the row is enabled
 * from the item's isVisible flag. The arrow is then either shown with spacing or kept as a narrow
 * invisible spacer.
 */
package com.garrira.android.finanace.saxo.page.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.finanace.saxo.model.entity.Item;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;

public class SaxoSelectItem extends SaxoBaseItem {

	public SaxoSelectItem(int type, View.OnClickListener clickListener) {
		super(type);
		this.onClickListener = clickListener;
	}
	
	TextView valueView, hintView;
	View arrowView;
	View.OnClickListener onClickListener;
	
	@Override
	protected void initView(View view, int position) {
		super.initView(view, position);
		valueView = (TextView) view.findViewById(R.id.saxo_item_value);
		hintView = (TextView) view.findViewById(R.id.saxo_item_hint);
		arrowView = view.findViewById(R.id.saxo_item_arrow);
		view.setOnClickListener(onClickListener);
	}

	@Override
	protected void updateView(Item data, boolean changed) {
		super.updateView(data, changed);
		if(data == null || valueView == null 
				|| hintView == null) return;
		
		String value = data.getValue();
		CharSequence hint = data.getHint();
		if(StringUtils.isBlank(value)) {
			valueView.setVisibility(View.GONE);
			hintView.setVisibility(View.VISIBLE);
		} else {
			valueView.setVisibility(View.VISIBLE);
			hintView.setVisibility(View.GONE);
		}
		hintView.setText(hint);
		valueView.setText(value);
		
		if(firstBind) {
			firstBind = false;
			// Enabling acts on the title's parent. If that parent is not a View, this setup is
			// skipped, but firstBind has already been cleared.
			if(titleView.getParent() instanceof View) {
				View parent = (View) titleView.getParent();
				parent.setEnabled(data.isVisible());
				int arrow_width, arrow_space, arrow_visible;
				if(data.isVisible()) {
					// Disabled rows keep a 1.5dp invisible arrow with no
					// margin so the text stays aligned.
					arrow_width = ViewGroup.LayoutParams.WRAP_CONTENT;
					arrow_space = DensityUtil.dip2px(10.5F);
					arrow_visible = View.VISIBLE;
				} else {
					arrow_width = DensityUtil.dip2px(1.5F);
					arrow_space = 0;
					arrow_visible = View.INVISIBLE;
				}
				arrowView.setVisibility(arrow_visible);
				// Margin and width are applied only when the arrow's params support margins.
				if(arrowView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
					ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) arrowView.getLayoutParams();
					mp.leftMargin = arrow_space;
					mp.width = arrow_width;
				}
			}
		}
	}

	@Override
	public boolean setValue(String value) {
		// The views change only when the bound item accepted the value, and initView must already
		// have run.
		boolean assigned = super.setValue(value);
		if(assigned) {
			valueView.setText(value);
			if(StringUtils.isBlank(value)) {
				valueView.setVisibility(View.GONE);
				hintView.setVisibility(View.VISIBLE);
			} else {
				valueView.setVisibility(View.VISIBLE);
				hintView.setVisibility(View.GONE);
			}
		}
		return assigned;
	}

}
