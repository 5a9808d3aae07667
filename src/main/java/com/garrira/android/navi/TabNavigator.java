/*
 * Switches the visible fragment in one container as tabs are tapped, keeping added fragments in
 * place and only toggling hide and show. Each map value must be both a Fragment and a
 * HomeTabListener, since the code casts between the two. onTabClick detects a quick second tap on
 * the current tab and forwards it as onDoubleClicked, and calls switchTo for a different tab.
 * switchTo builds a jump model and hands it to showTab, which lets the target veto the switch,
 * commits the hide and show, and reports the change.
 */
package com.garrira.android.navi;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.HomeJumpModel;
import com.garrira.android.v2.base.component.jump.NaviTab;
import com.garrira.android.v2.base.listener.HomeTabListener;

import java.util.Map;

public class TabNavigator implements TabClickListener {
    private int currentTab;
    private Map<Integer, HomeTabListener> fragments;
    private FragmentActivity activity;
    private int containerId;
    private TabChangeListener tabChangeListener;

    private long lastClickTime = 0;
    private long prevClickTime = 0;
    private int clickCount = 0; //数量只有2

    public TabNavigator(FragmentActivity activity, Map<Integer, HomeTabListener> fragments, int containerId, TabChangeListener tabChangeListener) {
        this.fragments = fragments;
        this.activity = activity;
        this.containerId = containerId;
        this.tabChangeListener = tabChangeListener;

        // Only the main tab's fragment is added up front; showTab adds the others lazily, hidden.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(containerId, (Fragment) fragments.get(NaviTab.NAVI_MAIN.getCode()));
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onTabClick(int tabIndex) {
        prevClickTime = lastClickTime;
        lastClickTime = System.currentTimeMillis();
        long mCurTime = lastClickTime - prevClickTime;
        // A first tap arms the detector, and the next tap either fires a double tap or just
        // disarms it, so taps alternate between these two branches. Example: taps at 1000 ms and
        // 1150 ms on the current tab give mCurTime 150, which is below 200, so onDoubleClicked
        // runs.
        if (clickCount == 0) {
            clickCount++;
            GarriraUtils.postDoubleClick(activity, 200);
        } else if (clickCount == 1) {
            if ((mCurTime < 200) && (tabIndex == this.currentTab)) {
                HomeTabListener listener = fragments.get(tabIndex);
                if (listener != null) {
                    listener.onDoubleClicked();
                }
                clickCount = 0;
            }else{
                clickCount = 0;
            }
        }
        Logger.log("clickEvent", "clickEvent mCurTime - mLastTime:" + mCurTime + ",count=" + clickCount);

        if (tabIndex != this.currentTab) {
            switchTo(tabIndex);
        }
    }

    public void switchTo(int tabIndex) {
        HomeJumpModel model = HomeJumpBuilder.create(activity).setTab(NaviTab.fromCode(tabIndex));
        showTab(tabIndex, model);
    }

    public boolean showTab(int tabIndex, HomeJumpModel jumpModel) {
        Fragment fragment = (Fragment) this.fragments.get(tabIndex);
        // Flushes pending commits so that isAdded reflects earlier adds, and the same fragment is
        // not added twice.
        activity.getSupportFragmentManager().executePendingTransactions();
        if (fragment != null && !fragment.isAdded()) {
            FragmentTransaction ft = beginTransaction2();
            ft.add(this.containerId, fragment);
            ft.hide(fragment);
            ft.commitAllowingStateLoss();
        }

        boolean canBeShown = true;
        HomeTabListener listener = fragments.get(tabIndex);
        if (listener != null) {
            // When onInterceptShow returns true the switch is blocked and showTab returns false. A
            // tab with no entry in the map returns true without any change.
            canBeShown = canBeShown && !listener.onInterceptShow(jumpModel);

            if (canBeShown) {
                FragmentTransaction ft = beginTransaction2();
                HomeTabListener currentFragment = this.fragments.get(this.currentTab);

                if (jumpModel != null) {
                    listener.onTabShow(jumpModel.extras);
                }

                // Reselecting the current tab still delivers the onTabShow extras but commits no
                // transaction.
                if (currentFragment == listener) {
                    return canBeShown;
                }

                ft.hide((Fragment) currentFragment);
                ft.show((Fragment) listener);
                int oldTab = this.currentTab;
                this.currentTab = tabIndex;

                if (tabChangeListener != null) {
                    tabChangeListener.onTabChanged(oldTab, tabIndex);
                }

                ft.commitAllowingStateLoss();
            }
        }
        return canBeShown;
    }


    private FragmentTransaction beginTransaction2() {
        return this.activity.getSupportFragmentManager().beginTransaction();
    }

    public int getCurrentTab() {
        return this.currentTab;
    }

    public interface TabChangeListener {
        void onTabChanged(int old, int current);
    }
}
