package com.garrira.android.http;

import retrofit.GarriraRestAdapter;

/**
 * Obtained only through ServiceBuilder.build. create forwards to the adapter.
 */
public class ServiceProxy {
    GarriraRestAdapter adapter;

    ServiceProxy(GarriraRestAdapter adapter) {
        this.adapter = adapter;
    }

    public <T> T create(Class<T> clazz) {
        return adapter.create(clazz);
    }
}
