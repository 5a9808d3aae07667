/*
 * A single callback taking a hidden flag and an isCreated flag.
 */
package com.garrira.android.v2.base.listener;

public interface FragmentVisibilityListener {

    void onFragmentVisibleChanged(boolean hidden, boolean isCreated);
}
