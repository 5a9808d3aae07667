/*
 * A tab page's index and a handler for listener-sent messages.
 */
package garrira.android.fragment.tab;

import android.os.Message;

public interface TabPage {
	int getTabIndex();
	boolean handleMessage(final TabSwitchListener listener, Message msg);
}
