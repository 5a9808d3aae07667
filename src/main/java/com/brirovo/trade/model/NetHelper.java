/*
 * Finds an IP address for the device. getRealIP first asks the service at QHTConfig.IP_URL,
 * expecting JSON whose "code" is "0" and whose data.ip holds the address. On any other status,
 * code or exception it falls back to getIP. getIP walks the local network interfaces and returns
 * the first non-loopback IPv4 address, or an empty string. getRealIP makes a blocking HTTP request
 * on the calling thread.
 */
package com.brirovo.trade.model;

import com.brirovo.trade.QHTConfig;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

import org.json.JSONObject;

/**
 * 网络辅助类
 */
public class NetHelper {
    /**
     * 获得真实出口网络IP
     *
     * @return ip address
     */
    public static String getRealIP() {
        String ipAddress = "";
        try {
            String path = QHTConfig.IP_URL;
            URL url = new URL(path);
            HttpURLConnection httpurlconnection = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
            httpurlconnection.setUseCaches(false);
            int code = httpurlconnection.getResponseCode();
            // Only HTTP 200 is read, and the whole body is joined line by line before it is
            // parsed.
            if (code == 200) {
                InputStream inputStream = httpurlconnection.getInputStream();
                InputStreamReader in = new InputStreamReader(inputStream);
                BufferedReader reader = new BufferedReader(in);
                StringBuilder builder = new StringBuilder();
                String result = "";
                while((result = reader.readLine()) != null) {
                    builder.append(result + "\n");
                }
                JSONObject object = NBSJSONObjectInstrumentation.init(builder.toString());
                // A parse error or a missing "code", "data" or "ip" field throws into the catch
                // below, leaving ipAddress empty.
                if(object.getString("code").equals("0")) {
                    ipAddress = object.getJSONObject("data").getString("ip");
                } else {
                    ipAddress = "";
                }
            } else {
                ipAddress = "";
            }
        } catch (Exception e) {

        }
        // An empty string marks every failure above, so the local lookup runs whenever the service
        // gives no address.
        if (ipAddress.equals("")) {
            ipAddress = getIP();
        }

        return ipAddress;
    }

    /**
     * 获得网络IP
     */
    public static String getIP() {
        String ip = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Interfaces and addresses are taken in the order the platform lists them, so
                    // the first IPv4 match wins; IPv6 and loopback addresses are skipped.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address)
                        return inetAddress.getHostAddress().toString();
                }
            }
        } catch (SocketException ex) {

        }
        // Reached only when no match was found or listing the interfaces failed, so it returns an
        // empty string.
        return ip;
    }
}
