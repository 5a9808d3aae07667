/*
 * Collects load-timing data for a web page shown in a native container and sends it as analytics
 * events. Callers first record the creation and page-start timestamps on the tracker, then call
 * one of the reportStage overloads as each PageEvent happens. Every overload delegates to
 * reportStageDetailed. That method filters by URL and model, adds the session and page ids plus
 * durations computed from the stored timestamps, and sends an "h5PageOpen" event. Static helpers
 * supply a JavaScript timing snippet, a path-plus-fragment key for a URL, and an id made of a time
 * prefix and a random part.
 */
package service.garrira.controller;

import android.text.TextUtils;
import android.util.Log;

import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.analytics.EventTracker;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import saber.model.SaberRootVCModel;

/**
 * H5页面性能监控：此类负责收集H5页面的性能数据，当页面触发相应事件时将数据上报
 */
public class H5PagePerformanceTracker<T extends SaberRootVCModel> {
    /**
     * Page lifecycle stages. The action string sent with each event is eventName, not the
     * constant's name, so ONPAGE_END goes out as "nativeLoadFinished" and ONPAGE_FAIL as
     * "h5LoadError". The code value is not read by the methods shown.
     */
    public enum PageEvent {
        ONCREATE(1, "onCreate"),
        ONPAGE_START(2, "onPageStart"), ONPAGE_END(3, "nativeLoadFinished"),
        ONPAGE_FAIL(4, "h5LoadError");

        public int code;
        public String eventName;

        private PageEvent(int code, String name) {
            this.code = code;
            this.eventName = name;
        }

    }

    /**
     * Unless the URL matches the fixed index path, the page URL must contain this value for a
     * report to be sent. When it is non-empty, it is also copied into each event's params.
     */
    private String pageId;
    private String sessionId;
    /**
     * Stays 0 until recordPageStart is called. Both load durations subtract it, so it has to be
     * recorded before ONPAGE_START and ONPAGE_END are reported.
     */
    private long pageStartTime = 0l;
    private long createTime = 0l;
    private static String TAG = "H5PagePerformance";

    /**
     * Ensures nativeInitT is sent only with the first ONPAGE_START report in this tracker's
     * lifetime. Any later start report leaves it out.
     */
    private boolean nativeInitReported = false;

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getPageStartTime() {
        return pageStartTime;
    }

    /**
     * Call this before reporting ONPAGE_START or ONPAGE_END, because nativeInitT and nativeLoadT
     * are both computed from this timestamp.
     */
    public void recordPageStart() {
        this.pageStartTime = System.currentTimeMillis();
    }

    public long getCreateTime() {
        return createTime;
    }

    public void recordCreateTime() {
        this.createTime = System.currentTimeMillis();
    }

    /**
     * 不需要重新指定URL的上报阶段數據的方法
     */
    public void reportStage(PageEvent event, T model) {
        // Passing a null url makes reportStageDetailed fall back to the model's webUrl.
        reportStageForUrl(event, null, model);
    }

    public void reportStageForUrl(PageEvent event, String url, T model) {
        reportStageDetailed(event, url, model, null, false);
    }

    public void reportStageWithError(PageEvent event, String url, T model, String errorCode) {
        reportStageDetailed(event, url, model, errorCode, false);
    }

    /**
     * The offline flag only matters for ONPAGE_END, where it is sent as "lixianbao". For other
     * events it is ignored.
     */
    public void reportStageOffline(PageEvent event, String url, T model, boolean offline) {
        reportStageDetailed(event, url, model, null, offline);
    }

    /**
     * 页面性能报告的上报方法
     * 
     * @param event 页面事件
     * @param url 为空时使用model中的webUrl
     * @param model 页面model
     * @param errorCode 错误信息
     * @param offline ONPAGE_END时有效，用来标记是否是缓存页面
     */
    public void reportStageDetailed(PageEvent event, String url, T model, String errorCode, boolean offline) {
        // Any exception raised while building or sending the report, for example from a null
        // model, is caught and only logged. The caller never sees a failure from reporting.
        try {
            // A null or empty url is replaced by the model's own webUrl.
            if (TextUtils.isEmpty(url)) {
                url = model.webUrl;
            }

            // A report is sent only when the URL contains the fixed index page path, or when the
            // model's webViewLoadType is "1" and the URL contains pageId. For example,
            // webViewLoadType "0" with any other URL sends nothing.
            if (model != null
                    && (url.contains("/WenYingEXiang/index.html") || "1".equals(model.webViewLoadType))
                    && !TextUtils.isEmpty(url)
                    && (url.contains("/WenYingEXiang/index.html") || url.contains(pageId))) {
                Map<String, Object> params = new HashMap<String, Object>();
                if (!TextUtils.isEmpty(errorCode)) {
                    params.put("error", errorCode);
                }
                if (!TextUtils.isEmpty(getSessionId())) {
                    params.put("sessionId", getSessionId());
                }
                if (!TextUtils.isEmpty(getPageId())) {
                    params.put("pageId", getPageId());
                }
                // nativeInitT is pageStartTime minus createTime. For example, created at 1000 and
                // started at 1250 gives 250 ms of native setup.
                if (event.equals(PageEvent.ONPAGE_START) && !nativeInitReported) {
                    nativeInitReported = true;
                    params.put("nativeInitT", getPageStartTime() - getCreateTime());
                }

                // nativeLoadT is measured at the moment of reporting. A start recorded at 5000 and
                // ONPAGE_END reported at 5800 gives 800.
                if (event.equals(PageEvent.ONPAGE_END)) {
                    long time = System.currentTimeMillis() - getPageStartTime();
                    params.put("nativeLoadT", time);
                    params.put("lixianbao", offline);
                }
                // Category is "h5PageOpen" and the action is the stage's eventName. params holds
                // only the entries whose sources were present, so it can be empty.
                EventTracker.trackEvent("h5PageOpen", event.eventName, params);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * 获取将用于页面加载耗时统计的js脚本
     */
    public static String getTimingScript() {
        // Returns a script that defines window.timing. Its getAll derives durations from the
        // Navigation Timing fields, for example loadTime = loadEventEnd - fetchStart, and returns
        // false when no performance object exists. getTime picks a fixed subset of those
        // durations. getReourcesTime returns performance.getEntries(), or an empty array when that
        // is unavailable. If window.timing already exists it is kept, so injecting the script
        // twice keeps the first definition.
        return "(function(window){" +
                "\"use strict\";" +
                "window.timing=window.timing||{" +
                "getAll:function(opts){" +
                "var performance=window.performance||window.webkitPerformance||window.msPerformance||window.mozPerformance;" +
                "if(performance===undefined){return false}" +
                "var timing=performance.timing;" +
                "var api={};" +
                "opts=opts||{};" +
                "if(timing){" +
                "if(opts&&!opts.simple){" +
                "for(var k in timing){" +
                "if(isNumeric(timing[k])){" +
                "api[k]=parseFloat(timing[k])}}}" +
                "if(api.firstPaint===undefined){" +
                "var firstPaint=0;" +
                "if(window.chrome&&window.chrome.loadTimes){" +
                "firstPaint=window.chrome.loadTimes().firstPaintTime*1e3;" +
                "api.firstPaintTime=firstPaint-window.performance.timing.navigationStart" +
                "}else if(typeof window.performance.timing.msFirstPaint===\"number\"){" +
                "firstPaint=window.performance.timing.msFirstPaint;" +
                "api.firstPaintTime=firstPaint-window.performance.timing.navigationStart" +
                "}if(opts&&!opts.simple){api.firstPaint=firstPaint}}" +
                "api.loadTime=timing.loadEventEnd-timing.fetchStart;" +
                "api.domReadyTime=timing.domComplete-timing.domInteractive;" +
                "api.readyStart=timing.fetchStart-timing.navigationStart;" +
                "api.redirectTime=timing.redirectEnd-timing.redirectStart;" +
                "api.appcacheTime=timing.domainLookupStart-timing.fetchStart;" +
                "api.unloadEventTime=timing.unloadEventEnd-timing.unloadEventStart;" +
                "api.lookupDomainTime=timing.domainLookupEnd-timing.domainLookupStart;" +
                "api.connectTime=timing.connectEnd-timing.connectStart;" +
                "api.requestTime=timing.responseEnd-timing.requestStart;" +
                "api.initDomTreeTime=timing.domInteractive-timing.responseEnd;" +
                "api.loadEventTime=timing.loadEventEnd-timing.loadEventStart" +
                "}return api}," +
                "printTable:function(opts){" +
                "var table={};" +
                "var data=this.getAll(opts)||{};" +
                "Object.keys(data)" +
                ".sort()" +
                ".forEach(function(k){" +
                "table[k]={ms:data[k],s:+(data[k]/1e3).toFixed(2)}});" +
                "console.table(table)}," +
                "printSimpleTable:function(){" +
                "this.printTable({simple:true})}," +
                "getTime:function(){" +
                "var apiData=this.getAll()||{};" +
                "var timingData={" +
                "appcacheTime:apiData.appcacheTime," +
                "connectTime:apiData.connectTime," +
                "domReadyTime:apiData.domReadyTime," +
                "firstPaintTime:apiData.firstPaintTime," +
                "initDomTreeTime:apiData.initDomTreeTime," +
                "loadEventTime:apiData.loadEventTime," +
                "loadTime:apiData.loadTime," +
                "lookupDomainTime:apiData.lookupDomainTime," +
                "redirectTime:apiData.redirectTime," +
                "requestTime:apiData.requestTime," +
                "unloadEventTime:apiData.unloadEventTime" +
                "};return timingData}," +
                "getReourcesTime:function(){" +
                "var performance=window.performance||window.webkitPerformance||window.msPerformance||window.mozPerformance;" +
                "if(performance===undefined||performance.getEntries===undefined){return[]}" +
                "return performance.getEntries()}};" +
                "function isNumeric(n){" +
                "return!isNaN(parseFloat(n))&&isFinite(n)" +
                "}if(typeof module!==\"undefined\"&&module.exports){module.exports=window.timing}" +
                "})(typeof window!==\"undefined\"?window:{});";
    }

    /**
     * 获取url的path和#后面的路径
     */
    public static String getPathWithHash(String urlStr) {
        // Returns "" when the string cannot be parsed as a URL, for example when it has no scheme
        // or an unknown one.
        String pathWithHash = "";
        StringBuilder represent = new StringBuilder();
        try {
            URL url = new URL(urlStr);
            represent.append(url.getPath());
            if (!StringUtils.isEmpty(url.getRef())) {
                // Keeps only the part of the fragment before its first '?'. For example, path
                // "/a/b.html" with fragment "/list?id=3" yields "/a/b.html#/list".
                String[] pages = url.getRef().split("\\?");
                // A fragment made only of "?" splits into an empty array, so in that case nothing
                // is appended after the path.
                if (pages != null && pages.length > 0) {
                    represent.append("#");
                    represent.append(pages[0]);
                }
            }
            pathWithHash = represent.toString();
        } catch (Exception e) {

        }
        return pathWithHash;
    }

    /**
     * 生成性能统计事务id
     */
    public static String generateId() {
        // Builds the id as current epoch millis, an underscore, then the random UUID string, so
        // ids sort roughly by creation time.
        return System.currentTimeMillis() + "_" + UUID.randomUUID();
    }

    /**
     * Serializes both ids and both timestamps. Null ids are left out because JSONObject.put with a
     * null value removes the key. If an exception occurs, whatever was added so far is returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("sessionId", getSessionId());
            json.put("pageId", getPageId());
            json.put("pageStartTime", getPageStartTime());
            json.put("createTime", getCreateTime()); // 页面创建时间
        } catch (Exception e) {

        }
        return json.toString();
    }
}
