/*
 * Sends a JVRequestModel through CommonApi, choosing the call by the model's method and attaching
 * the model's headers when present. POST sends postData converted to a map, while GET sends only
 * the URL. Results go to a ParamMapCallback built from the inherited httpRequestInterface and the
 * model.
 */
package service.garrira.location;

import android.content.Context;

import com.garrira.android.http.FacadeInterceptor;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.base.net.callback.ParamMapCallback;

import java.util.Iterator;
import java.util.Map;

import jv.framework.http.JVHttpRequest;
import jv.framework.http.JVHttpRequestInterface;
import jv.framework.model.JVRequestModel;
import jv.util.JVUtility;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RequestInterceptor;

public class GarriraHttpRequest<T extends JVRequestModel> extends JVHttpRequest<T> {
    public GarriraHttpRequest(Context context, JVHttpRequestInterface requestInterface) {
        super(context, requestInterface);
    }

    /**
     * 解析url封装到api内进行请求，返回callback
     */
    @Override
    public void requestByRequestModel(final T requestModel) {
        if (requestModel != null) {
            FacadeInterceptor interceptor = null;
            // No interceptor is passed when the model has no headers; otherwise every key of the
            // headers object is added to the request with optString of its value.
            if (requestModel.headers != null) {
                interceptor = new FacadeInterceptor() {

                    @Override
                    public void intercept(RequestInterceptor.RequestFacade request) {
                        if (requestModel instanceof JVRequestModel) {
                            JSONObject addHeader = requestModel.headers;
                            Iterator<String> iterator = addHeader.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                String value = addHeader.optString(key);
                                request.addHeader(key, value);
                            }
                        }
                    }
                };
            }
            // method must be non-null. Matching ignores case, and any method other than POST or
            // GET sends nothing and calls no callback.
            if (requestModel.method.toUpperCase().equals("POST")) {
                CommonApi.postWithParams(requestModel.url, buildParams(requestModel), new ParamMapCallback(httpRequestInterface, requestModel), interceptor);
            } else if (requestModel.method.toUpperCase().equals("GET")) {
                CommonApi.postRequest(requestModel.url, new ParamMapCallback(httpRequestInterface, requestModel), interceptor);
            }


        }
    }

    /**
     * 把postData转换成请求参数Map
     */
    private Map<String, Object> buildParams(T requestModel) {
        Map httpParams = null;
        try {
            // If postData cannot be converted, the exception is printed and null is returned as
            // the parameter map.
            httpParams = JVUtility.JSON_TO_MAP(requestModel.postData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return httpParams;
    }
}
