/*
 * At the xhdpi qualifier the density is 2, so 10 dp must become 20 px through both helpers. dpToPx
 * takes no context, and AppContextHelper.init supplies the application before it runs.
 */
package com.garrira.android.util.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "xhdpi")
public class DensityUtilTest {

    @Test
    public void dpToPxUsesTheAppDensity() {
        AppContextHelper.init(RuntimeEnvironment.getApplication());
        assertEquals(20, DensityUtil.dpToPx(10));
        assertEquals(20, DensityUtil.dip2px(RuntimeEnvironment.getApplication(), 10f));
    }
}
