/*
 * Keeps a locally stored list of funds picked from search results, newest first, and runs fund
 * searches and recommendation queries for a caller implementing FundSearchCallback. The history is
 * one Gson-encoded JSON string in SharedPrefsHelper. Background AsyncTasks read it (HotFundsTask),
 * put a newly picked fund at the front (SuggestionTask) or blank it (runPrefetch), and the list
 * comes back through onSuggestions. Network calls go through FundApi2, and searchFunds tags each
 * request with a static sequence number so that only the latest search reports a result.
 */
package com.garrira.android.v2.fund.model;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.v2.app.api.entity.fund.FundRecommendation;
import com.garrira.android.v2.app.api.entity.fund.FundSearch;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.FundSearchControllerV2;
import com.garrira.android.v2.fund.api.FundApi2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FundSearchService {

    /**
     * Sequence number of the latest searchFunds call; a reply whose captured number is smaller is
     * dropped as stale. It is static, so a search from any caller makes all earlier ones stale.
     */
    static long searchSeq = 0;

    /** Where the search history (the funds chosen from a search, latest first) is kept. */
    private static final String HISTORY_KEY = "fund_search_history";

    /**
     * An empty stored string, or JSON that Gson decodes to null, yields a new empty list, so
     * callers can always iterate and add to the result.
     */
    private static List<FundSearchControllerV2.SearchResultItem> readHistory() {
        String json = SharedPrefsHelper.getInstance().getString(HISTORY_KEY);
        List<FundSearchControllerV2.SearchResultItem> history = json.length() == 0 ? null : new Gson().<List<FundSearchControllerV2.SearchResultItem>>fromJson(json,
                new TypeToken<ArrayList<FundSearchControllerV2.SearchResultItem>>() { }.getType());
        return history == null ? new ArrayList<FundSearchControllerV2.SearchResultItem>() : history;
    }

    /**
     * onSearchResult gets null on failure along with the caller's doAppend flag; onFinished is
     * sent only by searchFunds.
     */
    public interface FundSearchCallback {
        void onSuggestions(List<FundSearchControllerV2.SearchResultItem> result);

        void onRecommendations(FundRecommendation obj);

        void onSearchResult(FundSearch obj, boolean doAppend);

        void onFinished();
    }

    /**
     * Despite its name, this writes an empty string over the stored history on a background
     * thread, which readHistory then reads as an empty list; no callback is told.
     */
    public static void runPrefetch() {
        NBSAsyncTaskInstrumentation.execute(new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                // Called when the history is cleared.
                SharedPrefsHelper.getInstance().saveString(HISTORY_KEY, "");
                return null;
            }
        });
    }

    /**
     * Records the item as the latest pick and reports the updated history; the strings go in the
     * order productId, fundName, fundCode, which SuggestionTask reads back by index.
     */
    public static void fetchSuggestions(FundSearchControllerV2.SearchResultItem item, FundSearchCallback callback) {
        NBSAsyncTaskInstrumentation.execute(new SuggestionTask(callback), item.productId,
                                          item.fundName, item.fundCode);
    }

    /**
     * Reads the stored history in the background and hands it, possibly empty, to onSuggestions;
     * no network call is made.
     */
    public static void fetchHotFunds(FundSearchCallback callback) {
        NBSAsyncTaskInstrumentation.execute(new HotFundsTask(callback));
    }

    /**
     * Only a successful reply reaches the callback; failures are swallowed and onFinished is never
     * called for this request.
     */
    public static void fetchRecommendations(final FundSearchCallback callback, Context vc) {
        FundApi2.queryRecommendation(new ResponseCallback(
            (Activity)GarriraUtils.findActivityContext(vc)) {
            @Override
            public void onMappSuccess(JsonModel obj,
                                      ResponseInfo info) {
                handleSuccess((FundRecommendation) obj, info);
            }

            @Override
            public void onMappFailure(JsonModel obj,
                                      ResponseInfo info) {
                handleFailure((FundRecommendation) obj, info);
            }

            public void handleSuccess(FundRecommendation obj,
                                      ResponseInfo info) {
                if (callback != null) {
                    callback.onRecommendations(obj);
                }
            }

            public void handleFailure(FundRecommendation obj,
                                      ResponseInfo info) {
            }
        });
    }

    public static void searchFunds(Map<String, String> params, final boolean doAppend, final FundSearchCallback callback, Context vc) {
        // With two searches in flight, the first holds seq 1 and the second seq 2, leaving
        // searchSeq at 2; when the first reply arrives, 1 < 2 so it is ignored.
        final long seq = ++searchSeq;
        FundApi2.searchFund(params, new ResponseCallback(
            (Activity)GarriraUtils.findActivityContext(vc)) {
            @Override
            public void onMappSuccess(JsonModel obj,
                                      ResponseInfo info) {
                handleSuccess((FundSearch) obj, info);
            }

            @Override
            public void onMappFailure(JsonModel obj,
                                      ResponseInfo info) {
                handleFailure((FundSearch) obj, info);
            }

            @Override
            public void onFailure(NetResponse info) {
                // A transport failure is reported like a server-side one, as a null result, unless
                // a newer search has started.
                if (seq < searchSeq) {
                    return;
                }
                if (callback != null) {
                    callback.onSearchResult(null, doAppend);
                }
            }

            public void handleSuccess(FundSearch obj,
                                      ResponseInfo info) {
                if (seq < searchSeq) {
                    return;
                }
                if (callback != null) {
                    callback.onSearchResult(obj, doAppend);
                }
            }

            public void handleFailure(FundSearch obj,
                                      ResponseInfo info) {
                if (seq < searchSeq) {
                    return;
                }
                if (callback != null) {
                    callback.onSearchResult(null, doAppend);
                }
            }

            @Override
            public void afterResponse() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    /**
     * Takes productId, fundName and fundCode as params 0 to 2, moves that fund to the front of the
     * stored history, saves it and returns the new list.
     */
    private static class SuggestionTask extends AsyncTask<String, Void, List<FundSearchControllerV2.SearchResultItem>> {

        private FundSearchCallback callback;

        public SuggestionTask(FundSearchCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        protected List<FundSearchControllerV2.SearchResultItem> doInBackground(String... product) {
            // The chosen fund goes first in the history, once.
            List<FundSearchControllerV2.SearchResultItem> history = readHistory();
            // Removes every entry with the same productId; a null productId matches nothing, so
            // such items are never de-duplicated.
            for (Iterator<FundSearchControllerV2.SearchResultItem> it = history.iterator(); it.hasNext(); ) {
                FundSearchControllerV2.SearchResultItem old = it.next();
                if (product[0] != null && product[0].equals(old.productId)) {
                    it.remove();
                }
            }
            FundSearchControllerV2.SearchResultItem item = new FundSearchControllerV2.SearchResultItem();
            item.productId = product[0];
            item.fundName = product[1];
            item.fundCode = product[2];
            // History [A, B, C] with B picked becomes [A, C] after the loop and [B, A, C] here;
            // the list has no size cap, so it grows with each distinct fund.
            history.add(0, item);
            SharedPrefsHelper.getInstance().saveString(HISTORY_KEY, new Gson().toJson(history));
            return history;
        }

        @Override
        protected void onPostExecute(List<FundSearchControllerV2.SearchResultItem> result) {
            if (result != null) {
                if (callback != null) {
                    callback.onSuggestions(result);
                }
            }
        }

    }

    /**
     * Loads the stored history off the main thread; it delivers through onSuggestions like
     * SuggestionTask, so the callback cannot tell a plain load from an update.
     */
    private static class HotFundsTask extends AsyncTask<Void, Void, List<FundSearchControllerV2.SearchResultItem>> {

        private FundSearchCallback callback;

        public HotFundsTask(FundSearchCallback callback) {
            super();
            this.callback = callback;
        }

        @Override
        protected List<FundSearchControllerV2.SearchResultItem> doInBackground(Void... param) {
            return readHistory();
        }

        @Override
        protected void onPostExecute(List<FundSearchControllerV2.SearchResultItem> result) {
            if (result != null) {
                if (callback != null) {
                    callback.onSuggestions(result);
                }
            }
        }

    }
}
