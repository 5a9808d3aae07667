/*
 * Pages a news list into a ListView. loadNews posts a JSON page request through StockApiClient,
 * and its callback either appends the returned items to the NewsAdapter or handles a failure: an
 * error frame for the first page, a retry footer for later pages. currentPage and hasMore are the
 * shared paging state: reload resets to page 1, loadMore advances only while the last successful
 * response reported more pages, and a failure on a later page steps currentPage back. The fragment
 * is held weakly, so the callbacks do nothing once it is gone. setListView and setContainer must
 * run before loading, because the adapter, the list and the frame host come from them.
 */
package com.garrira.android.stock.module;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.StockNewsEntity;
import com.garrira.android.stock.page.StockNewsFragment;
import com.garrira.android.stock.page.adapter.NewsAdapter;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class StockNewsController<T extends StockNewsFragment> {

    /**
     * Held weakly so a pending network callback does not keep the fragment alive; each callback
     * re-reads it and returns early on null.
     */
    private WeakReference<T> fragmentRef;
    /**
     * One-based page number sent with each request; page 1 means a fresh load that replaces the
     * list rather than appending to it.
     */
    private int currentPage = 1;
    private NewsAdapter newsAdapter;
    private ListView listView;
    private RelativeLayout container;
    /**
     * Set only by renderNews from the last successful response, so a failed page leaves the
     * previous value for loadMore to use.
     */
    private boolean hasMore;

    public StockNewsController(T t) {
        this.fragmentRef = new WeakReference<T>(t);
    }

    private T getFragment() {
        return fragmentRef.get();
    }

    /**
     * The adapter is built from the fragment's activity here, so the fragment must be alive and
     * this must run before loadNews, renderNews or clearNews.
     */
    public void setListView(ListView list) {
        this.listView = list;
        newsAdapter = new NewsAdapter(getFragment().getActivity());
        listView.setAdapter(newsAdapter);
    }

    /**
     * Precondition: the fragment is still attached, because getFragment() is dereferenced here and
     * below without a null check before the request is sent.
     */
    public void loadNews() {
        getFragment().startStickProgress();

        // The cast requires the list to be the sliding list type; a first-page load starts with
        // the footer hidden.
        if(currentPage == 1)
            ((FinanceActionSlideExpandBottomFloatListView)listView).hideFooter();

        ResponseCallback<StockNewsEntity> callback = new ResponseCallback<StockNewsEntity>(getFragment().getActivity()) {

            @Override
            public void onMappFailure(StockNewsEntity model, ResponseInfo info) {
                handleFailure(model,info);
            }

            @Override
            public void onMappSuccess(StockNewsEntity model, ResponseInfo info) {
                handleSuccess(model, info);
            }

            // A null model only stops the progress indicator; the list is left unchanged.
            public void handleSuccess(StockNewsEntity model, ResponseInfo info) {
                T fragment = getFragment();
                if(fragment == null)
                    return;
                if(model != null) {
                    renderNews(model);
                }
                fragment.stopStickProgress();
            }

            // A failed page 1 leaves nothing to show, so the list is emptied, an error frame that
            // reloads on click is shown and refresh mode is set to -1. A later page keeps what is
            // loaded, offers retry in the footer and decrements currentPage so the next loadMore
            // asks for the same page: page 3 fails, currentPage drops to 2, and loadMore brings it
            // back to 3.
            public void handleFailure(StockNewsEntity model, ResponseInfo info) {
                T fragment = getFragment();
                if(fragment == null)
                    return;
                fragment.stopStickProgress();
                if(currentPage == 1){
                    showEmbedFrame(3);
                    clearNews();
                    if(getFragment() instanceof GarriraPullableFragment)
                        ((GarriraPullableFragment)getFragment()).setRefreshMode(-1);

                } else {
                    if(listView instanceof FinanceActionSlideExpandBottomFloatListView){
                        ((FinanceActionSlideExpandBottomFloatListView)listView).showRetry();
                    }
                    currentPage--;
                }
            }

            // A transport-level failure, handled the same way as a mapped failure once the
            // superclass has run.
            @Override
            public void onFailure(NetResponse netResponse) {
                super.onFailure(netResponse);
                T fragment = getFragment();
                if(fragment == null)
                    return;
                fragment.stopStickProgress();
                if(currentPage == 1){
                    showEmbedFrame(3);
                    clearNews();
                    if(getFragment() instanceof GarriraPullableFragment)
                        ((GarriraPullableFragment)getFragment()).setRefreshMode(-1);

                } else {
                    if(listView instanceof FinanceActionSlideExpandBottomFloatListView){
                        ((FinanceActionSlideExpandBottomFloatListView)listView).showRetry();
                    }
                    currentPage--;
                }
            }

            // Finishes pull-to-refresh before the superclass handling.
            @Override
            public void afterResponse() {
                if(getFragment() instanceof GarriraPullableFragment)
                    ((GarriraPullableFragment)getFragment()).finishRefresh();
                super.afterResponse();
            }
        };

        LoadingOptions options = new LoadingOptions();
        options.setActivity(getFragment().getActivity());
        JSONObject object = new JSONObject();
        try {
            // Both paging keys carry the same value; the page size is fixed at 15 items.
            object.put("currentPage", String.valueOf(currentPage));
            object.put("pageIndex", String.valueOf(currentPage));
            object.put("pageSize", "15");
            object.put("ver", "1");
            object.put("source", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StockApiClient.getStockNews(NBSJSONObjectInstrumentation.toString(object), callback);
    }

    /**
     * Called only with a non-null model; it restores refresh mode 1 and resets the load-more state
     * before deciding on paging.
     */
    private void renderNews(StockNewsEntity model) {
        if(getFragment() instanceof GarriraPullableFragment)
            ((GarriraPullableFragment)getFragment()).setRefreshMode(1);

        ((FinanceActionSlideExpandBottomFloatListView)listView).resetLoadMore();
        if(currentPage > 1 && listView instanceof FinanceActionSlideExpandBottomFloatListView) {
            ((FinanceActionSlideExpandBottomFloatListView)listView).hideFooter();
        }

        // Example: page 2 of 5 sets hasMore, page 5 of 5 clears it, and a total of 0 clears it
        // whatever the page.
        if(currentPage < model.getTotalPage() && model.getTotalPage() != 0)
            hasMore = true;
        else
            hasMore = false;

        // An empty or null data list leaves the adapter and any embed frame as they are. Only a
        // non-empty page hides the frame, and on page 1 the old items are cleared before the new
        // ones are added.
        if(hasData(model)) {
            hideEmbedFrame();
            if(currentPage == 1)
                newsAdapter.clear();
            newsAdapter.addItems(model.getData());
            newsAdapter.notifyDataSetChanged();
        }
    }

    private boolean hasData(StockNewsEntity newsEntity) {
        if(newsEntity != null && newsEntity.getData() != null && newsEntity.getData().size() > 0) {
            return true;
        }

        return false;
    }

    public void clearNews() {
        newsAdapter.clear();
        newsAdapter.notifyDataSetChanged();
    }

    /**
     * Draws the status frame into container, which must already be set; a click on it triggers
     * reload, which restarts at page 1.
     */
    private void showEmbedFrame(int statusCode) {
        EmbedFrameBuilder.of(statusCode).setListener(new EmbedDynamicFrame.ClickInterceptor() {
            @Override
            public boolean onEmbedClick(View v, int which, String tag) {
                reload();
                return true;
            }
        }).setViewProvider(new DefaultEmbedViewProvider()).into(container);
    }

    private void hideEmbedFrame() {
        EmbedDynamicFrame.dismissFrame(container, true);
    }

    /**
     * Load more pages
     */
    public void loadMore() {
        // currentPage is advanced before loadNews so that the request carries the next page
        // number.
        if(hasMore) {
            currentPage++;
            loadNews();
            ((FinanceActionSlideExpandBottomFloatListView)listView).showLoadingMore();
        } else {
            ((FinanceActionSlideExpandBottomFloatListView)listView).hideFooter();
            ((FinanceActionSlideExpandBottomFloatListView)listView).resetLoadMore();
        }
    }

    /**
     * Refresh data
     */
    public void reload() {
        // Restarting at page 1 makes the response replace the list instead of appending to it.
        currentPage = 1;
        loadNews();
    }

    public void setContainer(RelativeLayout container) {
        this.container = container;
    }
}
