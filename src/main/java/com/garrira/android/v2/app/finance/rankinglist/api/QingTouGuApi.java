/*
 * Wraps two ranking-list requests. Each one encodes the raw parameter string with
 * UrlBuilder.buildParams, gets a JSON-typed RankingListApi proxy from ApiClient, and passes the
 * caller's callback straight through, so results arrive as QingTouGuModelV2.
 */
package com.garrira.android.v2.app.finance.rankinglist.api;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.finance.qingtougu.QingTouGuModelV2;
import com.garrira.android.v2.app.finance.rankinglist.http.RankingListApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;

public class QingTouGuApi {

    public static void loadRankingList(String param, ResponseCallback<QingTouGuModelV2> iLocalCallback) {
        ApiClient.requestAs(RankingListApi.class, ApiClient.ResponseType.Json).loadRankingList(UrlBuilder.buildParams(param), iLocalCallback);
    }

    /**
     * Same path as loadRankingList, but it calls the interface's post variant.
     */
    public static void postRankingList(String param, ResponseCallback<QingTouGuModelV2> iLocalCallback) {
        ApiClient.requestAs(RankingListApi.class, ApiClient.ResponseType.Json).postRankingList(UrlBuilder.buildParams(param), iLocalCallback);
    }
}
