/*
 * Shows a guide through the GuideManager singleton, using a TextView as the custom view over a
 * FrameLayout page. It then dismisses the guide and shows the same key again. The popup is taken
 * to be the application's latest PopupWindow. After the second show, the latest window must still
 * be the first one, which proves no new popup was made.
 */
package com.garrira.android.guide;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A guide as the pages show it: GuideManager.show lays the guide over the page once per key; after
 * it was shown, the same key shows nothing again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class GuideManagerTest {

    /**
     * Every call replaces the activity's content, so the second show is anchored to a new page.
     */
    private static GuideManager.GuideParams params(Activity activity, String key) {
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        GuideManager.GuideParams params = new GuideManager.GuideParams();
        params.activity = activity;
        params.anchorView = page;
        params.key = key;
        params.showCustomView = true;
        params.customView = new TextView(activity);
        return params;
    }

    @Test
    public void aKeyIsShownOnceAndNeverAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuideManager.getInstance().show(params(activity, "guide_invest_tab"));
        // Read right after show, while this guide's popup is the latest window the application has
        // seen.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(GuideManager.getInstance().isShowing("guide_invest_tab"));
        assertTrue(popup.isShowing());
        assertTrue(GuideManager.getInstance().hasShown("guide_invest_tab"));

        // After dismiss the key is no longer showing, but its shown mark remains, so the next show
        // does nothing.
        GuideManager.getInstance().dismiss("guide_invest_tab");
        assertFalse(popup.isShowing());
        GuideManager.getInstance().show(params(activity, "guide_invest_tab"));
        assertFalse(GuideManager.getInstance().isShowing("guide_invest_tab"));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() == popup);
    }
}
