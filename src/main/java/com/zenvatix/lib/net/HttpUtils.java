/*
 * A process-wide singleton that holds the shared header map, the session cookie, the request
 * timeout and a weak reference to a Context, and sends requests through the shared Volley queue.
 * init must run first, since it creates the header map and sets the timeout. HttpPost builds an
 * HttpRequest from these values and maps Volley failures onto the RESULT_ codes. GetBitmap fetches
 * images asynchronously, while GetBitmap_Sync blocks and uses a small retry loop. HttpRequest
 * reads and writes the cookie kept here, so every request shares it.
 */
package com.zenvatix.lib.net;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenvatix.lib.net.entity.ResponseEntity;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Http请求帮助类
 *
 */
public class HttpUtils {

    /**
     * HttpPost's error path puts these codes into ResponseEntity.status; 0 also matches the status
     * HttpRequest sets for a reply it decoded.
     */
    public static final int RESULT_OK = 0; //成功
    public static final int RESULT_NET_ERROR = 1; //网络断开
    public static final int RESULT_SERVER_ERROR = 2; //服务器正忙(用户未登录)
    public static final int RESULT_TIMEOUT = 3; //请求超时

    /**
     * A weak reference does not keep the Context alive; getContext returns null once the Context
     * is collected.
     */
    private WeakReference<Context> mWeakContext;
	private Map<String, String> mHeaders;
	private String mCookie;
	private int mTimeOut;
	/**
	 * The total number of attempts GetBitmap_Sync makes, not the number of extra retries.
	 */
	public static int RETRY_TIME = 2;
	public static int DEFAULT_SOCKET_TIMEOUT = 10 * 1000;
	private static HttpUtils mHttpUtils = null;

	private HttpUtils() {
	}

	public static HttpUtils getInstance() {
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		return mHttpUtils;
	}

	public void init(Context context) {
		init(context, DEFAULT_SOCKET_TIMEOUT);
	}

    /**
     * 参数@context，同一作用域，应该用同一个(Application比较好)
     * @param context
     * @param timeout 超时时间(毫秒)
     */
    public void init(Context context, int timeout) {
        // Running init again replaces the header map and clears the cookie, so headers set earlier
        // are lost.
        this.mWeakContext = new WeakReference<Context>(context);
        this.mCookie = "";
        this.mHeaders = new HashMap<String, String>();
        this.mTimeOut = timeout;
    }

	public void HttpPost(Context context, final String url, String params, final IHttpResponeListener listener) {
		// The request copies mHeaders and mTimeOut at this point, so SetHeaders calls made later
		// affect only later requests.
		HttpRequest request = new HttpRequest(Request.Method.POST,
				url, mHeaders, params, mTimeOut, new Response.Listener<ResponseEntity>() {
			@Override
			public void onResponse(ResponseEntity response) {
				if (listener != null) {
					listener.onHttpRespone(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors not matched below, such as parse errors, are reported as
				// RESULT_SERVER_ERROR.
				int status = HttpUtils.RESULT_SERVER_ERROR;//网络通讯错误代码


                // Volley's NoConnectionError is a subclass of NetworkError, while TimeoutError,
                // ServerError and AuthFailureError are separate subclasses of VolleyError, so each
                // error matches exactly one branch.
                if (error instanceof TimeoutError) { //请求超时啊
                    status = HttpUtils.RESULT_TIMEOUT;
                } else if (error instanceof ServerError || error instanceof AuthFailureError) { //服务器错误
                    status = HttpUtils.RESULT_SERVER_ERROR;
                } else if (error instanceof NetworkError || error instanceof NoConnectionError) {//网络未连接
                    status = HttpUtils.RESULT_NET_ERROR;
                }

				ResponseEntity res = new ResponseEntity();
				res.setStatus(status);
				res.setUrl(url);
				// getMessage() may be null, so an error entity's content can be null.
				res.setContent(error.getMessage());
				if (listener != null) {
					listener.onHttpRespone(res);
				}
			}
		});
		// getRequestQueue initializes this singleton with the given context if it holds none, and
		// that happens only after the request above was built.
		RequestQueueManager.getInstance().getRequestQueue(context).add(request);
	}

	public void GetBitmap(Context context, final String url, final IGetImageListener listener) {
		// Any failure reaches the listener as a null bitmap, so the listener cannot tell the kinds
		// of error apart.
		MyImageRequest request = new MyImageRequest(context, url, mHeaders, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				if (listener != null) {
					listener.onResponse(response);
				}
			}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (listener != null) {
					listener.onResponse(null);
				}
			}
		});
		RequestQueueManager.getInstance().getRequestQueue(context).add(request);
	}

	/**
	 * Blocks the caller for network I/O and for up to one second of sleep per failed attempt, so
	 * it must run off the Android main thread. With RETRY_TIME at 2, an IOException on the first
	 * attempt sleeps 1 s; a second IOException ends the loop, and null is returned without
	 * sleeping.
	 */
	public Bitmap GetBitmap_Sync(String address){
		int failureTimes = 0;
		while(failureTimes < RETRY_TIME){
			try {
                HttpClient client = new DefaultHttpClient();
                // Fetches the image with a POST request to the given address.
                HttpPost post = new HttpPost(address);

                HttpResponse response;
                if (!(client instanceof HttpClient)) {
                    response = client.execute(post);
                } else {
                    response = NBSInstrumentation.execute(client, post);
                }

				if (response != null) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						// Whatever the decoder returns, even null, is returned at once without
						// another attempt.
						Bitmap bitmap  = NBSBitmapFactoryInstrumentation.decodeStream(entity.getContent());
						return bitmap;
					}
				}
				// 没有返回内容也算一次失败，避免无限重试
				failureTimes++;
			} catch (ClientProtocolException e) {
				// ClientProtocolException is a subclass of IOException and is caught first, so a
				// protocol error counts as a failure but skips the sleep.
				e.printStackTrace();
				failureTimes++;
			} catch (IOException e) {
				e.printStackTrace();
				failureTimes++;
				if (failureTimes < RETRY_TIME) {
					try {
						Thread.sleep(1 * 1000);
					} catch (InterruptedException evt) {
					}
				}
			}
		}

		return null;
	}

    /**
     * Merges into the shared map and overwrites equal keys; passing null clears every header
     * instead. mHeaders is null until init runs, so init must come first.
     */
    public void SetHeaders(Map<String, String> headers) {
        if (null != headers) {
            for(String key:headers.keySet()){
                this.mHeaders.put(key, headers.get(key));
            }
        } else {
            this.mHeaders.clear();
        }
    }

	public void SetHeaders(String key, String value) {
        this.mHeaders.put(key, value);
    }

	public String getCookie() {
		return mCookie;
	}

	/**
	 * Holds the name=value part that HttpRequest saves; init resets it to an empty string.
	 */
	public void setCookie(String cookie) {
		this.mCookie = cookie;
	}
	
	/**
	 * Returns null before init, or after the referenced Context has been garbage collected.
	 */
	public Context getContext() {
		Context context = null;
		if (mWeakContext != null) {
			context = mWeakContext.get();
		}
		return context == null ? null : context;
	}
}
