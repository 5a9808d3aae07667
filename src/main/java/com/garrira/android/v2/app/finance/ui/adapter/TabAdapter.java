/*
 * Supplies icon-and-text tabs for a horizontal sliding tab bar from a list of tag items, each tab
 * at least a quarter of the screen wide. The icon image is loaded from the item's sub text, and
 * the label comes from its text.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.image.ImageDisplayer;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.insurance.R;
import com.garrira.android.v2.app.finance.ui.tag.TagItem;

import java.util.ArrayList;

public class TabAdapter implements HorizonalSlideTab.TabProvider {

	/**
	 * The initial 90 is replaced in the constructor by a quarter of the screen width in pixels,
	 * e.g. 270 px on a 1080 px screen.
	 */
	private int tabWidth = 90;
	private ArrayList<TagItem> items;

	public TabAdapter(ArrayList<TagItem> items) {
		this.items = items;

		tabWidth = AppStateCache.getInstance().getScreenWidth() / 4;
	}

	@Override
	public View getView(Context context, LayoutInflater inflater, int position) {
		LinearLayout tab = null;
		// A null list or a position past its end gives a null view.
		if (this.items != null && this.items.size() > position) {
			TagItem item = this.items.get(position);
			tab =  (LinearLayout) inflater.inflate(R.layout.insurance_tab_item, null);

			SimpleDraweeView tabIcon = (SimpleDraweeView) tab.findViewById(R.id.tab_icon_iv);

			ImageDisplayer.with(tabIcon).holderImage(R.drawable.loading_icon).display(item.getSubText());

			TextView title = (TextView) tab.findViewById(R.id.tab_tv);
			title.setText(item.getText());

			tab.setMinimumWidth(tabWidth);

		}

		return tab;
	}

	@Override
	public CharSequence getTitle(int position) {
		// This provider always returns null for both title and item.
		return null;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		return this.items == null? 0 : this.items.size();

	}
}
