/*
 * Base fragment for a tab page that reports its own visibility to a TabSwitchListener. The
 * listener is its target fragment or, failing that, its parent fragment. Lifecycle and hide/show
 * callbacks drive visibilityState: -1 paused or not yet resumed, 0 hidden, 1 shown. Resume and
 * pause report with force true, hide changes with force false.
 */
package garrira.android.fragment.tab;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;

public abstract class TabItemFragment extends GarriraBaseUIFragment implements TabPage {

	private int visibilityState = -1;
	protected int tabIndex = 0;
	protected int tabCount;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle b = getArguments();
		// TAB_INDEX and TAB_COUNT default to -1, also when no arguments were given, which replaces
		// the field's initial 0.
		tabIndex = (b != null) ? b.getInt("TAB_INDEX", -1) : -1;
		tabCount = (b != null) ? b.getInt("TAB_COUNT", -1) : -1;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only reports when leaving -1, so a page hidden before pausing (state 0) is not reported
		// visible on resume.
		if(visibilityState == -1) {
			visibilityState = 1;
			notifyVisibility(true, true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if(visibilityState == 1) {
			visibilityState = -1;
			notifyVisibility(false, true);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		visibilityState = hidden ? 0 : 1;
		notifyVisibility(visibilityState == 1, false);
	}

	@Override
	protected void initView(RelativeLayout root, LayoutInflater inflater) {
		if(this.titleView != null) this.titleView.setVisibility(View.GONE);
		super.initView(root, inflater);
	}

	public TabSwitchListener getTabListener() {
		Fragment listenerFragment = getTargetFragment();
		if(listenerFragment == null) listenerFragment = getParentFragment();
		// Returns null when neither fragment exists or the one found does not implement
		// TabSwitchListener.
		return (listenerFragment != null & listenerFragment instanceof TabSwitchListener) ? (TabSwitchListener) listenerFragment : null;
	}

	@Override
	public int getTabIndex() {
		return tabIndex;
	}

	public void notifyVisibility(boolean visible, boolean force) {
		final TabSwitchListener listener = getTabListener();
		if(listener != null) listener.onItemVisibilityChanged(this, visible, force);
	}

	@Override
	public boolean handleMessage(TabSwitchListener target, Message msg) {
		return false;
	}
}
