package com.garrira.android.stock;

import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.v2.base.net.LocalServer;

/** A LocalServer that the stock module's own host setting (StockApiClient.baseUrl) points at too. */
public class StockServer extends LocalServer {

    private String savedBaseUrl;

    @Override
    protected void before() throws Throwable {
        super.before();
        savedBaseUrl = StockApiClient.baseUrl;
        StockApiClient.baseUrl = server.url("").toString().replaceAll("/$", "");
    }

    @Override
    protected void after() {
        StockApiClient.baseUrl = savedBaseUrl;
        super.after();
    }
}
