package com.garrira.android.v2.base.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Cookie;

/**
 * Cookie store of the HTTP client, one list per scheme://host, kept in memory and in
 * SharedPreferences so that a session survives a restart.
 */
public class NetworkClient {

    private static final String PREFS = "net_cookies";

    private static final Map<String, Map<String, String>> cookies = new LinkedHashMap<String, Map<String, String>>();

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Loads the stored cookies. */
    public static void start() {
        // Before init there is nothing to read, so the in-memory map is left as it is.
        if (prefs == null) {
            return;
        }
        synchronized (cookies) {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                // Only string sets, as saveCookies writes them, are read back; entries of any
                // other type are skipped.
                if (entry.getValue() instanceof Set) {
                    List<String> list = new ArrayList<String>();
                    for (Object cookie : (Set<?>) entry.getValue()) {
                        list.add(String.valueOf(cookie));
                    }
                    put(entry.getKey(), list);
                }
            }
        }
    }

    public static void clearCookies() {
        synchronized (cookies) {
            cookies.clear();
            if (prefs != null) {
                prefs.edit().clear().apply();
            }
        }
    }

    public static List<String> serializeCookies(List<Cookie> list) {
        List<String> result = new ArrayList<String>();
        for (Cookie cookie : list) {
            result.add(cookie.toString());
        }
        return result;
    }

    /** A cookie replaces the stored one of the same name. */
    public static void saveCookies(String rootUrl, List<String> list) {
        synchronized (cookies) {
            put(rootUrl, list);
            if (prefs != null) {
                // The whole merged set for the host is written, not just the new cookies, so the
                // stored set replaces the previous one.
                prefs.edit().putStringSet(rootUrl, new HashSet<String>(cookies.get(rootUrl).values())).apply();
            }
        }
    }

    public static List<String> loadCookies(String rootUrl) {
        synchronized (cookies) {
            Map<String, String> stored = cookies.get(rootUrl);
            // A copy is returned, so callers can change the list without touching the store; an
            // unknown host gives an empty list.
            return stored == null ? new ArrayList<String>() : new ArrayList<String>(stored.values());
        }
    }

    private static void put(String rootUrl, List<String> list) {
        Map<String, String> stored = cookies.get(rootUrl);
        if (stored == null) {
            stored = new LinkedHashMap<String, String>();
            cookies.put(rootUrl, stored);
        }
        for (String cookie : list) {
            // The key is the text before the first '=': "sid=abc; path=/" is keyed "sid", and a
            // cookie with no '=' is keyed by its whole text.
            int eq = cookie.indexOf('=');
            stored.put(eq < 0 ? cookie : cookie.substring(0, eq), cookie);
        }
    }
}
