/*
 * Loads paged message lists for a message-center screen and binds them to a slide-expand list view
 * through MessageCenterDetailAdapter. Two flows share pageNo, hasMore and the adapter:
 * loadMessageList fetches the overview list and hands category data to a MessageCenterFragment on
 * page 1, while loadCategoryMessages fetches one category. Callers set pageNo or call nextPage
 * before a load; page 1 replaces the adapter and later pages append to it. Failures clear the
 * list, hide the footer and show state view 3 in the container, using the interceptor set through
 * setFrameCallback.
 */
package com.garrira.android.v2.app.messagecenter.presenter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.v2.app.api.entity.myaccount.MessageCenterCategoryModel;
import com.garrira.android.v2.app.api.entity.myaccount.MessageCenterModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.messagecenter.MessageCenterApi;
import com.garrira.android.v2.app.messagecenter.adapter.MessageCenterDetailAdapter;
import com.garrira.android.v2.app.messagecenter.fragment.MessageCenterFragment;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterListPresenter {
    private int pageNo = 1;
    private FinanceActionSlideExpandBottomFloatListView listView;
    private MessageCenterDetailAdapter adapter;
    private Activity activity;
    private boolean hasMore;
    private LinearLayout footer;
    private boolean hasCategories = false;
    private ViewGroup container;
    private EmbedDynamicFrame.ClickInterceptor frameCallback;

    /**
     * Items requested per page, sent together with pageNo on both loads.
     */
    private int pageSize = 15;

    public MessageCenterListPresenter(Activity activity, FinanceActionSlideExpandBottomFloatListView listView) {
        this.listView = listView;
        this.activity = activity;
    }

    public void setFooter(LinearLayout footer) {
        this.footer = footer;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Only advances the counter; the next load sends it, and the success handlers compare it with
     * totalPage.
     */
    public void nextPage() {
        this.pageNo++;
    }

    /**
     * Meaningful only after a successful load; it is false until then.
     */
    public boolean getHasMore() {
        return hasMore;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public void setFrameCallback(EmbedDynamicFrame.ClickInterceptor frameCallback) {
        this.frameCallback = frameCallback;
    }

    /**
     * The index refers to the adapter's items and needs an adapter from an earlier load; setting
     * "1" switches the row to the opened colors on redraw.
     */
    public void markItemOpened(int index) {
        MessageCenterModel.MessageCenterDetailItem item = adapter.getItems().get(index);
        item.isOpen = "1";
        adapter.notifyDataSetChanged();
    }

    /**
     * Parameters go out as JSON text through UrlBuilder.buildParams, while the category load
     * passes the JSONObject itself to buildJsonParams.
     */
    public void loadMessageList(final GarriraBaseUIFragment fragment) {
        fragment.startStickProgress();
        LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());

        JSONObject params = new JSONObject();
        try {
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageCenterApi.fetchMessageCenter(UrlBuilder.buildParams(params.toString()), new ResponseCallback<MessageCenterModel>(options) {
            @Override
            public void onMappSuccess(MessageCenterModel data, ResponseInfo info) {
                handleListSuccess(data, info);
            }

            @Override
            public void onMappFailure(MessageCenterModel data, ResponseInfo info) {
                handleListFailure(data, info);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                if (fragment instanceof GarriraPullableFragment) {
                    ((GarriraPullableFragment) fragment).finishRefresh();
                }
            }

            @Override
            public void onFailure(NetResponse response) {
                // On a network-level failure the list is cleared rather than left showing earlier
                // pages.
                super.onFailure(response);
                fragment.stopStickProgress();
                resetLoadingState();
                showStateView(container, 3);
            }

            public void handleListSuccess(MessageCenterModel result, ResponseInfo info) {
                fragment.stopStickProgress();
                // Load-more state is reset, and past page 1 the loading footer is hidden, before
                // the result is applied.
                listView.resetLoadMore();
                if (pageNo > 1 && listView instanceof FinanceActionSlideExpandBottomFloatListView) {
                    listView.hideFooter();
                }
                if (result != null) {
                    // Example: totalPage 3 gives hasMore true on pages 1 and 2 and false on page
                    // 3; totalPage 0 means no further pages.
                    if(pageNo >= result.totalPage || result.totalPage == 0) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    // Category data is taken only from page 1, only for a MessageCenterFragment,
                    // and only when the category list is non-empty.
                    hasCategories = (fragment instanceof MessageCenterFragment) && pageNo == 1 && result.categoryList != null && result.categoryList.size() > 0;
                    if (hasCategories) {
                        ((MessageCenterFragment) fragment).setModel(result);
                    }

                    if (result.msgList != null && result.msgList.size() > 0) {
                        // Looks up or creates the container's embedded frame, with the flag true,
                        // before list data is bound.
                        setFrameLoading(container);
                        if (pageNo == 1) {
                            // Page 1 replaces the adapter, with content limited to one line per
                            // item.
                            adapter = new MessageCenterDetailAdapter(activity, result.msgList, 1);
                            // -1 marks the first item, -2 the last one
                            result.msgList.get(0).position = -1;
                            // When page 1 is also the last page, its final item carries the foot
                            // marker and the message lifetime text. On a one-item page the same
                            // item gets -1 and then -2, so -2 wins.
                            if (!hasMore) {
                                result.msgList.get(result.msgList.size() - 1).position = -2;
                                adapter.setFootText(result.messageLife);
                            }
                            listView.setAdapter(adapter);
                        } else if (pageNo > 1 && adapter != null) {
                            adapter.addItems(result.msgList, true, false);
                            if (!hasMore) {
                                // The marker goes on the last item of the whole list, not of this
                                // page.
                                adapter.getItems().get(adapter.getCount() - 1).position = -2;
                                adapter.setFootText(result.messageLife);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // An empty message list with categories still installs an adapter with no
                        // list and zero content lines, replacing any earlier one.
                        if (hasCategories) {
                            adapter = new MessageCenterDetailAdapter(activity, null, 0);
                            listView.setAdapter(adapter);
                        }
                    }
                } else {
                    // A null model shows the error state but, unlike the failure paths, leaves the
                    // current items in place.
                    showStateView(container, 3);
                }
            }

            // A server-reported failure clears the items and footer, just like a network failure.
            public void handleListFailure(MessageCenterModel result, ResponseInfo info) {
                fragment.stopStickProgress();
                resetLoadingState();
                showStateView(container, 3);
            }
        });
    }

    /**
     * Clears the adapter in place and hides the footer while keeping its layout space; either may
     * be absent.
     */
    private void resetLoadingState() {
        if (adapter != null) {
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (footer != null) {
            footer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same paging as loadMessageList but for one named category, with four content lines per item
     * and no category data handed to the fragment.
     */
    public void loadCategoryMessages(final GarriraBaseUIFragment fragment, String category) {
        fragment.startStickProgress();
        LoadingOptions options = new LoadingOptions();
        options.setActivity(fragment.getActivity());
        JSONObject params = new JSONObject();
        try {
            params.put("pageNo", pageNo);
            params.put("pageSize", pageSize);
            params.put("categoryName", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MessageCenterApi.fetchMessageCategories(UrlBuilder.buildJsonParams(params), new ResponseCallback<MessageCenterCategoryModel>(options) {
            @Override
            public void onMappSuccess(MessageCenterCategoryModel data, ResponseInfo info) {
                handleCategorySuccess(data, info);
            }

            @Override
            public void onMappFailure(MessageCenterCategoryModel data, ResponseInfo info) {
                handleCategoryFailure(data, info);
            }

            @Override
            public void afterResponse() {
                super.afterResponse();
                if (fragment instanceof GarriraPullableFragment) {
                    ((GarriraPullableFragment) fragment).finishRefresh();
                }
            }

            @Override
            public void onFailure(NetResponse response) {
                super.onFailure(response);
                fragment.stopStickProgress();
                resetLoadingState();
                showStateView(container, 3);
            }

            public void handleCategorySuccess(MessageCenterCategoryModel result, ResponseInfo info) {
                fragment.stopStickProgress();
                listView.resetLoadMore();
                if (pageNo > 1 && listView instanceof FinanceActionSlideExpandBottomFloatListView) {
                    listView.hideFooter();
                }
                if (result != null) {
                    if (result == null) return;
                    if(pageNo >= result.totalPage || result.totalPage == 0) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    if (result.msgList != null && result.msgList.size() > 0) {
                        setFrameLoading(container);
                        if (pageNo == 1) {
                            adapter = new MessageCenterDetailAdapter(activity, result.msgList, 4);
                            result.msgList.get(0).position = -1;
                            // The helper reads hasMore and the adapter, so it must run after both
                            // are set.
                            markLastItemAsFooter(result, result.msgList.size() - 1);
                            listView.setAdapter(adapter);
                        } else if (pageNo > 1 && adapter != null) {
                            adapter.addItems(result.msgList, true, false);
                            if (!hasMore) {
                                adapter.getItems().get(adapter.getCount() - 1).position = -2;
                                adapter.setFootText(result.messageLife);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else if (adapter == null || adapter.getCount() == 0) {
                        resetLoadingState();
                        showStateView(container, 3);
                    }
                }
            }

            public void handleCategoryFailure(MessageCenterCategoryModel result, ResponseInfo info) {
                fragment.stopStickProgress();
                resetLoadingState();
                showStateView(container, 3);
            }
        });
    }

    /**
     * Sets the foot marker and lifetime text on the given index only when no more pages follow.
     */
    private void markLastItemAsFooter(MessageCenterCategoryModel result, int position) {
        if (!hasMore) {
            result.msgList.get(position).position = -2;
            adapter.setFootText(result.messageLife);
        }
    }

    /**
     * Returns null before the first page is bound; the index must be within the adapter's item
     * count.
     */
    public MessageCenterModel.MessageCenterDetailItem getItem(int index) {
        if (adapter != null) {
            return adapter.getItems().get(index);
        }
        return null;
    }

    public void showStateView(ViewGroup container, int viewState) {
        // Each call builds a new frame with the current frameCallback and a default view provider
        // and attaches it to the container.
        EmbedFrameBuilder.of(viewState).setListener(frameCallback).setViewProvider(new DefaultEmbedViewProvider()).into(container);
    }

    public void setFrameLoading(ViewGroup container) {
        EmbedDynamicFrame.findOrCreateFrame(container, true);
    }

    /**
     * Fire-and-forget request: both result callbacks are empty, so the screen does not change on
     * success or failure.
     */
    public void markCategoryRead(String category) {
        JSONObject params = new JSONObject();
        try {
            params.put("categoryName", category);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageCenterApi.postMessageAction(UrlBuilder.buildJsonParams(params), new ResponseCallback<JsonModel>(activity) {
            @Override
            public void onMappSuccess(JsonModel data, ResponseInfo info) {

            }

            @Override
            public void onMappFailure(JsonModel data, ResponseInfo info) {

            }
        });
    }
}
