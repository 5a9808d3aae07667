/*
 * Plain public-field holder for one request's values: status, throwable, byte counts, times,
 * thread count, url and request id.
 */
package com.garrira.android.v2.base.net.model;

public class GarriraHttpResponseData {
    public long convertTime;
    public int status;
    public Throwable throwable;

    public int requestBytes;
    public int responseBytes;
    public int responseTime;
    public int threadCount;
    public String url;
    public String reqId;
}
