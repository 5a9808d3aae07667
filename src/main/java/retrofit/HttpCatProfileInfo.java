/*
 * Holds a read-only snapshot of one HTTP call: its request, response, any error, timings and
 * thread count. Getters that read the request or response fall back to null or 0 when the snapshot
 * lacks it, so a failed call still yields a usable record.
 */
package retrofit;

import retrofit.client.Request;
import retrofit.client.Response;

public class HttpCatProfileInfo {
    private Throwable throwable;
    private Response response;
    private Request request;
    private long elapsedTime;
    private long convertTime;
    private Object callback;
    private int threadCount;

    /**
     * Package-private, so only code in the retrofit package builds these records. Request,
     * response and throwable may be null.
     */
    HttpCatProfileInfo(Response response, Request request, long elapsedTime,
                       Object callback, Throwable throwable, long convertTime, int threadCount) {
        this.response = response;
        this.request = request;
        this.elapsedTime = elapsedTime;
        this.callback = callback;
        this.throwable = throwable;
        this.convertTime = convertTime;
        this.threadCount = threadCount;
    }

    public long getConvertTime() {
        return convertTime;
    }

    public Object getCallback() {
        return callback;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public String getUrl() {
        return request != null ? request.getUrl() : null;
    }

    public int getStatusCode() {
        // Zero means no response was received, not an HTTP status.
        return response != null ? response.getStatus() : 0;
    }

    public int getRequestBytes() {
        // The body length is a long and is cast to int, so a body larger than Integer.MAX_VALUE
        // bytes gives a wrong count.
        return request != null && request.getBody() != null ? (int) request.getBody().length() : 0;
    }

    public int getResponseBytes() {
        return response != null && response.getBody() != null ? (int) response.getBody().length() : 0;
    }

    public int getResponseTime() {
        // Narrowed from long by a plain cast, with the same unit as the elapsed time that was
        // passed in.
        return (int) elapsedTime;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
