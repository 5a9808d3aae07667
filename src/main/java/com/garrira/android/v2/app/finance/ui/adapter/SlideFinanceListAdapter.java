/*
 * Pages product lists, one FinanceListFragment per title, and shows or hides fragments instead of
 * destroying them. getFragment builds each fragment once per listType, passing sort, filter,
 * product data and extras as arguments, and caches it. instantiateItem reuses a fragment found by
 * its position tag unless restoreFragments is set. Show, add and hide steps collect in one
 * transaction that finishUpdate commits and runs, and setPrimaryItem keeps the menu visible on the
 * front page only. setSlideListType and setRestoreFragments affect only fragments instantiated
 * after they are called.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.gson.FilterSortsGson;
import com.garrira.android.v2.app.api.gson.ProductListGson;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager的Adapter, 页面切换时只显示或隐藏Fragment, 不销毁
 */
public class SlideFinanceListAdapter extends PagerAdapter {
    /**
     * 缓存已创建的页
     */
    private HashMap<String, Fragment> fragmentCache;
    private ProductListGson productList;
    private String slideListType;
    /**
     * When true, instantiateItem skips the tag lookup and goes straight to the listType cache.
     */
    private boolean restoreFragments;


    private FragmentTransaction currentTransaction = null;
    private FragmentManager fragmentManager = null;
    // 当前主显示的页
    private Fragment currentFragment = null;
    private Context context;

    /**
     * Handed to every fragment this adapter creates.
     */
    private FinanceListFragment.ScrollListener scrollListener;
    private String sortId;
    private String filterId;

    private FilterSortsGson filterSorts;

    private HashMap<String, String> extras;

    public SlideFinanceListAdapter(Context context, FragmentManager fm, ProductListGson datas, FinanceListFragment.ScrollListener scrollListener,
                                   String sortId, String filterId, FilterSortsGson filterSorts, HashMap<String, String> extras) {
        this.fragmentCache = new HashMap<String, Fragment>();
        this.fragmentManager = fm;
        this.productList = datas;
        this.context = context;

        this.scrollListener = scrollListener;
        this.sortId = sortId;
        this.filterId = filterId;

        this.filterSorts = filterSorts;
        this.extras = extras;
    }
    public void setSlideListType(String slideListType) {
        this.slideListType = slideListType;
    }

    public void setRestoreFragments(boolean restoreFragments) {
        this.restoreFragments = restoreFragments;
    }

    @Override
    public int getCount() {
        return productList == null || productList.listTitles == null ? 0 : productList.listTitles.size();
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = null;
        if (!restoreFragments) {
            // 先查询Fragment Manager
            String tag = getFragmentTag(position);
            fragment = fragmentManager.findFragmentByTag(tag);
        }
        if (fragment != null) {
            // 之前已创建
            currentTransaction.show(fragment);
        } else {
            // 之前未创建
            fragment = getFragment(position);
            // A cached fragment that is already attached to a manager is only shown, because
            // adding it a second time would throw; add is used only for detached fragments.
            if (fragment.isAdded() || fragment.getFragmentManager() != null) {
                currentTransaction.show(fragment);
            } else {
                currentTransaction.add(container.getId(), fragment, getFragmentTag(position));
                Logger.log("jagger getItem");
            }
        }
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
            // Pages not in front also get a false user-visible hint, so they can tell they are off
            // screen.
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    /**
     * Keyed by listType, so two titles with the same listType share one fragment.
     */
    public Fragment getFragment(int position) {

        Bundle args = new Bundle();
        ProductListGson.Title title = productList.listTitles.get(position);
        Fragment fragment  = fragmentCache.get(title.listType);
        if (fragment == null) {
            String fClassName = FinanceListFragment.class.getName();
            args.putString("listType", title.listType);
            // True only for the page whose type matches the requested slide type. For example,
            // with slideListType "a" and titles "a" and "b", only the first page gets true.
            // listType must not be null here.
            args.putBoolean("slideListTypeIsTheSameTitleListType", title.listType.equals(slideListType));
            args.putString("slideListType", slideListType);
            args.putString("sortId", sortId);
            args.putString("filterIdFlag", filterId);
            args.putSerializable("data", productList);

            args.putSerializable("filterSortGson", filterSorts);
            // The extras map is passed only when one was given, so fragments must allow for it
            // being absent.
            if(extras != null){
                args.putSerializable("extras_map", extras);
            }
            fragment = Fragment.instantiate(context, fClassName, args);
            if (fragment instanceof FinanceListFragment) {
                ((FinanceListFragment) fragment).setScrollListener2(scrollListener);
            }

            fragmentCache.put(title.listType, fragment);
        }
        return fragment;
    }


    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public ProductListGson.Title getTitle(int position) {
        return position >= 0 && position < getCount() ? productList.listTitles.get(position) : null;
    }

    public Fragment getFragment(ProductListGson.Title title) {
        return fragmentCache == null || title == null ? null : fragmentCache.get(title.listType);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return productList.listTitles.get(position).listTitle;
    }

    @Override
    public void finishUpdate(View container) {
        if (currentTransaction != null) {
            // Commits even after state has been saved, then runs the transaction at once so
            // fragment views exist for isViewFromObject.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Pages leaving the pager's window are only hidden, keeping their fragments and state
        // alive.
        currentTransaction.hide((Fragment) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Keeps the default POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild existing
        // pages.
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
    private static String getFragmentTag(int position) {
        // Tags depend only on position, not on listType.
        return "android:switcher:" + position;
    }

    /**
     * Returns every cached fragment in HashMap iteration order, not in page order. The constructor
     * always sets the cache, so the result is a list, possibly empty.
     */
    public ArrayList<Fragment> getFragments() {
        ArrayList<Fragment> fragments = null;
        if (fragmentCache != null) {
            fragments = new ArrayList<>(fragmentCache.size());
            for (Map.Entry<String, Fragment> entry : fragmentCache.entrySet()) {
                fragments.add(entry.getValue());
            }
        }
        return fragments;
    }
}
