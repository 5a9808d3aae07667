/*
 * Turns a service interface into a proxy whose calls become HTTP requests. Handler.invoke parses
 * the method and optionally lets the RequestParamRewriter change the arguments and their
 * annotations. It then hands them to invokeRequest, which builds the Request, applies the
 * interceptor and URL rewriter, executes it with the Client, and converts the body. Synchronous
 * methods return the body on the caller's thread. Asynchronous ones run on httpExecutor and report
 * to their Callback on callbackExecutor. Every call, successful or not, reaches the Profiler, if
 * one is set.
 */
package retrofit;

import android.util.Log;

import com.garrira.android.http.HttpCallback;
import com.garrira.android.http.RequestParamRewriter;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.converter.Converter;

/**
 * RestAdapter with two extra steps per call: a RequestParamRewriter sees (and may extend) the
 * arguments together with the method's CustomAnnotation pairs before the request is built, and an
 * HttpCallback rewrites the final URL. The Profiler's afterCall gets an HttpCatProfileInfo.
 */
public class GarriraRestAdapter {

    private final String endpoint;
    private final Client client;
    private final RequestInterceptor requestInterceptor;
    private final Converter converter;
    private final Profiler profiler;
    private final RestAdapter.LogLevel logLevel;
    private final HttpCallback urlRewriter;
    private final RequestParamRewriter requestParamRewriter;
    private final Executor httpExecutor;
    private final Executor callbackExecutor;
    /**
     * Shared by all proxies and threads, so it is only touched under its own lock.
     */
    private final Map<Method, CustomAnnotationInfo> annotationInfoCache = new HashMap<Method, CustomAnnotationInfo>();

    private GarriraRestAdapter(Builder builder) {
        Platform platform = Platform.get();
        // A missing endpoint becomes "", so RequestBuilder always gets a string.
        this.endpoint = builder.endpoint == null ? "" : builder.endpoint;
        this.client = builder.client != null ? builder.client : platform.defaultClient().get();
        this.requestInterceptor = builder.requestInterceptor != null ? builder.requestInterceptor : RequestInterceptor.NONE;
        this.converter = builder.converter != null ? builder.converter : platform.defaultConverter();
        // The profiler, URL rewriter and param rewriter may stay null; each only skips its own
        // step.
        this.profiler = builder.profiler;
        this.logLevel = builder.logLevel;
        this.urlRewriter = builder.urlRewriter;
        this.requestParamRewriter = builder.requestParamRewriter;
        // The Builder has no setter for executors, so they are always the platform defaults.
        this.httpExecutor = platform.defaultHttpExecutor();
        this.callbackExecutor = platform.defaultCallbackExecutor();
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        Utils.validateServiceClass(service);
        // Proxy needs an interface; every call on the returned object goes through one Handler.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new Handler());
    }

    /**
     * One CustomAnnotationInfo per method is kept, and init runs on every lookup, under the lock.
     */
    private CustomAnnotationInfo annotationInfo(Method method) {
        synchronized (annotationInfoCache) {
            CustomAnnotationInfo info = annotationInfoCache.get(method);
            if (info == null) {
                info = new CustomAnnotationInfo(method);
                annotationInfoCache.put(method, info);
            }
            info.init();
            return info;
        }
    }

    private class Handler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // equals, hashCode and toString run on the Handler itself, not as requests.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // Parsed anew for each call, so replacing requestParamAnnotations below affects only
            // this call.
            final RestMethodInfo methodInfo = new RestMethodInfo(method);
            methodInfo.init();
            // args is null for a method without parameters. The copy is mutable so the rewriter
            // can add arguments.
            ArrayList<Object> methodArgs = new ArrayList<Object>(args == null ? new ArrayList<Object>() : Arrays.asList(args));
            // RequestBuilder pairs arguments with these annotations by index, so the rewriter
            // extends both lists together.
            ArrayList<Annotation> paramAnnotations = new ArrayList<Annotation>(Arrays.asList(methodInfo.requestParamAnnotations));
            if (requestParamRewriter != null) {
                Map<String, String> customMap = annotationInfo(method).getCustomAnnotationMap();
                // The custom map is copied so the rewriter can't change the cached one;
                // LinkedHashMap keeps its order.
                requestParamRewriter.intercept2(methodInfo.requestType == RestMethodInfo.RequestType.FORM_URL_ENCODED,
                        methodArgs, paramAnnotations,
                        customMap == null ? null : new LinkedHashMap<String, String>(customMap));
                methodInfo.requestParamAnnotations = paramAnnotations.toArray(new Annotation[paramAnnotations.size()]);
            }
            final Object[] callArgs = methodArgs.toArray();

            if (methodInfo.isSynchronous) {
                return invokeRequest(methodInfo, callArgs, null).responseBody;
            }
            // The callback is taken as the last argument after rewriting, so a rewriter must keep
            // it last.
            final Callback<Object> callback = (Callback<Object>) callArgs[callArgs.length - 1];
            httpExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        final ResponseWrapper wrapper = invokeRequest(methodInfo, callArgs, callback);
                        // Success and failure are both delivered on callbackExecutor, never on the
                        // HTTP thread.
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.success(wrapper.responseBody, wrapper.response);
                            }
                        });
                    } catch (final RetrofitError error) {
                        callbackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                callback.failure(error);
                            }
                        });
                    }
                }
            });
            // An asynchronous call returns nothing; its result arrives through the callback.
            return null;
        }
    }

    private ResponseWrapper invokeRequest(RestMethodInfo methodInfo, Object[] args, Object callback) {
        String url = null;
        Request request = null;
        Response response = null;
        Throwable throwable = null;
        // Set here in case building fails, and set again just before the request is sent, so
        // elapsed normally counts only sending and conversion.
        long start = System.currentTimeMillis();
        long convertTime = 0;
        Object profilerObject = profiler != null ? profiler.beforeCall() : null;
        try {
            RequestBuilder builder = new RequestBuilder(endpoint, methodInfo, converter);
            builder.setArguments(args);
            requestInterceptor.intercept(builder);
            request = builder.build();
            url = request.getUrl();
            if (urlRewriter != null) {
                url = urlRewriter.rewriteUrl(url);
                // A new Request keeps the method, headers and body, and changes only the URL.
                request = new Request(request.getMethod(), url, request.getHeaders(), request.getBody());
            }
            if (logLevel != null && logLevel.log()) {
                Log.d("Retrofit", "---> " + request.getMethod() + " " + url);
            }
            start = System.currentTimeMillis();
            response = client.execute(request);
            if (logLevel != null && logLevel.log()) {
                Log.d("Retrofit", "<--- " + response.getStatus() + " " + url);
            }
            int status = response.getStatus();
            // Only 2xx counts as success: 204 goes on, 302 or 404 becomes an httpError.
            if (status < 200 || status >= 300) {
                throw RetrofitError.httpError(url, response, converter, methodInfo.responseObjectType);
            }
            long convertStart = System.currentTimeMillis();
            Object result;
            try {
                result = converter.fromBody(response.getBody(), methodInfo.responseObjectType);
            } catch (ConversionException e) {
                throw RetrofitError.conversionError(url, response, converter, methodInfo.responseObjectType, e);
            }
            // convertTime stays 0 unless conversion succeeds.
            convertTime = System.currentTimeMillis() - convertStart;
            return new ResponseWrapper(response, result);
        } catch (RetrofitError e) {
            throwable = e;
            throw e;
        } catch (IOException e) {
            throwable = e;
            throw RetrofitError.networkError(url, e);
        } catch (Throwable t) {
            throwable = t;
            throw RetrofitError.unexpectedError(url, t);
        } finally {
            // Runs on success and on failure, with whatever request and response were reached.
            if (profiler != null) {
                long elapsed = System.currentTimeMillis() - start;
                // Body length 0 and a null MIME type mean no request was built or it had no body.
                Profiler.RequestInformation info = new Profiler.RequestInformation(methodInfo.requestMethod, endpoint,
                        methodInfo.requestUrl, request != null && request.getBody() != null ? request.getBody().length() : 0,
                        request != null && request.getBody() != null ? request.getBody().mimeType() : null);
                HttpCatProfileInfo catInfo = new HttpCatProfileInfo(response, request, elapsed, callback, throwable,
                        convertTime, Thread.activeCount());
                try {
                    // Status 0 means no response was received.
                    profiler.afterCall(info, elapsed, response != null ? response.getStatus() : 0, catInfo);
                } catch (RuntimeException e) {
                    Log.e("Retrofit", "profiler failed", e);
                }
            }
        }
    }

    /**
     * Every setter is optional; the constructor supplies defaults for the endpoint, client,
     * interceptor and converter.
     */
    public static class Builder {
        private String endpoint;
        private Client client;
        private RequestInterceptor requestInterceptor;
        private Converter converter;
        private Profiler profiler;
        /**
         * NONE writes no log lines; a null set here also turns logging off.
         */
        private RestAdapter.LogLevel logLevel = RestAdapter.LogLevel.NONE;
        private HttpCallback urlRewriter;
        private RequestParamRewriter requestParamRewriter;

        public Builder setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        public Builder setClient(Client client) {
            this.client = client;
            return this;
        }

        public Builder setRequestInterceptor(RequestInterceptor requestInterceptor) {
            this.requestInterceptor = requestInterceptor;
            return this;
        }

        public Builder setConverter(Converter converter) {
            this.converter = converter;
            return this;
        }

        public Builder setProfiler(Profiler profiler) {
            this.profiler = profiler;
            return this;
        }

        public Builder setLogLevel(RestAdapter.LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setUrlRewriter(HttpCallback urlRewriter) {
            this.urlRewriter = urlRewriter;
            return this;
        }

        public Builder setRequestParamRewriter(RequestParamRewriter requestParamRewriter) {
            this.requestParamRewriter = requestParamRewriter;
            return this;
        }

        public GarriraRestAdapter build() {
            return new GarriraRestAdapter(this);
        }
    }
}
