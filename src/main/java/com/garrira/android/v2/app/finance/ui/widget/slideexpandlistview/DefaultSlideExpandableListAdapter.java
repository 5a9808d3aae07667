package com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview;

import android.view.View;
import android.widget.ListAdapter;

import com.garrira.android.finance.R;

/**
 * Default implementation of an expandable list adapter. It wraps an existing list adapter.
 * <p>
 * The wrapped adapter's view must contain a view identified by <code>R.id.expand_item</code> and a view identified by
 * <code>R.id.list</code> for this default implementation to work.
 */
public class DefaultSlideExpandableListAdapter extends AbstractSlideExpandableListAdapter {

	/**
	 * Ids looked up inside each row view passed to getExpandItemView and getListView.
	 */
	private int expandItemId;
	private int listId;

	public DefaultSlideExpandableListAdapter(ListAdapter adapter, int expandItemId, int listId) {
		super(adapter);
		this.expandItemId = expandItemId;
		this.listId = listId;
	}

	public DefaultSlideExpandableListAdapter(ListAdapter adapter) {
		this(adapter, R.id.expand_item, R.id.list);
	}

	@Override
	public View getExpandItemView(View item) {
		// Returns null when the row has no view with this id.
		return item.findViewById(expandItemId);
	}

	@Override
	public View getListView(View item) {
		return item.findViewById(listId);
	}

}
