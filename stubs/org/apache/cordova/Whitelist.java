/*
 * Stand-in for the Apache Cordova framework: a list of URL patterns (scheme://host/path with '*'
 * wildcards) that a URL is checked against.
 */
package org.apache.cordova;

import android.net.Uri;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Whitelist {

    private final ArrayList<Pattern> patterns = new ArrayList<Pattern>();

    /**
     * "*" alone allows every URL. A pattern without a scheme ("example.com") is taken for http and
     * https; with subdomains its hosts below match too.
     */
    public void addWhiteListEntry(String origin, boolean subdomains) {
        if (origin == null) return;
        if ("*".equals(origin)) {
            patterns.add(Pattern.compile(".*"));
            return;
        }
        String pattern = origin.contains("://") || origin.startsWith("data:") ? origin : "http*://" + origin + "/*";
        StringBuilder regex = new StringBuilder();
        int hostStart = pattern.indexOf("://") < 0 ? -1 : pattern.indexOf("://") + 3;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (i == hostStart && subdomains) {
                regex.append("([^/]*\\.)?");
            }
            if (c == '*') {
                regex.append(".*");
            } else {
                regex.append(Pattern.quote(String.valueOf(c)));
            }
        }
        patterns.add(Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE));
    }

    public boolean isUrlWhiteListed(String url) {
        if (url == null) return false;
        String target = url;
        Uri uri = Uri.parse(url);
        if (uri.getScheme() != null && uri.getHost() != null && uri.getPath() != null && uri.getPath().length() == 0) {
            target = url + "/";
        }
        for (Pattern p : patterns) {
            if (p.matcher(target).matches()) return true;
        }
        return false;
    }
}
