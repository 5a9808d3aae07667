package com.garrira.android.v2.app.finance.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.garrira.android.common.component.CoreTestApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.AutoScrollViewPager;
import com.google.image.ImageDisplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;

/**
 * The banner row of the finance list: its entries become the pages of an auto-scrolling banner,
 * which moves on to the next page after each interval.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BannerItem2Test {

    @Test
    public void threeEntriesScrollToTheNextPageAfterTheInterval() {
        // the app's start sets up the image pipeline that the banner pages use
        ImageDisplayer.initialize(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerModel model = new BannerModel();
        for (int i = 0; i < 3; i++) {
            model.entries.add(new BannerModel.BannerEntry("Ad " + i, "", ""));
        }
        FrameLayout list = new FrameLayout(activity);
        activity.setContentView(list);

        View row = new BannerItem2(model, false, true).createView(null, LayoutInflater.from(activity), 0);
        list.addView(row);
        AutoScrollViewPager pager = (AutoScrollViewPager) row.findViewById(R.id.auto_scroll_pager);
        int first = pager.getCurrentItem();
        assertEquals("the first page shows the first entry", 0, first % 3);

        ShadowLooper.idleMainLooper(4100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(first + 1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, row.findViewById(R.id.page_indicator).getVisibility());
    }
}
