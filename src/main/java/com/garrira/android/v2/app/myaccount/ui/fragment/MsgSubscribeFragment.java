/*
 * Shows the user's message subscription groups and lets them change the delivery channel of each
 * one through a picker. The SubscribePresenter is built around the same AccountMessageGroups
 * object whose messageGroups list the adapter reads. Once its load succeeds, updateList switches
 * between the empty and list layouts and refreshes the adapter. A changed choice either sends a
 * channel update at once or, for WECHAT, first asks WechatPresenter about binding, and that answer
 * returns through showWechatInfo. Each successful update reloads the list, and the list also
 * reloads every time the view appears.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.api.entity.finance.WechatQueryJsonDataModel;
import com.garrira.android.v2.app.common.request.RequestCallback;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.util.PickerHelper;
import com.garrira.android.v2.app.consultant.presenter.WechatPresenter;
import com.garrira.android.v2.app.myaccount.model.AccountMessageGroups;
import com.garrira.android.v2.app.myaccount.service.SubscribePresenter;
import com.garrira.android.v2.app.myaccount.ui.adapter.AccountMsgSubscribeAdapter;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.ui.widget.GarriraMaskView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.TitleView;

import java.util.List;
import java.util.Map;

public class MsgSubscribeFragment extends GarriraBaseUIFragment implements WechatPresenter.WechatView{

	private LinearLayout emptyLayout;

	private LinearLayout listLayout;
	private ListView listView;
	private AccountMsgSubscribeAdapter adapter;

	private SubscribePresenter subscriptionLoader;
	private WechatPresenter wechatBinder;
	/**
	 * Created once and handed to the SubscribePresenter in onCreate; setupViews gives its
	 * messageGroups list to the adapter, so the rows and the loader share this one object.
	 */
	private AccountMessageGroups model = new AccountMessageGroups();
	private GarriraMaskView maskView;

	/**
	 * Row last tapped, kept in a field because the WeChat path finishes later in showWechatInfo,
	 * which still needs this row's title.
	 */
	private AccountMessageGroups.AccountMessageItem selectedItem;

	@Override
	public String getScreenName() {
		return "msg_subscription_setting";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		subscriptionLoader = new SubscribePresenter(model);
		// This fragment is passed as the WechatView, so query results come back through
		// showWechatInfo and onSendFinished.
		wechatBinder = new WechatPresenter(getActivity(), this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
		// Inflated without a parent and added to the container by hand; the mask view is also
		// passed to the loader and to the picker.
		maskView = (GarriraMaskView) inflater.inflate(R.layout.account_msg_subscribe_layout, null);
		setupTitle(titleView);
		setupViews(maskView);
		container.addView(maskView);
	}

	private void setupTitle(TitleView titleView) {
		titleView.setTitle("");
		ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
	}

	private void setupViews(View view) {
		listLayout = (LinearLayout)view.findViewById(R.id.account_msg_subscribe_list_layout);
		listView = (ListView)view.findViewById(R.id.account_msg_subscribe_list);
		emptyLayout = (LinearLayout) view.findViewById(R.id.account_msg_subscribe_empty_layout);

		// The adapter receives the messageGroups list object itself, so notifyDataSetChanged shows
		// whatever the loader has put in it.
		adapter = new AccountMsgSubscribeAdapter(getActivity(), model.messageGroups);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// The click position indexes messageGroups directly, matching the adapter's row
				// order.
				selectedItem = model.messageGroups.get(position);

				// Let the user pick a channel; a different choice updates the subscription
				PickerHelper.create(getActivity(), maskView)
						.setTitle(selectedItem.time)
						.setSelectedIndex(selectedItem.status)
						.setItems(selectedItem.channelNames)
						.setCallback(new PickerHelper.PickerCallback() {

							@Override
							public void onConfirm(int position1, int rid, int code) {
								// status is the index of the current channel and also seeds the
								// picker's selection, so confirming the same entry sends nothing.
								if (selectedItem.status != position1) {
									// A "close" entry unsubscribes by sending flag "1" with an
									// empty channel name.
									if ("close".equals(selectedItem.channelEntries.get(position1).name)) {
										subscriptionLoader.updateChannelSettings(getActivity(), selectedItem.title,
												"1", "", subscribeCallback);
									} else if ("WECHAT".equals(selectedItem.channelEntries.get(position1).name)) {
										// WeChat is not updated here; the update is sent from
										// showWechatInfo once binding and agreement checks pass.
										wechatBinder.queryWechat(null, selectedItem.title, false);
									} else {
										// Any other entry subscribes with flag "0" and the entry's
										// name as the channel.
										subscriptionLoader.updateChannelSettings(getActivity(), selectedItem.title,
												"0", selectedItem.channelEntries.get(position1).name, subscribeCallback);

									}
								}
							}

							@Override
							public void onCancel() {

							}

							@Override
							public Map<Integer, List<String>> getOptions(PickerHelper.PickerColumn column, int rid) {
								return null;
							}
						});
				NBSEventTraceEngine.onItemClickExit();
			}
		});
	}

	private void loadSubscriptions() {
		subscriptionLoader.loadSubscribeList(getActivity(), maskView, uiRefreshCallback);
	}

	/**
	 * After the list loads, the visible layout is redrawn; a failed load leaves the screen as it
	 * was.
	 */
	private RequestCallback uiRefreshCallback = new RequestCallback() {
		@Override
		public void onSuccess(Object data, ResponseCallback.ResponseInfo resp) {
			updateList();
		}

		@Override
		public void onFailure(ResponseCallback.ResponseInfo resp) {

		}

		@Override
		public void onStart() {
		}
	};

	/**
	 * After a channel change succeeds, the whole list is fetched again so the row shows the
	 * server's new status.
	 */
	private RequestCallback subscribeCallback = new RequestCallback() {
		@Override
		public void onSuccess(Object data, ResponseCallback.ResponseInfo resp) {
			loadSubscriptions();
		}

		@Override
		public void onFailure(ResponseCallback.ResponseInfo resp) {

		}

		@Override
		public void onStart() {
		}
	};

	private void updateList() {
		// A null or empty list shows the empty layout and hides the list.
		if (model.messageGroups == null || model.messageGroups.isEmpty()) {
			emptyLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			listLayout.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
		// Runs in both branches, so the adapter also drops stale rows when the list has become
		// empty.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onViewAppear() {
		super.onViewAppear();
		// Reloading here means changes made on other pages, such as binding WeChat, show up on
		// return.
		loadSubscriptions();
	}

	@Override
	public void showWechatInfo(WechatQueryJsonDataModel wechatInfo) {
		// Three outcomes: unbound with a schema opens the binding page; otherwise a first-time
		// agreement with a schema opens that page; otherwise WECHAT is subscribed. When
		// agreementForFirst is null, nothing is sent.
		if (wechatInfo.getBindWeChat() != null && "false".equals(wechatInfo.getBindWeChat().getValue())
				&& !TextUtils.isEmpty(wechatInfo.getBindWeChat().getSchema())) {
			JumpRouter.open(getActivity(), wechatInfo.getBindWeChat()
					.getSchema());
		} else if (wechatInfo.getAgreementForFirst() != null) {
			if ("true".equals(wechatInfo.getAgreementForFirst().getValue())
					&& !TextUtils.isEmpty(wechatInfo.getAgreementForFirst().getSchema())) {
				JumpRouter.open(getActivity(), wechatInfo.getAgreementForFirst()
						.getSchema());
			} else {
				// Uses the row saved at tap time, since this runs after the asynchronous WeChat
				// query.
				subscriptionLoader.updateChannelSettings(getActivity(), selectedItem.title,
						"0", "WECHAT", subscribeCallback);
			}
		}
	}

	@Override
	public void onSendFinished(boolean isSuccess) {

	}
}
