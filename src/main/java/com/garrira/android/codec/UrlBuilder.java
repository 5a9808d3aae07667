/*
 * Builds request URLs and request parameter maps for the app's network layer. Most URL builders
 * end in appendCacheBuster or one of its two private variants, which add a random "_NNNNN" query
 * parameter, and joinPath merges a base and a path with exactly one slash between them. The fixed
 * bases take their scheme from DebugConfig.httpsEnabled once, at class load. servicePath and
 * serviceRoot copy NetworkSync.baseUrl and are recomputed only by resetUrls, so resetUrls must run
 * after baseUrl changes before scoped or relative URLs use the new base. The map builders wrap a
 * request code and a params string, writing "" in place of null.
 */
package com.garrira.android.codec;

import android.content.Context;

import com.garrira.android.DebugConfig;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.net.NetworkSync;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import jv.util.FileUtility;

import org.json.JSONObject;

public class UrlBuilder {
	private static final String TAG = UrlBuilder.class.getSimpleName();

	/**
	 * The scheme is fixed when the class initialises, so later changes to DebugConfig.httpsEnabled
	 * do not alter this or the other constant bases.
	 */
	public static final String apiBase = DebugConfig.httpsEnabled ? "https://ms.app.example/mobile" : "http://ms.app.example/mobile";

	public static final String API_BASE = apiBase;

	private static final String scheme = DebugConfig.httpsEnabled ? "https://" : "http://";

	public static final String rootUrl = scheme + "ms.app.example/";

	public static final String hostUrl = scheme + "ms.app.example";

	public static final String mresUrl = scheme + "ms.app.example/mres";

	public static final String gameUrl = scheme + "game.app.example";

	/**
	 * Holds NetworkSync.baseUrl as it was at class load, and keeps that value until resetUrls
	 * runs.
	 */
	public static String serviceRoot = NetworkSync.baseUrl + "/";

	/**
	 * Each of these request code fields holds the code in its own name, and since they are not
	 * final, any code can reassign them at run time.
	 */
	public static String codeM2005 = "M2005";

	public static String codeM2006 = "M2006";

	public static String codeM2007 = "M2007";

	public static String codeM2008 = "M2008";

	public static String codeM2009 = "M2009";

	public static String codeM4009 = "M4009";

	public static String codeM4000 = "M4000";

	public static String codeM8003 = "M8003";

	public static String codeM8004 = "M8004";

	public static String codeM8006 = "M8006";

	public static String codeM2010 = "M2010";

	public static String codeM2011 = "M2011";

	public static String codeM4100 = "M4100";

	public static String codeM2100 = "M2100";

	public static String codeM2101 = "M2101";

	public static String codeM2102 = "M2102";

	public static String codeM2103 = "M2103";

	public static String codeM2104 = "M2104";

	public static String codeM2105 = "M2105";

	public static String codeM2106 = "M2106";

	public static String codeM2107 = "M2107";

	public static String codeM2108 = "M2108";

	public static String codeM2109 = "M2109";

	public static String codeM2110 = "M2110";

	public static String codeM2112 = "M2112";

	public static String codeM2113 = "M2113";

	public static String codeM2114 = "M2114";

	public static String codeM2127 = "M2127";

	public static String codeM8007 = "M8007";

	public static String codeM8008 = "M8008";

	public static String codeM5017 = "M5017";

	public static String codeM5020 = "M5020";

	public static String codeK1004 = "K1004";

	public static String codeM2131 = "M2131";

	public static String codeM2133 = "M2133";

	public static String codeM2134 = "M2134";

	public static String codeM2135 = "M2135";

	public static String codeM2136 = "M2136";

	public static String codeM2012 = "M2012";

	public static String codeM2162 = "M2162";

	public static String codeM2163 = "M2163";

	public static String codeM3021 = "M3021";

	public static String codeM3008 = "M3008";

	public static String codeM3009 = "M3009";

	public static String codeM3010 = "M3010";

	public static String codeM3011 = "M3011";

	public static String codeM3012 = "M3012";

	public static String codeM3013 = "M3013";

	public static String codeM3014 = "M3014";

	public static String codeM3015 = "M3015";

	public static String codeM3016 = "M3016";

	public static String codeM3017 = "M3017";

	public static String codeM3019 = "M3019";

	public static String codeK1001 = "K1001";

	public static String codeK1002 = "K1002";

	public static String servicePath = NetworkSync.baseUrl + "/mapp/service";

	public static String appPackageName = "com.lu.h5";

    public static String cdnUrl = "http://www.cdn.example";

	/**
	 * Recomputes the two baseUrl-derived fields; buildScopedUrl, buildScopedUrlWithCategory and
	 * buildUrl read them at call time.
	 */
	public static void resetUrls() {
		servicePath = NetworkSync.baseUrl + "/mapp/service";
		serviceRoot = NetworkSync.baseUrl + "/";
	}

	public static String buildServiceUrl(String api) {
		return appendCacheBuster(apiBase + "/service" + api);
	}

	public static String buildFormattedUrl(String api) {
		// String.format with no arguments treats the joined text as a pattern, so a literal
		// percent sign in api must be written as %%.
		return appendCacheBuster(String.format(apiBase + api));
	}

    public static String buildOtpSendUrl()
    {
        return appendCacheBuster(String.format(apiBase + "/service/transfer/otp/send"));
    }

	/** The service URL for a request code, as buildScopedUrl gives it (the auth controllers' name for it). */
	public static String buildApiUrl(boolean privateService, String api) {
		return buildScopedUrl(privateService, api);
	}

	public static String buildApiUrl(String api) {
		return appendCacheBuster(apiBase + api);
	}

	public static String buildSchemeUrl(String uri) {
		return appendCacheBuster(joinPath(scheme, uri));
	}

	public static String buildMsUrl(String uri) {
		return appendCacheBuster(joinPath(rootUrl, uri));
	}

	public static String formatUrl(String template) {
		return appendCacheBuster(String.format(template));
	}

	public static String buildMediaUrl(String path) {
		// A missing leading slash is added, so "img/a.png" becomes "/img/a.png". An empty path
		// leaves the bare host, and no cache buster is appended.
		if (StringUtils.isNotEmpty(path) && !path.startsWith("/")) { path = "/" + path; }
		return "https://media.app.example" + path;
	}

	/**
	 * Uses "?" unless the URL already has a query, then "&": "a?x=1" becomes "a?x=1&_14321".
	 * nextInt(99999) gives 0 to 99998, and values under 10000 gain 10000 (4321 becomes 14321), so
	 * the suffix always has five digits. The initial 10000 is always overwritten.
	 */
	public static String appendCacheBuster(String url) {
		int postfix = 10000;
		String seperate = "?";
		if (url.contains("?")) {
			seperate = "&";
		}
		Random rand = new Random();
		postfix = rand.nextInt(99999);
		if (postfix < 10000) {
			postfix += 10000;
		}
		Logger.debug(TAG, "func2 generate url = " + url + seperate
                + "_" + postfix);
		return url + seperate + "_" + postfix;
	}

	/**
	 * Places paramsAppend directly after the separator and joins the buster with "&_": "u" with
	 * "a=1" gives "u?a=1&_23456". The debug line logs the URL without paramsAppend.
	 */
	private static String appendParamsWithBuster(String url, String paramsAppend) {
		int postfix = 10000;
		String seperate = "?";
		if (url.contains("?")) {
			seperate = "&";
		}
		Random rand = new Random();
		postfix = rand.nextInt(99999);
		if (postfix < 10000) {
			postfix += 10000;
		}
		Logger.debug(TAG, "func2 generate url = " + url + seperate
				+ "_" + postfix);
		return url + seperate + paramsAppend + "&_"
				+ postfix;
	}

	private static String appendCategoryParams(String url, String paramsAppend, String category) {
		int postfix = 10000;
		String seperate = "?";
		if (url.contains("?")) {
			seperate = "&";
		}
		Random rand = new Random();
		postfix = rand.nextInt(99999);
		if (postfix < 10000) {
			postfix += 10000;
		}
		Logger.debug(TAG, "func2 generate url = " + url + seperate
				+ "_" + postfix);
		// An empty category drops the spCategory parameter entirely, and the result matches
		// appendParamsWithBuster.
		if (StringUtils.isEmpty(category)) {
			return url + seperate + paramsAppend + "&_" + postfix;
		} else {
			return url + seperate + paramsAppend + "&spCategory=" + category
					+ "&_" + postfix;
		}
	}

	/**
	 * The flag picks the "/private" or "/public" child of servicePath as it stands at call time,
	 * and paramsAppend becomes the first query text.
	 */
	public static String buildScopedUrl(boolean privateService, String paramsAppend) {
		if (privateService) {
			return appendParamsWithBuster(joinPath(servicePath, "/private"), paramsAppend);
		}
		return appendParamsWithBuster(joinPath(servicePath, "/public"), paramsAppend);
	}

	public static String buildScopedUrlWithCategory(boolean privateService, String paramsAppend, String category) {
		if (privateService) {
			return appendCategoryParams(joinPath(servicePath, "/private"), paramsAppend, category);
		}
		return appendCategoryParams(joinPath(servicePath, "/public"), paramsAppend, category);
	}

	public static String buildHybridPath(Context context, String path) {
		// This path is joined with a plain "/" rather than joinPath, so a path starting with "/"
		// produces "//" after "hybrid".
		return FileUtility.getAppResource(context) + "/" + appPackageName + "/hybrid/" + path;
	}

	public static String buildAppResourcePath(Context context) {
		return FileUtility.getAppResource(context) + "/" + appPackageName;
	}

	public static String getHybridResourcePath(Context context, String path) {
		return buildHybridPath(context, path);
	}

	public static String getAppResourcePath(Context context) {
		return buildAppResourcePath(context);
	}

    public static String buildCdnUrl(String uri) {
        return cdnUrl + uri;
    }

	public static String buildUrl(String uri) {
		// Any uri starting with "http", including "https", is used as given. Anything else,
		// including null or empty, goes to joinPath, where empty input returns serviceRoot.
		if(StringUtils.isNotEmpty(uri) && uri.startsWith("http")) {
			return appendCacheBuster(uri);
		}
		return appendCacheBuster(joinPath(serviceRoot, uri));
	}

	public static Map<String, String> buildRequestParams(String requestCode, String params) {
		Map<String,String> param = new HashMap<String,String>();
		param.put("requestCode", requestCode);
		// A null params becomes "", so the map holds two non-null values. buildParams applies the
		// same replacement to an empty string.
		param.put("params", params == null? "" : params);
		return param;
	}

	public static Map<String, String> buildKeyParams(String requestCode, String key) {
		return buildRequestParams(requestCode, key);
	}

	public static Map<String, String> buildParams(String params) {
		Map<String,String> param = new HashMap<String,String>();
		param.put("params", StringUtils.isEmpty(params) ? "" : params);
		return param;
	}

	public static Map<String, String> buildOcrQueryUrl(String params) {
		return buildParams(params);
	}

	public static Map<String, String> buildJsonParams(JSONObject params) {
		Map<String,String> param = new HashMap<String,String>();
		if (params != null) {
			// A non-null object is written as its JSON text through the instrumentation wrapper,
			// and null stores "".
			param.put("params", params instanceof JSONObject ? NBSJSONObjectInstrumentation.toString(params) : params.toString());
		} else {
			param.put("params", "");
		}
		return param;
	}

	/**
	 * An empty part2 returns part1 unchanged, even when part1 is null. A non-empty part2 with an
	 * empty part1 yields "". Otherwise there is one slash at the join: ("a/", "/b"), ("a", "b")
	 * and ("a/", "b") all give "a/b".
	 */
	public static String joinPath(String part1, String part2) {
		if (!StringUtils.isEmpty(part2)) {
			if (StringUtils.isNotEmpty(part1)) {
				boolean part1EndsWithSeparator = part1.endsWith("/");
				boolean part2StartsWithSeparator = part2.startsWith("/");
				if (part1EndsWithSeparator && part2StartsWithSeparator) {
					part1 += part2.substring(1);
				} else if (part1EndsWithSeparator || part2StartsWithSeparator) {
					part1 += part2;
				} else {
					part1 += "/" + part2;
				}
			} else {
				part1 = "";
			}
		}
		return part1;
	}
}
