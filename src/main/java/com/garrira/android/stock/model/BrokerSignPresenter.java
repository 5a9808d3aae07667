/*
 * Drives the broker list screen: it loads signed or bindable brokers, signs or binds the broker
 * the user picks, and returns to the stock home page. Results reach the screen through a weakly
 * held fragment, and most UI updates are skipped once that fragment or its activity is gone.
 * Broker state is read from and written to the static StockSession cache, which the list callbacks
 * fill before the fragment is notified. A bind handed to the KWL sign flow leaves
 * pendingBrokerCode set, and a later handlePendingBind call consumes it and decides whether to
 * leave the screen.
 */
package com.garrira.android.stock.model;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.entity.SignInfoEntity;
import com.brirovo.trade.interfaces.KingWelanInterfaceManager;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.BitFlags;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.BrokerBindModel.BrokerBindItem;
import com.garrira.android.stock.model.data.BrokerSignedModel;
import com.garrira.android.stock.model.data.BrokerSignedModel.BrokerSignedItem;
import com.garrira.android.stock.model.data.UserIdentity;
import com.garrira.android.stock.model.data.ZXTradeAddress;
import com.garrira.android.stock.module.SessionTaskHandler;
import com.garrira.android.stock.page.StockBrokerListFragment;
import com.garrira.android.stock.util.BrokerCodes;
import com.garrira.android.stock.util.StatTracker;
import com.garrira.android.stock.util.TradeUtils;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.common.loading.RequestBuilder;
import com.garrira.android.v2.app.common.loading.RequestListenerAdapter;
import com.garrira.android.v2.app.common.loading.RequestScheduler;
import com.garrira.android.v2.app.common.loading.RequestTask;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LuJsonV2;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BrokerSignPresenter {
    /**
     * Chooses the loading path in onConfirm: 1 and 2 are plain list requests, 3 and 4 run the
     * sign/bind task chain, and any other value only hides the loading.
     */
    private int mode = 0;
    /**
     * Read only by finishToHome: with status 2 or 3, an exit that is not from a bind closes the
     * activity without opening the home page.
     */
    private int status = 0;

    /**
     * Set by bindBroker just before the KWL sign flow starts; handlePendingBind clears it, so each
     * hand-off is processed once.
     */
    private String pendingBrokerCode = null;
    /**
     * Weak so the presenter does not keep a closed fragment alive; getFragment returns null once
     * it is collected.
     */
    private WeakReference<StockBrokerListFragment> fragmentRef = null;

    public BrokerSignPresenter(StockBrokerListFragment f, int mode, int status) {
        this.fragmentRef = new WeakReference<StockBrokerListFragment>(f);
        this.mode = mode;
        this.status = status;
    }

    public StockBrokerListFragment getFragment() {
        return this.fragmentRef == null ? null : this.fragmentRef.get();
    }

    public boolean isMode(int expected) {
        return this.mode == expected;
    }

    public boolean isStatus(int expected) {
        return this.status == expected;
    }

    /**
     * Four cases: show without forceNoRing shows the ring; show with forceNoRing does nothing;
     * hide dismisses the ring and, with forceNoRing, also calls finishRefresh on the fragment.
     * Nothing happens when the fragment or its activity is gone.
     */
    public void setLoading(boolean show, boolean forceNoRing) {
        if (getFragment() != null && GarriraUtils.isContextAlive(getFragment().getActivity())) {
            FragmentActivity context = getFragment().getActivity();
            if (show && !forceNoRing) {
                LoadingHelper.getInstance().show(context);
            } else if (!show) {
                if (forceNoRing) {
                    getFragment().finishRefresh();
                }
                LoadingHelper.getInstance().dismiss(context);
            }
        }
    }

    /**
     * Needs a reachable fragment, since the activity is read without a null check. Example: status
     * 3 with fromBind false only finishes the activity, while fromBind true opens the home route
     * first whatever the status.
     */
    public void finishToHome(boolean fromBind) {
        if (fromBind || !(isStatus(2) || isStatus(3))) {
            // go back to home page.
            JumpRouter.open(getFragment().getActivity(), "garrira://stockhome?tabindex=3&singleinstance=1&&scene=ignore");
        }
        getFragment().getActivity().finish();
    }

    /**
     * Returns false and does nothing when no bind was handed off. Otherwise it reads the request
     * status that StockSession builds by ORing flags: a value passing the BitFlags checks for 1
     * and 2 leaves through finishToHome(false), a value of exactly 1 through finishToHome(true),
     * and anything else stays on the screen. Either way the marker is cleared and true is
     * returned.
     */
    public boolean handlePendingBind() {
        if (!TextUtils.isEmpty(this.pendingBrokerCode)) {

            int flag = StockSession.getSignedBrokerRequestStatus();
            if (BitFlags.containsAll(flag, 1)) {
                if (BitFlags.containsAll(flag, 2)) {
                    // both done
                    finishToHome(false);
                } else if (flag == 1) {
                    // bind-pending.
                    finishToHome(true);
                }
            }
            this.pendingBrokerCode = null;
            return true;
        }
        return false;
    }

    /**
     * showToast doubles as forceNoRing, so a call with showToast true shows no ring and ends with
     * finishRefresh instead of a dismissed ring.
     */
    public void onConfirm(final boolean showToast, boolean toNext) {
        setLoading(true, showToast);
        if (isMode(1)) {
            StockApiClient.requestBrokers(createCallback(showToast));
        } else if (isMode(2)) {
            StockApiClient.requestAllBrokers(createCallback(showToast));
        } else if (isMode(3) || isMode(4)) {

            // Runs a sign task (id 2) then a bind task (id 3) through SessionTaskHandler; only
            // completion of the sign task is reported, using the signed brokers cached in
            // StockSession at that moment.
            RequestBuilder.create(new SessionTaskHandler(getFragment().getActivity()))
                    .addTask(2, "sign", (!toNext && !showToast)).setPersistent(true)
                    .addTask(3, "bind", true).setInterruptible(false)
                    .executeWith(true, new RequestListenerAdapter() {
                        @Override
                        public void onLoadSuccess(RequestScheduler scheduler, RequestTask current, boolean totalPassed) {
                            if (current.getRequestId() == 2) {
                                BrokerSignedModel checkSignResp = StockSession.getSignedBrokers();
                                // Success is judged only by whether a cached model exists, so an
                                // empty cache reports failure with a null response.
                                notifyResult(checkSignResp, checkSignResp != null, showToast);

                                // Loading is hidden after the sign task alone; the bind task's
                                // outcome is not passed to the screen.
                                setLoading(false, showToast);
                            }
                        }
                    });
        } else {
            // 以上mode都不正确时，关闭loading
            setLoading(false, showToast);
        }
    }

    /**
     * Drops the result when the fragment is collected or its activity is no longer alive, so late
     * responses are ignored.
     */
    private void notifyResult(JsonModel rsp, boolean isSuccess, boolean hasLoading) {
        if (getFragment() != null && GarriraUtils.isContextAlive(getFragment().getActivity())) {
            getFragment().onBrokersLoaded(rsp, isSuccess, hasLoading);
        }
    }

    /**
     * A channel that BrokerCodes does not recognise cannot be handled by this build, so the user
     * gets the update prompt instead.
     */
    public void signBroker(final BrokerSignedItem item, final boolean isDirectMode) {
        if (BrokerCodes.matchBrokerCode(item.channel) == null) {
            TradeUtils.checkAppUpdate(getFragment().getActivity(), "当前版本过低，请更新至最新版本方可支持。");
            return;
        }

        setLoading(true, false);
        // Calls the unbind endpoint with the item's code and account; on success the item is only
        // made default in the local cache and the fragment is redrawn from that cache.
        StockApiClient.unbindBroker(item.brokerCode, item.brokerAccount, new ResponseCallback<JsonModel>(getFragment() == null ? null : getFragment()
                .getActivity()) {
            @Override
            public void onMappSuccess(JsonModel rsp, ResponseInfo respInfo) {
                StockSession.setDefaultSignedBroker(item);
                notifyResult(StockSession.getSignedBrokers(), true, false);

                // In direct mode the callback then sleeps 100 ms before leaving through
                // finishToHome(false).
                if (isDirectMode) {
                    try {
                        Thread.sleep(100L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // go back to home page.
                    finishToHome(false);
                }
            }

            // A failure changes nothing here; afterResponse still hides the loading.
            @Override
            public void onMappFailure(JsonModel rsp, ResponseInfo respInfo) {

            }

            @Override
            public void afterResponse() {
                setLoading(false, false);
            }
        });
    }

    /**
     * Binds a ZHONGXIN broker by fetching its trade address (task 4) instead of going through the
     * KWL sign flow.
     */
    private void bindZxBroker(final BrokerBindItem item) {
        if (getFragment() == null || !GarriraUtils.isContextAlive(getFragment().getActivity())) {
            return;
        }

        RequestBuilder.create(new SessionTaskHandler(getFragment().getActivity()))
                .setMessage("")
                .addTask(4, "zxaddr", true)
                .executeWith(true, new RequestListenerAdapter() {
                    @Override
                    public void onLoadFailure(RequestScheduler scheduler, boolean totalPassed) {
                        // Reads task 4 itself from the scheduler; the broker is stored only when
                        // that task succeeded and returned a ZXTradeAddress, otherwise nothing
                        // happens.
                        RequestTask zxAddrTask = scheduler.findTask(4);
                        boolean isZxTradeSuccess = zxAddrTask != null && zxAddrTask.isSucceeded();
                        Object isFetchAddr = isZxTradeSuccess ? zxAddrTask.getResult() : null;
                        if (isFetchAddr instanceof ZXTradeAddress) {
                            //统计
                            StatTracker.trackChannel(getFragment().getScreenName(), "broker_bind", 1, item.channel,
                                    StringUtils.isBlank(item.brokerCode) ? item.channel : item.brokerCode);

                            // Builds a signed entry locally: the account is the app user's id, and
                            // the code stored and reported is the channel rather than
                            // item.brokerCode.
                            BrokerSignedItem bm = new BrokerSignedItem();
                            bm.brokerName = item.brokerName;
                            bm.channel = item.channel;
                            bm.brokerAccount = GlobalApp.user.getUserId();
                            bm.brokerCode = item.channel;

                            StockSession.setDefaultSignedBroker(bm);
                            // Leaves the screen before the report below is sent; that report has
                            // loading disabled and ignores every outcome.
                            finishToHome(false);

                            //send request tag to server side
                            ResponseCallback respcb = new ResponseCallback<JsonModel>(new LoadingOptions().setEnabled(false)) {

                                @Override
                                public void onMappSuccess(JsonModel rsp, ResponseInfo respInfo) {
                                    // ignore
                                }

                                @Override
                                public void onMappFailure(JsonModel rsp, ResponseInfo respInfo) {
                                    // ignore
                                }

                                @Override
                                public void onSuccess(LuJsonV2<JsonModel> result, NetResponse response) {
                                    // ignore
                                }
                            };
                            StockApiClient.reportBrokerBind(bm.brokerCode, bm.brokerAccount, item.channel, true, respcb);
                        }
                    }
                });
    }

    /**
     * ZHONGXIN brokers are bound through the trade address, other brokers through the kwl sign flow.
     *
     * @param item
     */
    public void bindBroker(final BrokerBindItem item) {
        if (item == null || TextUtils.isEmpty(item.brokerCode)) {
            return;
        }

        if (BrokerCodes.matchBrokerCode(item.channel) == null) {
            TradeUtils.checkAppUpdate(getFragment().getActivity(), "当前版本过低，请更新至最新版本方可支持。");
            return;
        }

        final BrokerBindItem broker = item;
        // Runs a sign task (id 2) and an identity task (id 1); the handler below continues only
        // when both succeeded.
        RequestBuilder.create(new SessionTaskHandler(getFragment().getActivity()))
                .setMessage("")
                .addTask(2, "sign", true)
                .addTask(1, "identity", true)
                .setRequestCode(2, true)
                .executeWith(true, new RequestListenerAdapter() {
                    @Override
                    public void onLoadFailure(RequestScheduler scheduler, boolean totalPassed) {
                        RequestTask task = scheduler.findTask(2);
                        RequestTask identityTask = scheduler.findTask(1);
                        boolean isSigned = task != null && task.isSucceeded();
                        boolean isIdentify = identityTask != null && identityTask.isSucceeded();
                        if (!isSigned || !isIdentify) {
                            return;
                        }

                        // compare local signedBrokers
                        BrokerSignedModel localModel = StockSession.getSignedBrokers();
                        // Looks up the chosen broker by code in the cached signed list; a missing
                        // cache or list counts as not signed.
                        String targetCode = broker.brokerCode;
                        int index = -1;

                        List<BrokerSignedItem> bList = localModel == null ? null : localModel.brokerList;
                        int listSize = bList == null ? 0 : bList.size();

                        for (int i = 0; i < listSize; i++) {
                            BrokerSignedItem bs = bList.get(i);
                            if (targetCode.equals(bs.brokerCode)) {
                                index = i;
                                break;
                            }
                        }
                        if (index == -1) {
                            // not signed on client side
                            if ("ZHONGXIN".equals(broker.channel)) {
                                // ZHONGXIN brokers skip the identity check below.
                                bindZxBroker(broker);
                                return;
                            }

                            UserIdentity user = StockSession.getUserIdentity();
                            // Without a cached identity number the KWL sign flow is not started
                            // and nothing is shown.
                            if (user == null || TextUtils.isEmpty(user.idNo)) {
                                return;
                            }

                            int brokerCode = NumberUtils.parseInt(targetCode, 0);

                            // not exist
                            pendingBrokerCode = targetCode;

                            //统计
                            StatTracker.trackChannel(getFragment().getScreenName(), "broker_bind", 0, item.channel,
                                    item.brokerCode);

                            // pendingBrokerCode has just been set, so a later handlePendingBind
                            // call acts on this hand-off; the KWL call takes the broker code as an
                            // int.
                            KingWelanInterfaceManager.getInstance().signSecuAcct(getFragment().getActivity(), brokerCode);

                        } else {
                            Toasts.showText("您已签约" + item.brokerName);
                            // send statics data
                            StatTracker.trackChannel(getFragment().getScreenName(), "broker_bind", 1, item.channel,
                                    item.brokerCode);

                            // Already signed: the entry is made default in the cache and
                            // QHTConfig's current company is set directly, since
                            // setDefaultSignedBroker does not touch QHTConfig.
                            BrokerSignedItem bm = bList.get(index);
                            StockSession.setDefaultSignedBroker(bm);
                            SignInfoEntity entity = new SignInfoEntity(NumberUtils.parseInt(bm.brokerCode, 0), bm.brokerAccount);
                            QHTConfig.getInstance().setCurCompanyEntity(entity);

                            finishToHome(false);
                        }
                    }
                });

    }

    /**
     * Builds the callback for the list requests of modes 1 and 2. A BrokerSignedModel response is
     * cached before the fragment sees it, so the screen can read StockSession at once; other
     * response types are only forwarded.
     */
    public <X extends JsonModel> ResponseCallback<X> createCallback(final boolean forceNoRing) {
        ResponseCallback<X> cb = new ResponseCallback<X>(getFragment() == null ? null : getFragment().getActivity()) {
            @Override
            public void onMappSuccess(X rsp, ResponseInfo respInfo) {
                if (rsp instanceof BrokerSignedModel) {
                    StockSession.saveSignedBrokers((BrokerSignedModel) rsp);
                }
                notifyResult(rsp, true, forceNoRing);
            }

            @Override
            public void onMappFailure(X rsp, ResponseInfo respInfo) {
                notifyResult(rsp, false, forceNoRing);
            }

            @Override
            public void onFailure(NetResponse respInfo) {
                // A network failure carries no model, so the fragment gets null.
                notifyResult(null, false, forceNoRing);
            }

            @Override
            public void afterResponse() {
                // Hides the loading with the same flag used to show it in onConfirm, so the
                // matching ring or refresh state is ended.
                setLoading(false, forceNoRing);
            }
        };

        return cb;
    }

    /**
     * Keeps items whose isFold is not "1", including null. Example: isFold values "1", "0", null
     * give a new list with the last two. When folding is off or the list is null, the argument
     * itself is returned.
     */
    public List<BrokerBindItem> filterUnfolded(List<BrokerBindItem> trimming, boolean isFold) {
        if (!isFold || trimming == null) {
            return trimming;
        }

        List<BrokerBindItem> unFoldItems = null;
        int size = trimming == null ? 0 : trimming.size();
        unFoldItems = new ArrayList<BrokerBindItem>(size + 1);

        for (BrokerBindItem item : trimming) {
            if (!"1".equals(item.isFold)) {
                unFoldItems.add(item);
            }
        }
        return unFoldItems;
    }

    /**
     * Complement of filterUnfolded: keeps only items with isFold "1", and returns null rather than
     * the input when folding is off or the list is null.
     */
    public List<BrokerBindItem> filterFolded(List<BrokerBindItem> trimming, boolean isFold) {
        if (isFold && trimming != null) {
            List<BrokerBindItem> foldedItems = null;
            int size = trimming == null ? 0 : trimming.size();
            foldedItems = new ArrayList<BrokerBindItem>(size + 1);

            for (BrokerBindItem item : trimming) {
                if ("1".equals(item.isFold)) {
                    foldedItems.add(item);
                }
            }
            return foldedItems;
        } else {
            return null;
        }
    }
}
