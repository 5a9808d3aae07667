/*
 * Single-method hook handed the RequestFacade of an outgoing Retrofit request.
 */
package com.garrira.android.http;

import retrofit.RequestInterceptor;

public interface FacadeInterceptor {
    void intercept(RequestInterceptor.RequestFacade request);
}
