/*
 * Collects endpoint, client, interceptor, converter, profiler, log level and two rewriters on a
 * GarriraRestAdapter.Builder. build then wraps the resulting adapter in a ServiceProxy, whose
 * request method creates service interfaces.
 */
package com.garrira.android.http;

import retrofit.GarriraRestAdapter;
import retrofit.Profiler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.converter.Converter;

/**
 * Fluent wrapper over GarriraRestAdapter.Builder. Every setter forwards its value and returns this.
 */
public class ServiceBuilder {
    GarriraRestAdapter.Builder builder = new GarriraRestAdapter.Builder();

    public ServiceBuilder setEndpoint(String endpoint) {
        builder.setEndpoint(endpoint);
        return this;
    }

    public ServiceBuilder setClient(Client client) {
        builder.setClient(client);
        return this;
    }

    public ServiceBuilder setRequestInterceptor(RequestInterceptor requestInterceptor) {
        builder.setRequestInterceptor(requestInterceptor);
        return this;
    }

    public ServiceBuilder setConverter(Converter converter) {
        builder.setConverter(converter);
        return this;
    }

    public ServiceBuilder setProfiler(Profiler profiler) {
        builder.setProfiler(profiler);
        return this;
    }

    public ServiceBuilder setLogLevel(RestAdapter.LogLevel logLevel) {
        builder.setLogLevel(logLevel);
        return this;
    }

    /**
     * 重写url
     */
    public ServiceBuilder setUrlRewriter(final HttpCallback callback) {
        builder.setUrlRewriter(callback);
        return this;
    }

    /**
     * 重写请求参数
     */
    public ServiceBuilder setRequestParamRewriter(RequestParamRewriter rewriter) {
        builder.setRequestParamRewriter(rewriter);
        return this;
    }

    /**
     * Each call builds an adapter from the settings made so far and wraps it in a new
     * ServiceProxy; ServiceProxy.request then calls the adapter's create for a service interface.
     */
    public ServiceProxy build() {
        GarriraRestAdapter adapter = builder.build();
        return new ServiceProxy(adapter);
    }
}
