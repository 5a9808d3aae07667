package jv.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garrira.android.common.activity.FragmentExchanger;

/**
 * Fragment look-ups of the jv framework; the app's FragmentExchanger does them.
 */
public class FragmentUtility {
    public static Fragment getTopFragment(FragmentManager fragmentManager) {
        return FragmentExchanger.getTopFragment(fragmentManager);
    }
}
