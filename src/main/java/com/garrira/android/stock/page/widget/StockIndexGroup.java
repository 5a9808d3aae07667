/*
 * Shows quotes for three indices in child StockIndexItem views and keeps them fresh by polling.
 * requestIndexQuote sends a QuoteQuery, and the answer comes back as an EventBus QHTEvent on the
 * main thread. onEvent binds that answer, then scheduleRefresh posts refreshRunnable on the view's
 * Handler so the next request follows refreshInterval after the last update. Attaching creates the
 * runnable and registers the bus; detaching unregisters, cancels and resets state;
 * onVisibilityChanged starts or stops polling in between, using the requesting and
 * refreshScheduled flags.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zalderel.quote.entity.BasketEntity;
import com.zalderel.quote.market.MarketDetailKLineActivity;
import com.zalderel.quote.request.QuoteQuery;
import com.zenvatix.lib.event.QHTEvent;
import com.garrira.android.common.widget.WrapLayout;
import com.garrira.android.stock.R;

import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 标准指数数据显示控件
 */
public class StockIndexGroup extends WrapLayout {
	private static String indexKeyTag = "STOCK_INDEX_KEY";

	private long lastUpdateTime = 0;

	/**
	 * Milliseconds from the last answer to the next request; 0 or less turns timed polling off.
	 */
	private long refreshInterval = 5000;

	private boolean refreshScheduled = false;

	/**
	 * 网络请求中
	 */
	private boolean requesting = false;

	/**
	 * 定时请求网络Runnable
	 */
	private Runnable refreshRunnable = null;

	/**
	 * 3个Item控件
	 */
	StockIndexItem[] items = null;

	/**
	 * 股票数据请求
	 */
	QuoteQuery quoteRequester = null;

	/**
	 * 记录上次请求成功的数据摘要信息
	 */
	StringBuilder lastKeyBuilder = new StringBuilder();

	public StockIndexGroup(Context context) {
		super(context);
	}

	public StockIndexGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StockIndexGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		items = new StockIndexItem[3];
		items[0] = (StockIndexItem) findViewById(R.id.lay_stock_item1);
		items[1] = (StockIndexItem) findViewById(R.id.lay_stock_item2);
		items[2] = (StockIndexItem) findViewById(R.id.lay_stock_item3);
	}

	View.OnClickListener clickListener = null;

	/**
	 * 为3个item设置点击监听
	 */
	public void setItemClickListener(OnClickListener listener) {
		// Needs onFinishInflate to have filled items first.
		for (int i = 0; i < items.length; i++) {
			items[i].setOnClickListener(listener);
		}
	}

	/**
	 * Binds up to three entities to items in order and rebuilds lastKeyBuilder, joining fields
	 * with # and entries with ##, e.g. name#LDCP#UPMP#RISE_FALL#RISE_LMT##name#... A null list
	 * binds nothing and leaves the key empty, and a null entry adds the word null.
	 */
	private void bindBaskets(List<BasketEntity> entities) {
		int count = entities == null ? 0 : entities.size();
		count = Math.min(count, items.length);

		lastKeyBuilder.delete(0, lastKeyBuilder.length());
		for (int i = 0; i < count; i++) {
			BasketEntity entity = entities.get(i);
			if (entity == null) {
				lastKeyBuilder.append("null");
			} else {
				lastKeyBuilder.append(entity.SECU_NAME).append("#")
						.append(entity.LDCP).append("#")
						.append(entity.UPMP).append("#")
						.append(entity.RISE_FALL).append("#")
						.append(entity.RISE_LMT);
			}
			lastKeyBuilder.append("##");
			items[i].bind(entity);
		}
		// Drops the separator appended after the last entry.
		if (lastKeyBuilder.length() > 0) {
			lastKeyBuilder.delete(lastKeyBuilder.length() - 2, lastKeyBuilder
					.length());
		}
	}

	private void logDebug(String content) {
		Log.d("norin_stock", content);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(QHTEvent event) {
		// Only basket quote answers are handled; any other event on the bus is ignored.
		if (event.getCmd().equals("event_quote_Ans")) {
			if (event.getFuncId().equals("func_query_basket_quote")) {
				requesting = false;
				List<BasketEntity> basketEntityList = (List<BasketEntity>) event.getData()
						.get("data_query_basket_quote");
				bindBaskets(basketEntityList);
				// Timing starts from the answer, so with the 5000 ms interval the next request
				// goes out about 5000 ms later through the delayed post.
				lastUpdateTime = System.currentTimeMillis();
				if (refreshInterval > 0 && EventBus.getDefault().isRegistered(this)) {
					scheduleRefresh(false);
				}
			}
		}
	}

	/**
	 * 立即请求3个指数的行情数据。
	 */
	private void requestIndexQuote(String cause) {
		// Created on first use and dropped on detach.
		if(quoteRequester == null){
			quoteRequester = new QuoteQuery(getContext(),false);
		}
		// Cleared by the answer in onEvent, or when the view is hidden or detached.
		requesting = true;
		quoteRequester.queryBasketQuote("1000001|2399001|2399006", "", 3, "");
	}

	/**
	 * 根据更新时间和刷新时间间隔发送定时请求更新价格请求。
	 */
	public void scheduleRefresh(boolean immediately) {
		// Without a Handler the view is not attached, so nothing is scheduled.
		if (getHandler() == null) {
			return;
		}
		// The interval is only used after a first answer; a first call, a forced call or a
		// disabled interval requests at once.
		if (!immediately && lastUpdateTime != 0 && refreshInterval > 0) {
			long nextCountDown = System.currentTimeMillis() - lastUpdateTime;
			if (nextCountDown >= refreshInterval) {
				requestIndexQuote("beyond required duration " + nextCountDown);
			} else {
				if (refreshScheduled && refreshRunnable != null) {
					cancelScheduledRefresh();
				}
				refreshScheduled = true;
				// Waits out the rest of the interval; e.g. an update 3200 ms ago with a 5000 ms
				// interval posts after 1800 ms.
				nextCountDown = Math.max(refreshInterval - nextCountDown, 0);
				getHandler().postDelayed(refreshRunnable, nextCountDown);
			}
		} else {
			// Removing the pending post keeps it from sending a second request right after this
			// one.
			getHandler().removeCallbacks(refreshRunnable);
			requestIndexQuote("force refresh");
		}
	}

	/**
	 * 可见性变化时开始或停止定时刷新
	 */
	public void onVisibilityChanged(boolean visible, boolean winFocusMain) {
		registerBus(visible);
		if (visible) {
			// An outstanding request reschedules itself from onEvent, so none is started here.
			if (!requesting) {
				logDebug("====request start visible=" + visible + ",lifeCycle=" + winFocusMain);
				scheduleRefresh(false);
			}
		} else {
			// Clearing requesting lets the next show schedule again, even if the answer was missed
			// while the bus was unregistered.
			requesting = false;
			if (refreshScheduled) {
				logDebug("----request end visible=" + visible + ",lifeCycle=" + winFocusMain);
				cancelScheduledRefresh();
			}
		}
	}

	public void onNetworkChanged(int networkType, int previousType) {
		// Only a change from a type of 1 or less to one above 1 forces a refresh, ignoring the
		// last update time.
		if (previousType <= 1 && networkType > 1) {
			scheduleRefresh(true);
			logDebug("onNetChanged netType=" + networkType + ",preType=" + previousType);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Created here and dropped on detach; it clears refreshScheduled before requesting so
		// scheduleRefresh can post again.
		refreshRunnable = new Runnable() {

			@Override
			public void run() {
				refreshScheduled = false;
				requestIndexQuote("wait after required duration");
			}
		};
		registerBus(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		registerBus(false);
		cancelScheduledRefresh();
		refreshRunnable = null;

		// Reset so the first scheduleRefresh after reattaching requests immediately.
		lastUpdateTime = 0;
		requesting = false;
		quoteRequester = null;
	}

	/**
	 * 取消定时刷新请求
	 */
	private void cancelScheduledRefresh() {
		// refreshScheduled stays set when no Handler is available.
		if (getHandler() != null) {
			getHandler().removeCallbacks(refreshRunnable);
			refreshScheduled = false;
		}
	}

	/**
	 * 注册或注销EventBus
	 */
	public void registerBus(boolean register) {
		if (register) {
			// The isRegistered checks make repeated calls harmless, since EventBus rejects
			// registering the same subscriber twice.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
				logDebug("bus register");
			}
		} else {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
				logDebug("bus unregister");
			}
		}
	}

	/**
	 * Fragment点击处理
	 */
	public boolean onIndexClick(GarriraBaseFragmentV2 fragment, View v) {
		// Maps each item id to its market and code for the K-line screen; any other view returns
		// false so the caller can handle it.
		boolean validClick = true;
		int id = v.getId();
		if (R.id.lay_stock_item1 == id) {// 上证指数
			MarketDetailKLineActivity.launch(fragment.getActivity(), "1", "000001", getResources().getString(R.string.kwl_market_sh_index), 1);
		} else if (R.id.lay_stock_item2 == id) {// 深圳指数
			MarketDetailKLineActivity.launch(fragment.getActivity(), "2", "399001", getResources().getString(R.string.kwl_market_sz_index), 1);
		} else if (R.id.lay_stock_item3 == id) {// 创业指数
			MarketDetailKLineActivity.launch(fragment.getActivity(), "2", "399006", getResources().getString(R.string.kwl_market_cy_index), 1);
		} else {
			validClick = false;
		}
		return validClick;
	}
}
