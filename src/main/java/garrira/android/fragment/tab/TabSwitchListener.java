/*
 * Receives tab requests, page visibility changes and messages sent to pages.
 */
package garrira.android.fragment.tab;

import android.os.Message;

public interface TabSwitchListener {
	boolean requestTab(int tabIndex, boolean animated);
	void onItemVisibilityChanged(TabPage tabItem, boolean shown, boolean isResume);
	boolean handleMessage(TabPage target, Message msg);
}
