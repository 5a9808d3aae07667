package com.garrira.android.util.tracking;

import android.content.Context;

import com.garrira.android.util.anydoor.LocationHelper;

/**
 * Hands the device's location to the anydoor entry while the home screen shows: each start asks
 * for one fix, stop drops a fix still pending.
 */
public class LocationService {
    private final Context context;

    public LocationService(Context context) {
        this.context = context;
    }

    public void start() {
        LocationHelper.startLocation(context);
    }

    public void stop() {
        LocationHelper.stopLocation();
    }
}
