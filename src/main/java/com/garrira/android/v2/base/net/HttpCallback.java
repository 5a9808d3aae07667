package com.garrira.android.v2.base.net;

import com.garrira.android.http.GarriraCallback;

/**
 * The callback type that service methods declare when any callback of ApiClient will do.
 */
public abstract class HttpCallback<T> extends GarriraCallback<T> {
}
