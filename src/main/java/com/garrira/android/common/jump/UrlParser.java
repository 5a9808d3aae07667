/*
 * Parses jump URLs with one of the four listed schemes into ParsedUrl objects. For browser jumps
 * it re-reads the query so that a nested url parameter keeps its own parameters. getInstance hands
 * out one shared instance. matchScheme records the matched scheme in a field that parseTarget
 * later splits on, so parseUrl checks support before parsing, and all callers share that field.
 * normalizeJumpUrl replaces the params of an already parsed URL through parseNestedUrl and falls
 * back to the old map when anything throws.
 */
package com.garrira.android.common.jump;

import android.text.TextUtils;

import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class UrlParser {
    private static UrlParser instance;

    /**
     * Holds the last scheme matched by matchScheme with isSetRequestUri true. parseTarget relies
     * on it having been set for the same URL just before.
     */
    private String scheme = "";
    /**
     * Checked in this order, and the first prefix match wins.
     */
    private String[] schemes = new String[]{
            "garrira://",
            "lfxm://",
            "http://",
            "https://"
    };

    private UrlParser() {
    }

    /**
     * 统一通过此方法获取单例
     */
    public static synchronized UrlParser getInstance() {
        if (instance == null) {
            instance = new UrlParser();
        }
        return instance;
    }

    /**
     * Returns null for an empty or unsupported URL, or when parsing throws (the exception is
     * printed). Surrounding spaces are trimmed before parsing.
     */
    public ParsedUrl parseUrl(String url) {
        ParsedUrl parsedUrl = null;
        try {
            if (!StringUtils.isEmpty(url) && isSupportedUrl(url)) {
                parsedUrl = parseTarget(url.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedUrl;
    }

    private ParsedUrl parseTarget(String url) {
        // Example: a URL whose text after the stored scheme is
        // "product/detail?productid=12&from=push" splits into "" and that text. It gives host
        // "product", path "/detail" and the params productid=12 and from=push.
        ParsedUrl parsedUrl = null;
        // 根据协议解析url
        String[] arrUrlString = url.split(scheme, 2);
        if (arrUrlString != null && (arrUrlString == null || arrUrlString.length >= 2)) {
            String domain = "";
            String queryParams = "";

            // Only the first "?" separates path from query, so any later "?" stays inside the
            // query.
            String partialUrl = arrUrlString[1];
            if (partialUrl.contains("?")) {
                String[] arrMiddle = partialUrl.split("\\?", 2);
                if (arrMiddle != null && arrMiddle.length >= 1) {
                    domain = arrMiddle[0];
                    queryParams = arrMiddle.length >= 2 ? arrMiddle[1] : "";
                }
            } else {
                domain = partialUrl;
            }

            parsedUrl = new ParsedUrl();
            parsedUrl.url = url;
            parsedUrl.scheme = scheme;

            if (StringUtils.isNotEmpty(domain)) {
                // The path keeps its leading "/". A domain with no "/" becomes the host, and the
                // path stays empty.
                if (domain.contains("/")) {
                    parsedUrl.host = domain.substring(0, domain.indexOf("/"));
                    parsedUrl.path = domain.substring(domain.indexOf("/"), domain.length());
                } else {
                    parsedUrl.host = domain;
                }
            }

            parseQuery(parsedUrl, queryParams);
        }
        return parsedUrl;
    }

    private void parseQuery(ParsedUrl parsedUrl, String query) {
        if (StringUtils.isNotEmpty(query)) {
            List<String> params = new ArrayList<String>();
            // putParam drops pieces without "=", and for a repeated key the last value wins.
            if (query.contains("&")) {
                params = Arrays.asList(query.split("&"));
            } else {
                params.add(query);
            }

            for (String param : params) {
                putParam(parsedUrl.params, param);
            }
        }
    }

    private void putParam(HashMap<String, String> params, String param) {
        if (param.contains("=")) {
            // Limit 2 keeps any later "=" inside the value and keeps a trailing empty value. So
            // "tag=" maps tag to "", and "a=b=c" maps a to "b=c".
            String[] arrParam = param.split("=", 2);
            if (arrParam != null && arrParam.length >= 2) {
                params.put(arrParam[0], arrParam[1]);
            } else if (arrParam != null && arrParam.length == 1) {
                // 末尾没有传参的情况（如：“...&tag=”）
                params.put(arrParam[0], "");
            }
        }
    }

    private boolean isSupportedUrl(String url) {
        return matchScheme(url, true);
    }

    /**
     * 是否匹配的协议
     */
    public boolean matchScheme(String url, boolean isSetRequestUri) {
        // A match returns true at once, so isScheme is returned only when nothing matches. Passing
        // false checks the URL without changing the stored scheme.
        boolean isScheme = false;
        Logger.debug("url", " url:" + url);
        if (StringUtils.isNotEmpty(url)) {
            for (String scheme : schemes) {
                if (url.trim().startsWith(scheme)) {
                    if (isSetRequestUri) {
                        this.scheme = scheme;
                    }
                    return true;
                }
            }
        }
        return isScheme;
    }


    /**
     * 通过活动urlParser参数内部的目标页面地址及参数.解析URL
     */
    public ParsedUrl normalizeJumpUrl(ParsedUrl urlParser, JumpHandler.JumpType jumpType) {

        // The original map is kept so that the catch block can put it back.
        HashMap<String, String> backupParams = urlParser != null ? urlParser.params : new HashMap<String, String>();

        try {
            // 将type末尾多余的”&tts=:“去除
            if (urlParser != null && urlParser.url != null && urlParser.url.endsWith("&tts=:")) {
                // Example: "...&from=push&tts=:" becomes "...&from=push".
                urlParser.url = urlParser.url.substring(0, urlParser.url.length() - "&tts=:".length());
            }

            if (urlParser != null && urlParser.url != null) {

                // URLDecoder also turns "+" into a space. A URL with percent escapes or "+"
                // therefore decodes to different text, and its params are left as already parsed.
                String urlReparsed = URLDecoder.decode(urlParser.url, "UTF-8");

                if (TextUtils.equals(urlReparsed, urlParser.url)) {
                    //解码后未发现有新的转换
                    if (jumpType == JumpHandler.JumpType.JUMP_TYPE_BROWSER) {//网页类型
                        StringBuilder sBuilder = new StringBuilder();

                        // For URLs from parseTarget, scheme + host + path + "?" is exactly the
                        // start of url, so its length marks where the query begins. If url has no
                        // query, this prefix is one character longer than url, substring throws,
                        // and the catch restores the old params.
                        sBuilder.append(urlParser.scheme).append(urlParser.host);

                        if (StringUtils.isNotEmpty(urlParser.path)) {
                            sBuilder.append(urlParser.path);
                        }
                        sBuilder.append("?");

                        String query = urlParser.url.substring(sBuilder.length(), urlParser.url.length());
                        // Params are rebuilt from scratch, so a query without "url=" leaves this
                        // map empty.
                        urlParser.params = new HashMap<String, String>();

                        //解析出嵌套的url参数，特殊处理
                        parseNestedUrl(urlParser, query);
                    }
                }
            }
        } catch (Exception e) {
            // 解码失败，返回原来的urlParser
            e.printStackTrace();
            urlParser.params = backupParams;
        }
        return urlParser;
    }

    private void parseNestedUrl(ParsedUrl urlParser, String query) {
        //解析出url参数，特殊处理
        if (!StringUtils.isEmpty(query)) {

            // "&url=" is preferred when present, so an earlier key that merely ends in "url="
            // (such as "returnurl=") is not taken for the nested URL. Plain "url=" covers a query
            // that starts with it.
            final String LAST_URL = "&url=";
            boolean lastUrlFlag = false ;

            //多个参数，有一个参数是url

            if ( query.contains( LAST_URL ) ) {
                lastUrlFlag = true;

            }

            String mainUrl = lastUrlFlag ? LAST_URL : "url=" ;
            if(query.contains(mainUrl)){
                // TextUtils.split cuts at every occurrence, and only the parts before the first
                // and between the first and second separators are used. Example:
                // "a=1&url=P?b=2&c=3" gives a=1 and url "P?b=2&c=3", so the nested URL keeps its
                // own "&" parameters.
                String[] tmp = TextUtils.split(query, mainUrl );

                if (tmp != null && tmp.length >= 2) {
                    String beforeMainUrl = tmp[0];
                    String afterMainUrl = tmp[1];

                    if (StringUtils.isNotEmpty(beforeMainUrl)) {
                        parseQuery(urlParser, beforeMainUrl);
                    }

                    if (StringUtils.isNotEmpty(afterMainUrl)) {
                        final String LAST_NEED_LOGIN = "&needlogin=" ;
                        boolean lastLoginFlag = false ;
                        if (afterMainUrl.contains(LAST_NEED_LOGIN)) {
                            lastLoginFlag = true ;
                        }

                        // A needlogin after the nested URL is split off so that it is parsed as
                        // its own parameter. Example: "P?b=2&needlogin=1&otag=z" after "url="
                        // yields url "P?b=2", plus needlogin=1 and otag=z.
                        String urlNeedLogin = lastLoginFlag ? LAST_NEED_LOGIN : "needlogin=" ;
                        if (afterMainUrl.contains(urlNeedLogin)) {
                            // 如果url后面还有needLogin，那么url是除needLogin回去的参数

                            String[] tmpNeedLogin = TextUtils.split(afterMainUrl, urlNeedLogin);
                            if (tmpNeedLogin != null && tmpNeedLogin.length >= 2) {
                                String mainUrlParam = tmpNeedLogin[0];
                                urlParser.params.put("url", mainUrlParam);

                                // The split removed the "needlogin=" text, so it is put back
                                // before the rest is parsed as a query.
                                String afterNeedLoginUrl = "needlogin=" + tmpNeedLogin[1];
                                parseQuery(urlParser, afterNeedLoginUrl);
                            }
                        } else {
                            urlParser.params.put("url", afterMainUrl);
                        }
                    }
                }
            }
        }
    }
}
