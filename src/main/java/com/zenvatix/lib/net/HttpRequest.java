/*
 * Performs one Volley HTTP request and hands the reply back as a ResponseEntity that holds the
 * URL, the decoded text and a status flag. Each constructor copies the caller's headers, sets a
 * one-retry policy and attaches the cookie the HttpUtils singleton holds at that moment. When a
 * reply arrives, parseNetworkResponse stores any Set-Cookie value back into that singleton, so a
 * cookie passes from one response to every request built after it. The body comes from a raw
 * string when one is given, and otherwise from Volley's default.
 */
package com.zenvatix.lib.net;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zenvatix.lib.net.entity.ResponseEntity;
import com.zenvatix.lib.utils.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpRequest extends Request<ResponseEntity>{
    private Response.Listener<ResponseEntity> mlistener;
    private int command;
    private String url;//增加url

    private String params = null;
    /**
     * A per-request copy of the headers, so later changes to the caller's map do not reach this
     * request; the Cookie entry is added here as well.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();

    public HttpRequest(int method, String url, Map<String, String> mHeaders
            ,int timeout, Response.Listener<ResponseEntity> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mlistener = listener;
        this.url = url;
        // Uses Volley's DefaultRetryPolicy with one retry and a backoff multiplier of 1.0: a 10000
        // ms timeout gives the first attempt 10000 ms and the retry 20000 ms.
        setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0F));

        if (null != mHeaders){
            for(String key:mHeaders.keySet()){
                this.mHeaders.put(key, mHeaders.get(key));
            }
        }

        //设置Cookie
        setCookie();

    }

    public HttpRequest(int method, String url, Map<String, String> mHeaders, String strParams
            ,int timeout, Response.Listener<ResponseEntity> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mlistener = listener;
        this.url = url;
        // A non-null string here replaces Volley's form-encoded body in getBody.
        this.params = strParams;
        setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0F));

        if (null != mHeaders){
            for(String key:mHeaders.keySet()){
                this.mHeaders.put(key, mHeaders.get(key));
            }
        }

        //设置Cookie
        setCookie();
    }

    @Override
    protected Response<ResponseEntity> parseNetworkResponse(NetworkResponse response) {
        int status;
        String content;
        ResponseEntity respData = new ResponseEntity();
        try {
            // 获取cookie
            saveCookies(response);

            //判断是否gzip压缩
            if (response.headers.get("Content-Encoding") != null
                    && response.headers.get("Content-Encoding").equals("gzip")) {
                // Inflates the whole gzip body in 1024-byte chunks; the text is decoded with the
                // charset that HttpHeaderParser finds in this request's own header map mHeaders.
                try {
                    ByteArrayInputStream bain = new ByteArrayInputStream(response.data);
                    GZIPInputStream gin = new GZIPInputStream(bain);
                    byte[] buf = new byte[1024];
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int len;
                    while ((len = gin.read(buf, 0, 1024)) != -1) {
                        baos.write(buf, 0, len);
                    }
                    String jsonString = new String(baos.toByteArray(), HttpHeaderParser.parseCharset(mHeaders));
                    content = jsonString;
                } catch (IOException e) {
                    String jsonString = new String(response.data ,HttpHeaderParser.parseCharset(mHeaders));
                    e.printStackTrace();
                    content = jsonString;
                }
            } else { // 普通数据
                String jsonString = new String(response.data ,HttpHeaderParser.parseCharset(mHeaders));
                content = jsonString;
            }
            status = 0;
        } catch (UnsupportedEncodingException e) {
            status = 1;
            String jsonString = new String(response.data);
            content = jsonString;
        }

        respData.setCommand(this.command);
        respData.setUrl(url);
        respData.setContent(content);
        respData.setStatus(status);

        return Response.success(respData, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // String.getBytes() uses the platform default charset; with no params, Volley's own
        // getBody encodes getParams() and yields null when there are none.
        return (null == params) ? super.getBody(): params.getBytes();
    }

    // 解析Cookie，并保存起来
    private void saveCookies(NetworkResponse response) {
        // The headers map holds one string per name, so at most one Set-Cookie value is read here.
        String cookies = response.headers.get("Set-Cookie");
        if (!StringUtil.isEmpty(cookies)) {
            String [] cookieSegment = cookies.split(";");
            String cookie = "";
            if (cookieSegment.length > 0) {
                // Keeps only the first ';' segment, the name=value pair: "SID=ab12; Path=/"
                // becomes "SID=ab12", and attributes such as Path are dropped.
                cookie = cookieSegment[0];
            }
            HttpUtils.getInstance().setCookie(cookie);
        }
    }

    // 设置Cookie
    public void setCookie() {
        // Both constructors call this, so a request carries whatever cookie the singleton held
        // when the request was built; an empty cookie adds no header.
        String cookie = HttpUtils.getInstance().getCookie();
        if (!StringUtil.isEmpty(cookie)) {
            mHeaders.put("Cookie", cookie);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Returns the live map, which includes the copied headers and any Cookie entry.
        return mHeaders;
    }

    @Override
    protected void deliverResponse(ResponseEntity response) {
        // mlistener is not null-checked, so the constructors must be given a listener.
        mlistener.onResponse(response);
    }
}
