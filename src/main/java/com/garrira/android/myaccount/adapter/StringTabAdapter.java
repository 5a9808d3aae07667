/*
 * Feeds a list of strings to a HorizonalSlideTab as titles and items.
 */
package com.garrira.android.myaccount.adapter;

import com.garrira.android.common.widget.HorizonalSlideTab;

import java.util.List;

public class StringTabAdapter implements HorizonalSlideTab.TabAdapter {

    private List<String> titles = null;

    public StringTabAdapter(List<String> titles) {
        // The list is kept by reference, so later changes to it show in the tabs.
        this.titles = titles;
    }

    @Override
    public CharSequence getTitle(int index) {
        // An out-of-range index or a null list gives "" here, null in getItem, and a count of 0.
        return (titles != null && index >= 0 && index < titles.size())
                ?
                titles.get(index)
                : "";
    }

    @Override
    public Object getItem(int position) {
        return (titles != null && position >= 0 && position < titles.size())
                ?
                titles.get(position)
                : null;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.size();
    }
}
