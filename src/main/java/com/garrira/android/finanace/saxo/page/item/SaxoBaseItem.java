/*
 * Base view holder for form rows bound to an Item. initView finds the title text, and setValue,
 * setHint and validate pass through to the bound item, returning false while no item is bound.
 * Subclasses call super first and use firstBind to run one-time setup on their first update.
 */
package com.garrira.android.finanace.saxo.page.item;

import android.view.View;
import android.widget.TextView;

import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.finance.R;
import com.garrira.android.finanace.saxo.model.entity.Item;

public abstract class SaxoBaseItem extends ViewHolder<Item> {
	
	TextView titleView;
	
	Object extra = null;
	protected boolean firstBind = true;
	
	public SaxoBaseItem(int type) {
		super(type);
	}

	@Override
	protected void initView(View view, int position) {
		titleView = (TextView) view.findViewById(R.id.saxo_item_title);
		// Only the row at position 0 keeps its layout background; every later row is painted
		// opaque white.
		if(position != 0) {
			view.setBackgroundColor(0xffffffff);
		}
	}
	
	@Override
	protected void updateView(Item item, boolean changed) {
		if(titleView != null && item != null) {
			titleView.setText(item.getTitle());
		}
	}
	
	public boolean setValue(String value) {
		if(data == null) return false;
		else return data.setValue(value);
	}
	
	public boolean setHint(String hint) {
		if(data == null) return false;
		else return data.setExtra(hint);
	}
	
	public String getValue() {
		return data.getValue();
	}
	
	/**
	 * The flag goes to the item's setEnabled, and the result is whatever that call reports.
	 */
	public final boolean validate(boolean gotcha) {
		if(data == null) return false;
		else return data.setEnabled(gotcha);
	}

}
