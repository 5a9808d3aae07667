/*
 * Hosts one fragment per tab of a HorizonalSlideTab strip. The adapter acts as a
 * TabFragmentProvider: it supplies each tab's tag and builds that tab's fragment. setup must
 * supply the FragmentManager before any switch. selectTab and selectTabAnimated go through
 * switchTab, which checks the request, moves the strip and calls showTab; showTab adds or shows
 * the new fragment and hides the old one in one transaction. Requests made before the view is
 * attached are stored in the pending fields and replayed by onAttachedToWindow.
 */
package garrira.android.fragment.tab;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;

import com.garrira.android.common.activity.FragmentOption;
import com.garrira.android.common.widget.HorizonalSlideTab;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;

public class TabFragment extends HorizonalSlideTab {
    private FragmentManager fragmentManager;
    private int containerId;
    /**
     * Index of the tab whose fragment was last shown. It is -1 until the first switch and again
     * after removeAllTabs.
     */
    private int currentTab = -1;

    private boolean enableSwitchAnimation = false;

    /**
     * Request saved by switchTab while the view has no Handler; pendingTab -1 means nothing is
     * waiting.
     */
    private boolean pendingAnimate;
    private boolean pendingNotify;
    private int pendingTab = -1;

    private OnTabChangedListener tabChangedListener;

    public interface TabFragmentProvider {
    	FragmentOption createFragment(int index, String tag);
    	String getTabTag(int index);
    }

    public interface OnTabChangedListener {
    	// Returning true blocks the switch
    	boolean shouldSwitch(int newTabIndex, int oldTabIndex);
    }

    public TabFragment(Context context) {
        super(context);
    }

    public TabFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabFragment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the first call counts, so later calls keep the first manager. A containerId of 0 falls
     * back to android.R.id.tabcontent.
     */
    public void setup(FragmentManager fragmentManager, int containerId) {
        if(this.fragmentManager == null) {
        	this.fragmentManager = fragmentManager;
        	this.containerId = containerId == 0 ? android.R.id.tabcontent : containerId;
        }
    }

    @Override
    protected void onTabSelected(int tabIndex, int lastTabIndex, boolean animated) {
    	// Runs the switch itself. The superclass receives true when the switch was not committed,
    	// and otherwise the caller's animated flag.
    	super.onTabSelected(tabIndex, lastTabIndex, !selectTabAnimated(tabIndex, enableSwitchAnimation) || animated);
    }

    private void hideFragment(FragmentTransaction ft, Fragment fragment) {
    	if(fragment.isVisible()) ft.hide(fragment);
    }

    private void showFragment(FragmentTransaction ft, Fragment fragment) {
    	if(!fragment.isVisible()) ft.show(fragment);
    }

    /**
     * Does nothing unless the adapter is a TabFragmentProvider, and relies on fragmentManager
     * having been set by setup.
     */
    private void showTab(String tag, int tabIndex, boolean animated) {
        if(adapter instanceof TabFragmentProvider) {
        	final TabFragmentProvider tabProvider = (TabFragmentProvider) adapter;
            // Earlier switches may still be queued; run them so their fragments can be found.
            fragmentManager.executePendingTransactions();
            final FragmentTransaction ft = createTransaction(tabIndex, animated);
            // Fragments are looked up by tag, so a tab whose fragment already exists is shown
            // again rather than rebuilt. A missing one is built from the provider's FragmentOption
            // and added to containerId.
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if(fragment == null) {
            	FragmentOption fragmentOption = tabProvider.createFragment(tabIndex, tag);
                fragment = fragmentOption.build(getContext());
                ft.add(containerId, fragment, tag);
            } else {
                showFragment(ft, fragment);
            }

            // The previous fragment is hidden in the same transaction, so both changes and any
            // animation apply together. The bound check skips an old index that no longer exists
            // because the tab count dropped.
            if(currentTab != -1 && currentTab < getTabItemCount()) {
                final String oldTag = tabProvider.getTabTag(currentTab);
                hideFragment(ft, fragmentManager.findFragmentByTag(oldTag));
            }

            ft.commit();
            // Set only after commit, so createTransaction above still compared the new index with
            // the previous one.
            currentTab = tabIndex;
        }
    }

    public boolean selectTab(int tabIndex) {
        return selectTabAnimated(tabIndex, enableSwitchAnimation);
    }

    public boolean selectTabAnimated(int tabIndex, boolean animated) {
    	return switchTab(tabIndex, animated, true);
    }

    /**
     * Returns true only when a switch was committed. An unattached view keeps the tab for
     * onAttachedToWindow. It refuses the current tab, a non-provider adapter, an index outside
     * [0, count), a listener veto and a blank tag.
     */
    private boolean switchTab(int tabIndex, boolean animated, boolean notify) {
        // Checked before the attach test, so re-selecting the current tab is never queued.
        if(currentTab == tabIndex) return false;

        // getHandler is null while the view is not attached to a window. A negative index is not
        // stored, and the call reports false either way.
        if(getHandler() == null) {
            if(tabIndex >= 0) {
                pendingTab = tabIndex;
                pendingAnimate = animated;
                pendingNotify = notify;
            }
            return false;
        }

        final int tabCount = getTabItemCount();
        if(!(adapter instanceof TabFragmentProvider) || tabIndex < 0 || tabIndex >= tabCount) return false;
        final TabFragmentProvider tabProvider = (TabFragmentProvider) adapter;
        if(tabChangedListener != null && tabChangedListener.shouldSwitch(tabIndex, currentTab)) return false;

        final String tag = tabProvider.getTabTag(tabIndex);
        if(StringUtils.isBlank(tag)) return false;

        // With notify, the strip's own selection is moved without animation. onAttachedToWindow
        // forces notify for the very first switch.
        if(notify) setSelectedTab(tabIndex, false, false);
        showTab(tag, tabIndex, animated);
        return true;
    }

	public void setEnableSwitchAnimation(boolean enableSwitchAnimation) {
		this.enableSwitchAnimation = enableSwitchAnimation;
	}

    private FragmentTransaction createTransaction(int tabIndex, boolean animated) {
		final FragmentTransaction ft = fragmentManager.beginTransaction();
		// Custom animations are used only when requested and the view is attached; both directions
		// load the same pair.
		if(animated && getHandler() != null) {
            if(tabIndex > currentTab) {
            	ft.setCustomAnimations(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            } else {
            	ft.setCustomAnimations(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        }
		return ft;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    	// Replays a queued request or makes the first selection. Example: selectTab(3) before
    	// attach with 5 tabs stores pendingTab 3, and here switchTab(3, pendingAnimate, true when
    	// no tab was shown yet) runs. An absent or out-of-range pending index falls back to the
    	// strip's selected position.
    	if(currentTab == -1 || pendingTab != -1) {
	        int tabIndex = pendingTab;
	        if(tabIndex < 0 || tabIndex >= getTabItemCount()) tabIndex = getSelectedPosition();
	        if(tabIndex != -1 && tabIndex != currentTab) {
		        boolean animated = pendingAnimate;
		        boolean notify = pendingNotify || currentTab == -1;

		        // The pending fields are cleared before the switch, so a refused request is
		        // dropped rather than retried on a later attach.
		        pendingTab = -1;
		        pendingAnimate = false;
		        pendingNotify = false;

		        switchTab(tabIndex, animated, notify);
	        }
        }
    }

    public int getCurrentTab() {
    	return currentTab;
    }

	public Fragment getCurrentFragment() {
		return getFragment(currentTab);
	}

	public Fragment getFragment(int tabIndex) {
		// Returns null before setup, for an index outside [0, count), for a non-provider adapter,
		// for a blank tag, or when no fragment with that tag exists yet.
		if(fragmentManager != null && tabIndex >= 0 && tabIndex < getTabItemCount() && adapter instanceof TabFragmentProvider) {
			final String tag = ((TabFragmentProvider) adapter).getTabTag(tabIndex);
			if(!StringUtils.isBlank(tag)) return fragmentManager.findFragmentByTag(tag);
		}
		return null;
	}

	public void removeAllTabs() {
    	final int tabCount = getTabItemCount();
        // Index 0 with animation off gives a plain transaction. Every fragment found under a tab
        // tag is removed in it, with state loss allowed. When at least one was removed, the
        // transaction runs at once so that later lookups by tag miss.
        final FragmentTransaction ft = createTransaction(0, false);

        boolean deleted = false;
        final TabFragmentProvider tabProvider = (TabFragmentProvider) adapter;
        for(int tabIndex = 0; tabIndex < tabCount; tabIndex ++) {
        	final String tag = tabProvider.getTabTag(tabIndex);
        	final Fragment fragment = fragmentManager.findFragmentByTag(tag);
        	if(fragment != null) {
        		ft.remove(fragment);
        		deleted = true;
        	}
        }
        ft.commitAllowingStateLoss();
        if(deleted) fragmentManager.executePendingTransactions();
        // Resetting to -1 lets the next switch or attach select a tab as if none had been shown.
        currentTab = -1;
	}

	public void setTabChangedListener(OnTabChangedListener tabChangedListener) {
		this.tabChangedListener = tabChangedListener;
	}
}
