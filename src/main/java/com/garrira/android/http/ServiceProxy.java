package com.garrira.android.http;

import retrofit.GarriraRestAdapter;

/**
 * Obtained only through ServiceBuilder.build. request forwards to the adapter.
 */
public class ServiceProxy {
    GarriraRestAdapter adapter;

    ServiceProxy(GarriraRestAdapter adapter) {
        this.adapter = adapter;
    }

    public <T> T request(Class<T> clazz) {
        return adapter.create(clazz);
    }
}
