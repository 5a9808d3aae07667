/*
 * Supplies a view pager with a fixed list of pre-built views. destroyItem removes nothing, so a
 * view stays in the container once added, and instantiateItem skips re-adding any view that
 * already has a parent.
 */
package com.garrira.android.lumiworld.home;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class LumiTabPagerAdapter extends PagerAdapter {

    private ArrayList<View> slideFrame;

    public LumiTabPagerAdapter() {

    }

    public LumiTabPagerAdapter(ArrayList<View> slideFrame) {
        this.slideFrame = slideFrame;
    }

    @Override
    public int getCount() {
        return slideFrame.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return (view == o);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The modulo wraps positions: position 5 over 3 views gives index 2.
        View view = slideFrame.get(position % slideFrame.size());
        if (view.getParent() == null) {
            container.addView(view, 0);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }
}
