/*
 * Pages fund-tab controllers in a ViewPager, using the host controller's child fragment manager.
 * instantiateItem and destroyItem gather show, add and hide steps into one pending transaction,
 * which finishUpdate commits and runs at once. Pages are hidden rather than removed, so a page
 * that comes back is found again by its position tag. Controllers are cached by position in the
 * shared FundPageState's controllers map. The page type set through setPageType picks the
 * controller class for pages created after it, and an unset type means public fund. setPrimaryItem
 * keeps the menu visible only on the current page.
 */
package com.garrira.android.v2.fund.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.garrira.android.finanace.FinanceProductDetailControllerV2;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.bus.EventBus2;
import com.garrira.android.v2.fund.FundProductBaseController;
import com.garrira.android.v2.fund.FundProductController;
import com.garrira.android.v2.fund.FundProductListBaseController;

public class FundPageAdp extends PagerAdapter{
	private FundProductListBaseController hostController = null;
	private FundPageState pageData = null;
	private FragmentTransaction transaction = null;
	private FragmentManager fragmentManager = null;
	private Fragment currentFragment = null;
	private FundProductListBaseController.FundType pageType;

	public FundPageAdp(FundProductListBaseController context , FundPageState pageData) {
		this.fragmentManager = context.getChildFragmentManager();
		this.hostController = context;
		this.pageData = pageData;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		String tag = tabTag(position);
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			transaction.show(fragment);
		}else{
			fragment = createFragment(position);
			// The position tag lets findFragmentByTag return this same fragment when the page
			// comes back.
			transaction.add(container.getId(), fragment , tabTag(position));
		}
		if (fragment != currentFragment) {
			// Pages start with their menu hidden, and setPrimaryItem turns it on for the current
			// one.
			fragment.setMenuVisibility(false);
		}
		return fragment;
	}

	@Override
	public void finishUpdate(View container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			// Running the commit at once attaches the added fragments before the pager matches
			// page views in isViewFromObject.
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public int getCount() {
		// no tabs loaded yet: show one placeholder page
		if (pageData != null) {
			int count = pageData.getTabItems().size();
			return count == 0 ? 1 : count;
		}
		// Once release() clears pageData, the pager sees no pages.
		return 0;
	}

	@Override
	public boolean isViewFromObject(View v, Object objUsed) {
		return ((Fragment) objUsed).getView() == v;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		if (pageData.getTabItems().size() == 0) {
			// With no tabs, the single placeholder page at position 0 gets this title.
			return "request tabs info";
		} else {
			FundTabItem tab = pageData.getTabItems().get(position);
			String title = tab.getName();
			return StringUtils.isEmpty(title) ? "" : title;
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// The default keeps every page in place, so a data-change notice does not recreate
		// existing pages.
		return super.getItemPosition(object);
	}

	private String tabTag(int position) {
		return "android:switcher:" + position;
	}

	@Override
	public void setPrimaryItem(View container, int position, Object obj) {
		Fragment fragment = (Fragment) obj;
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
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// Hiding keeps the fragment and its state in the manager, which is why instantiateItem can
		// show it again by tag.
		transaction.hide((Fragment) object);
	}

	public Fragment createFragment(int position) {
		// A cached controller is reused, so only the first request for a position creates one.
		FundProductBaseController host = pageData.getControllers().get(position);
		if (host == null) {
			Bundle fragmentArgs = pageData.buildFragmentArgs(position);
			String controllerName = "";

			// The private-fund class name comes from an EventBus2 request rather than from a class
			// reference.
			if (pageType == FundProductListBaseController.FundType.PUBLIC_FUND || pageType == null) {
				controllerName = FundProductController.class.getName();
			} else if (pageType == FundProductListBaseController.FundType.PRIVATE_FUND) {
				 controllerName =(String) EventBus2.getInstance().request(
							"PrivateEquityFacade/getPEProductControllerName");
			}
			fragmentArgs.putString("fragment_instace", FinanceProductDetailControllerV2.class.getName());
			host = (FundProductBaseController) Fragment.instantiate(hostController.getActivity(), controllerName, fragmentArgs);
			// Caching here also lets FundPageState reach this controller by tab position for
			// notifications and filter requests.
			pageData.getControllers().put(position, host);
		}
		// Each child reaches the list host as its parent fragment (a target fragment must belong to
		// the child's own fragment manager).
		return host;
	}

	public void release() {
		pageData = null;
		hostController = null;
	}

	public void setPageType(FundProductListBaseController.FundType pageType) {
		this.pageType = pageType;
	}
}
