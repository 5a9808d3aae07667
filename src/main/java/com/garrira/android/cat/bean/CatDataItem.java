/*
 * One network call's record, filled in two steps: beforeCall stamps the request id and start time,
 * then afterCall copies the URL, status, sizes and timings from the response.
 */
package com.garrira.android.cat.bean;

import com.garrira.android.v2.base.net.model.GarriraHttpResponseData;

/**
 * Timing and outcome of one network call, as CatReporter uploads it.
 */
public class CatDataItem {

    public String url;
    public String reqId;
    public long startTime;
    public int status;
    public int requestBytes;
    public int responseBytes;
    public int responseTime;
    public long convertTime;
    public int threadCount;
    public String error;
    public String businessCode;
    public String subCode;

    public void beforeCall(String reqId) {
        this.reqId = reqId;
        // Wall-clock epoch milliseconds.
        this.startTime = System.currentTimeMillis();
    }

    public void afterCall(GarriraHttpResponseData data) {
        url = data.url;
        status = data.status;
        requestBytes = data.requestBytes;
        responseBytes = data.responseBytes;
        responseTime = data.responseTime;
        convertTime = data.convertTime;
        threadCount = data.threadCount;
        // Keeps only the exception's simple class name, such as SocketTimeoutException, and not
        // its message. businessCode and subCode are not set here.
        error = data.throwable == null ? null : data.throwable.getClass().getSimpleName();
    }
}
