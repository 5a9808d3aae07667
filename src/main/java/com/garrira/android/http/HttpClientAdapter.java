/*
 * Bridges Retrofit's Client interface to an okhttp3 client. execute copies a Retrofit request into
 * an okhttp3 request, runs it synchronously on the calling thread, and copies the status, headers
 * and body back into a Retrofit Response.
 */
package com.garrira.android.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedOutput;

/**
 * Runs Retrofit requests on an okhttp3 client. The response body is read whole, so the
 * connection is released before the converter runs.
 */
public class HttpClientAdapter implements Client {

    private final OkHttpClient client;

    public HttpClientAdapter(OkHttpClient client) {
        this.client = client;
    }

    @Override
    public Response execute(Request request) throws IOException {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Header header : request.getHeaders()) {
            // Null header values become empty strings, because okhttp3 does not accept null header
            // values.
            builder.addHeader(header.getName(), header.getValue() == null ? "" : header.getValue());
        }
        TypedOutput body = request.getBody();
        RequestBody requestBody = null;
        if (body != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The outgoing body is buffered whole in memory before it is sent.
            body.writeTo(out);
            requestBody = RequestBody.create(MediaType.parse(body.mimeType()), out.toByteArray());
        } else if ("POST".equals(request.getMethod()) || "PUT".equals(request.getMethod()) || "PATCH".equals(request.getMethod())) {
            requestBody = RequestBody.create(null, new byte[0]);
        }
        // okhttp3 checks here that the method and body fit together, so, for example, a GET with a
        // body throws.
        builder.method(request.getMethod(), requestBody);

        // Blocks the calling thread and throws IOException when the server cannot be reached.
        okhttp3.Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<Header>();
        // Headers are copied by index, so repeated names such as Set-Cookie stay separate entries.
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        TypedByteArray typedBody = null;
        if (responseBody != null) {
            MediaType type = responseBody.contentType();
            // bytes() reads the whole body and closes it.
            byte[] bytes = responseBody.bytes();
            // A reply without a Content-Type is labelled application/octet-stream.
            typedBody = new TypedByteArray(type == null ? "application/octet-stream" : type.toString(), bytes);
        }
        // Uses the URL of the final request, which after redirects can differ from the one sent.
        return new Response(response.request().url().toString(), response.code(), response.message(), headers, typedBody);
    }
}
