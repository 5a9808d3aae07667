/*
 * Shows recommended investment products grouped by investment amount levels, with a horizontal
 * cover flow of levels above a product list. ensureUI inflates the layout, wires the listeners and
 * calls loadData, which posts a JSON request. On success the response is kept in dataModel, a
 * default level is chosen and both adapters are filled. Choosing another level in the cover flow
 * rebuilds the list from the same dataModel without a new request. Failures and empty responses
 * put a status frame over the list area, and tapping a failure frame calls loadData again; tapping
 * a product opens its detail URL and logs a tracking event.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.DefaultEmbedViewProvider;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.DateUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.Logger;
import com.garrira.android.v2.app.api.entity.other.BestOptionInvestDadaModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.remote.FinanceProductRequests;
import com.garrira.android.v2.app.finance.ui.adapter.BestOptionalInvestAdapter;
import com.garrira.android.v2.app.finance.ui.widget.emptyview.EmptyContentView;
import com.garrira.android.v2.app.finance.ui.widget.investheaderflow.FancyCoverFlow;
import com.garrira.android.v2.app.finance.ui.widget.investheaderflow.InvestAmountHeaderAdapter;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.app.finance.util.TrackingHelper;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BestOptionalInvestListFragment extends GarriraBaseUIFragment implements AdapterView.OnItemClickListener,
        EmbedDynamicFrame.ClickInterceptor {
    private FancyCoverFlow coverFlow;
    private FinanceActionSlideExpandBottomFloatListView listView;
    private View rootView;
    private RelativeLayout listContainer;
    private BestOptionalInvestAdapter recAdapter;
    private InvestAmountHeaderAdapter headerAdapter;
    /**
     * Last response from loadData, possibly null or empty; the selection listener,
     * getRecDataByLevel and getDefaultLevelIndex all read it, so level switching only works after
     * a successful load.
     */
    private BestOptionInvestDadaModel dataModel;
    private RelativeLayout coverFlowContainer;
    private Handler handler = new Handler();
    /**
     * The first cover-flow selection callback clears this and it is never set back, so only one
     * callback is ignored over the fragment's life, reloads included.
     */
    private boolean skipInitialSelection = true;

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        titleView.setTitle("最优投资推荐");
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        // Inflated with a null parent and then added by hand, so the root's XML layout parameters
        // are not resolved against container.
        rootView = inflater.inflate(R.layout.fragment_investment_optional, null);
        container.addView(rootView);

        coverFlow = (FancyCoverFlow) rootView.findViewById(R.id.fancyCoverFlow);
        listContainer = (RelativeLayout) rootView.findViewById(R.id.lay_list_container);
        coverFlowContainer = (RelativeLayout) rootView.findViewById(R.id.fancyCoverFlowLayout);
        listView = (FinanceActionSlideExpandBottomFloatListView) rootView.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        setupCoverFlow();
        loadData();
    }

    @Override
    public String getScreenName() {
        return "invest_recommend";
    }

    private void setupCoverFlow() {
        coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (skipInitialSelection) {//第一次不做统计
                    skipInitialSelection = false;
                    return;
                }
                Logger.debug("morgan", "positon=" + position);
                // The null checks guard against partial responses; position indexes
                // investAmountLevelList directly, which matches the cover flow because
                // headerAdapter is built from that same list.
                if (dataModel != null && dataModel.responseBody != null && dataModel.responseBody.extraRecData != null && dataModel.responseBody.extraRecData.investAmountLevelList != null && dataModel.responseBody.extraRecData.investAmountLevelList.size() > 0) {

                    List<BestOptionInvestDadaModel.ProductExtraInfoListEntity> productExtraInfoListEntities =
                            dataModel.responseBody.extraRecData.investAmountLevelList.get(position).productExtraInfoList;
                    List<BestOptionInvestDadaModel.RecDataEntity> recDataEntities = getRecDataByLevel(position);
                    if (recAdapter != null && recDataEntities != null) {
                        recAdapter.updateData(recDataEntities, productExtraInfoListEntities);
                        // Jumps back to the first row so the new level's products are not shown
                        // from the old scroll offset.
                        listView.setSelection(0);
                        BestOptionInvestDadaModel.InvestAmountLevelListEntity entity = headerAdapter.getEntityAt(position);
                        if (entity != null) {
                            // Kept so that later product clicks report the level the tapped
                            // product came from.
                            selectedAmountDisplay = entity.investAmountDisplay;
                            TrackingHelper.trackCategoryTitleAlt("invest_recommend", entity.investAmountDisplay);
                        }
                    }

                }

                postResetDelayed();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }


        });
        /**
         * 设置是否为连续滚动
         */
        coverFlow.setCallbackDuringFling(false);
    }

    private Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {

        }
    };

    private void postResetDelayed() {
        handler.removeCallbacks(resetRunnable);
        handler.postDelayed(resetRunnable, 60);
    }

    /**
     * For each entry in the level's productExtraInfoList, takes the first recData item with the
     * same id; ids without a match are dropped and the result follows extra-info order. Example:
     * level ids 7, 3, 9 with recData holding 3 and 7 gives item 7 then item 3. Returns null only
     * when dataModel is null; a missing responseBody or extraRecData, or a level out of range,
     * throws instead.
     */
    public List<BestOptionInvestDadaModel.RecDataEntity> getRecDataByLevel(int level) {
        if (dataModel == null) {
            return null;
        }
        List<BestOptionInvestDadaModel.RecDataEntity> productIds = new LinkedList<>();
        for (BestOptionInvestDadaModel.ProductExtraInfoListEntity entity : dataModel.responseBody.extraRecData.investAmountLevelList.get(level).productExtraInfoList) {
            for (BestOptionInvestDadaModel.RecDataEntity listEntity : dataModel.responseBody.recData) {
                if (entity.id == listEntity.id) {
                    productIds.add(listEntity);
                    break;
                }
            }

        }
        return productIds;
    }


    public void loadData() {
        // Every callback path below calls closeProgress, so the spinner is cleared on success,
        // server failure and network failure alike.
        startProgress();

        LoadingOptions options = new LoadingOptions();
        options.setActivity(getActivity());
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("bizType", "_mycoupon");
            requestJson.put("channel", "mobile");
            requestJson.put("userName", GlobalApp.user.getUserName());

            String timestamp = DateUtils.currentDateString();
            // The requestId joins the prefix, the DateUtils date string and the current Unix time
            // in seconds, so two requests in the same second get the same id.
            requestJson.put("requestId", new StringBuilder().append("mobileApp-").append(timestamp).append(System.currentTimeMillis() / 1000).toString());
            requestJson.put("userId", GlobalApp.user.getUserId());
            requestJson.put("appVersion", DeviceUtils2.getAppVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FinanceProductRequests.loadBestOptionInvest(UrlBuilder.buildParams(requestJson.toString()), new ResponseCallback(options) {
            @Override
            public void onMappFailure(JsonModel model, ResponseInfo info) {
                handleFailure((BestOptionInvestDadaModel) model, info);
            }

            @Override
            public void onMappSuccess(JsonModel model, ResponseInfo info) {
                handleSuccess((BestOptionInvestDadaModel) model, info);
            }

            public void handleSuccess(BestOptionInvestDadaModel model, ResponseInfo info) {
                closeProgress();
                // Assigned before the emptiness check, so an empty response also replaces the
                // previous model.
                dataModel = model;
                // Only recData is checked here; extraRecData and its level list are then read
                // directly, so a response with products but no levels throws.
                if (model != null && model.responseBody != null && model.responseBody.recData != null && model.responseBody.recData.size() != 0) {
                    setupEmbedFrame(listContainer);
                    coverFlowContainer.setVisibility(View.VISIBLE);
                    List<BestOptionInvestDadaModel.RecDataEntity> recDataEntities;
                    List<BestOptionInvestDadaModel.ProductExtraInfoListEntity> extraInfoListEntities;
                    int index = getDefaultLevelIndex();
                    recDataEntities = getRecDataByLevel(index);
                    extraInfoListEntities = model.responseBody.extraRecData.investAmountLevelList.get(index).productExtraInfoList;

                    // Adapters are created on the first success and refilled on later reloads, so
                    // listView and coverFlow keep the same adapter instances across retries.
                    if (recAdapter == null) {
                        recAdapter = new BestOptionalInvestAdapter(getActivity(), recDataEntities, extraInfoListEntities);
                        listView.setAdapter(recAdapter);
                    } else {
                        recAdapter.setItems(recDataEntities, true);
                    }
                    if (headerAdapter == null) {
                        headerAdapter = new InvestAmountHeaderAdapter(model.responseBody.extraRecData.investAmountLevelList);
                        coverFlow.setAdapter(headerAdapter);
                    } else {
                        headerAdapter.setLevels(model.responseBody.extraRecData.investAmountLevelList);
                    }

                    // The list already holds the default level's products at this point, which is
                    // why the listener skips the first selection callback through
                    // skipInitialSelection.
                    coverFlow.setSelection(index, true);
                } else {
                    // Empty response: the level picker is hidden, status 4 is shown and any rows
                    // from an earlier load are cleared.
                    coverFlowContainer.setVisibility(View.GONE);
                    showStatus(listContainer, 4);
                    clearAdapter();
                }
            }

            public void handleFailure(BestOptionInvestDadaModel model, ResponseInfo info) {
                closeProgress();
                showStatus(listContainer, 3);
            }

            @Override
            public void onFailure(NetResponse response) {
                // Network-level failures get the same status 3 as server failures, so both offer a
                // retry through onEmbedClick.
                super.onFailure(response);
                closeProgress();
                showStatus(listContainer, 3);
            }

        });

    }

    /**
     * Returns the index of the level whose investAmountDisplay equals defaultInvestAmountDisplay.
     * The loop does not break, so the last match wins; the result is 0 when the default is empty
     * or matches nothing. Example: levels A, B, B with default B gives 2.
     */
    private int getDefaultLevelIndex() {
        int defaultIndex = 0;
        List<BestOptionInvestDadaModel.InvestAmountLevelListEntity> arrays = dataModel.responseBody.extraRecData.investAmountLevelList;
        String defaultInvestAmountDisplay = dataModel.responseBody.extraRecData.defaultInvestAmountDisplay;
        if (!StringUtils.isEmpty(defaultInvestAmountDisplay)) {
            for (int i = 0; i < arrays.size(); i++) {
                String temp = arrays.get(i).investAmountDisplay;
                if (defaultInvestAmountDisplay.equals(temp)) {
                    defaultIndex = i;
                }

            }

        }
        return defaultIndex;
    }

    /**
     * Stays null until the user selects a level after the skipped first callback, so clicks before
     * that are tracked with a null amount.
     */
    private String selectedAmountDisplay;

    private void clearAdapter() {
        if (recAdapter != null) {
            recAdapter.clear();
            // Notifying after the clear makes the list redraw with no rows instead of showing
            // stale views.
            recAdapter.notifyDataSetChanged();
        }

    }


    public void showStatus(ViewGroup list, int statusCode) {
        // Status 4 gets the empty-content view with no click listener, so tapping it does nothing;
        // any other code gets the default provider with this fragment as listener, so a tap
        // reloads.
        if (statusCode == 4) {
            EmbedFrameBuilder.of(statusCode)
                    .setViewProvider(new EmptyContentView())
                    .into(list);
        } else {
            EmbedFrameBuilder.of(statusCode)
                    .setListener(this)
                    .setViewProvider(new DefaultEmbedViewProvider())
                    .into(list);
        }
    }

    public void setupEmbedFrame(ViewGroup target) {
        EmbedDynamicFrame.findOrCreateFrame(target, true);
    }

    @Override
    public boolean onEmbedClick(View view, int id, String embedDynamicFrame) {
        // Any click on a status frame that has this fragment as listener restarts the whole
        // request, including the progress indicator.
        loadData();
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Before the first successful load there is no adapter, so clicks are ignored; rows
        // without productDetailUrl are ignored as well.
        if (recAdapter != null) {
            BestOptionInvestDadaModel.RecDataEntity entity = (BestOptionInvestDadaModel.RecDataEntity) recAdapter.getItem(position);
            if (entity != null && entity.productDetailUrl != null) {
                JumpRouter.open(getActivity(), entity.productDetailUrl);
                // Tracks the product id, the tapped row position and the amount label of the level
                // chosen last.
                TrackingHelper.trackProductAddress("invest_recommend", String.valueOf(entity.id), String.valueOf(position),selectedAmountDisplay);
            }
        }
    }
}
