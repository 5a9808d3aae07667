/*
 * Holds what a matched route yields: the incoming string, the module, the matched fixed prefix,
 * the '#' fragment and the query values. RouteRule.buildArgument creates it through the static
 * factory and then calls bindParams. bindParams parses the text after the fixed prefix into a
 * key/value map, merging the '?' query with values taken from '/' segments named by the rule's
 * fixed keys.
 */
package com.garrira.android.router;

import com.garrira.android.util.helper.StringUtils;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 路由参数
 */
public final class RouteArgument {
    private String url;
    private String module;
    private String fixedUrl;
    private String hash;
    private String[] fixedQueryKeys;
    private HashMap<String, String> queryArgs;

    private RouteArgument() {

    }

    /**
     * As called from buildArgument, urlunsafe receives the full string including the fragment,
     * originalpath receives the matched prefix (kept as fixedUrl) and hash receives the fragment.
     */
    static RouteArgument create(String urlunsafe, String modulename, String originalpath, String hash) {
        RouteArgument argument = new RouteArgument();
        argument.url = urlunsafe;
        argument.module = modulename;
        argument.fixedUrl = originalpath;
        argument.hash = hash;
        return argument;
    }

    public RouteArgument bindParams(String path, String firedkeys) {
        if (StringUtils.isNotEmpty(fixedUrl)) {
            String query = path.substring(fixedUrl.length());
            if (StringUtils.isNotEmpty(query)) {
                StringBuilder pstds = new StringBuilder();
                int index = query.indexOf('?');
                // The text after '?' seeds the pair list and is cut off, so query keeps only the
                // '/' segments, e.g. "x=1" and "/7/abc".
                if (index != -1 && query.length() > index) {
                    pstds.append(query.substring(index + 1));
                    query = query.substring(0, index);
                }
                if (StringUtils.isNotEmpty(firedkeys) && StringUtils.isNotEmpty(query)) {
                    if (query.startsWith("")) {
                        query = query.substring(1);
                    }
                    String path2 = query;
                    if (query.endsWith("/")) {
                        path2 = query.substring(0, query.length() - 1);
                    }
                    String[] patterns = firedkeys.split("/");
                    String[] pathes = path2.split("/");
                    // Segment values are bound only when the key count equals the segment count,
                    // e.g. ":id/:name" against "7/abc". Otherwise only the '?' pairs are kept.
                    if (patterns != null && pathes != null && patterns.length == pathes.length) {
                        fixedQueryKeys = new String[patterns.length];
                        for (int i = 0; i < patterns.length; i++) {
                            String key = patterns[i];
                            // Only the text after the first ':' in a key is used, so ":id" becomes
                            // "id". A key without ':' is used as is.
                            int dot = key.indexOf(':');
                            if (dot != -1) {
                                key = key.substring(dot + 1);
                            }
                            // Each segment pair is preceded by '&'. When there was no '?' part,
                            // the leading empty piece is skipped after the split below.
                            pstds.append('&');
                            fixedQueryKeys[i] = key;
                            pstds.append(key).append('=').append(pathes[i]);
                        }
                    }
                }
                if (pstds.length() > 0) {
                    // With the values above, "x=1&id=7&name=abc" becomes {x=1, id=7, name=abc}.
                    String[] values = pstds.toString().split("&");
                    queryArgs = new HashMap<>(values.length);
                    for (int i = 0; i < values.length; i++) {
                        String temp = values[i];
                        if (StringUtils.isNotEmpty(temp)) {
                            String[] keyv = temp.split("=");
                            // A piece without exactly one '=' is dropped, such as "flag", "a=" or
                            // "a=b=c". A repeated key keeps its last value.
                            if (keyv != null && keyv.length == 2) {
                                // The single-argument URLDecoder.decode uses the platform default
                                // charset and turns '+' into a space.
                                queryArgs.put(URLDecoder.decode(keyv[0]), URLDecoder.decode(keyv[1]));
                            }
                        }
                    }
                }
            }
        }
        return this;
    }

    public String getHash() {
        return hash;
    }

    /**
     * Wraps this argument in a RouteResult with the given success flag and extra.
     */
    public RouteInterceptor.RouteResult toResult(Object extra, boolean result) {
        return new RouteInterceptor.RouteResult(this, result).setExtra(extra);
    }

    @Override
    public String toString() {
        StringBuffer sbf = new StringBuffer(48);
        sbf.append("Argment{ module=").append(module).append(",fixedurl=").append(fixedUrl);
        if (StringUtils.isNotEmpty(hash)) {
            sbf.append(",hash=").append(hash);
        }
        if (fixedQueryKeys != null && fixedQueryKeys.length > 0) {
            sbf.append(",fixedQueryKey=").append(Arrays.toString(fixedQueryKeys));
        }
        if (queryArgs != null && queryArgs.size() > 0) {
            sbf.append(",arg=").append(queryArgs);
        }
        sbf.append("url=").append(url);
        sbf.append(" }");
        return sbf.toString();
    }
}
