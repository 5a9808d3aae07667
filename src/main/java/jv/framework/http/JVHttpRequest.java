package jv.framework.http;

import android.content.Context;

import jv.framework.model.JVRequestModel;

/**
 * Sends the requests that request models describe and reports them to httpRequestInterface.
 * Subclasses send them with the app's own HTTP client.
 */
public abstract class JVHttpRequest<T extends JVRequestModel> {
    protected Context context;
    protected JVHttpRequestInterface httpRequestInterface;

    public JVHttpRequest(Context context, JVHttpRequestInterface httpRequestInterface) {
        this.context = context;
        this.httpRequestInterface = httpRequestInterface;
    }

    public abstract void requestByRequestModel(T requestModel);
}
