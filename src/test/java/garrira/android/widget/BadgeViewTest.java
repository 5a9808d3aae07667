/*
 * Checks that BadgeView, built on an activity with null attributes, paints the colour given to
 * setBadgeBackgroundColor into a ShapeDrawable used as its background.
 */
package garrira.android.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;

import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A count badge over a view. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class BadgeViewTest {

    @Test
    public void aBackgroundColourIsDrawnBehindTheBadge() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        BadgeView badge = new BadgeView(page, null);
        badge.setBadgeBackgroundColor(0xFF1E88E5);
        // The cast also fixes the background's type: anything other than a ShapeDrawable fails
        // with a ClassCastException.
        assertEquals(0xFF1E88E5, ((ShapeDrawable) badge.getBackground()).getPaint().getColor());
    }
}
