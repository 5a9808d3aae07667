/*
 * Holds one parsed jump URL and maps it to a route key. Fields start as empty strings and an empty
 * map, so an instance that was never filled reads as empty rather than null.
 */
package com.garrira.android.common.jump;

import com.garrira.android.util.helper.StringUtils;

import java.util.HashMap;

public class ParsedUrl {

    public String url = "";

    public String scheme = "";

    public String host = "";

    public String path = "";

    public HashMap<String, String> params = new HashMap<String, String>();

    /**
     * 获取实际目标
     */
    public String getTarget() {

        String target = "";

        // The scheme is compared with its "://" suffix, as UrlParser stores it. Example: host
        // "product" with path "detail" or "/detail" gives "product/detail", and any web scheme
        // gives "webpage".
        if ("http://".equals(scheme) || "https://".equals(scheme)) {
            // http或https直接跳转webpage
            target = "webpage";
        } else {
            target = host;
            if (StringUtils.isNotEmpty(path)) {
                if (path.startsWith("/")) {
                    target += path;
                } else {
                    target += "/" + path;
                }
            }
        }

        return target;
    }

}
