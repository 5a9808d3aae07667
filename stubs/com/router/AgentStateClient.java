package com.router;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Stand-in for the video-consultant agent-state SDK (no registry serves it): asks the agent
 * server at the base URL for the states of the given agents and hunt groups and answers the
 * reply's JSON text, or null when the server cannot be reached.
 */
public class AgentStateClient {

    private static String baseUrl;

    public static boolean setBaseUrl(Context context, String url) {
        baseUrl = url;
        return url != null && url.length() > 0;
    }

    public static String listAgentStates(String serviceType, String businessCode, List<String> groups, List<String> agents) {
        if (baseUrl == null) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            String query = "serviceType=" + encode(serviceType) + "&businessCode=" + encode(businessCode)
                    + "&groups=" + encode(join(groups)) + "&agents=" + encode(join(agents));
            connection = (HttpURLConnection) new URL(baseUrl + "/agentStates?" + query).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String join(List<String> values) {
        StringBuilder sb = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(value);
            }
        }
        return sb.toString();
    }

    private static String encode(String value) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
