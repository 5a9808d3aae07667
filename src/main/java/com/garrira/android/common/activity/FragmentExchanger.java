package com.garrira.android.common.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds fragments of a FragmentManager and shows new ones in its activity's container.
 */
public class FragmentExchanger {
    private final FragmentActivity activity;
    private final int containerId;

    public FragmentExchanger(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    /**
     * Adds the option's fragment over the current one; with addToBackStack it is popped by back,
     * under its tag.
     */
    public Fragment show(FragmentOption option, boolean addToBackStack) {
        Fragment fragment = option.build(activity);
        FragmentManager fm = activity.getSupportFragmentManager();
        if (option.launchMode != 0 && fm.findFragmentByTag(option.getTag()) != null) {
            // A single-instance launch first drops the earlier page under the same tag.
            fm.popBackStackImmediate(option.getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction ft = fm.beginTransaction();
        int[] anim = option.animations;
        if (addToBackStack && (anim[0] != 0 || anim[1] != 0)) {
            ft.setCustomAnimations(anim[0], anim[1], anim[2], anim[3]);
        }
        Fragment top = getTopFragment(fm);
        if (top != null && top != fragment) {
            ft.hide(top);
        }
        ft.add(containerId, fragment, option.getTag());
        if (addToBackStack) {
            ft.addToBackStack(option.getTag());
        }
        ft.commitAllowingStateLoss();
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException running) {
            // Shown from a page's own lifecycle call (onResume): the transaction runs once the current one ends.
        }
        return fragment;
    }

    public Fragment getTopFragment() {
        return getTopFragment(activity.getSupportFragmentManager());
    }

    /**
     * Added fragments in the order they were added; with addedOnly, those removed or not yet
     * attached are left out.
     */
    public static List<Fragment> getFragments(FragmentManager fm, boolean addedOnly) {
        List<Fragment> result = new ArrayList<>();
        if (fm != null) {
            for (Fragment f : fm.getFragments()) {
                if (f != null && (!addedOnly || f.isAdded())) {
                    result.add(f);
                }
            }
        }
        return result;
    }

    public static List<Fragment> getFragments(FragmentManager fm) {
        return getFragments(fm, true);
    }

    /** The last added fragment that is not hidden. */
    public static Fragment getTopFragment(FragmentManager fm) {
        List<Fragment> fragments = getFragments(fm, true);
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (!fragments.get(i).isHidden()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    public static Fragment getCurrentFragment(FragmentManager fm) {
        return getTopFragment(fm);
    }

    public static Fragment getLastFragment(FragmentManager fm) {
        List<Fragment> fragments = getFragments(fm, true);
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** The top fragment, followed down through the top fragments of its children. */
    public static Fragment findTopFragment(FragmentManager fm) {
        Fragment top = getTopFragment(fm);
        Fragment child = top;
        while (child != null) {
            top = child;
            child = child.isAdded() ? getTopFragment(child.getChildFragmentManager()) : null;
        }
        return top;
    }
}
