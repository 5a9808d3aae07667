/*
 * Drives the app's LocationManager singleton against the shadowed system location service, twice
 * in a row. The first request finds no last known fix, and the second runs after a network fix has
 * been placed on the shadow. The results are read back from the singleton's getters and from the
 * last_location time in SharedPrefsHelper.
 */
package service.garrira.location;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.CoreTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's location: requestLocation takes the device's last network fix and keeps its latitude,
 * longitude and time; without a fix (type 62) nothing is kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApp.class)
public class LocationManagerTest {

    @Test
    public void aLastKnownFixIsKeptAndNoFixKeepsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted up front, so a missing permission cannot be why nothing is
        // kept in the first request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        LocationManager.getInstance().requestLocation(true);
        shadowOf(Looper.getMainLooper()).idle();
        // With no fix the latitude reads as zero formatted to six decimals, and last_location
        // stays at the 0 default.
        assertEquals("0.000000", LocationManager.getInstance().getLatitude());
        assertEquals(0L, SharedPrefsHelper.getInstance().getLong2("last_location", 0L));

        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        // The fix gets the current time; the stored last_location is only checked to be above
        // zero.
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);
        // The same singleton is asked again and must take the new fix instead of keeping the
        // earlier empty result.
        LocationManager.getInstance().requestLocation(true);
        shadowOf(Looper.getMainLooper()).idle();

        // The values come back as "31.25" and "121.5", without the six-decimal padding of the
        // no-fix value.
        assertEquals("31.25", LocationManager.getInstance().getLatitude());
        assertEquals("121.5", LocationManager.getInstance().getLongitude());
        assertEquals(true, SharedPrefsHelper.getInstance().getLong2("last_location", 0L) > 0);
    }
}
