/*
 * Reads the device's network state. It reports whether an active network is connected, the Wi-Fi
 * MAC from the Wi-Fi service, and a local IPv4 address from the network interfaces.
 */
package com.jalvirex.mobile.account_pa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtils
{
  public static boolean isNetworkAvailable(Context context)
  {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing service, no active network, or a network still connecting all give false.
    NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
    return info != null && info.isConnected();
  }

  public static String getLocalMacAddressFromWifiInfo(Context context)
  {
    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
    // Returns an empty string when the Wi-Fi service or its connection info is unavailable.
    return info == null ? "" : info.getMacAddress();
  }

  /** First non-loopback IPv4 address of this device, or "" when there is none. */
  public static String getLocalIpAddress()
  {
    try {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
          // A four-byte address selects IPv4 and skips IPv6. The first match in interface order
          // wins, and any exception falls through to the empty string.
          if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
            return addr.getHostAddress();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return "";
  }
}
