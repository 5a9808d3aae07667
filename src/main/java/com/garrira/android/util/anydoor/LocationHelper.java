/*
 * Obtains one position fix for the anydoor SDK through a location client kept in a static field.
 * startLocation creates and starts a client in battery-saving mode with GPS off and gcj02
 * coordinates. The first callback passes longitude and latitude to PAAnydoorLocationManager and
 * then stops and clears the client. stopLocation cancels a request that has not yet delivered a
 * fix.
 */
package com.garrira.android.util.anydoor;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garrira.android.util.Logger;
import com.pingan.anydoor.module.location.PAAnydoorLocationManager;

public class LocationHelper  {


    private static LocationClient client;
    public  static class LocationReceiver implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            try {
                // If passing the coordinates throws, the catch block reports 0,0 instead.
                if (bdLocation != null && PAAnydoorLocationManager.getInstance()!=null) {
                    PAAnydoorLocationManager.getInstance().setLocationInfo(bdLocation.getLongitude(), bdLocation.getLatitude());
                }
            }catch (Exception e){
                e.printStackTrace();
                if (bdLocation != null && PAAnydoorLocationManager.getInstance()!=null){
                    PAAnydoorLocationManager.getInstance().setLocationInfo(0,0);
                }
            }finally {
                // a single fix is enough, release the client afterwards
                if(client != null) {
                    client.stop();
                    client = null;
                }
            }
        }
    }



    public static void startLocation(Context context){
        Logger.e("location","anydoor enter getCurrentPosition");
        // Each call builds a new client and replaces the static reference. The fix arrives
        // asynchronously in LocationReceiver.
        client = new LocationClient(context);
        LocationReceiver receiver = new LocationReceiver();
        client.registerLocationListener(receiver);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // gcj02 sets the coordinate system of the returned longitude and latitude.
        option.setCoorType("gcj02");
        option.setOpenGps(false);
        client.setLocOption(option);
        client.start();
    }

    /** Stops a pending request, if any. */
    public static void stopLocation() {
        // After a fix has arrived, client is already null, so this does nothing.
        if (client != null) {
            client.stop();
            client = null;
        }
    }

}
