package com.garrira.android.common.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

/**
 * Fragment host: the back and volume-down keys go to the top fragment first; what it leaves of
 * the back goes on to the system back (pop the fragment back stack, else finish).
 */
public class BaseActivity2 extends FragmentActivity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && onKeyBack(false)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && getCurrentFragment() != null && getCurrentFragment().onKeyVolumeDown()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @param finish true to do the default back here (pop the fragment back stack, else finish)
     *               when the top fragment does not take it, as a title bar back button does
     * @return true when the back was taken here
     */
    public boolean onKeyBack(boolean finish) {
        BaseFragment2 current = getCurrentFragment();
        if (current != null && current.onKeyBack(finish)) {
            return true;
        }
        if (finish) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    public BaseFragment2 getCurrentFragment() {
        Fragment top = FragmentExchanger.getTopFragment(getSupportFragmentManager());
        return top instanceof BaseFragment2 ? (BaseFragment2) top : null;
    }
}
