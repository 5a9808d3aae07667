/*
 * Pages a fixed list of ready-made views: the view for a position is added to the container when
 * the pager needs it and removed when it is destroyed. The view itself serves as the page key, so
 * isViewFromObject is an identity check.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ListViewHeaderViewPagerAdapter extends PagerAdapter {

    List<View> views;
    Context context;

    public ListViewHeaderViewPagerAdapter(Context context, List<View> views){
        this.context = context;
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view==object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }
}
