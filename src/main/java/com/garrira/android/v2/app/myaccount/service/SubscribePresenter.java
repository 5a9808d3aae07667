/*
 * Loads and updates message-subscription settings and turns the server list into display items
 * held in a shared AccountMessageGroups. loadSubscribeList shows a loading indicator and wires an
 * optional mask view so that tapping it retries the same load. On success it rebuilds the groups
 * and then passes that same groups object to the RequestCallback. updateChannelSettings posts the
 * scene, close-all flag and channels, and reports success with a null result or failure with the
 * response info. It also calls onStart from afterResponse. Both methods call the callback without
 * a null check, so it must be non-null.
 */
package com.garrira.android.v2.app.myaccount.service;

import android.app.Activity;
import android.view.View;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.util.SpannableUtil;
import com.garrira.android.v2.app.api.entity.myaccount.MsgSubscribeJsonModel;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.myaccount.request.MsgSubscribeRequests;
import com.garrira.android.v2.app.myaccount.model.AccountMessageGroups;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribePresenter {

    /**
     * Filled in place by buildSubscribeItems, so holders of this object see its groups replaced on
     * each successful load.
     */
    private AccountMessageGroups model;

    public SubscribePresenter(AccountMessageGroups model) {
        this.model = model;
    }

    /**
     *
     * @param activity 上下文
     * @param maskView 蒙层
     * @param callback 回调
     */
    public void loadSubscribeList(final Activity activity,final GarriraMaskView maskView, final RequestCallback callback) {
        LoadingHelper.getInstance().show(activity);
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        if (maskView != null) {
            // A tap on the mask reruns the whole load with the same arguments, showing the
            // indicator again.
            maskView.setMaskClickListener(new GarriraMaskView.OnMaskClickListener() {
                @Override
                public void onMaskClick(View view, GarriraMaskView.MaskViewType type) {
                    loadSubscribeList(activity, maskView, callback);
                }
            });
            loadingOptions.setMaskView(maskView);
        }


        MsgSubscribeRequests.fetchMsgSubscribe(UrlBuilder.buildJsonParams(new JSONObject()),
                new ResponseCallback<MsgSubscribeJsonModel>(loadingOptions) {
                    @Override
                    public void onMappFailure(MsgSubscribeJsonModel jsonModel, ResponseInfo info) {
                        handleFailure(jsonModel, info);
                    }

                    @Override
                    public void onMappSuccess(MsgSubscribeJsonModel jsonModel, ResponseInfo info) {
                        handleSuccess(jsonModel,info);
                    }

                    public void handleSuccess(MsgSubscribeJsonModel model, ResponseInfo info) {
                        // The groups are rebuilt before onSuccess, and the presenter's own model
                        // is passed rather than the response.
                        buildSubscribeItems(model);

                        callback.onSuccess(SubscribePresenter.this.model, info);

                    }

                    public void handleFailure(MsgSubscribeJsonModel entity, ResponseInfo info) {
                        callback.onFailure(info);
                    }

                    @Override
                    public void afterResponse() {
                        LoadingHelper.getInstance().dismiss(activity);
                    }
                });
    }

    /**
     *
     * @param activity 上下文
     * @param sceneName 场景名称
     * @param closeAll "1" 代表关闭全部
     * @param channels 渠道
     * @param callback 回调
     */
    public void updateChannelSettings(Activity activity, String sceneName, String closeAll, String channels, final RequestCallback callback) {
        LoadingHelper.getInstance().show(activity);
        JSONObject object = new JSONObject();
        try {
            object.put("sceneName", sceneName);
            object.put("closeAll", closeAll);
            object.put("channels", channels);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        MsgSubscribeRequests.updateMsgSubscribe(UrlBuilder.buildJsonParams(object),
                new ResponseCallback<JsonModel>(activity) {
                    @Override
                    public void onMappSuccess(JsonModel jsonModel, ResponseInfo info) {
                        callback.onSuccess(null, info);
                    }

                    @Override
                    public void onMappFailure(JsonModel jsonModel, ResponseInfo info) {
                        callback.onFailure(info);
                    }

                    @Override
                    public void afterResponse() {
                        // onStart is called from afterResponse, together with dismissing the
                        // indicator.
                        callback.onStart();
                        LoadingHelper.getInstance().dismiss(activity);
                    }
                });


    }


    /**
     * Clears the existing groups and adds one item per subscription entry. It does nothing when
     * there is no groups list, and leaves the groups empty when the response or its list is
     * missing.
     */
    private void buildSubscribeItems(MsgSubscribeJsonModel jsonModel) {

        if (this.model == null || this.model.messageGroups == null) {
            return;
        }
        this.model.messageGroups.clear();

        if (jsonModel == null || jsonModel.subscribeList == null) {
            return;
        }
        for (MsgSubscribeJsonModel.SubscribeEntry entry : jsonModel.subscribeList) {
            AccountMessageGroups.AccountMessageItem item = new AccountMessageGroups().new AccountMessageItem();
            item.title = entry.sceneName;
            item.time = entry.title;
            item.detail = entry.subTitle;
            item.channelEntries = entry.channels;

            // Closeable entries get an extra "close" channel at index 0, which shifts every server
            // channel's index by one; the insert writes into the response's own channel list.
            if ("1".equals(entry.closeable) && item.channelEntries != null) {
                MsgSubscribeJsonModel.ChannelEntry channelEntry = new MsgSubscribeJsonModel().new ChannelEntry();
                channelEntry.name = "close";
                channelEntry.status = "close";
                channelEntry.displayName = "关闭";
                item.channelEntries.add(0, channelEntry);
            }
            
            if (item.channelEntries != null) {
                // Every display name is collected, and the last channel with status "1" sets the
                // summary and its index as item.status. For a closeable entry with channels sms
                // (status "1") and push, the list becomes close, sms, push and status is 1.
                for (int i = 0; i < item.channelEntries.size(); i++) {
                    item.channelNames.add(item.channelEntries.get(i).displayName);
                    if ("1".equals(item.channelEntries.get(i).status)) {
                        item.summary = SpannableUtil.buildStyledText(item.channelEntries.get(i).displayName, R.style.text_13_13334D);
                        item.status = i;
                    }
                }
            }
            // Close-all replaces any channel summary with the close tip in a different style,
            // while status keeps the index found above.
            if ("1".equals(entry.closeAll)) {
               item.summary = SpannableUtil.buildStyledText(entry.closeTipDisplay, R.style.text_13_9DACB6);;
            }

            this.model.messageGroups.add(item);
        }
    }

}
