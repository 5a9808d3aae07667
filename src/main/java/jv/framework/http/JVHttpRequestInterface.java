package jv.framework.http;

import jv.framework.model.JVRequestModel;

/**
 * Receives the progress of the requests a JVHttpRequest sends: start, the reply or the failure,
 * then the end of each request.
 */
public interface JVHttpRequestInterface {
    void requestStart(JVRequestModel requestModel);

    void requestDidFinished(String url, Object response, int statusCode, String message, JVRequestModel requestModel);

    void requestDidFailed(String url, int statusCode, String message, JVRequestModel requestModel);

    void requestAllFinished(String url, Object response, int statusCode, String message, JVRequestModel requestModel);
}
