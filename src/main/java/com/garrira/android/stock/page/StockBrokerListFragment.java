/*
 * Shows one of several broker lists, chosen by the list type in the fragment arguments:
 * open-account brokers (1), brokers to bind (2), the signed brokers in manager mode (3, and any
 * other value) or in switch mode (4). ensureUI must run first, since it creates the presenter and
 * the list; the presenter loads data and calls back onBrokersLoaded, which builds the adapter for
 * the mode and shows an empty or error frame in the container. Row clicks open accounts, bind
 * brokers or set the default broker, and a long press deletes a signed broker and reloads. Two
 * fields carry state between loads: wasDefault passes whether the deleted broker was the default
 * into the next load, and canExpandBind turns off folding once the bind list has been expanded.
 */
package com.garrira.android.stock.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.model.TradeModel;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.EmbedDynamicFrame;
import com.garrira.android.common.widget.EmbedFrameBuilder;
import com.garrira.android.common.widget.MaskFrame;
import com.garrira.android.stock.R;
import com.garrira.android.stock.model.BrokerSignPresenter;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.BrokerBindModel;
import com.garrira.android.stock.model.data.BrokerOpenModel;
import com.garrira.android.stock.model.data.BrokerSignedModel;
import com.garrira.android.stock.module.StockOpenAccountHelper;
import com.garrira.android.stock.page.adapter.BrokerBindAdapter;
import com.garrira.android.stock.page.adapter.BrokerOpenAdapter;
import com.garrira.android.stock.page.adapter.BrokerSignedAdapter;
import com.garrira.android.stock.page.adapter.SeparatorAdapter;
import com.garrira.android.stock.page.style.LeaveNotifyViewFactory;
import com.garrira.android.stock.page.widget.LinearLayoutListView;
import com.garrira.android.stock.util.BrokerCodes;
import com.garrira.android.stock.util.StatTracker;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.ui.fragment.GarriraPullableFragment;
import com.garrira.android.v2.app.common.ui.fragment.PullRefreshController;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.AbstractSlideExpandableListAdapter;
import com.garrira.android.v2.app.finance.ui.widget.slideexpandlistview.FinanceActionSlideExpandBottomFloatListView;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 交易-券商列表页面
 */
public class StockBrokerListFragment extends GarriraPullableFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullRefreshController.PullRefreshListener {

    /**
     * Holds the spacer, divider line, list and any embedded empty or error frame; onResume
     * searches it for the error frame.
     */
    private FrameLayout container;
    private FinanceActionSlideExpandBottomFloatListView listView;
    /**
     * Built in ensureUI from the arguments; loadData, the mode checks and the click handlers all
     * depend on it being set.
     */
    private BrokerSignPresenter presenter = null;

    /**
     * Argument keys written by createArguments; when no arguments are given, both values read as
     * 0.
     */
    private final static String KEY_BROKER_LISTTYPE = "KEY_BROKER_LISTTYPE";
    private final static String KEY_BROKER_LISTFROM = "KEY_BROKER_LISTFROM";

    //是否是默认账户的判断
    private boolean wasDefault = false;

    //用以判断当前是否能弹开关联券商列表
    private boolean canExpandBind = true;

    /**
     * Used for jumps back into this same fragment in another mode; e.g. the manager title button
     * passes (1, 4) to open the open-account list.
     */
    public static Bundle createArguments(int listType, int listFrom) {
        Bundle args = new Bundle();
        args.putInt(KEY_BROKER_LISTTYPE, listType);
        args.putInt(KEY_BROKER_LISTFROM, listFrom);
        return args;
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup parent) {
        Bundle args = getArguments();
        // Without arguments both stay 0, which matches none of modes 1, 2 or 4, so the title setup
        // below takes the manager branch.
        int listType = 0, listFrom = 0;
        if (args != null) {
            listType = args.getInt(KEY_BROKER_LISTTYPE);
            listFrom = args.getInt(KEY_BROKER_LISTFROM);
        }
        presenter = new BrokerSignPresenter(this, listType, listFrom);
        //construct the list view.
        listView = new FinanceActionSlideExpandBottomFloatListView(inflater.getContext());
        container = new FrameLayout(inflater.getContext());
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        this.setRefreshMode(1);
        listView.setDividerHeight(0);
        listView.setFooterDividersEnabled(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list is pushed down by the combined height of the spacer and line that addDividers
        // adds, and the same gap is kept at the bottom.
        params.topMargin = addDividers(inflater.getContext(), container);
        params.bottomMargin = params.topMargin;
        container.addView(listView, params);
        parent.addView(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pull-to-refresh follows the list's scroll position, so the pull only starts when the
        // list is at its top.
        this.pullableViewGroup.setTargetScrollView(listView);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        //add statistic properties;
        if (presenter.isMode(1)) {
            mScreenName = "broker_list_open";
            titleView.setTitle("证券开户");
        } else if (presenter.isMode(2)) {
            mScreenName = "broker_list_bind";
            titleView.setTitle("券商列表");
        } else if (presenter.isMode(4)) {
            mScreenName = "broker_list_switch";
            titleView.setTitle("我的券商管理");
        } else {
            mScreenName = "broker_list_manager";
            titleView.setTitle("我的券商管理");
            titleView.setRightText("开户");
            titleView.setRightOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    StatTracker.trackTitled(getScreenName(), "broker_open");
                    JumpRouter.with(getActivity())
                            .withArguments(createArguments(1, 4))
                            .to(StockBrokerListFragment.class);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            //load the address if not in memory's cache.
            if (TradeUtils.isSecuUrlEmpty())
                TradeModel.querySecuUrl(getActivity());
            if (TradeUtils.isTradeH5Empty())
                TradeModel.queryTradeH5Url(getActivity());
        }
        // First load: the presenter reports the result to the UI and builds the error frame if the
        // load fails.
        this.loadData(false, true);
    }

    /**
     * 添加顶部间距和分隔线,返回其总高度
     */
    private int addDividers(Context context, FrameLayout layout) {
        // Returns the spacer height plus the line height; e.g. if dipToPx gives 20 and 1, the list
        // starts 21 px down.
        int innerPad = DensityUtil.dipToPx(10.0f);
        int lineWidth = DensityUtil.dipToPx(0.5f);

        View topDiv = new View(context);
        // Spacer with no background and width 1, only reserving innerPad of height above the line.
        layout.addView(topDiv, 1, innerPad);

        View bottomDiv = new View(context);
        bottomDiv.setBackgroundColor(0xffd8e2e9);
        FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineWidth);
        // Placing the line at innerPad puts it directly under the spacer.
        lay.topMargin = innerPad;
        layout.addView(bottomDiv, lay);

        return innerPad + lineWidth;
    }

    @Override
    public void onPullDown() {
        // Pull-down reload passes noUIResponse true, unlike the first load and the retries.
        this.loadData(true, true);
    }

    @Override
    public void onPullUp() {

    }

    /**
     * 加载数据
     */
    private void loadData(boolean noUIResponse, boolean buildFrameIfFailure) {
        presenter.onConfirm(noUIResponse, buildFrameIfFailure);
    }

    //apply default broker
    private void applyDefaultBroker(List<BrokerSignedModel.BrokerSignedItem> accountList, boolean isDefault) {
        BrokerSignedModel.BrokerSignedItem defItem = null, firstItem = null;
        boolean hasDefault = false;
        Iterator<BrokerSignedModel.BrokerSignedItem> itr = accountList.iterator();
        while (itr.hasNext()) {
            BrokerSignedModel.BrokerSignedItem item = itr.next();
            if ("1".equals(item.isDefault)) {
                hasDefault = true;
                if (isDefault) defItem = item;
                break;
            } else if (firstItem == null && null != BrokerCodes.matchBrokerCode(item.channel)) {
                if (-1 != TradeUtils.getBrokerStatus(item)) {
                    firstItem = item;
                }
            }
        }
        if (!hasDefault && firstItem != null) {
            defItem = firstItem;
        }
        if (defItem != null) {
            // Signed with false, unlike the true passed when the user picks a broker in
            // onItemClick.
            if (this.presenter != null)
                this.presenter.signBroker(defItem, false);
        }
    }

    /**
     * 加载完券商列表的回调,包装数据绑定到列表中去
     * 如果是列表数据为空的显示空页面
     * 如果加载数据失败,显示加载失败页面,重新加载
     */
    public void onBrokersLoaded(JsonModel model, boolean success, boolean buildFrameIfFailure) {
        // Stays false on failure, so only a successful load with an empty list counts as having no
        // list.
        boolean noList = false;
        if (success && model != null) {
            if (presenter.isMode(1)) {
                BrokerOpenModel openModel = (BrokerOpenModel) model;
                noList = openModel.brokerList == null
                        || openModel.brokerList.size() == 0;
                BrokerOpenAdapter openAdapter = new BrokerOpenAdapter(getActivity(),
                        openModel.brokerList,
                        this);
                listView.setAdapter(openAdapter);
            } else if (presenter.isMode(2)) {
                BrokerBindModel bindModel = (BrokerBindModel) model;
                noList = bindModel.brokerList == null
                        || bindModel.brokerList.size() == 0;
                // Folding applies only while no expansion has happened in this fragment and the
                // list is non-empty; after the first expansion, reloads show everything unfolded.
                boolean mFolded = canExpandBind && !noList;
                final List<BrokerBindModel.BrokerBindItem> mList = presenter.filterUnfolded(bindModel.brokerList, mFolded);
                final List<BrokerBindModel.BrokerBindItem> unFoldList = presenter.filterFolded(bindModel.brokerList, mFolded);
                //add placeHolder item;
                if (unFoldList != null && unFoldList.size() > 0) {
                    // When some items are folded away, an empty item is added as the last visible
                    // row.
                    mList.add(new BrokerBindModel.BrokerBindItem());
                }
                BrokerBindAdapter openAdapter = new BrokerBindAdapter(getActivity(),
                        mList,
                        unFoldList);
                listView.setAdapter(openAdapter);
                listView.setExpandCollapseListener(new AbstractSlideExpandableListAdapter.ExpandCollapseListener() {
                    @Override
                    public void onExpandChanged(View parent, boolean isExpand) {
                        // On expansion, the visible rows (minus the trailing empty row) are put in
                        // front of the expanded items, and the list gets one flat adapter. E.g.
                        // old [A, B, empty] plus expanded [C, D] gives [A, B, C, D].
                        if (!isExpand) return;
                        if (parent instanceof LinearLayoutListView) {
                            if (((LinearLayoutListView) parent).getAdapter() instanceof BrokerBindAdapter) {
                                List<BrokerBindModel.BrokerBindItem> exList = ((BrokerBindAdapter) ((LinearLayoutListView) parent).getAdapter()).getItems();

                                ListAdapter adapter = listView.getAdapter();
                                // Peels off wrapping adapters, such as the one ListView uses for
                                // headers or footers, to reach the BrokerBindAdapter set above.
                                while ((adapter instanceof WrapperListAdapter) && !(adapter instanceof BrokerBindAdapter)) {
                                    adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
                                }
                                if (adapter instanceof BrokerBindAdapter) {
                                    List<BrokerBindModel.BrokerBindItem> oldList = ((BrokerBindAdapter) adapter).getItems();
                                    // size - 1 leaves out the trailing empty row; an empty old
                                    // list gives -1, so nothing is copied.
                                    int length = oldList == null ? 0 : oldList.size() - 1;
                                    for (int i = 0; i < length; i++) {
                                        exList.add(i, oldList.get(i));
                                    }
                                    BrokerBindAdapter fAdapter = new BrokerBindAdapter(getActivity(), exList, null);
                                    listView.setAdapter(fAdapter);
                                }
                            }
                        }
                    }

                    @Override
                    public void onExpandStarted(View view, int position) {
                        // Cleared here so later loads from pull-down or resume build the bind list
                        // without folding.
                        canExpandBind = false;
                    }

                    @Override
                    public void onExpandFinished(View view, int position) {

                    }

                    @Override
                    public boolean onBeforeCollapse(View view, View child, boolean animate, int position) {
                        // The list stored in the child's tag gets a fresh adapter before the child
                        // is shown again, and the parent list is relaid out; returning false is
                        // passed back to the expandable list's collapse handling.
                        view.setVisibility(View.GONE);
                        if (child instanceof LinearLayoutListView) {
                            List<BrokerBindModel.BrokerBindItem> exList = (List<BrokerBindModel.BrokerBindItem>) child.getTag();
                            BrokerBindAdapter fAdapter = new BrokerBindAdapter(getActivity(), exList, null);
                            ((LinearLayoutListView) child).setAdapter(fAdapter);
                            listView.requestLayout();
                        }
                        child.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
            } else if (presenter.isMode(3)
                    || presenter.isMode(4)) {
                BrokerSignedModel signModel = (BrokerSignedModel) model;

                //in manager mode, append a placeholder item at the end
                List<BrokerSignedModel.BrokerSignedItem> brokerList;
                // Manager mode copies the list and adds an empty item as the last row; onItemClick
                // sends rows of viewType 1 to the bind list.
                if (presenter.isMode(3)) {
                    int len = signModel.brokerList == null ? 0 : signModel.brokerList.size();
                    brokerList = new ArrayList<BrokerSignedModel.BrokerSignedItem>(len + 1);
                    if (len > 0)
                        brokerList.addAll(signModel.brokerList);
                    brokerList.add(new BrokerSignedModel.BrokerSignedItem());
                } else {
                    brokerList = signModel == null ? null : signModel.brokerList;
                }
                BrokerSignedAdapter brAdapter = new BrokerSignedAdapter(getActivity(),
                        brokerList);
                listView.setAdapter(brAdapter);

                //set default account.
                if (signModel != null && signModel.brokerList != null) {
                    applyDefaultBroker(signModel.brokerList, wasDefault);
                    wasDefault = false;//unset
                }
            }
        }
        EmbedFrameBuilder.isFrameVisible(container);
        if (success) {
            //has data ?
            if (noList && !presenter.isMode(3)) {
                EmbedDynamicFrame popView = EmbedFrameBuilder.of(4).into(container);
                if (popView != null) {
                    TextView tip = (TextView) popView.getShowView().findViewById(R.id.tv_embed_empty_msg);
                    tip.setText(String.format("暂无可%s的券商", (presenter.isMode(2) ? "关联" : "开户")));
                }
            }
        } else if (listView.getCount() <= 0) {
            EmbedDynamicFrame errorView = EmbedFrameBuilder.of(3).into(container);
            if (errorView != null) {
                errorView.setEmbedViewClickListener(new EmbedDynamicFrame.ClickInterceptor() {
                    @Override
                    public boolean onEmbedClick(View showView, int viewType, String desc) {
                        loadData(false, true);
                        return false;
                    }
                });
            }
        }
    }

    private void deleteBroker(final BrokerSignedModel.BrokerSignedItem item) {
        // Paired with the null call in afterResponse, which runs when the response arrives.
        TradeUtils.showTradeDialog(getActivity(), "");
        // Read by the next onBrokersLoaded, which passes it to applyDefaultBroker so that a new
        // default is chosen when the deleted broker was the default.
        wasDefault = "1".equals(item.isDefault);
        StatTracker.trackChannel(getScreenName(), "delete", wasDefault ? 1 : 0, item.channel, item.brokerCode);
        StockApiClient.saveBrokerBinding(item.brokerCode,
                item.brokerAccount, item.channel, false,
                new ResponseCallback<JsonModel>(getActivity()) {
                    @Override
                    public void onMappSuccess(JsonModel entity,
                                              ResponseCallback.ResponseInfo reponseInfo) {
                        // The reload is skipped when the activity is no longer alive, since the
                        // callback may arrive after it has gone.
                        if (!GarriraUtils.isContextAlive(getActivity()))
                            return;
                        loadData(false, true);
                    }

                    @Override
                    public void onMappFailure(JsonModel model,
                                              ResponseCallback.ResponseInfo responseInfo) {

                    }

                    @Override
                    public void afterResponse() {
                        super.afterResponse();
                        TradeUtils.showTradeDialog(getActivity(), null);
                    }
                });
    }


    /**
     * 列表元素长按回调,已签约的券商项支持长按删除
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Only signed-broker rows of viewType 0 are eligible; such a row consumes the long press
        // even when its data is null and no dialog opens.
        if (view.getTag() instanceof BrokerSignedAdapter.BrokerSignedViewHolder) {
            BrokerSignedAdapter.BrokerSignedViewHolder item = (BrokerSignedAdapter.BrokerSignedViewHolder) view
                    .getTag();
            if (item.viewType == 0) {
                final BrokerSignedModel.BrokerSignedItem mItem = item.data;
                if (mItem != null) {
                    AlertHelper.newBuilderWithButtons(this.getActivity(),
                            "", "确定删除该券商吗?", new CharSequence[]{"取消", "确定"})
                            .setListener(new AlertHelper.AlertActionListener() {
                                @Override
                                public void onAlertAction(AlertBuilder builder, int which) {
                                    // Only this button index starts the deletion; any other choice
                                    // just closes the dialog.
                                    if (which == 4) deleteBroker(mItem);
                                }
                            }).show();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 列表项点击回调
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Rows keep their view holder in the view tag, and the holder type decides how the click
        // is handled.
        Object item = view.getTag();
        if (item instanceof SeparatorAdapter) {
            if (presenter.isMode(1)) {
                onClick(view);
            } else if (presenter.isMode(2)) {
                final BrokerBindModel.BrokerBindItem selItem = ((BrokerBindAdapter.BrokerBindViewHolder) item).data;
                // A broker under maintenance is not bound; the alert adds a hint to pick another
                // broker only when the list has more than one row.
                if ("1".equalsIgnoreCase(selItem.maintaining)) {
                    StringBuilder message = new StringBuilder(16);
                    message.append(selItem.brokerName).append("维护中");
                    if (this.listView != null && this.listView.getCount() > 1) {
                        message.append(",请选择其他券商进行交易");
                    }
                    AlertHelper.newBuilderWithButtons(this.getActivity(),
                            null,
                            message.toString(),
                            new CharSequence[]{"确定"}).show();
                } else {
                    // Binding waits until the user is logged in.
                    TradeUtils.runAfterLogin(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            presenter.bindBroker(selItem);
                        }
                    });
                }
            } else {
                BrokerSignedAdapter.BrokerSignedViewHolder holder = (BrokerSignedAdapter.BrokerSignedViewHolder) item;
                // The row of viewType 1 opens this fragment again in bind mode (2, 4).
                if (holder.viewType == 1) {
                    //direct to the bind page.
                    StatTracker.trackTitled(getScreenName(), "broker_bind");
                    JumpRouter.with(getActivity()).withArguments(createArguments(2, 4))
                            .to(StockBrokerListFragment.class);
                } else {
                    final BrokerSignedModel.BrokerSignedItem mItem = holder.data;
                    // Goes ahead when the result is 0, or when it is positive and has bit 1024
                    // set; e.g. 1025 goes ahead, while 1 or a negative value stops.
                    int result = TradeUtils.showBrokerMaintenance(getActivity(), mItem, "switch");
                    if (result == 0 || (result > 0 && BitFlags.containsAll(result, 1024))) {
                        // Picking the current default just finishes to home; any other broker is
                        // signed as the new default.
                        if ("1".equals(mItem.isDefault)) {
                            StatTracker.trackChannel(getScreenName(), "set_default", 1, mItem.channel, mItem.brokerCode);
                            presenter.finishToHome(false);
                        } else {
                            StatTracker.trackChannel(getScreenName(), "set_default", 0, mItem.channel, mItem.brokerCode);
                            presenter.signBroker(mItem, true);
                        }
                    }
                }
            }
        }
        NBSEventTraceEngine.onItemClickExit();
    }

    /**
     * 开户券商项的点击回调
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Object item = v.getTag();
        // Only open-account rows are handled; clicks carrying other tags only emit the trace
        // events.
        if (item instanceof BrokerOpenAdapter.BrokerOpenViewHolder) {
            final BrokerOpenModel.BrokerOpenItem mItem = ((BrokerOpenAdapter.BrokerOpenViewHolder) item).data;
            if ("1".equalsIgnoreCase(mItem.maintaining)) {//1:维护中
                Toasts.showText(mItem.brokerName + "维护中");
            } else if (StockOpenAccountHelper.isPingan(mItem.channel) || StockOpenAccountHelper.isJinzhengOneway(mItem.channel)) {//->open account
                TradeUtils.runAfterLogin(getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        openBroker(mItem, mItem.channel);
                        StatTracker.trackChannel(getScreenName(), "broker_open", -1, mItem.channel, mItem.brokerCode);
                    }
                });
            } else {
                StockOpenAccountHelper.create(getActivity()).jumpToOpen(mItem.appEvokeUrl, mItem.androidDownloadUrl, "");
                StatTracker.trackChannel(getScreenName(), "broker_open", -1, mItem.channel, mItem.brokerCode);
            }
        }

        NBSEventTraceEngine.onClickEventExit();
    }

    private void openBroker(final BrokerOpenModel.BrokerOpenItem mItem, final String channel) {
        // Shows an overlay of type 5 over the whole window; a null frame means it is not shown,
        // and the main account-opening screen opens at once.
        EmbedDynamicFrame frame = EmbedFrameBuilder.of(5)
                .setOffset(1500)
                .setViewProvider(new LeaveNotifyViewFactory())
                .into(this.getActivity().getWindow().getDecorView());
        if (frame == null) {//can not show ? 不需要显示,直接跳转
            StockOpenAccountHelper.create(this.getActivity()).openMainActivity();
        } else {
            frame.setMaskVisibleListener(new MaskFrame.MaskStateListener() {
                @Override
                public void onStateChanged(MaskFrame maskFrame, int state, int oldState, boolean isOrigianl) {
                    // Acts only when the mask leaves state 7 and the fragment is still attached to
                    // an activity.
                    if (oldState == 7 && getActivity() != null) {//transit state.
                        if (StockOpenAccountHelper.isPingan(channel)) {
                            StockOpenAccountHelper.create(getActivity()).openMainActivity();
                        } else if (StockOpenAccountHelper.isJinzhengOneway(channel)) {
                            // A non-blank appEvokeUrl is required; the page opened is a fixed
                            // address, and each query key is appended only if the address does not
                            // already hold it, so keys already present keep their values.
                            if (!StringUtils.isBlank((CharSequence) mItem.appEvokeUrl)) {
                                String openUrl = URLDecoder.decode("https://www.welansh.com/openAcct/app/index.html#/openAcct?login_type=2&model=sdk");
                                if (!openUrl.contains("Cordova_V=")) {
                                    openUrl = TradeUtils.appendQuery(openUrl, "Cordova_V=6");
                                }
                                if (!openUrl.contains("company=")) {
                                    openUrl = TradeUtils.appendQuery(openUrl, "company=" + mItem.brokerCode);
                                }
                                if (!openUrl.contains("company_name=")) {
                                    openUrl = TradeUtils.appendQuery(openUrl, "company_name=" + mItem.brokerName);
                                }
                                if (!openUrl.contains("channel=")) {
                                    openUrl = TradeUtils.appendQuery(openUrl, "channel=" + QHTConfig.getInstance().OpenChannel);
                                }
                                StockOpenAccountHelper.create(getActivity()).showKwlOpen(openUrl, "");
                            } else {
                                Toasts.showText("参数有误！");
                            }
                        }
                    }
                }

                @Override
                public void onMaskVisibilityChanged(MaskFrame maskFrame, boolean isMaskVisible) {

                }
            });
        }
    }


    @Override
    public void onResume() {
        // handlePendingBind runs on every resume; the reload happens only when it returns false
        // and the container holds the type 3 frame that onBrokersLoaded shows after a failed load.
        // The null check covers resumes before ensureUI has built the container.
        super.onResume();
        //reload when no pending bind is handled and the error frame is shown
        if (!presenter.handlePendingBind() && container != null) {
            View handler = EmbedDynamicFrame.findFrame(container);
            if (handler instanceof EmbedDynamicFrame) {
                EmbedDynamicFrame dynFrame = (EmbedDynamicFrame) handler;
                if (dynFrame.getShowType() == 3) {
                    loadData(false, true);
                }
            }
        }
    }

}
