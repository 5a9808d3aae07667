/*
 * Builds service proxies over one shared OkHttpClient with 15-second connect and read timeouts and
 * a cookie jar that stores cookies per scheme and host through NetworkClient. Each execute call
 * creates its own ServiceBuilder with a trace id, a request interceptor, a RequestCodeInjector, a
 * UrlRewriter and a response converter. The request interceptor runs the caller's
 * FacadeInterceptor, then headerInterceptor (user agent, device data, optional time signature),
 * then adds the trace id. The injector and the rewriter share state: rewriteUrl reads the
 * requestCode that intercept2 last stored, so both see the same code only when intercept2 has run
 * for that call. Every call made through one returned service reuses that injector, profiler and
 * trace id.
 */
package com.garrira.android.v2.base.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.garrira.android.DebugConfig;
import com.garrira.android.analytics.AnalyticsTracker;
import com.garrira.android.cache.AppStateCache;
import com.garrira.android.cache.UserCache;
import com.garrira.android.cat.bean.CatDataItem;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.http.FacadeInterceptor;
import com.garrira.android.http.HttpCallback;
import com.garrira.android.http.HttpClientAdapter;
import com.garrira.android.http.HttpLog;
import com.garrira.android.http.RequestParamRewriter;
import com.garrira.android.http.ServiceBuilder;
import com.garrira.android.http.converter.BitmapConverter;
import com.garrira.android.http.converter.FileConverter;
import com.garrira.android.http.converter.StringConverter;
import com.garrira.android.update.HybridUpdateManager;
import com.garrira.android.util.CertificateTrustManager;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.util.ChannelInfo;
import com.garrira.android.v2.base.component.storage.SecurityUtil;
import com.garrira.android.v2.base.net.callback.ParamMapCallback;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.base.net.model.LuJsonV2;
import com.garrira.android.v2.base.net.model.GarriraHttpResponseData;
import com.networkbench.agent.impl.instrumentation.NBSOkHttp3Instrumentation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import garrira.android.time.ServerTimeSource;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit.HttpCatProfileInfo;
import retrofit.Profiler;
import retrofit.RequestInterceptor;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FieldMap;

public final class ApiClient {

    /**
     * One builder shared by the static block and the client field below; the SSL settings and the
     * timeouts are both applied to it before build.
     */
    private static OkHttpClient.Builder clientBuilder = NBSOkHttp3Instrumentation.builderInit();

    public enum ResponseType {
        String,
        Bitmap,
        File,
        Json
    }

    static {

        // Static initializers run in source order, so this block configures the builder before the
        // client field below is built from it; the custom socket factory is set only when
        // DebugConfig.sslEnabled is true.
        if (DebugConfig.sslEnabled)
            clientBuilder.sslSocketFactory(CertificateTrustManager.getInstance().createSslSocketFactory(),
                    CertificateTrustManager.getInstance().getTrustManager());
    }

    /**
     * Cookies are keyed only by scheme and host, so different ports and paths on one host share
     * one stored cookie list.
     */
    private static final OkHttpClient client = clientBuilder
            .connectTimeout(15L, TimeUnit.SECONDS)
            .readTimeout(15L, TimeUnit.SECONDS)
            .cookieJar(new CookieJar() {

                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    final String rootUrl = url.scheme() + "://" + url.host();
                    List<String> serializeStringList = NetworkClient.serializeCookies(cookies);
                    NetworkClient.saveCookies(rootUrl, serializeStringList);
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    final String rootUrl = url.scheme() + "://" + url.host();
                    List<Cookie> cookies = new ArrayList<Cookie>();
                    for (String cookieStr : NetworkClient.loadCookies(rootUrl)) {
                        // Empty stored strings are skipped rather than parsed.
                        if (!TextUtils.isEmpty(cookieStr)) {
                            cookies.add(Cookie.parse(url, cookieStr));
                        }
                    }
                    return cookies;
                }
            })
            .build();

    /**
     * Runs on every request; the signature headers are added only when the server time source has
     * a non-empty key, otherwise only the user agent, mobile_agent and device-data headers go out.
     */
    private static final RequestInterceptor headerInterceptor = new RequestInterceptor() {

        @Override
        public void intercept(RequestInterceptor.RequestFacade facade) {
            String userAgent = DensityUtil.getUserAgent();
            facade.addHeader("User-Agent", userAgent);

            //analytics
            AnalyticsTracker.sendEvent("MOBILE_AGENT", "MOBILE_AGENT", android.os.Build.VERSION.SDK_INT + android.os.Build.MODEL, null);

            //设备信息
            facade.addHeader("mobile_agent", String.format("appVersion:%s,platform:%s,osVersion:%s,device:%s,resourceVersion:%s,channel:%s,appFullVersion:%s",
                    DeviceUtils2.getAppVersion(),
                    "android",
                    android.os.Build.VERSION.SDK_INT,
                    android.os.Build.MODEL,
                    HybridUpdateManager.getSdkVersion(),
                    ChannelInfo.getChannel(), DeviceUtils2.getVersionName(GlobalApp.getApp(),false)));

            //设备信息
            String deviceInfo;
            // The device info string is computed once and then read back from a cache: the user
            // cache while logged in, the app-state cache otherwise.
            if (GlobalApp.user.isLoggedIn()) {
                deviceInfo = UserCache.getInstance().getDeviceInfoUser();
                if (StringUtils.isEmpty(deviceInfo)) {
                    deviceInfo = DensityUtil.getDeviceInfo();
                    UserCache.getInstance().put(UserCache.UserKey.deviceInfo_user, deviceInfo);
                }
            } else {
                deviceInfo = AppStateCache.getInstance().getDeviceInfo();
                if (StringUtils.isEmpty(deviceInfo)) {
                    deviceInfo = DensityUtil.getDeviceInfo();
                    AppStateCache.getInstance().put(AppStateCache.AppKey.deviceInfo, deviceInfo);
                }
            }
            facade.addHeader("X-GARRIRA-MOBILE-DATA-AGENT", deviceInfo);

            ServerTimeSource.TimeInfo timeInfo = ServerTimeSource.getInstance().getTimeInfo();

            if (timeInfo != null && StringUtils.isNotEmpty(timeInfo.getKey())) {
                // The timestamp is the local clock shifted by the server offset; a clock of 5000
                // ms and an offset of -200 gives "4800".
                String t = String.valueOf(System.currentTimeMillis() + timeInfo.getOffset());
                facade.addHeader("x-garrira-mobile-t", t);
                String signatureData;
                String rdCode = ServerTimeSource.getRdCode();
                // The userId field is included only for logged-in users; all values are inserted
                // without quotes.
                if (!GlobalApp.user.isLoggedIn()) {
                    signatureData = String.format("{\"_t\":%s,\"_rdCode\":%s}", t, rdCode);
                } else {
                    signatureData = String.format("{\"userId\":%s,\"_t\":%s,\"_rdCode\":%s}", GlobalApp.user.getUserId(), t, rdCode);
                }

                String signature = SecurityUtil.xMobileSignature(GlobalApp.getApp(),signatureData, timeInfo.getKey());
                // The key itself is sent as a header only when the time info has sm enabled.
                if (timeInfo.isSmEnabled()) {
                    facade.addHeader("x-garrira-client-sm", timeInfo.getKey());
                }
                // The rdCode is appended after the "~|~" separator so it travels with the
                // signature in one header.
                facade.addHeader("x-garrira-mobile-signature", signature+"~|~"+rdCode);
            }
        }
    };


    /**
     * The shared client, for calls made outside Retrofit.
     */
    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * default response parser
     */
    public static <T> T request(Class<T> clazz) {
        // An empty endpoint with the String converter; requestRaw and request(Class) give the same
        // result.
        return requestAt("", clazz);
    }

    public static <T> T requestAt(String publicKey, Class<T> clazz) {
        // The argument named publicKey is used as the endpoint.
        return requestAs(publicKey, clazz, ResponseType.String);
    }

    public static <T> T requestRaw(Class<T> clazz) {
        return request(clazz);
    }

    public static <T> T request(Class<T> clazz, ResponseType responseType) {
        return requestAs(clazz, responseType);
    }

    public static <T> T requestAs(Class<T> clazz, ResponseType responseType) {
        return requestAs("", clazz, responseType);
    }

    public static <T> T requestAs(String endPoint, Class<T> clazz, ResponseType responseType) {
        return execute(endPoint, clazz, responseType, null);
    }

    /**
     * Builds one service per call. Its requestId is created once here, so every request made
     * through the returned service carries the same X-GARRIRA-EXT-REQ-ID.
     */
    public static <T> T execute(String endpoint, Class<T> clazz, ResponseType responseType, final FacadeInterceptor interceptor) {
        //Retrofit Setting
        HttpClientAdapter httpClientAdapter = new HttpClientAdapter(client);
        //init Trace Requestid
        final String requestId = UUID.randomUUID().toString();
        // One injector serves both as the parameter rewriter and as the code source of the URL
        // rewriter.
        RequestCodeInjector requestCodeInjector = new RequestCodeInjector();
        UrlRewriter urlRewriter = new UrlRewriter(requestCodeInjector);
        ServiceBuilder sb = new ServiceBuilder()
                .setEndpoint(endpoint)
                .setClient(httpClientAdapter)
                .setUrlRewriter(urlRewriter)
                .setRequestParamRewriter(requestCodeInjector)
                .setLogLevel(HttpLog.getLogLevel());
        // Order matters: the caller's interceptor runs first, the standard headers next, and the
        // trace id last.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                if (interceptor != null)
                    interceptor.intercept(request);
                headerInterceptor.intercept(request);
                //insert Trace Request Id
                request.addHeader("X-GARRIRA-EXT-REQ-ID",  requestId);

            }
        };
        sb.setRequestInterceptor(requestInterceptor);
        //Gson
        Converter converter = null;
        // Every ResponseType constant has a case, so the converter is never left null here.
        switch (responseType) {
            case String:
                converter = new StringConverter();
                break;
            case Bitmap:
                converter = new BitmapConverter();
                break;

            case File:
                converter = new FileConverter();
                break;
            case Json:
                // Json responses are parsed by Gson with LuJsonV2TypeAdapter registered for the
                // LuJsonV2 type.
                Type garriraResponseDataBeanType = new TypeToken<LuJsonV2>() {
                }.getType();
                Gson gson = new GsonBuilder().registerTypeAdapter(garriraResponseDataBeanType, new LuJsonV2TypeAdapter()).create();
                converter = new GsonConverter(gson);
                break;
        }
        sb.setConverter(converter);
        final String reqId = requestId;
        // One CatDataItem lives in this profiler and is reused for every call made through the
        // built service.
        sb.setProfiler(new Profiler() {

            private CatDataItem catData = new CatDataItem();
            public Object beforeCall() {
                catData.beforeCall(reqId);
                EventTracker.track("network_before_call",null);
                return null;
            }

            public void afterCall(RequestInformation requestInfo, long tiems, int statusCode, Object producedResult) {
                // Profile data reaches only StringCallback callbacks; other results pass through
                // without it.
                if (producedResult instanceof HttpCatProfileInfo) {
                    HttpCatProfileInfo profileInfo = (HttpCatProfileInfo) producedResult;
                    if(profileInfo.getCallback() instanceof StringCallback){
                        GarriraHttpResponseData responseData = new GarriraHttpResponseData();
                        responseData.url = profileInfo.getUrl();
                        responseData.status = profileInfo.getStatusCode();
                        responseData.requestBytes = profileInfo.getRequestBytes();
                        responseData.responseBytes = profileInfo.getResponseBytes();
                        responseData.responseTime = profileInfo.getResponseTime();
                        responseData.throwable = profileInfo.getThrowable();
                        responseData.reqId = reqId;
                        responseData.convertTime = profileInfo.getConvertTime();
                        responseData.threadCount = profileInfo.getThreadCount();
                        StringCallback stringCallback = (StringCallback) profileInfo.getCallback();
                        stringCallback.setCatProfileInfo(catData,responseData);
                    }
                }
            }
        });
        return sb.build().request(clazz);
    }

    /**
     * Injects requestCode and version fields into requests that have no @Body parameter.
     */
    private static class RequestCodeInjector implements RequestParamRewriter {

        private String requestCode;

        public String getRequestCode() {
            return requestCode;
        }

        @Override
        public void intercept2(boolean needGuardToken, final ArrayList<Object> methodArgs, ArrayList<Annotation> parameterAnnotations, Map<String, String> headers) {
            // Cleared on each call so a code found for an earlier request is never reused.
            requestCode = null;
            if (methodArgs == null || methodArgs.size() == 0 || parameterAnnotations == null)
                return;
            // The last argument is treated as the callback; a ParamMapCallback gets beforeRequest
            // queued on the main thread rather than called inline.
            final Object lastArg = methodArgs.get(methodArgs.size() - 1);
            if(lastArg instanceof ParamMapCallback) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ((ParamMapCallback)lastArg).beforeRequest();
                    }
                });
            }

            // Without a guard token nothing is injected and the callback's setRequestCode is not
            // called.
            if (!needGuardToken)
                return;
            //whether need to inject
            boolean hasBody=false;
            // A single @Body parameter anywhere disables injection, since fields cannot be added
            // to a body request.
            for(Annotation annotation : parameterAnnotations) {
                if(annotation instanceof Body) {
                   hasBody=true;
                   break;
                }
            }

            if(hasBody) {
                return;
            }
            String requestCodeValue = null;
            // A non-empty requestCode header wins and is also added as a form field.
            if (headers != null) {
                if (!TextUtils.isEmpty(headers.get("requestCode"))) {
                    requestCodeValue = headers.get("requestCode");
                    requestCode = requestCodeValue;
                    addField(methodArgs,parameterAnnotations,"requestCode",requestCodeValue);
                }
            }
            // Otherwise the code is looked up in @FieldMap maps or in a @Field("requestCode")
            // parameter; index i of the annotation list is paired with index i of the argument
            // list. Any exception, such as a non-String map value failing the cast, ends the
            // search silently.
            if (requestCode == null) {
                try {
                    for (int index = 0; index < parameterAnnotations.size(); index++) {
                        Annotation parameterAnnotation = parameterAnnotations.get(index);
                        if (parameterAnnotation instanceof FieldMap) {
                            Object arg = methodArgs.get(index);
                            if (arg instanceof Map && ((Map) arg).containsKey("requestCode")) {
                                requestCode = ((String) (((Map) arg).get("requestCode")));
                            }

                        } else  if (parameterAnnotation instanceof Field) {
                            String name = ((Field)parameterAnnotation).value();
                            if (name != null && name.equals("requestCode")) {
                                Object field = methodArgs.get(index);
                                if (field != null && field instanceof String) {
                                    requestCode = (String) field;
                                }
                            }

                        }
                    }
                } catch (Exception e) {

                }
            }

            // The callback receives the code found, or null when none was found.
            if(lastArg instanceof StringCallback){
                ((StringCallback) lastArg).setRequestCode(requestCode);
            }
            //inject Version
            addField(methodArgs,parameterAnnotations,"version",DeviceUtils2.getAppVersion());


        }

        private static void addField(final ArrayList<Object> methodArgs,final ArrayList<Annotation> parameterAnnotations,final String name,Object value) {
            parameterAnnotations.add(new Field() {


                @Override
                public Class<? extends Annotation> annotationType() {
                    return Field.class;
                }

                @Override
                public String value() {
                    return name;
                }

                @Override
                public boolean encodeName() {
                    return false;
                }

                @Override
                public boolean encodeValue() {
                    return false;
                }


            });
            methodArgs.add(methodArgs.size() - 1,value);
        }

    }

    /**
     * Turns a service path into the final URL: base selection, slash cleanup, request-code query,
     * host swaps, then a random suffix.
     */
    private static class UrlRewriter implements HttpCallback {

        private RequestCodeInjector codeSource;

        /**
         * With no code source the request code stays empty, so the default base is used and no
         * code is added to the query.
         */
        public UrlRewriter() { this(null); }

        public UrlRewriter(RequestCodeInjector source) { this.codeSource = source; }

        @Override
        public String rewriteUrl(String url) {
            String requestCode = "";
            if (codeSource != null) {
                requestCode = codeSource.getRequestCode();
            }
            // A path written as "/http..." is treated as an absolute URL.
            if (url.startsWith("/http"))
                url = url.replace("/http", "http");
            // Relative paths get a leading slash and a base: NetworkSync.altBase for request code
            // "M0000", NetworkSync.defaultBase otherwise.
            if(!url.startsWith("http")&&!url.startsWith("https")) {
                if(!url.startsWith("/")) {
                    url="/"+url;
                }
                if ("M0000".equals(requestCode)) {
                    url = NetworkSync.altBase + url;
                } else {
                    url = NetworkSync.defaultBase + url;
                }
            }
            url = url.replaceAll("(\\w+[^:])//(\\w+)", "$1/$2");
            if (!url.contains("?M")){
                if (url.contains("?")) {
                    String splits[] = url.split("\\?");
                    if (StringUtils.isNotEmpty(requestCode)) {
                        url = splits[0] + "?" + requestCode;
                        if (splits.length > 1) {
                            url += "&" + splits[1];
                        }
                    }
                } else if (StringUtils.isNotEmpty(requestCode)) {
                    url = url + "?" + requestCode;
                }
            }

            // The first occurrence of the legacy host is swapped for the app host, except on its
            // static subdomain.
            if(url.contains("legacy-host.example") && !url.contains("static.legacy-host.example"))
                url = url.replaceFirst("legacy-host.example", "app-host.example");

            // In dev config the parsed host is replaced everywhere it occurs in the URL; a
            // malformed URL is printed and kept unchanged.
            if(DebugConfig.devConfigLoaded && StringUtils.isNotEmpty(NetworkSync.hostOverride)) {
                try {
                    URL urlObj = new URL(url);
                    String host = urlObj.getHost();
                    url = url.replace(host, NetworkSync.hostOverride);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
            return appendNonce(url);

        }

        /**
         * Adds a five-digit random parameter so each rewritten URL differs.
         */
        private String appendNonce(String url) {
            String sep;
            if (url.contains("?")) {
                sep = "&";
            } else {
                sep = "?";
            }
            Random random = new Random();
            // nextInt(99999) gives 0 to 99998 and values below 10000 are raised by 10000, so 42
            // becomes 10042 and is appended as "?_10042" or "&_10042".
            int rs = random.nextInt(99999);
            if (rs < 10000)
                rs += 10000;
            return url + sep + "_" + rs;
        }

    }

}
