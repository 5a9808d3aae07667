/*
 * Keeps the last known latitude and longitude as strings and refreshes them on request through the
 * location SDK's LocationClient. requestLocation starts a client only when forced, or when the
 * last saved fix is older than three minutes. The listener stores accepted coordinates, saves the
 * fix time, clears cached device info and then stops the client. Until a fix is accepted, both
 * coordinates read "0.000000".
 */
package service.garrira.location;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache.UserCache;
import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.Logger;

public class LocationManager {

    public volatile static LocationManager instance;

    private LocationManager() {
    }

    /**
     * Double-checked locking on the volatile field yields one shared instance.
     */
    public static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (null == instance) {
                    instance = new LocationManager();
                }
            }

        }
        return instance;
    }

    private LocationClient locationClient;
    public String longitude = "0.000000", latitude = "0.000000";

    /**
     * 3分钟更新一次位置信息
     *
     * @param ignoreCache true -不从缓存中获取，直接进行定位
     */
    public synchronized void requestLocation(boolean ignoreCache) {
        Logger.debug("loc", "getCurrentPosition");
        long lastLoc = SharedPrefsHelper.getInstance().getLong2("last_location", 0L);
        long now = System.currentTimeMillis();
        // Example: a fix saved 100 s ago gives a gap of 100000 ms, under 180000, so nothing
        // happens unless ignoreCache is true. With no saved time, the default 0 makes the gap
        // exceed the limit.
        if (ignoreCache || (now - lastLoc) > 180000L) {
            locationClient = new LocationClient(GlobalApp.getApp());
            locationClient.registerLocationListener(new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    int locType = bdLocation.getLocType();
                    //排除定位失败的返回码
                    if (locType != 62 && locType != 63 && (locType < 162 || locType > 167)) {
                        latitude = String.valueOf(bdLocation.getLatitude());
                        longitude = String.valueOf(bdLocation.getLongitude());
                        SharedPrefsHelper.getInstance().saveLong("last_location", System.currentTimeMillis());
                        AppStateCache.getInstance().remove(AppStateCache.AppKey.deviceInfo);
                        UserCache.getInstance().remove(UserCache.UserKey.deviceInfo_user);
                    }
                    Logger.debug("location", "Analytic location:" + bdLocation.getLatitude() + " " + bdLocation.getLongitude() + " loctype:" + locType);

                    // The client stops after its first reading, whether that reading was accepted
                    // or not.
                    if (locationClient != null) {
                        locationClient.stop();
                        locationClient = null;
                    }
                }
            });
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
            option.setCoorType("gcj02");
            option.setOpenGps(false);
            locationClient.setLocOption(option);
            locationClient.start();
        }
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
