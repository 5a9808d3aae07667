/*
 * Pages the finance home screen's product categories as fragments that are shown and hidden rather
 * than destroyed. Each category entity maps, by id, to a fragment built in createFragment and kept
 * in fragmentCache. instantiateItem first looks for a fragment already added under a position tag
 * and otherwise creates and adds one. instantiateItem and destroyItem queue their show, add and
 * hide steps into one shared transaction, which finishUpdate commits and runs, so each batch of
 * page changes must end with finishUpdate. setPrimaryItem turns the options menu on for the front
 * page only.
 */
package com.garrira.android.v2.app.finance.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.v2.app.api.entity.finance.HomeFinanceTitleJsonModel;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.bridge.FinanceAppFacade;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceFragment;
import com.garrira.android.v2.app.finance.ui.fragment.FinanceHomeFragment;
import com.garrira.android.v2.app.finance.ui.fragment.SlideFinanceListFragment;

import java.util.HashMap;
import java.util.List;

/**
 * ViewPager的Adapter, 页面切换时只显示或隐藏Fragment, 不销毁
 */
public class FinanceHomeAdapter extends PagerAdapter {
    /**
     * 缓存已创建的页
     */
    private HashMap<Long, Fragment> fragmentCache;
    /**
     * Category entries in page order: positions index into this list, and entity ids key the
     * cache.
     */
    private List<HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity> entities;

    /**
     * Begun on first need by instantiateItem or destroyItem and cleared in finishUpdate, so one
     * pager update batches all its steps into a single commit.
     */
    private FragmentTransaction currentTransaction = null;
    private FragmentManager fragmentManager = null;
    // 当前主显示的页
    private Fragment currentFragment = null;
    private Context context;
    public FinanceHomeAdapter(Context context, FragmentManager fm,List<HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity> list) {
        this.fragmentCache = new HashMap<>();
        this.fragmentManager = fm;
        this.entities = list;
        this.context = context;
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity getEntity(int position) {
        return position >= 0 && position < getCount() ? entities.get(position) : null;
    }

    /**
     * Returns null until createFragment has cached a fragment for this entity's id.
     */
    public Fragment getFragment(HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity entity) {
        return fragmentCache == null || entity == null ? null : fragmentCache.get(entity.id);
    }

    /**
     * Linear scan that returns the first page whose entity id matches, or -1 if none does.
     */
    public int getPositionById(int id) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (entities.get(i).id == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return entities == null ? 0 : entities.size();
    }

    @Override
    public Object instantiateItem(View container, int position)
    {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment;

        // 先查询Fragment Manager
        String tag = getFragmentTag(position);
        // Fragments the FragmentManager already holds, including restored ones, are found by tag,
        // so a page is shown again instead of being added twice.
        fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            // 之前已创建
            currentTransaction.show(fragment);
        } else {
            // 之前未创建
            fragment = createFragment(position);
            // A category with no matching fragment gets an empty Fragment, so the pager still has
            // a page object for that position.
            if (fragment == null) {
                fragment = new Fragment();
            }
            // Tagged by position so that the lookup above finds this fragment on later calls.
            currentTransaction.add(container.getId(), fragment, getFragmentTag(position));
        }
        // Pages that are not in front start with their menu hidden; setPrimaryItem turns it on for
        // the front page.
        if (fragment != currentFragment) {
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    /**
     * Returns the cached fragment for the entity's id, or builds one by category. The finance page
     * is created directly; the fund, insurance, stock and p2p pages come from classes that
     * BusFacade resolves by name. A null result is not cached, so a later call tries again.
     */
    public Fragment createFragment(int position) {
        HomeFinanceTitleJsonModel.HomeFinanceTitleJsonModelEntity entity = entities.get(position);
        Fragment fragment  = fragmentCache.get(entity.id);
        if (fragment == null) {
            if (entity.id == FinanceHomeFragment.ProductCategory.FINANCE.getId()) {
                fragment = new FinanceFragment();
            } else if (entity.id == FinanceHomeFragment.ProductCategory.FUND.getId()) {
                String controllerClassName;
                // The fund controller name depends on the device check. The fund fragment also
                // gets LAST_PAGE_DATA from FinanceAppFacade in its arguments.
                if (GarriraUtils.isMobileXioMi2()) {
                    controllerClassName = "FundProductChannelController";
                }else{
                    controllerClassName = "FundProductHomeController";
                }
                // 获取基金页面
                Class mClass =  BusFacade.getTargetClass(controllerClassName);
                String lastPageData = FinanceAppFacade.buildFundLastPageData();
                Bundle data = new Bundle();
                data.putString("LAST_PAGE_DATA", lastPageData);
                if (mClass != null) {
                    fragment = Fragment.instantiate(context, mClass.getName(), data);
                }

            } else if (entity.id == FinanceHomeFragment.ProductCategory.INSURANCE.getId()) {
                Class mClass =  BusFacade.getTargetClass("InsuranceListFragment");
                // 获取保险页面
                if (mClass != null && Fragment.class.isAssignableFrom(mClass)) {
                    fragment = Fragment.instantiate(context, mClass.getName());
                }
            } else if (entity.id == FinanceHomeFragment.ProductCategory.STOCK.getId()) {
                Class mClass =  BusFacade.getTargetClass("StockHomeFragment");
                // 获取证券页面
                if (mClass != null && Fragment.class.isAssignableFrom(mClass)) {
                    fragment = Fragment.instantiate(context, mClass.getName());
                }
            } else if (entity.id == FinanceHomeFragment.ProductCategory.P2P.getId()) {
                Class mClass =  BusFacade.getTargetClass("SlideFinanceListFragment");
                // 获取p2p页面
                if (mClass != null && Fragment.class.isAssignableFrom(mClass)) {
                    fragment = Fragment.instantiate(context, mClass.getName());
                    if (fragment instanceof SlideFinanceListFragment) {
                        SlideFinanceListFragment slideFinanceListFragment = (SlideFinanceListFragment) fragment;
                        Bundle args = new Bundle();
                        // listType falls back to "p2p_channel" when the entity has no buInfo, and
                        // the fragment is marked as shown inside the home page.
                        String listType = entity.buInfo != null ? entity.buInfo.listType : "p2p_channel";
                        args.putString("listType", listType);
                        slideFinanceListFragment.setArguments(args);
                        slideFinanceListFragment.setInHomePage(true);
                    }
                }
            }
            if (fragment != null) {
                fragmentCache.put(entity.id, fragment);
            }
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return entities.get(position).nickName;
    }

    @Override
    public void finishUpdate(View container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss allows the commit after state has been saved, at the cost of
            // possibly losing it. executePendingTransactions applies it at once, so fragment views
            // exist when the pager checks isViewFromObject.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        // Only the front page has its menu visible; the previous front page is switched off before
        // the new one is switched on.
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
        // Pages leaving the pager's window are only hidden, so their fragments and state stay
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
        // A page matches the view its fragment created, which exists only after the transaction
        // has run.
        return ((Fragment) object).getView() == view;
    }
    private static String getFragmentTag(int position) {
        // Tags depend only on position, not on the entity id.
        return "android:switcher:" + position;
    }
}
