/*
 * Callback that receives the tapped tab's index from the bottom bar.
 */
package com.garrira.android.navi;

public interface TabClickListener {

    public void onTabClick(int tabIndex);
}
