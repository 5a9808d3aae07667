/*
 * Binds a tab strip to a three-page ViewPager and checks three things: the tabs mirror the
 * adapter's titles, they follow the pager's current item, and a tab click either moves the pager
 * or leaves everything unchanged when the listener returns true. setUp builds a fresh activity,
 * strip and pager for each test, so the second test starts again at page 0 with no listener from
 * the first. The strip reads the pager only after setViewPager, which runs last in setUp.
 */
package com.garrira.android.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HorizonalSlideTabTest {

    private HorizonalSlideTab tabs;
    private ViewPager pager;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        tabs = new HorizonalSlideTab(activity);
        pager = new ViewPager(activity);
        pager.setId(View.generateViewId());
        // These titles are the text the tabs show; the first test reads the second one back from
        // tab child 1.
        final String[] titles = {"基金", "保险", "股票"};
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key object, so identity is
                // the whole match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        root.addView(tabs);
        root.addView(pager, new LinearLayout.LayoutParams(400, 400));
        activity.setContentView(root);
        // The strip is bound only after the adapter is set and both views sit in the content root,
        // and by then it reports three tabs.
        tabs.setViewPager(pager);
    }

    @Test
    public void followsThePagerAndMovesItOnTabClicks() {
        assertEquals(3, tabs.getTabItemCount());
        assertEquals("保险", ((TextView) tabs.getTabContainer().getChildAt(1)).getText().toString());
        assertEquals(0, tabs.getSelectedPosition());

        // This jumps the pager without smooth scrolling, and the strip's selection must follow at
        // once: tab 2 becomes selected and tab 0 is cleared.
        pager.setCurrentItem(2, false);
        assertEquals(2, tabs.getSelectedPosition());
        assertTrue(tabs.getTabContainer().getChildAt(2).isSelected());
        assertFalse(tabs.getTabContainer().getChildAt(0).isSelected());

        // heard[0] takes the clicked index and heard[1] the previously selected one; -1 means the
        // listener never ran.
        final int[] heard = {-1, -1};
        tabs.setTabClickListener(new HorizonalSlideTab.OnTabClickListener() {
            @Override
            public boolean onTabClick(HorizonalSlideTab tab, View view, int index, View oldView, int oldIndex) {
                heard[0] = index;
                heard[1] = oldIndex;
                // Returning false lets the strip carry on with the click. Tapping tab 1 while tab
                // 2 is selected reports index 1 and oldIndex 2, then both the pager and the
                // selection move to 1.
                return false;
            }
        });
        tabs.getTabContainer().getChildAt(1).performClick();
        assertEquals(1, heard[0]);
        assertEquals(2, heard[1]);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, tabs.getSelectedPosition());
    }

    @Test
    public void aListenerThatConsumesTheClickKeepsTheSelection() {
        tabs.setTabClickListener(new HorizonalSlideTab.OnTabItemClickListener() {
            @Override
            public boolean onTabItemClick(HorizonalSlideTab tab, View view, int index, View oldView, int oldIndex) {
                // Returning true consumes the click, so a tap on tab 2 leaves both the pager and
                // the strip's selection at 0.
                return true;
            }
        });
        tabs.getTabContainer().getChildAt(2).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(0, tabs.getSelectedPosition());
    }
}
