/*
 * Exercises TabFragment, a tab strip that shows one fragment per tab in the
 * android.R.id.tabcontent frame of its parent layout. Each test starts from a strip that is set
 * up, given its adapter and still detached. attach() then adds it beside that frame, makes the
 * layout the activity's content and drains the main looper, so posted fragment work runs. The
 * tests cover a switch made in code, a listener veto, a tab chosen before attach, and a tap
 * followed by a switch back before the looper runs.
 */
package garrira.android.fragment.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garrira.android.common.activity.FragmentOption;
import com.garrira.android.common.widget.HorizonalSlideTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One fragment per tab in a container: a switch shows the new tab's fragment and hides the old one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabFragmentTest {

    /**
     * Public and static with the implicit no-arg constructor, which a fragment built from its
     * class needs. Its view is an empty FrameLayout, enough for the fragment to count as visible
     * once it is shown.
     */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(inflater.getContext());
        }
    }

    /**
     * Two tabs titled "t0" and "t1" and tagged "tab0" and "tab1", each with its index as data and
     * a Page fragment under the tag passed in. One object serves as both the strip's adapter and
     * its fragment provider.
     */
    static class Tabs implements HorizonalSlideTab.TabAdapter, TabFragment.TabFragmentProvider {
        public CharSequence getTitle(int index) { return "t" + index; }
        public Object getTabData(int index) { return index; }
        public int getCount() { return 2; }
        public FragmentOption createFragment(int index, String tag) { return new FragmentOption(Page.class, tag); }
        public String getTabTag(int index) { return "tab" + index; }
    }

    private FragmentActivity activity;
    private LinearLayout root;
    private TabFragment tabs;

    /**
     * Only builds the strip: it gets the activity's fragment manager and the adapter, then stays
     * detached until attach(), so a test can act before it is on screen.
     */
    @Before
    public void buildTabsBeforeAttach() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        root = new LinearLayout(activity);
        // The frame with the tabcontent id shares the parent that the strip joins later; tab
        // fragments are expected to be shown in it.
        FrameLayout content = new FrameLayout(activity);
        content.setId(android.R.id.tabcontent);
        root.addView(content);
        tabs = new TabFragment(activity);
        tabs.setup(activity.getSupportFragmentManager(), 0);
        tabs.setAdapter(new Tabs(), 0);
    }

    private void attach() {
        root.addView(tabs);
        activity.setContentView(root);
        // Runs everything queued on the main looper, so the first tab's fragment is added and
        // shown before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchShowsTheNewTabHidesTheOldAndAVetoBlocksIt() {
        attach();
        assertEquals(0, tabs.getCurrentTab());
        Fragment first = tabs.getCurrentFragment();
        assertTrue(first.isVisible());

        // selectTab returns true when the switch is accepted. The show and hide are checked only
        // after the looper has run.
        assertTrue(tabs.selectTab(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tabs.getFragment(1).isVisible());
        assertTrue(first.isHidden());

        // A listener returning true vetoes the change: selectTab(0) returns false, tab 1 stays
        // current and the first fragment stays hidden even after idling.
        tabs.setTabChangedListener((newTab, oldTab) -> true);
        assertFalse(tabs.selectTab(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tabs.getCurrentTab());
        assertTrue(first.isHidden());
    }

    @Test
    public void aTabChosenBeforeAttachIsShownOnAttach() {
        // Before attach selectTab returns false, yet the choice is kept: on attach tab 1 is both
        // the current and the selected tab.
        assertFalse(tabs.selectTab(1));
        attach();
        assertEquals(1, tabs.getCurrentTab());
        assertEquals(1, tabs.getSelectedPosition());
        assertTrue(tabs.getFragment(1).isVisible());
        // Tab 0 was never shown on this path, so no fragment was created for it.
        assertEquals(null, tabs.getFragment(0));
    }

    @Test
    public void aTappedTabIsShownAndAQuickSwitchBackToo() {
        attach();
        Fragment first = tabs.getCurrentFragment();
        ((ViewGroup) tabs.getSelectedView().getParent()).getChildAt(1).performClick();
        // The current tab already reads 1 right after the click, while the fragment switch waits
        // on the looper.
        assertEquals(1, tabs.getCurrentTab());

        // Back to the first tab before the tap's switch has run.
        assertTrue(tabs.selectTab(0));
        // Once the queue drains, the first fragment is shown and the second hidden, so the later
        // selectTab(0) wins over the tapped switch.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isVisible());
        assertTrue(tabs.getFragment(1).isHidden());
    }
}
