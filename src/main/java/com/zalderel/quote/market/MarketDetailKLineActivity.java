package com.zalderel.quote.market;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.zalderel.quote.Constants2;
import com.zalderel.quote.MarketTimeCache;
import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zalderel.quote.base.BaseFragmentActivity;
import com.zalderel.quote.callback.CodeMessageCallback;
import com.zalderel.quote.callback.DialogCallback;
import com.zalderel.quote.callback.FlagCallback;
import com.zalderel.quote.db.MySelfDao;
import com.zalderel.quote.entity.ChartsEntity;
import com.zalderel.quote.entity.MySelfEntity;
import com.zalderel.quote.information.CommentActivity;
import com.zalderel.quote.information.MoreInformationActivity;
import com.zalderel.quote.information.NewsFragment;
import com.zalderel.quote.information.NoticeFragment;
import com.zalderel.quote.information.PlateDownRankFragment;
import com.zalderel.quote.information.PlateUpRankFragment;
import com.zalderel.quote.information.TurnRadioFragment;
import com.zalderel.quote.market.kline.KLineDayFragment;
import com.zalderel.quote.market.kline.KLineMinFragment;
import com.zalderel.quote.market.kline.KLineOverlapFragment;
import com.zalderel.quote.market.kline.KlineBaseFragment;
import com.zalderel.quote.market.kline.KlineDataBuilder;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.titlebar.RefreshTitleBar;
import com.zalderel.quote.util.MarketCodeMap;
import com.zalderel.quote.util.QuoteFormat;
import com.zalderel.quote.util.RepeatTimer;
import com.zalderel.quote.view.StockTitleView;
import com.zalderel.quote.view.TabGroupView;
import com.zenvavo.convert.MinuteCounter;
import com.zenvavo.entity.ColoredStickEntity;
import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.LineEntity;
import com.zenvavo.entity.ListChartData;
import com.zenvavo.entity.OHLCEntity;
import com.zenvavo.entity.kline.ExRightEntity;
import com.zenvavo.entity.kline.MarketTimeEntity;
import com.zenvavo.entity.kline.ResMinEntity;
import com.zenvatix.lib.entity.KLineRequestEntity;
import com.zenvatix.lib.entity.QuotationEntity;
import com.zenvatix.lib.event.QHTEvent;
import com.zenvatix.lib.model.ZenvaTixModel;
import com.zenvatix.lib.net.entity.CommonEntity;
import com.zenvatix.lib.utils.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements View.OnClickListener for the buy, sell, comment and add buttons and
 * RepeatTimer.TickListener for the periodic refresh. Chart, info and ranking fragments are created
 * on first display and afterwards only hidden and shown again.
 */
public class MarketDetailKLineActivity extends BaseFragmentActivity
		implements View.OnClickListener, RepeatTimer.TickListener {
	/**
	 * Packs the four identifiers under the same keys initArguments reads back, so a key renamed
	 * here must be renamed there too; secuType then decides which tabs, buttons and info fragments
	 * the screen builds.
	 */
	static public void launch(Context context, String market, String code, String name, int secuType) {
		Bundle bundle = new Bundle();
		bundle.putString("secu_market", market);
		bundle.putString("secu_code", code);
		bundle.putString("secu_name", name);
		bundle.putInt("secu_type", secuType);
		Intent intent = new Intent(context, MarketDetailKLineActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
		
	}

	/**
	 * header layout
	 */
	private RefreshTitleBar titleBar;

	/**
	 * Trade entry buttons; disabled in initViews for secuType 1 and 15, and on click they open a
	 * trade only after a successful login check.
	 */
	private ImageView buyButton;
	private ImageView sellButton;

	/**
	 * Toggles the security in and out of the personal list; its image mirrors inMyStock, which
	 * onClick flips only after the server answers with code 0.
	 */
	private ImageView addButton;
	private ImageView commentButton;

	/**
	 * code layout
	 */
	private StockTitleView stockTitleView;

	/**
	 *  KLine fragment
	 */

	private KLineMinFragment minFragment;
	/**
	 * Day, week and month charts are all KLineDayFragment instances, told apart by the kline type
	 * given to setKlineType on creation and by which chartsEntity series refreshChartData displays
	 * for their tab.
	 */
	private KLineDayFragment dayFragment;
	private KLineDayFragment weekFragment;
	private KLineDayFragment monthFragment;
	/**
	 * Reachable only through tab 4, which initKlineTabs adds for every secuType except 1.
	 */
	private KLineOverlapFragment overlapFragment;

	/**
	 * KLine tab of type
	 */
	private TabGroupView klineTypeTabs;
	/**
	 * Ranking tabs for secuType 1 and 15, notice-based tabs for the other types listed in
	 * initKlineTabs, and hidden for any type not listed there.
	 */
	private TabGroupView infoTypeTabs;

	/**
	 * KLine data and state
	 */
	protected ChartsEntity chartsEntity = new ChartsEntity();
	private LinearLayout klineChartLayout;
	/**
	 * Minute points fetched by the requestMinHistory callback; null until the first answer and
	 * read by KlineDataBuilder in buildMinLines.
	 */
	private List<ResMinEntity> minTimeList;
	/**
	 * Ex-rights records from the queryExRight answer; while null, applyExRights fills the adjusted
	 * prices with the raw ones.
	 */
	private List<ExRightEntity> exRights;
	/**
	 * Selected chart tab: 0 intraday, 1 day, 2 week, 3 month, 4 overlap. requestKLineData uses
	 * other codes, so tab 0 maps to kline type 1 and tabs 1 to 3 to types 3, 4 and 5.
	 */
	private int klineTypeIndex = 0;
	/**
	 * Selected info or ranking tab, set by showInfoFragment and showRankFragment, passed to the
	 * more screen and restored from result intents.
	 */
	private int infoTypeIndex = 0;
	/**
	 * Defaults kept when the launching intent carries no extras bundle.
	 */
	private String secuCode = "";
	private String market = "1";
	private String secuName = "--";
	/**
	 * Read at start from MySelfDao; decides whether btnAdd deletes or adds.
	 */
	private boolean inMyStock = false;
	/**
	 * Code of the index last requested for the overlap; day-bar answers whose stockCode equals it
	 * are stored as index bars. It stays empty until the overlap tab first asks for the index, so
	 * earlier day answers all go to the stock series.
	 */
	private String lastIndexCode = "";
	/**
	 * Set once the first day, week or month bars arrive; buildMinLines only rebuilds a period that
	 * has been loaded at least once.
	 */
	private boolean dayLoaded = false;
	private boolean weekLoaded = false;
	private boolean monthLoaded = false;
	/**
	 * Lets the first successful quote after intraday lines exist trigger one chart redraw; the
	 * pre-open clearing in onEvent also turns it off.
	 */
	private boolean firstMinLoad = true;
	private int secuType;
	private QuoteQuery dataLoader;
	private int timeoutMs;
	/**
	 * Latest quote answer; null until the first successful queryQuotation, and also supplies the
	 * suspension flag and date to requestKLineData.
	 */
	private QuotationEntity quotation;
	/**
	 * True until the first tick, which reloads regardless of trading time.
	 */
	private boolean firstRefresh = true;

	/**
	 * Session times for this market from MarketTimeCache; null when the cache has no entry, in
	 * which case the pre-open clearing is skipped.
	 */
	private MarketTimeEntity marketTime;
	/**
	 * Drives onTick; created in initArguments, started in onResume and stopped in onPause.
	 */
	private RepeatTimer statusController; // 定时刷新
	/**
	 * Cleared when a connectivity broadcast finds neither mobile nor Wi-Fi connected; while false,
	 * a broadcast that finds a connection reloads the quote and the current chart.
	 */
	private boolean networkAvailable = true;
	/**
	 * Adjust mode sent as WhtTP in every bar request; starts from the cached status, forced to 0
	 * when the security cannot show the adjust menu, and changed by the bar fragments' index
	 * listeners.
	 */
	private int adjustType = MarketTimeCache.getInstance().getStatus();
	/**
	 * Passed to the day, week and month fragments to enable or disable their adjust control.
	 */
	private boolean hasAdjustment = false;
	/**
	 * Local store of the personal list, updated after the server confirms an add or delete.
	 */
	private MySelfDao myStockManager;
	private RelativeLayout backgroundLayout;

	/**
	 * Setup order matters: initArguments fills secuType, market and code before the tabs and views
	 * read them, and initViews creates dataLoader and titleBar before setRefreshListener and the
	 * ex-rights query below use them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kwl_quote_market_detail);
		
		initArguments();
		initKlineTabs();
		initViews();
		setRefreshListener();
		dataLoader.queryExRight(market, secuCode);
	}

	private void initArguments() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			secuCode = bundle.getString("secu_code");
			market = bundle.getString("secu_market");
			secuName = bundle.getString("secu_name");
			secuType = bundle.getInt("secu_type");
		}
		// Adjust availability is decided only when a code is present; with an empty or null code
		// both fields keep their initial values.
		if (secuCode != null && !StringUtil.isEmpty(secuCode)) {
			// don't display adjust menu
			if (!QuoteFormat.isDisplayable(market, secuCode, secuType)) {
				// Forcing 0 here means every bar request from this screen sends WhtTP 0 unless a
				// fragment listener changes it later.
				adjustType = 0;
				hasAdjustment = false;
			} else {
				hasAdjustment = true;
			}
		}
		marketTime = MarketTimeCache.getInstance().getTimeMap().get(market);
		// Created here so that onResume, which runs after onCreate, can start it.
		statusController = new RepeatTimer(this);
	}

	/**
	 * Paired with unregisterNetworkReceiver in onPause; called from onResume each time the screen
	 * comes back.
	 */
	private void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(networkReceiver, filter);
	}

	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * this must only follow registerNetworkReceiver.
	 */
	private void unregisterNetworkReceiver() {
		this.unregisterReceiver(networkReceiver);
	}

	/**
	 * Treats the device as online when either the mobile or the Wi-Fi network reports connected.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 网络状态
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
			boolean wifiConnected = wifiNetInfo != null && wifiNetInfo.isConnected();
			// Both down, or both unknown because getNetworkInfo returned null, counts as offline.
			if (!mobConnected && !wifiConnected) {
				networkAvailable = false;
			} else {
				// Reload only on a connected broadcast while marked offline: time data, quote, the
				// current info tab for the types that have one, and the bars of the current chart
				// tab.
				if (!networkAvailable) {
					// Reset the quote
					dataLoader.queryTimeHq(market, secuCode, 20, "1", "1");
					dataLoader.queryQuotation(market, secuCode);
					switch (secuType) {
						case 1:
						case 15:
						case 16:
						case 17:
						case 18:
						case 22:
						case 23:
						case 31:
						case 32:
						case 33:
						case 38:
						case 39:
						case 47:
							infoTypeTabs.setCurrIndex(infoTypeIndex);
							break;
						default:
							break;
					}
					// Same tab-to-type mapping as the tab listener: 0 to 1, 1 to 3, 2 to 4, 3 to
					// 5.
					switch (klineTypeIndex) {
					case 0:
						requestKLineByType(1);
						break;
					case 1:
						requestKLineByType(3);
						break;
					case 2:
						requestKLineByType(4);
						break;
					case 3:
						requestKLineByType(5);
						break;
					// The overlap needs stock day bars first; when they already exist only the
					// index bars are fetched, and when both exist nothing is sent.
					case 4:
						// reset
						if (chartsEntity.getDayOHLC() == null || chartsEntity.getDayOHLC().size() <= 1) {
							overlapFragment.resetChart();
							requestKLineByType(3);
						} else if (chartsEntity.getStockIndexOHLC() == null
								|| chartsEntity.getStockIndexOHLC().size() <= 1) {
							overlapFragment.resetChart();
							lastIndexCode = KlineDataBuilder.getIndexCode(market, secuCode);
							// With fewer stock day bars than MinuteCounter.getMinuteCount(3) - 1
							// the index is requested with no range or count; otherwise the request
							// spans the first to the last stock bar date with a count of 1000,
							// limiting the index to the dates of the stock series.
							if (chartsEntity.getDayOHLC() == null || chartsEntity.getDayOHLC().size() < MinuteCounter.getMinuteCount(3) - 1) {
								requestKLineData(3, market, lastIndexCode, 0, 0, 0);
							} else {
								int startDate = chartsEntity.getDayOHLC().get(0).getDate();
								int endDate = chartsEntity.getDayOHLC()
										.get(chartsEntity.getDayOHLC().size() - 1).getDate();
								requestKLineData(3, market, lastIndexCode, startDate, endDate,
										1000);
							}
						}
						break;
					default:
						break;
					}
				}
			}
		}
	};

	/**
	 * Mirrors onResume: events stop reaching the paused screen, the receiver is released and the
	 * timer stops, so no periodic reloads run while paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (networkReceiver != null) {
			unregisterNetworkReceiver();
		}
		statusController.stop();
	}

	/**
	 * Registers for events before starting the timer, so answers to requests sent by the first
	 * tick reach onEvent.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		registerNetworkReceiver();

		statusController.startImmediately();

		// The adjust mode lives in MarketTimeCache and bar fragment listeners write it there; if
		// it changed while this screen was away, the new value is pushed to existing fragments and
		// their bars are reloaded.
		int status = MarketTimeCache.getInstance().getStatus();
		if (adjustType != status) {
			adjustType = status;
			applyAdjustType();
			syncExRights();
		}
	}

	protected void initViews() {
		// 基础元素
		dataLoader = new QuoteQuery(this, false);
		timeoutMs = 5000;

		titleBar = (RefreshTitleBar) findViewById(R.id.kwl_titlebar);
		dataLoader.queryExRight(market,secuCode);
	   // set title
		String market_type = " ";
		// Market "2" gets " SZ", "1" gets " SH", anything else a single space; for name N, market
		// "1" and code 600000 the title reads "N SH600000".
		if("2".equals( market)){
			market_type = " SZ";
		}else if("1".equals( market)){
			market_type = " SH";
		}
		String titleTex = secuName+market_type+secuCode;
		titleBar.setTitleText(titleTex);

		backgroundLayout = (RelativeLayout) findViewById(R.id.kwl_background);

		klineChartLayout = (LinearLayout) findViewById(R.id.kLineChart);

		// 小头图
		stockTitleView = (StockTitleView) findViewById(R.id.kwl_stock_title_view);
		stockTitleView.setMarket(market);
		stockTitleView.setSecuCode(secuCode);

		/** bottom **/
		buyButton = (ImageView) findViewById(R.id.buy);
		buyButton.setOnClickListener(this);

		sellButton = (ImageView) findViewById(R.id.sell);
		sellButton.setOnClickListener(this);

		commentButton = (ImageView) findViewById(R.id.btnComment);
		commentButton.setOnClickListener(this);

		// secuType 1 and 15 get the simple header and disabled trade and comment buttons; the same
		// two types get ranking fragments instead of notice and news below.
		if (secuType == 1 || secuType == 15) {
			stockTitleView.setSimpleMode(true);
			sellButton.setEnabled(false);
			buyButton.setEnabled(false);
			commentButton.setEnabled(false);
		}

		addButton = (ImageView) findViewById(R.id.btnAdd);
		addButton.setOnClickListener(this);
		if (secuType != 1 && secuType != 15) {
			showInfoFragment(0);
		}else{
			showRankFragment(0);
		}

		// Only MARKET, SECU_CODE and SECU_NAME are set for the lookup; the result sets both the
		// button image and inMyStock.
		myStockManager = new MySelfDao();
		MySelfEntity stock = new MySelfEntity();
		stock.MARKET = market;
		stock.SECU_CODE = secuCode;
		stock.SECU_NAME = secuName;
		if (myStockManager.exists(stock)) {
			// 已经添加
			addButton.setImageResource(R.drawable.kwl_btn_mystock_delete);
			inMyStock = true;
		} else {
			// 未添加
			addButton.setImageResource(R.drawable.kwl_btn_mystock_add);
			inMyStock = false;
		}
	}

	/**
	 * Titles are added in a fixed order so indices 0 to 3 always mean intraday, day, week and
	 * month; the overlap title is appended last and only when secuType is not 1, so index 4 never
	 * exists for that type.
	 */
	private void initKlineTabs() {
		Resources r = getResources();
		List<String> titles = new ArrayList<String>();
		titles.add(r.getString(R.string.kwl_type_min));
		titles.add(r.getString(R.string.kwl_type_day));
		titles.add(r.getString(R.string.kwl_type_week));
		titles.add(r.getString(R.string.kwl_type_month));
		// 类型1不显示叠加的klineTab
		if (secuType != 1) {
			titles.add(r.getString(R.string.kwl_type_superposition));
		}
		klineTypeTabs = (TabGroupView) findViewById(R.id.tab_kline_type);
		klineTypeTabs.setTitles(titles);
		klineTypeTabs.setOnTabChangeListener(new TabGroupView.TabChangeListener() {
			@Override
			public void onTabChanged(int newIndex) {
				// Runs first because it creates the fragment the cases below call showRefresh,
				// showLoading or resetChart on.
				showKlineFragment(newIndex);
				switch (newIndex) {
				case 0:
					// The intraday request is sent on every selection; the spinner shows only
					// while no lines have arrived.
					if (chartsEntity.getMinLines() == null) {
						minFragment.showRefresh();
					}
					requestKLineByType(1);
					break;
				case 1:
					// A series with one bar or fewer counts as not loaded and is fetched again;
					// otherwise the held data is redrawn.
					if (chartsEntity.getDayOHLC() == null || chartsEntity.getDayOHLC().size() <= 1) {
						dayFragment.showLoading();
						requestKLineByType(3);
					} else {
						refreshChartData();
					}
					break;
				case 2:
					if (chartsEntity.getWeekOHLC() == null || chartsEntity.getWeekOHLC().size() <= 1) {
						weekFragment.showLoading();
						requestKLineByType(4);
					} else {
						refreshChartData();
					}
					break;
				case 3:
					if (chartsEntity.getMonthOHLC() == null || chartsEntity.getMonthOHLC().size() <= 1) {
						monthFragment.showLoading();
						requestKLineByType(5);
					} else {
						refreshChartData();
					}
					break;
				// The overlap is built in two steps, stock day bars first and then the index bars
				// of the same span, as in the network receiver.
				case 4:
					// reset
					if (chartsEntity.getDayOHLC() == null || chartsEntity.getDayOHLC().size() <= 1) {
						overlapFragment.resetChart();
						requestKLineByType(3);
					} else if (chartsEntity.getStockIndexOHLC() == null
							|| chartsEntity.getStockIndexOHLC().size() <= 1) {
						overlapFragment.resetChart();
						lastIndexCode = KlineDataBuilder.getIndexCode(market, secuCode);
						if (chartsEntity.getDayOHLC() == null || chartsEntity.getDayOHLC().size() < MinuteCounter.getMinuteCount(3) - 1) {
							requestKLineData(3, market, lastIndexCode, 0, 0, 0);
						} else {
							int startDate = chartsEntity.getDayOHLC().get(0).getDate();
							int endDate = chartsEntity.getDayOHLC()
									.get(chartsEntity.getDayOHLC().size() - 1).getDate();
							requestKLineData(3, market, lastIndexCode, startDate, endDate,
									1000);
						}
					} else {
						refreshChartData();
					}
					break;
				default:
					break;
				}
				klineTypeIndex = newIndex;
			}
		});
		// Selects tab klineTypeIndex, which is still 0 at this point.
		klineTypeTabs.setCurrIndex(klineTypeIndex);

		infoTypeTabs = (TabGroupView) findViewById(R.id.tab_info_type);
		// Types 1, 15, 16, 17, 18, 22, 23 and 31 get full info tabs; 32, 33, 38, 39 and 47 get the
		// notice-only tabs and keep the row's current visibility; any other type hides the row.
		switch (secuType) {
			case 1:
			case 15:
			case 16:
			case 17:
			case 18:
			case 22:
			case 23:
			case 31:
				infoTypeTabs.setVisibility(View.VISIBLE);
				initInfoTabs();
				break;
			case 32:
			case 33:
			case 38:
			case 39:
			case 47:
				initSimpleInfoTabs();
				break;
			default:
				infoTypeTabs.setVisibility(View.GONE);
				break;
		}
	}


	/**
	 * Offers only the notice tab; tab 0 shows the notice fragment and other indices do nothing.
	 */
	private void initSimpleInfoTabs() {
		Resources r = getResources();
		List<String> titles = new ArrayList<String>();
			if (secuType != 1 && secuType != 15) {
				titles.add(r.getString(R.string.kwl_type_notice));
			}
		infoTypeTabs.setTitles(titles);
		infoTypeTabs.setOnTabChangeListener(new TabGroupView.TabChangeListener() {
			@Override
			public void onTabChanged(int newIndex) {
				switch (newIndex) {
					case 0:
						showInfoFragment(0);
						break;
					default:
						break;
				}
			}
		});
	}
	/**
	 * Types 1 and 15 get up, down and turnover ranking tabs; the rest get notice, news and a more
	 * tab that opens another screen.
	 */
	private void initInfoTabs() {
		Resources r = getResources();
		List<String> titles = new ArrayList<String>();
		if (secuType != 1 && secuType != 15) {
			titles.add(r.getString(R.string.kwl_type_notice));
			titles.add(r.getString(R.string.kwl_information));
			titles.add(r.getString(R.string.kwl_type_more));
		} else {
			// 代码不以B开头且不在代码表中时隐藏资讯区
			if (!secuCode.substring(0, 1).equals("B")) {
				// For type 1 or 15, the information area is hidden when the code neither starts
				// with B nor has a market-plus-code key in MarketCodeMap.codeMap; market 1 with
				// code 000300 looks up the key 1000300.
				MarketCodeMap.getInstance();
				// Returning here leaves the tab row with no titles and no listener.
				if (MarketCodeMap.codeMap.get(market + secuCode) == null) {
					infoTypeTabs.setVisibility(View.GONE);
					FrameLayout tmpLayout = (FrameLayout) findViewById(R.id.information_layout);
					tmpLayout.setVisibility(View.GONE);
					return;
				}
			}
			titles.add(r.getString(R.string.kwl_up_list));
			titles.add(r.getString(R.string.kwl_drop_list));
			titles.add(r.getString(R.string.kwl_exchange_list));
		}
		infoTypeTabs.setTitles(titles);

		infoTypeTabs.setOnTabChangeListener(new TabGroupView.TabChangeListener() {
			@Override
			public void onTabChanged(int newIndex) {
				// The type is checked inside one shared handler, so the same tab index means a
				// ranking for types 1 and 15 and an info page for the others.
				if (secuType == 1 || secuType == 15) {
					switch (newIndex) {
						case 0:
							showRankFragment(0);
							break;
						case 1:
							showRankFragment(1);
							break;
						case 2:
							showRankFragment(2);
							break;
					}
				}else{
					switch (newIndex) {
						case 0:
							showInfoFragment(0);
							break;
						case 1:
							showInfoFragment(1);
							break;
						case 2:
							// Opens MoreInformationActivity with request code 0 and the current
							// info index; onActivityResult reads "index" back and reselects that
							// tab.
							Intent intent = new Intent(MarketDetailKLineActivity.this, MoreInformationActivity.class);
							intent.putExtra("secu_code", secuCode);
							intent.putExtra("secu_name", secuName);
							intent.putExtra("secu_market", market);
							intent.putExtra("index", infoTypeIndex);
							startActivityForResult(intent, 0);
							break;
					}
				}

			}
		});

	}

	/**
	 * Hides every created chart fragment except the one at newIndex; the null checks are needed
	 * because a fragment exists only after its tab was shown once. An index outside 0 to 4 hides
	 * nothing.
	 */
	private void hideKlineFragments(FragmentTransaction fragmentTransaction, int newIndex) {
		switch (newIndex) {
		case 0:
			if (dayFragment != null) {
				fragmentTransaction.hide(dayFragment);
			}
			if (weekFragment != null) {
				fragmentTransaction.hide(weekFragment);
			}
			if (monthFragment != null) {
				fragmentTransaction.hide(monthFragment);
			}
			if (overlapFragment != null) {
				fragmentTransaction.hide(overlapFragment);
			}
			break;
		case 1:
			if (minFragment != null) {
				fragmentTransaction.hide(minFragment);
			}
			if (weekFragment != null) {
				fragmentTransaction.hide(weekFragment);
			}
			if (monthFragment != null) {
				fragmentTransaction.hide(monthFragment);
			}
			if (overlapFragment != null) {
				fragmentTransaction.hide(overlapFragment);
			}
			break;
		case 2:
			if (minFragment != null) {
				fragmentTransaction.hide(minFragment);
			}
			if (dayFragment != null) {
				fragmentTransaction.hide(dayFragment);
			}
			if (monthFragment != null) {
				fragmentTransaction.hide(monthFragment);
			}
			if (overlapFragment != null) {
				fragmentTransaction.hide(overlapFragment);
			}
			break;
		case 3:
			if (minFragment != null) {
				fragmentTransaction.hide(minFragment);
			}
			if (dayFragment != null) {
				fragmentTransaction.hide(dayFragment);
			}
			if (weekFragment != null) {
				fragmentTransaction.hide(weekFragment);
			}
			if (overlapFragment != null) {
				fragmentTransaction.hide(overlapFragment);
			}
			break;
		case 4:
			if (minFragment != null) {
				fragmentTransaction.hide(minFragment);
			}
			if (dayFragment != null) {
				fragmentTransaction.hide(dayFragment);
			}
			if (weekFragment != null) {
				fragmentTransaction.hide(weekFragment);
			}
			if (monthFragment != null) {
				fragmentTransaction.hide(monthFragment);
			}
			break;
		default:
			break;
		}
	}
	

	/**
	 * Hides both info fragments, then adds the chosen one with its arguments on first use or
	 * refreshes and shows it later. The notice fragment gets the name under stockName while news
	 * uses secu_name.
	 */
	private void showInfoFragment(int newIndex) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		hideInfoFragments(fragmentTransaction);
		infoTypeIndex = newIndex;
		switch (newIndex) {
		case 0:
			if (noticeFragment == null) {
				noticeFragment = new NoticeFragment();
				Bundle bundle = new Bundle();
				bundle.putString("secu_market", market);
				bundle.putString("secu_code", secuCode);
				bundle.putString("stockName", secuName);
				noticeFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.information_layout, noticeFragment);
			} else {
				noticeFragment.refresh();
				fragmentTransaction.show(noticeFragment);
			}
			break;
		case 1:
			if (newsFragment == null) {
				newsFragment = new NewsFragment();
				Bundle bundle = new Bundle();
				bundle.putString("secu_market", market);
				bundle.putString("secu_code", secuCode);
				bundle.putString("secu_name", secuName);
				newsFragment.setArguments(bundle);
				fragmentTransaction.add(R.id.information_layout, newsFragment);
			} else {
				newsFragment.refresh();
				fragmentTransaction.show(newsFragment);
			}
			break;
		default:
			break;
		}
		// Unlike the other fragment switches this uses commit, which throws IllegalStateException
		// when called after the activity has saved its state.
		fragmentTransaction.commit();
	}

	/**
	 * 涨幅榜
	 */
	private PlateUpRankFragment plateUpFragment;

	/**
	 * 跌幅榜
	 */
	private PlateDownRankFragment plateDownFragment;

	/**
	 * 公告
	 */
	private NoticeFragment noticeFragment;

	/**
	 * Turnover ranking, shown by ranking tab 2.
	 */
	private TurnRadioFragment turnRadioFragment;

    /**
     * Same add-or-refresh pattern as showInfoFragment for the three ranking fragments;
     * commitAllowingStateLoss lets the switch go through even after state is saved, at the cost of
     * that change not being restored.
     */
    private void showRankFragment(int newIndex) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        hideRankFragments(fragmentTransaction);
        infoTypeIndex = newIndex;
        switch (newIndex) {
            case 0:
                if (plateUpFragment == null) {
                    plateUpFragment = new PlateUpRankFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("secu_market", market);
                    bundle.putString("secu_code", secuCode);
                    plateUpFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.information_layout, plateUpFragment);
                } else {
                    plateUpFragment.refresh();
                    fragmentTransaction.show(plateUpFragment);
                }
                break;
			case 1:
				if (plateDownFragment == null) {
					plateDownFragment = new PlateDownRankFragment();
					Bundle bundle = new Bundle();
					bundle.putString("secu_market", market);
					bundle.putString("secu_code", secuCode);
					plateDownFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.information_layout, plateDownFragment);
				} else {
					plateDownFragment.refresh();
					fragmentTransaction.show(plateDownFragment);
				}
				break;
			case 2:
				if (turnRadioFragment == null) {
					turnRadioFragment = new TurnRadioFragment();
					Bundle bundle = new Bundle();
					bundle.putString("secu_market", market);
					bundle.putString("secu_code", secuCode);
					turnRadioFragment.setArguments(bundle);
					fragmentTransaction.add(R.id.information_layout, turnRadioFragment);
				} else {
					turnRadioFragment.refresh();
					fragmentTransaction.show(turnRadioFragment);
				}
				break;
            default:
                break;
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

	/**
	 * Hides every created info fragment; the chosen one is added or shown again in the same
	 * transaction, so the hide and show apply together on commit.
	 */
	private void hideInfoFragments(FragmentTransaction fragmentTransaction) {
		if (newsFragment != null) {
			fragmentTransaction.hide(newsFragment);
		}
		if (noticeFragment != null) {
			fragmentTransaction.hide(noticeFragment);
		}
	}

	private void hideRankFragments(FragmentTransaction fragmentTransaction) {
		if (plateDownFragment != null) {
			fragmentTransaction.hide(plateDownFragment);
		}
		if (plateUpFragment != null) {
			fragmentTransaction.hide(plateUpFragment);
		}
		if (turnRadioFragment != null) {
			fragmentTransaction.hide(turnRadioFragment);
		}
	}

	/**
	 * Creates each chart fragment on first display with the security identity and, for day, week
	 * and month, the current adjust mode and whether adjusting is enabled; later calls only show
	 * it.
	 */
	private void showKlineFragment(int newIndex) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		hideKlineFragments(fragmentTransaction, newIndex);
		switch (newIndex) {
		case 0:
			if (minFragment == null) {
				minFragment = new KLineMinFragment();
				Bundle bundle = new Bundle();
				bundle.putString("secu_name", secuName);
				bundle.putString("secu_code", secuCode);
				bundle.putString("secu_market", market);
				bundle.putInt("secu_type", secuType);
				minFragment.setArguments(bundle);
				minFragment.setOrientation("portrait");
                minFragment.setSecuType(secuType);

                minFragment.setSectionInfoColor(ThemeColors.getInstance().sectionInfoColor);
                minFragment.setTextColor(ThemeColors.getInstance().textBlackColor);

                fragmentTransaction.add(R.id.kLineChart, minFragment);
			} else {
				fragmentTransaction.show(minFragment);
			}
			break;
		case 1:
			if (dayFragment == null) {
				dayFragment = new KLineDayFragment();
				dayFragment.setLandscape(false);
				Bundle bundle = new Bundle();
				bundle.putString("secu_name", secuName);
				bundle.putString("secu_code", secuCode);
				bundle.putString("secu_market", market);
				bundle.putInt("secu_type", secuType);
				dayFragment.setArguments(bundle);
				dayFragment.setKlineType(3);
				dayFragment.setAdjustType(adjustType);
				dayFragment.setAdjustEnabled(hasAdjustment);
				// Changing adjust mode on the day chart stores it in MarketTimeCache and pushes it
				// to every existing bar fragment; unlike week and month it sends no new request
				// here.
				dayFragment.setOnIndexListener(new KlineBaseFragment.OnIndexListener() {
					@Override
					public void onIndexChanged(int index) {
						adjustType = index;
						MarketTimeCache.getInstance().setStatus(adjustType);
						applyAdjustType();
					}
				});
				fragmentTransaction.add(R.id.kLineChart, dayFragment);
			} else {
				fragmentTransaction.show(dayFragment);
			}
			break;
		case 2:
			if (weekFragment == null) {
				weekFragment = new KLineDayFragment();
				weekFragment.setLandscape(false);
				Bundle bundle = new Bundle();
				bundle.putString("secu_name", secuName);
				bundle.putString("secu_code", secuCode);
				bundle.putString("secu_market", market);
				bundle.putInt("secu_type", secuType);
				weekFragment.setArguments(bundle);
				weekFragment.setKlineType(4);
				weekFragment.setAdjustType(adjustType);
				weekFragment.setAdjustEnabled(hasAdjustment);
				weekFragment.setOnIndexListener(new KlineBaseFragment.OnIndexListener() {
					@Override
					public void onIndexChanged(int index) {
						// adjustType is assigned before the request because requestKLineData
						// copies it into WhtTP; the count is MinuteCounter.getMinuteCount(4) with
						// no date range.
						adjustType = index;
						int counter = MinuteCounter.getMinuteCount(4);
						requestKLineData(4, market, secuCode, 0, 0, counter);
						MarketTimeCache.getInstance().setStatus(adjustType);
						applyAdjustType();
					}
				});
				fragmentTransaction.add(R.id.kLineChart, weekFragment);
			} else {
				fragmentTransaction.show(weekFragment);
			}
			break;
		case 3:
			if (monthFragment == null) {
				monthFragment = new KLineDayFragment();
				monthFragment.setLandscape(false);
				Bundle bundle = new Bundle();
				bundle.putString("secu_name", secuName);
				bundle.putString("secu_code", secuCode);
				bundle.putString("secu_market", market);
				bundle.putInt("secu_type", secuType);
				monthFragment.setArguments(bundle);
				monthFragment.setKlineType(4);
				monthFragment.setKlineType(5);
				monthFragment.setAdjustType(adjustType);
				monthFragment.setAdjustEnabled(hasAdjustment);
				monthFragment.setOnIndexListener(new KlineBaseFragment.OnIndexListener() {
					@Override
					public void onIndexChanged(int index) {
						adjustType = index;
						int counter = MinuteCounter.getMinuteCount(5);
						requestKLineData(5, market, secuCode, 0, 0, counter);
						MarketTimeCache.getInstance().setStatus(adjustType);
						applyAdjustType();
					}
				});
				fragmentTransaction.add(R.id.kLineChart, monthFragment);
			} else {
				fragmentTransaction.show(monthFragment);
			}
			break;
		case 4:
			// The overlap fragment gets its identity through setters rather than an arguments
			// bundle, and its data only through refreshChartData.
			if (overlapFragment == null) {
				overlapFragment = new KLineOverlapFragment();
				overlapFragment.setMarket(market);
				overlapFragment.setSecuCode(secuCode);
				overlapFragment.setStockName(secuName);
				overlapFragment.setSecuType(secuType);

				fragmentTransaction.add(R.id.kLineChart, overlapFragment);
			} else {
				fragmentTransaction.show(overlapFragment);
			}
			break;
		default:
			break;
		}
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Request code 0 comes from the more screen and carries the info tab under "index", applied
	 * only for the types that have info tabs; request code 1 carries a chart tab under
	 * "kline_type_index".
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {
			switch (secuType) {
			case 1:
			case 15:
			case 16:
			case 17:
			case 18:
			case 22:
			case 23:
			case 31:
			case 32:
			case 33:
			case 38:
			case 39:
			case 47:
				int oldInfoTypeIndex = data.getIntExtra("index", 0);
				infoTypeTabs.setCurrIndex(oldInfoTypeIndex);
				break;
			default:
				break;
			}
		}else if(requestCode == 1){
			int oldInfoTypeIndex = data.getIntExtra("kline_type_index", 0);
			klineTypeTabs.setCurrIndex(oldInfoTypeIndex);
		}

	}
	/**
	 * 资讯
	 */
	private NewsFragment newsFragment;


	/**
	 * A manual refresh also posts funcMarketDetailHq, so the local rebuild in onEvent runs just as
	 * after a timer tick.
	 */
	private void setRefreshListener() {
		titleBar.setRefreshLis(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData();
				QuoteQuery.postEvent("funcMarketDetailHq");
			}
		});
	}

	/**
	 * 刷新头部数据
	 */
	private void refreshQuoteViews() {
		// quotation is null until the first successful quote answer; this path dereferences
		// minFragment, so it relies on the intraday fragment having been created by
		// showKlineFragment(0).
		if (quotation != null) {
			stockTitleView.setQuoteEntity(quotation);
			if (minFragment.getQuoteView() != null)
				minFragment.getQuoteView().setQuoteEntity(quotation);
		}
	}

	/**
	 * 刷新 数据和UI
	 */
	private void refreshChartData() {
		// 刷新图表
		switch (klineTypeIndex) {
		// Only the fragment of the current tab receives data; the others pick up the same
		// chartsEntity when refreshChartData runs with their tab selected. The intraday chart is
		// drawn only once at least one line exists.
		case 0:
			minFragment.setMarket(market);
			minFragment.setSecuCode(secuCode);
			minFragment.setStockName(secuName);
			minFragment.setSecuType(secuType);
			minFragment.setChartsEntity(chartsEntity);
			if (chartsEntity.getMinLines() != null && chartsEntity.getMinLines().size() > 0)
				// 通知显示
				minFragment.showMinChart();
			break;
		// Bar fragments also receive exRights, which is still null if the ex-rights answer has not
		// arrived.
		case 1:
			if (dayFragment != null) {
				dayFragment.setMarket(market);
				dayFragment.setSecuCode(secuCode);
				dayFragment.setSecuType(secuType);
				dayFragment.setExRights(exRights);
				dayFragment.setChartsEntity(chartsEntity);
				if (chartsEntity.getDayOHLC() != null && chartsEntity.getDayOHLC().size() > 0) {
					dayFragment.showKline();
				}
			}
			break;
		case 2:
			if (weekFragment != null) {
				weekFragment.setMarket(market);
				weekFragment.setSecuCode(secuCode);
				weekFragment.setSecuType(secuType);
				weekFragment.setExRights(exRights);
				weekFragment.setChartsEntity(chartsEntity);
				if (chartsEntity.getWeekOHLC() != null && chartsEntity.getWeekOHLC().size() > 0) {
					weekFragment.showKline();
				}
			}
			break;
		case 3:
			if (monthFragment != null) {
				monthFragment.setMarket(market);
				monthFragment.setSecuCode(secuCode);
				monthFragment.setSecuType(secuType);
				monthFragment.setExRights(exRights);
				monthFragment.setChartsEntity(chartsEntity);
				if (chartsEntity.getMonthOHLC() != null && chartsEntity.getMonthOHLC().size() > 0) {
					monthFragment.showKline();
				}
			}
			break;
		// The overlap draws only when both the stock and the index day series are non-empty.
		case 4:
			if (overlapFragment != null) {
				overlapFragment.setChartsEntity(chartsEntity);
				if (chartsEntity.getDayOHLC() != null && chartsEntity.getStockIndexOHLC() != null
						&& chartsEntity.getDayOHLC().size() > 0 && chartsEntity.getStockIndexOHLC().size() > 0) {
					overlapFragment.showOverlap();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * refresh cmd cross page
	 */
	public void refreshData() {

		// Skipped while the title bar hides its refresh control; the progress shown here is hidden
		// in onEvent after any quote answer.
		if (!titleBar.isRefreshHidden()) {
			titleBar.showProgress();

			dataLoader.queryQuotation(market, secuCode);
			// Does nothing until a quote and at least one intraday point exist, so on early calls
			// only the quote and time requests go out.
			requestMinHistory(market, secuCode);
			// update the min line base LineId!
			dataLoader.queryTimeHq(market, secuCode, 20, "1", "1");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 买入
		if (id == R.id.buy) {
			// Trading requires login; openTrade gets 1 for buy and 0 for sell.
			dialogHelper.checkLogin(this, new FlagCallback() {
				@Override
				public void onStateChanged(boolean hasLogin) {
					if (hasLogin) {
						dialogHelper.openTrade(MarketDetailKLineActivity.this, market,
								secuCode, 1);
					}
				}
			});
		// 卖出
		} else if (id == R.id.sell) {
			dialogHelper.checkLogin(this,
					new FlagCallback() {
						@Override
						public void onStateChanged(boolean hasLogin) {
							if (hasLogin) {
								dialogHelper.openTrade(
										MarketDetailKLineActivity.this,
										market, secuCode,
										0);
							}
						}
					});
		} else if (id == R.id.btnComment) {
			Intent intent = new Intent(this, CommentActivity.class);
			intent.putExtra("secu_code", secuCode);
			intent.putExtra("secu_name", secuName);
			intent.putExtra("secu_market", market);
			startActivity(intent);
		} else if (id == R.id.btnAdd) {
			dialogHelper.checkLogin(this, new FlagCallback() {
				@Override
				public void onStateChanged(boolean hasLogin) {
					if (hasLogin) {
						// The loading dialog shown here is closed in each server callback, on
						// success and on failure.
						dialogHelper.showLoading(MarketDetailKLineActivity.this, true, null);
						if (inMyStock) {
							// 已经添加
							dialogHelper.deleteMyStock(MarketDetailKLineActivity.this, secuCode, market, new CodeMessageCallback() {
								@Override
								public void onCodeMessage(final int code, final String message) {
									dialogHelper.showLoading(MarketDetailKLineActivity.this, false, null);

									// Code 0 means success: the flag, the icon and the local store
									// change together; any other code only shows the server
									// message when it is non-empty and leaves state unchanged.
									if (code == 0) {
										dialogHelper.showDialog((Context) MarketDetailKLineActivity.this, "", "删除自选股成功",
												(CharSequence[]) null, (DialogCallback) null);
										inMyStock = false;
										addButton.setImageResource(R.drawable.kwl_btn_mystock_add);
										MySelfEntity stock = new MySelfEntity();
										stock.MARKET = market;
										stock.SECU_CODE = secuCode;
										// Removal matches on market and code only.
										myStockManager.removeByStock(stock);
									} else if (!StringUtil.isEmpty(message)) {
										dialogHelper.showDialog((Context) MarketDetailKLineActivity.this, "", message,
												(CharSequence[]) null, (DialogCallback) null);
									}
								}
							});
						} else {
							// 未添加
							dialogHelper.addMyStock(MarketDetailKLineActivity.this, secuCode, market, secuType + "", new CodeMessageCallback() {
								@Override
								public void onCodeMessage(final int code, final String message) {
									dialogHelper.showLoading(MarketDetailKLineActivity.this, false, null);

									if (code == 0) {
										dialogHelper.showDialog((Context) MarketDetailKLineActivity.this, "", "添加自选股成功",
												(CharSequence[]) null, (DialogCallback) null);
										inMyStock = true;
										addButton.setImageResource(R.drawable.kwl_btn_mystock_delete);
										MySelfEntity stock = new MySelfEntity();
										stock.MARKET = market;
										stock.SECU_CODE = secuCode;
										stock.SECU_NAME = secuName;
										stock.SECU_TYPE = secuType+"";
										// addIfAbsent keeps a second copy out of the local store
										// when the security is already there.
										myStockManager.addIfAbsent(stock);
									} else if (!StringUtil.isEmpty(message)) {
										dialogHelper.showDialog((Context) MarketDetailKLineActivity.this, "", message,
												(CharSequence[]) null, (DialogCallback) null);
									}
								}
							});
						}
					}
				}
			});
		}
	}

	@Override
	protected void onExtraInit() {

	}

	/**
	 * Three kinds of event arrive here: quote answers (quotation, time data, ex-rights), pushed
	 * bar data keyed by funcId, and the timer's own funcMarketDetailHq. Delivery on the main
	 * thread lets the handlers touch views and fragments directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(QHTEvent event) {
		if (event.getCmd().equals("event_quote_Ans")) {
			// 当前为报价返回
			if (event.getFuncId().equals("queryQuotation")) {
				if (isSuccess(event)) {
					// Market, code and type are stamped on the quote because requestKLineData
					// later reads its TIME, ZJCJ, ZRSP and DATE from chartsEntity.
					quotation = (QuotationEntity) event.getData().get("dataQueryQuotation");
					if (quotation != null) {
						quotation.setMARKET(market);
						quotation.setSECU_CODE(secuCode);
						quotation.setSECU_TYPE(secuType);
						chartsEntity.setQuoteEntity(quotation);

						Calendar calendar = Calendar.getInstance();
						int year = calendar.get(Calendar.YEAR);
						int month = calendar.get(Calendar.MONTH) + 1;
						int day = calendar.get(Calendar.DAY_OF_MONTH);
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						// SUSP_FLAG "66" shows a suspended label (停牌) with the quote date and
						// time, ahead of any time-of-day logic.
						if ("66".equals(quotation.SUSP_FLAG)) {
							titleBar.setState("停牌  " + QuoteFormat.formatDate(String.valueOf(quotation.DATE)) + " "
									+ QuoteFormat.formatTime(String.valueOf(quotation.TIME)));
						} else {
							// The quote date is read as yyyyMMdd digits: DATE / 10000 is the year,
							// DATE / 100 % 100 the month and DATE % 100 the day. Only a quote
							// dated today gets a session label from the clock, comparing hour *
							// 100 + minute with hhmm values, so 14:58 becomes 1458.
							if ((quotation.DATE / 10000 == year && quotation.DATE / 100 % 100 == month
									&& quotation.DATE % 100 == day)) {
								// 今日
								if (hour * 100 + minute < 9 * 100 + 15) {
									// Before 915 the label is not yet open (未开盘); 915 to 929 call
									// auction (集合竞价); 930 to 1130 trading (交易中); 1131 to 1259
									// midday break (午间休息); 1300 to 1500 trading; anything later
									// closed (已收盘).
									titleBar.setState("未开盘  " + QuoteFormat.formatDate(String.valueOf(quotation.DATE))
											+ " " + QuoteFormat.formatTime(String.valueOf(quotation.TIME)));
								} else if (hour * 100 + minute >= 9 * 100 + 15 && hour * 100 + minute < 9 * 100 + 30) {
									titleBar.setState("集合竞价  " + QuoteFormat.formatDate(String.valueOf(quotation.DATE))
											+ " " + QuoteFormat.formatTime(String.valueOf(quotation.TIME)));
								} else if (hour * 100 + minute >= 9 * 100 + 30 && hour * 100 + minute <= 11 * 100 + 30) {
									titleBar.setState("交易中  " + QuoteFormat.formatDate(String.valueOf(quotation.DATE))
											+ " " + QuoteFormat.formatTime(String.valueOf(quotation.TIME)));
								} else if (hour * 100 + minute > 11 * 100 + 30 && hour * 100 + minute < 13 * 100) {
									titleBar.setState("午间休息  " + QuoteFormat.formatDate(String.valueOf(quotation.DATE))
											+ " " + QuoteFormat.formatTime(String.valueOf(quotation.TIME)));
								} else if (hour * 100 + minute >= 13 * 100 && hour * 100 + minute <= 15 * 100) {
									// 深市增加集合竞价，需要判断
									if (quotation.getMARKET().equals("2")) {
										// 深市集合竞价
										if (hour * 100 + minute >= 14 * 100 + 57
												&& minute + hour * 100 <= 15 * 100) {
											// For market "2" the minutes 1457 to 1500 show as call
											// auction, so 1458 falls in and 1456 does not; other
											// markets show trading for the whole afternoon.
											titleBar.setState("集合竞价  " + QuoteFormat.formatDate(String.valueOf(quotation.DATE))
													+ " " + QuoteFormat.formatTime(String.valueOf(quotation.TIME)));
										} else {
											// 非集合竞价
											titleBar.setState("交易中  " + QuoteFormat.formatDate(String.valueOf(quotation.DATE))
													+ " " + QuoteFormat.formatTime(String.valueOf(quotation.TIME)));
										}
									} else {
										// 非集合竞价
										titleBar.setState("交易中  " + QuoteFormat.formatDate(String.valueOf(quotation.DATE))
												+ " " + QuoteFormat.formatTime(String.valueOf(quotation.TIME)));
									}

								} else {
									titleBar.setState("已收盘  " + QuoteFormat.formatDate(String.valueOf(quotation.DATE))
											+ " " + QuoteFormat.formatTime(String.valueOf(quotation.TIME)));
								}
							} else {
								// A quote dated another day always shows closed, whatever the
								// clock says.
								titleBar.setState("已收盘  " + QuoteFormat.formatDate(String.valueOf(quotation.DATE)) + " "
										+ QuoteFormat.formatTime(String.valueOf(quotation.TIME)));
							}

						}
						// Only the first such quote forces a redraw; later redraws come from bar
						// answers and the timer event.
						if (chartsEntity.getMinLines() != null && firstMinLoad) {
							firstMinLoad = false;
							refreshChartData();
						}
					}
					refreshQuoteViews();
				}
			} else if (event.getFuncId().equals("queryTimeHq")) {
				if (isSuccess(event)) {
					// Stored in chartsEntity as received, without checking the element type.
					List heQList = (List) event.getData().get("dataQueryTimeHq");
					chartsEntity.setTimeHQList(heQList);
				}
			} else if (event.getFuncId().equals("queryExRight")) {
				if (isSuccess(event)) {
					// Day bars stored before this answer had their adjusted prices filled without
					// any rights, so they are cleared and filled again. Fragments not created yet
					// get exRights from refreshChartData when they first draw.
					exRights = (List<ExRightEntity>) event.getData().get("dataQueryExRight");
					if (dayFragment != null) {
						dayFragment.setExRights(exRights);
					}
					if (weekFragment != null) {
						weekFragment.setExRights(exRights);
					}
					if (monthFragment != null) {
						monthFragment.setExRights(exRights);
					}
					if (chartsEntity.getDayOHLC() != null) {
						for (OHLCEntity item : chartsEntity.<OHLCEntity>getDayOHLC()) {
							// Clearing OpenBefore and OpenLater is enough, since applyExRights
							// refills the forward and backward values whenever any of their four
							// fields is null.
							item.setOpenBefore(null);
							item.setOpenLater(null);
						}
						applyExRights(chartsEntity.<OHLCEntity>getDayOHLC(), 3, adjustType);
						refreshChartData();
					}
				}
			}
			titleBar.hideProgress();
		} else if (event.getCmd().equals("event_hq_Ans")) {
			// KLine命令 k线推送返回
			Object marketObj = event.getData().get("market");
			Object stockCodeObj = event.getData().get("stockCode");
			Integer mCouponFlag = (Integer) event.getData().get("data_stock_kline_wht_tp");
			// Pushes with a missing market or code, or one that arrived as the text "null", are
			// ignored; a missing adjust flag counts as 0.
			if (stockCodeObj != null && marketObj != null && !"null".equals(stockCodeObj) && !"null".equals(marketObj)) {
				if (mCouponFlag == null) {
					mCouponFlag = 0;
				}
				// Intraday lines and volumes replace the held ones, then the current tab is
				// redrawn.
				if ("hq_func_kline_min".equals(event.getFuncId())) {
					List<LineEntity<DateValueEntity>> lines = (List<LineEntity<DateValueEntity>>) event.getData()
							.get("hq_data_kline_min");
					ListChartData<ColoredStickEntity> volumes = (ListChartData<ColoredStickEntity>) event.getData()
							.get("hq_data_kline_min_vol");
					chartsEntity.setMinLines(lines);
					chartsEntity.setMinVolumes(volumes);
					refreshChartData();
				} else if ("hq_func_kline_day".equals(event.getFuncId())) {
					List<OHLCEntity> stockDayKlineDatas = (List<OHLCEntity>) event.getData().get("hq_data_kline_day");

					if (stockDayKlineDatas != null && stockDayKlineDatas.size() > 0) {
						// A day answer for lastIndexCode is index data for the overlap; any other
						// day answer is the stock's and goes through storeKlineData, which adds
						// ex-rights prices.
						if (lastIndexCode.equals(stockCodeObj)) {
							List<OHLCEntity> indexItems = (List<OHLCEntity>) event.getData().get("hq_data_kline_day");
							chartsEntity.setStockIndexOHLC(indexItems);
							refreshChartData();
						} else {
							dayLoaded = true;
							storeKlineData(
									(List<OHLCEntity>) event.getData().get("hq_data_kline_day"),
									(ListChartData<ColoredStickEntity>) event.getData().get("hq_data_kline_day_vol"),
									3, mCouponFlag);
							refreshChartData();
						}
						// Completes the overlap chain: once day bars are in, the index bars are
						// requested if still missing, using the same threshold and date span as
						// the tab listener.
						if (klineTypeIndex == 4) {
							if (chartsEntity.getStockIndexOHLC() == null
									|| chartsEntity.getStockIndexOHLC().size() <= 1) {
								overlapFragment.resetChart();
								lastIndexCode = KlineDataBuilder.getIndexCode(market, secuCode);
								if (chartsEntity.getDayOHLC() == null || chartsEntity.getDayOHLC().size() < MinuteCounter.getMinuteCount(3) - 1) {
									requestKLineData(3, market, lastIndexCode, 0, 0, 0);
								} else {
									int startDate = chartsEntity.getDayOHLC().get(0).getDate();
									int endDate = chartsEntity.getDayOHLC()
											.get(chartsEntity.getDayOHLC().size() - 1).getDate();
									requestKLineData(3, market, lastIndexCode, startDate,
											endDate, 1000);
								}
							}
						}
					}
				} else if ("hq_func_kline_week".equals(event.getFuncId())) {
					// Week and month bars are stored as received, without ex-rights adjustment.
					weekLoaded = true;
					storeKlineData((List<OHLCEntity>) event.getData().get("hq_data_kline_week"),
							(ListChartData<ColoredStickEntity>) event.getData().get("hq_data_kline_week_vol"),
							4, mCouponFlag);
					refreshChartData();
				} else if ("hq_func_kline_month".equals(event.getFuncId())) {
					monthLoaded = true;
					storeKlineData((List<OHLCEntity>) event.getData().get("hq_data_kline_month"),
							(ListChartData<ColoredStickEntity>) event.getData().get("hq_data_kline_month_vol"),
							5, mCouponFlag);
					refreshChartData();
				}
			}
		} else if (event.getCmd().equals("event_ui_Ans")) {
			// 定时器Post
			if (event.getFuncId().equals("funcMarketDetailHq")) {
				// While the elapsed minute lies strictly between OPEN_TIME1 - 30 and OPEN_TIME1 -
				// 15, intraday data is cleared; with OPEN_TIME1 at 930 that is minutes 901 to 914.
				int min = MarketTimeCache.getInstance().getElapsedMinutes();
				// 判断当前时间是否在开盘前的清空时段内
				if (marketTime != null && min > marketTime.getOPEN_TIME1() - 30 && min < marketTime.getOPEN_TIME1()-15) {
					// The line list is cleared in place while volumes get a new empty holder;
					// firstMinLoad is turned off so the next quote answer does not force a redraw.
					if (chartsEntity.getMinLines() != null) {
						firstMinLoad = false;
						chartsEntity.getMinLines().clear();
					}
					if (chartsEntity.<ColoredStickEntity>getMinVolumes() != null) {
						ListChartData<ColoredStickEntity> temp = new ListChartData<ColoredStickEntity>();
						chartsEntity.setMinVolumes(temp);
					}
				}
				// 更新Titile的时间
				refreshQuoteViews();
				// Local rebuilding starts only once getElapsedMinutes reaches 930; the handler
				// then redraws the current tab whether or not anything was rebuilt.
				if (MarketTimeCache.getInstance().getElapsedMinutes() >= 930) {
					buildMinLines();
				}
				refreshChartData();
			}
		}
	}

	// 重建分时线及日/周/月K线数据
	private void buildMinLines() {
		// Rebuilds intraday lines from chartsEntity and minTimeList. A null result clears the held
		// list in place rather than replacing it, and a null volume result keeps the old volumes.
		List<LineEntity<DateValueEntity>> lines = KlineDataBuilder.buildMinLines(chartsEntity,
				1, minTimeList);
		if (lines != null) {
			chartsEntity.setMinLines(lines);
		} else if (chartsEntity.getMinLines() != null) {
			chartsEntity.getMinLines().clear();
		}
		// volumes
		ListChartData<ColoredStickEntity> volumes = KlineDataBuilder.buildMinVolumes(chartsEntity,
				1, minTimeList, market);
		if (volumes != null) {
			chartsEntity.setMinVolumes(volumes);
		}
		// build day line
		if (dayLoaded) {
			// Once loaded, day bars are rebuilt on every call and go through storeKlineData, so
			// ex-rights prices are computed for the new list with flag 0.
			List<OHLCEntity> coupons = KlineDataBuilder.buildOHLC(chartsEntity,
					3);
			ListChartData<ColoredStickEntity> coupondsvol = KlineDataBuilder.buildVolumes(chartsEntity,
					3, market);
			if (coupons != null && coupondsvol != null) {
				storeKlineData(coupons, coupondsvol, 3, 0);
			}
		}

		// build week line
		if (weekLoaded) {
			// Week and month bars are built locally only while their series is empty, so bars
			// already received from the server are not replaced here.
			if ((chartsEntity.getWeekOHLC() == null || chartsEntity.getWeekOHLC().size() < 1)) {
				List<OHLCEntity> coupons = KlineDataBuilder.buildOHLC(chartsEntity,
						4);
				if (coupons != null) {
					chartsEntity.setWeekOHLC(coupons);
				}
				ListChartData<ColoredStickEntity> coupondsvol = KlineDataBuilder.buildVolumes(chartsEntity,
						4, market);
				if (coupondsvol != null) {
					chartsEntity.setWeekVolumes(coupondsvol);
				}
			}
		}

		// build month line
		if (monthLoaded) {
			if (chartsEntity.getMonthOHLC() == null || chartsEntity.getMonthOHLC().size() < 1) {
				List<OHLCEntity> coupons = KlineDataBuilder.buildOHLC(chartsEntity,
						5);
				if (coupons != null) {
					chartsEntity.setMonthOHLC(coupons);
				}
				ListChartData<ColoredStickEntity> coupondsvol = KlineDataBuilder.buildVolumes(chartsEntity,
						5, market);
				if (coupondsvol != null) {
					chartsEntity.setMonthVolumes(coupondsvol);
				}
			}
		}
	}

	/**
	 * 分时/日/周/月
	 *
	 * @param klineType
	 *            类型
	 */
	private void requestKLineByType(int klineType) {
		// Zeros leave start date, end date and count unset, so the request carries no range or
		// count.
		requestKLineData(klineType, market, secuCode, 0, 0, 0);
	}

	/**
	 * KLine数据
	 *
	 * @param klineType
	 *            Kline类型(min日周月)
	 * @param market
	 *            市场
	 * @param secuCode
	 *            证券代码
	 * @param startDate
	 *            开始日期
	 * @param endDate
	 *            结束日期
	 * @param addedDays
	 *            请求数量
	 */
	private void requestKLineData(int klineType, String market, String secuCode, int startDate, int endDate,
			int addedDays) {
		// Builds one bar request: kline type 1 is intraday, and 3, 4 and 5 are day, week and month
		// with periods D, W and m. Before elapsed minute 930 the day, week and month requests
		// switch dateType from 0 to 2.
		KLineRequestEntity kLineRequestEntity = new KLineRequestEntity();
		kLineRequestEntity.setMarket(market);
		kLineRequestEntity.setStockCode(secuCode);
		kLineRequestEntity.setSecuType(secuType);

		// Only positive values are sent; zero leaves the field unset.
		if (startDate > 0) {
			kLineRequestEntity.setStartDate(String.valueOf(startDate));
		}
		if (endDate > 0) {
			kLineRequestEntity.setEndDate(String.valueOf(endDate));
		}
		if (addedDays > 0) {
			kLineRequestEntity.setNum(addedDays);
		}
		kLineRequestEntity.setWhtTP(adjustType);

		switch (klineType) {
		case 1:
			kLineRequestEntity.setDateType("1");
			kLineRequestEntity.setHqType("HMT1");
			break;
		case 3:
			kLineRequestEntity.setDateType("0");
			kLineRequestEntity.setDirector("1");
			kLineRequestEntity.setHqType("SBA1");
			kLineRequestEntity.setPeriodId("D");
			if (MarketTimeCache.getInstance().getElapsedMinutes() < 930) {
				kLineRequestEntity.setDateType("2");
			}
			break;
		case 4:
			kLineRequestEntity.setDateType("0");
			kLineRequestEntity.setDirector("1");
			kLineRequestEntity.setHqType("SBA1");
			kLineRequestEntity.setPeriodId("W");
			if (MarketTimeCache.getInstance().getElapsedMinutes() < 930) {
				kLineRequestEntity.setDateType("2");
			}
			break;
		case 5:
			kLineRequestEntity.setDateType("0");
			kLineRequestEntity.setDirector("1");
			kLineRequestEntity.setHqType("SBA1");
			kLineRequestEntity.setPeriodId("m");
			if (MarketTimeCache.getInstance().getElapsedMinutes() < 930) {
				kLineRequestEntity.setDateType("2");
			}
			break;
		default:
			break;
		}

		// nowtime and curr come from the held quote when there is one: TIME / 100000 turns
		// 143512000 into 1435. Without a quote nowtime falls back to getElapsedMinutes and curr
		// stays 0.
		int nowtime = MarketTimeCache.getInstance().getElapsedMinutes();
		int curr = 0;
		// qe is a new quote holding the last price fields and date of the held quote, then the
		// suspension flag and date of the latest quotation, and is passed to queryKLine with the
		// request.
		QuotationEntity qe = new QuotationEntity();
		if (chartsEntity != null && chartsEntity.getQuoteEntity() != null) {
			nowtime = chartsEntity.getQuoteEntity().getTIME() / 100000;
			qe.setZJCJ(chartsEntity.getQuoteEntity().getZJCJ());
			qe.setZRSP(chartsEntity.getQuoteEntity().getZRSP());
			qe.setDATE(chartsEntity.getQuoteEntity().DATE);
			curr = chartsEntity.getQuoteEntity().getTIME() / 100000;
		}
		qe.setMARKET(market);
		qe.setSECU_CODE(secuCode);
		if (quotation != null) {
			qe.setSUSP_FLAG(quotation.SUSP_FLAG);
			qe.setDATE(quotation.DATE);
		}
		MarketTimeEntity tmps = MarketTimeCache.getInstance().getTimeMap().get(market);
		if (tmps != null) {
			// Outside OPEN_TIME1 - 30 to CLOSE_TIME2 the time is replaced by the close time; with
			// no quote curr is 0, below any window whose OPEN_TIME1 exceeds 30, so the close time
			// is used.
			int min_start = tmps.getOPEN_TIME1();
			int min_end = tmps.getCLOSE_TIME2();
			// 开盘前30分钟至收盘之外取收盘时间
			if (curr < min_start - 30 || curr > min_end) {
				qe.setTIME(min_end);
			} else {
				qe.setTIME(curr);
			}
		} else {
			// Without session times for the market, curr is passed as is.
			qe.setTIME(curr);
		}
		ZenvaTixModel.queryKLine(this, Constants2.serverUrl, kLineRequestEntity, klineType, nowtime, qe);
	}

    /**
     * Requests MinuteCounter.getMinuteCount(1) intraday points starting at the date of the last
     * held point; it returns early until a quote and at least one point exist. A non-null answer
     * replaces minTimeList for the next buildMinLines; a null one keeps the old list.
     */
    private void requestMinHistory(String market, String secuCode) {
        if (chartsEntity == null || chartsEntity.getQuoteEntity() == null
                || chartsEntity.getMinLines() == null) {
            // 未初始化不请求
            return;
        }
        List<DateValueEntity> datevals = KlineDataBuilder.getDateValues(chartsEntity.getMinLines());
        if (datevals == null || datevals.size() <= 0) {
            // 未初始化不请求
            return;
        }
        int lastTime = datevals.get(datevals.size() - 1).getDate();

        KLineRequestEntity kLineRequestEntity = new KLineRequestEntity();
        kLineRequestEntity.setMarket(market);
        kLineRequestEntity.setStockCode(secuCode);
        kLineRequestEntity.setSecuType(secuType);

        kLineRequestEntity.setStartTime(String.valueOf(lastTime));

        kLineRequestEntity.setDateType("1");

        kLineRequestEntity.setNum(MinuteCounter.getMinuteCount(1));

        ZenvaTixModel.queryKLine(this, Constants2.serverUrl, kLineRequestEntity,
                1, new ZenvaTixModel.CallBack() {

                    @Override
                    public void callBack(CommonEntity entity, String content) {
                        if (content != null) {
                            minTimeList = JSON.parseArray(content, ResMinEntity.class);
                        }
                    }
                });
    }

	/**
	 * The first tick reloads from the network unconditionally, later ticks only when
	 * QuoteFormat.isTradingTime accepts the elapsed minutes. Every tick posts funcMarketDetailHq,
	 * so the local rebuild and redraw also run outside trading time.
	 */
	@Override
	public void onTick() {
		/**
		 * 首次立即刷新，之后仅在交易时间内刷新
		 */
		if (firstRefresh) {
			refreshData();
			firstRefresh = false;
		} else if (!firstRefresh && QuoteFormat.isTradingTime((MarketTimeCache.getInstance().getElapsedMinutes()))) {
			refreshData();
		}
		QuoteQuery.postEvent("funcMarketDetailHq");
	}

	@Override
	public void onTimerStopped() {

	}

	/**
	 * Updates only fragments already created; fragments created later read adjustType in
	 * showKlineFragment.
	 */
	private void applyAdjustType() {
		if (dayFragment != null) {
			dayFragment.setAdjustType(adjustType);
		}
		if (weekFragment != null) {
			weekFragment.setAdjustType(adjustType);
		}
		if (monthFragment != null) {
			monthFragment.setAdjustType(adjustType);
		}
	}

	/**
	 * Asks each existing bar fragment to reload its bars after the adjust mode changed while the
	 * screen was away.
	 */
	private void syncExRights() {
		if (dayFragment != null) {
			dayFragment.reloadKline();
		}
		if (weekFragment != null) {
			weekFragment.reloadKline();
		}
		if (monthFragment != null) {
			monthFragment.reloadKline();
		}
	}

	// 按周期保存K线数据
	private void storeKlineData(List<OHLCEntity> coupons, ListChartData<ColoredStickEntity> coupondsvol, int type,
			int flag) {
		// Only day bars (type 3) get ex-rights prices before being stored; week (4) and month (5)
		// are stored as given, and any other type stores nothing.
		switch (type) {
		case 3:
			applyExRights(coupons, type, flag);
			chartsEntity.setDayOHLC(coupons);
			chartsEntity.setDayVolumes(coupondsvol);
			break;
		case 4:

			chartsEntity.setWeekOHLC(coupons);
			chartsEntity.setWeekVolumes(coupondsvol);
			break;
		case 5:
			chartsEntity.setMonthOHLC(coupons);
			chartsEntity.setMonthVolumes(coupondsvol);
			break;
		default:
			break;
		}

	}

	/**
	 * For day bars, fills the forward adjusted prices (Before fields) and backward adjusted prices
	 * (Later fields) wherever any of the four is still null. The raw OHLC values stay untouched
	 * because the arithmetic runs on fresh copies. Bars of type 4 and 5 keep their values.
	 */
	private void applyExRights(List<OHLCEntity> coupons, int type, int flag) {
		for (OHLCEntity item : coupons) {
			// 除权后价
			OHLCEntity dropAfter = new OHLCEntity();

			// 除权前价
			OHLCEntity dropBefore = new OHLCEntity();

			switch (type) {
			case 3: {
				if (item.getOpenBefore() == null || item.getCloseBefore() == null || item.getHighBefore() == null
						|| item.getLowBefore() == null) {
					// 除权前价
					dropBefore.setOpen(item.getOpen());
					dropBefore.setClose(item.getClose());
					dropBefore.setHigh(item.getHigh());
					dropBefore.setLow(item.getLow());
					// 除权前价
					if (exRights != null) {
						// Forward adjustment applies, in list order, every record whose RO_XD_DT
						// is after the bar's date, each on top of the previous result.
						for (ExRightEntity right : exRights) {
							switch (type) {
							case 3:
							case 4:
								// 计算前复权价格
								if (right.getRO_XD_DT() > item.getDate()) {
									dropBefore = applyForwardAdjust(right, dropBefore);
								}
								break;
							case 5:
								// 计算前复权价格
								if (right.getRO_XD_DT() / 100 > item.getDate()) {
									dropBefore = applyForwardAdjust(right, dropBefore);
								}
								break;
							}
						}
					}
					// The stored values are the result after all applicable records; with no
					// records they equal the raw prices.
					item.setOpenBefore(dropBefore.getOpen());
					item.setCloseBefore(dropBefore.getClose());
					item.setHighBefore(dropBefore.getHigh());
					item.setLowBefore(dropBefore.getLow());
				}

				if (item.getOpenLater() == null || item.getCloseLater() == null || item.getHighLater() == null
						|| item.getLowLater() == null) {
					// 除权后价
					dropAfter.setOpen(item.getOpen());
					dropAfter.setClose(item.getClose());
					dropAfter.setHigh(item.getHigh());
					dropAfter.setLow(item.getLow());
					// 后复权价格
					if (exRights != null) {
						// Backward adjustment walks the records from the end and applies each one
						// dated on or before the bar's date.
						for (int i = exRights.size() - 1; i >= 0; i--) {
							ExRightEntity right = exRights.get(i);
							switch (type) {
							case 3:
							case 4:
								if (right.getRO_XD_DT() <= item.getDate()) {
									dropAfter = applyBackwardAdjust(right, dropAfter);
								}
								break;
							case 5:
								if (right.getRO_XD_DT() / 100 <= item.getDate()) {
									dropAfter = applyBackwardAdjust(right, dropAfter);
								}
								break;
							}
						}
					}
					item.setOpenLater(dropAfter.getOpen());
					item.setCloseLater(dropAfter.getClose());
					item.setHighLater(dropAfter.getHigh());
					item.setLowLater(dropAfter.getLow());
				}
				break;
			}
			case 4:
			case 5:
				item.setOpen(item.getOpen());
				item.setClose(item.getClose());
				item.setHigh(item.getHigh());
				item.setLow(item.getLow());
				break;
			}
		}
	}

	// adjust drop before price, 除权前价格
	private OHLCEntity applyForwardAdjust(ExRightEntity right, OHLCEntity o) {
		// Adjusts the four prices of o in place and returns the same object, so the caller's copy
		// accumulates successive records.
		double open = o.getOpen();
		double close = o.getClose();
		double high = o.getHigh();
		double low = o.getLow();
		//
		double beforeOpen = forwardPrice(right, open);
		double beforeClose = forwardPrice(right, close);
		double beforeHigh = forwardPrice(right, high);
		double beforeLow = forwardPrice(right, low);
		//
		o.setOpen(beforeOpen);
		o.setClose(beforeClose);
		o.setHigh(beforeHigh);
		o.setLow(beforeLow);
		return o;
	}

	// adjust drop after price, 除权后价格
	private OHLCEntity applyBackwardAdjust(ExRightEntity right, OHLCEntity o) {
		// Same in-place pattern as applyForwardAdjust, using backwardPrice for each of the four
		// prices.
		double open = o.getOpen();
		double close = o.getClose();
		double high = o.getHigh();
		double low = o.getLow();
		//
		double beforeOpen = backwardPrice(right, open);
		double beforeClose = backwardPrice(right, close);
		double beforeHigh = backwardPrice(right, high);
		double beforeLow = backwardPrice(right, low);
		//
		o.setOpen(beforeOpen);
		o.setClose(beforeClose);
		o.setHigh(beforeHigh);
		o.setLow(beforeLow);
		return o;
	}

	// 除权前价=(除权基准日收盘价-每10股现金红利+配股比例×每10股配股价)÷(1+每10股送股数+每10股增股数+配股比例 )
	private double forwardPrice(ExRightEntity right, double original) {
		// Example: price 10, CASH_DIVIDEND 2, BONUS_SHARES 10, EXT_SHARES 0 and ALOMNT_RAT 0 give
		// (10 - 0.2) / (1 + 1) = 4.9. With only ALOMNT_RAT 3 and ALOMNT_PRC 5, 10 becomes (10 + 5
		// * 0.3) / 1.3 ≈ 8.846.
		double price = (original - right.getCASH_DIVIDEND() / 10.0 + right.getALOMNT_PRC() * (right.getALOMNT_RAT() / 10.0))
				/ (1.0 + (right.getBONUS_SHARES() + right.getEXT_SHARES()) / 10.0 + right.getALOMNT_RAT() / 10.0);
		return price;
	}

	// 除权后价=除权基准日收盘价×（1+每10股送股数+每10股转增股数+配股比例）-每10股配股价×配股比例+每10股派现
	private double backwardPrice(ExRightEntity right, double original) {
		// Inverse of forwardPrice for the same record: with BONUS_SHARES 10 and CASH_DIVIDEND 2,
		// 4.9 becomes 2 * 4.9 + 0.2 = 10; with ALOMNT_RAT 3 and ALOMNT_PRC 5, 8.846 becomes 1.3 *
		// 8.846 - 1.5 ≈ 10.
		double price = (1.0 + (right.getBONUS_SHARES() + right.getEXT_SHARES()) / 10.0 + right.getALOMNT_RAT() / 10.0)
				* original - right.getALOMNT_PRC() * (right.getALOMNT_RAT() / 10.0) + right.getCASH_DIVIDEND() / 10.0;
		return price;
	}
}
