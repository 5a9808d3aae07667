/*
 * Shows the user's saved stocks under three fixed index plates, refreshing quotes on pull-down and
 * on every timer tick while the fragment is showing. Each quote request goes out as one basket
 * string: three index codes, then the saved stocks, joined by | and tagged with a flag string. The
 * answer arrives later as an EventBus event on the main thread, where onEvent sends its first
 * three entries to the plates and the rest to the list rows. Lifecycle callbacks drive loadStocks,
 * which reloads the saved list, picks either the list or the empty hint, and subscribes to events
 * and runs the timer only while visible. The first answer after each load also copies the rows in
 * server order into stockSorterTemp and rewrites the local store, so sorting can be switched off
 * back to that order.
 */
package com.zalderel.quote.mystock;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zalderel.quote.adapter.MyStockAdapter;
import com.zalderel.quote.adapter.MyStockSorter;
import com.zalderel.quote.base.BaseFragment;
import com.zalderel.quote.callback.BooleanCallback;
import com.zalderel.quote.callback.FlagCallback;
import com.zalderel.quote.callback.ResultCallback;
import com.zalderel.quote.db.MySelfDao;
import com.zalderel.quote.entity.BasketEntity;
import com.zalderel.quote.entity.MySelfEntity;
import com.zalderel.quote.entity.MyStockQuoteEntity;
import com.zalderel.quote.market.MarketDetailKLineActivity;
import com.zalderel.quote.request.QuoteQuery;
import com.zalderel.quote.sortlistview.ListViewSortHeader;
import com.zalderel.quote.titlebar.CommonTitleBar;
import com.zalderel.quote.util.RepeatTimer;
import com.zalderel.quote.view.QuotationPlate;
import com.zenvatix.lib.event.QHTEvent;
import com.zenvatix.lib.utils.ResourceUtil;
import com.zenvatix.lib.utils.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own listener for clicks, adapter and header sort changes, and timer ticks.
 */
public class MyStockFragment extends BaseFragment implements View.OnClickListener, MyStockAdapter.SortChangeListener, RepeatTimer.TickListener, ListViewSortHeader.SortChangeListener {

	private View mainView; // 根视图
	private PullToRefreshListView pullToRefreshListView; // 自选股刷新视图
	private RelativeLayout relativeLayout; // 头部布局
	private LinearLayout linearLayout; // 无自选股时的提示布局
	private CommonTitleBar titleBar;//标题栏
	private MyStockAdapter myStockAdapter;
	private ListViewSortHeader listViewSortHeader;

	
	/**
	 * Cached saved list from the last successful load; requestMyStocks reuses it, and loadStocks
	 * replaces it only with a non-null result.
	 */
	List<MySelfEntity> data;
	private MySelfDao myselfDao; // 自选股数据库操作类
	private QuoteQuery quoteQuery; // 请求自选股行情
	private RepeatTimer repeatAlarm; // 定时器

	/**
	 * Holds the rows the list shows and re-sorts them with its current key on every answer.
	 */
	private MyStockSorter stockSorter = new MyStockSorter();
	/**
	 * Copy of the rows in the order of the first answer after a load, shown when sorting is turned
	 * off.
	 */
	private MyStockSorter stockSorterTemp = new MyStockSorter();
	/**
	 * Rows rebuilt from entry 3 onward of every answer with more than three entries and handed to
	 * stockSorter.
	 */
	private List<MyStockQuoteEntity> myStockQuoteDataEntities = new ArrayList<MyStockQuoteEntity>(); // 自选股缓存
	/**
	 * True until the first answer after loadStocks(true, ...) is handled; marks when to copy the
	 * order and persist the list.
	 */
	private boolean isFirst = true;
	ThemeColors theme;
	/**
	 * Plates in the same order as the first three codes of every request, so answer entry m goes
	 * to plate m.
	 */
	private List<QuotationPlate> indexs = new ArrayList<QuotationPlate>();
	/**Fragment的可见状态(0:fragment不可见;1:fragment可见;-1:fragment没有显示过)*/
	private int visibleFlag = -1;
	/**
	 * Kept in a field so onDestroy can hand the same instance to loader.release.
	 */
	private BooleanCallback readyCallback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and reused when the view is recreated. On reuse it must leave
		// its old parent first, because Android throws when a view that already has a parent is
		// added again.
		if (mainView == null) {
			mainView = inflater.inflate(R.layout.kwl_quote_mystock, null);
			initViews();
		} else {
			ViewParent parent = mainView.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(mainView);
			}
		}
		return mainView;
	}

	private void initViews() {
		myselfDao = new MySelfDao();

		readyCallback = new BooleanCallback() {
			@Override
			public void onToggle(boolean toggled) {
				// When the loader reports not ready, it is asked to prepare with this activity;
				// the state callback does nothing.
				if (!toggled) {
					loader.prepare(MyStockFragment.this.getActivity(), new FlagCallback() {
						@Override
						public void onStateChanged(boolean bShowing) {
						}
					});
				}
			}
		};
		loader.checkReady(readyCallback);
		
		// Started and stopped only by updateEventRegistration; each tick calls onTick.
		repeatAlarm = new RepeatTimer(this);
		quoteQuery = new QuoteQuery(getActivity(), false);
		titleBar = (CommonTitleBar) mainView.findViewById(R.id.kwl_titlebar);
		pullToRefreshListView = (PullToRefreshListView) mainView.findViewById(R.id.pull_refresh_list);
		relativeLayout = (RelativeLayout) mainView.findViewById(R.id.headerView);
		linearLayout = (LinearLayout) mainView.findViewById(R.id.ll_border);
		linearLayout.setOnClickListener(this);
		QuotationPlate indexMarketPlate1 = (QuotationPlate) mainView.findViewById(R.id.quotation_plate_1);
		QuotationPlate indexMarketPlate2 = (QuotationPlate) mainView.findViewById(R.id.quotation_plate_2);
		QuotationPlate indexMarketPlate3 = (QuotationPlate) mainView.findViewById(R.id.quotation_plate_3);
		indexs.add(indexMarketPlate1);
		indexs.add(indexMarketPlate2);
		indexs.add(indexMarketPlate3);

		indexMarketPlate1.setOnClickListener(this);
		indexMarketPlate2.setOnClickListener(this);
		indexMarketPlate3.setOnClickListener(this);
		
		
		initTitleBar();
		initSortHeader();
		initListView();
	}
	
	
	/**
	 * 请求自选股
	 */
	private void requestMyStocks() {

		// Only a call with no cached list loads it through the loader. If that load fails, data
		// stays null and the next call retries. Later calls reuse data until loadStocks replaces
		// it.
		if (data == null) {
			if (loader != null) {
				loader.loadMyStocks(getActivity(), new ResultCallback<List<MySelfEntity>>() {
					@Override
					public void onResult(int nPageID, String szError, List<MySelfEntity> result) {
						if (nPageID == 0) {
							data = result;
							StringBuilder slibbleStringBuilder = new StringBuilder();
							slibbleStringBuilder.append("1000001"); // 上证指数
							slibbleStringBuilder.append("|").append("2399001"); // 深圳成指
							slibbleStringBuilder.append("|").append("2399006"); // 创业板指
							if (data != null) {
								// Codes starting with B are sent bare; all others get their MARKET
								// in front. For example, market 1 and code 000001 give 1000001,
								// the same form as the fixed index codes. Every SECU_CODE must be
								// non-empty, since substring(0, 1) throws otherwise.
								for (int nIndex = 0; nIndex < data.size(); ++nIndex) {
									slibbleStringBuilder.append("|");
									if (data.get(nIndex).SECU_CODE.substring(0, 1).equals("B")) {
										slibbleStringBuilder.append(data.get(nIndex).SECU_CODE);
									}else{//境内、深港通
										slibbleStringBuilder.append(data.get(nIndex).MARKET);
										slibbleStringBuilder.append(data.get(nIndex).SECU_CODE);
									}
								}
								String szStocks = slibbleStringBuilder.toString();
								// The count is the saved stocks plus the three indexes, so 5
								// stocks give 8. The flag string lets onEvent pick out this
								// fragment's answers.
								quoteQuery.queryBasketQuote(szStocks, "", data.size() + 3, "mystockfragmentflag");
							}
						} else {
							if (!StringUtil.isEmpty(szError)) {
								loader.showDialog(MyStockFragment.this.getActivity(), "", szError, null, null);
							}
						}
					}
				});
			}
		}else {
			StringBuilder slibbleStringBuilder = new StringBuilder();
			slibbleStringBuilder.append("1000001"); // 上证指数
			slibbleStringBuilder.append("|").append("2399001"); // 深圳成指
			slibbleStringBuilder.append("|").append("2399006"); // 创业板指
			// Same request as the loaded branch, built from the cached list.
			if (data != null) {
				for (int nIndex = 0; nIndex < data.size(); ++nIndex) {
					slibbleStringBuilder.append("|");
					if (data.get(nIndex).SECU_CODE.substring(0, 1).equals("B")) {
						slibbleStringBuilder.append(data.get(nIndex).SECU_CODE);
					}else{//境内、深港通
						slibbleStringBuilder.append(data.get(nIndex).MARKET);
						slibbleStringBuilder.append(data.get(nIndex).SECU_CODE);
					}
				}
				String szStocks = slibbleStringBuilder.toString();
				quoteQuery.queryBasketQuote(szStocks, "", data.size() + 3, "mystockfragmentflag");
			}
		}
	}

	private void initTitleBar() {
		titleBar = (CommonTitleBar) mainView.findViewById(R.id.kwl_titlebar);
		titleBar.setTitleText(R.string.kwl_title_mystock);
		
		// The text button opens the edit screen for the saved list.
		titleBar.addTextButton(R.string.kwl_mystock_title_edit, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NBSEventTraceEngine.onClickEventEnter(view, this);
				startActivity(new Intent(MyStockFragment.this.getActivity(), MyStockEditActivity.class));
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		titleBar.addImageButton(R.drawable.kwl_titlebar_search, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				SearchStockActivity.show(getActivity());
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	private void initListView() {
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				requestMyStocks();
			}
		});

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// 减去下拉刷新列表的头部
				int pos = position - 1;
				// Clamping stops a click on position 0 from giving -1, so it opens the first row,
				// the same as position 1.
				if (pos <= 0) {
					pos = 0;
				}
				// Any exception from getEntity or the launch is printed rather than ending the
				// click handler.
				try {
					MyStockQuoteEntity stockQuoteData = myStockAdapter.getEntity(pos);
					if (stockQuoteData != null) {
						MarketDetailKLineActivity.launch(getActivity(), stockQuoteData.getMyStockData().MARKET, stockQuoteData.getMyStockData().SECU_CODE, stockQuoteData.getMyStockData().SECU_NAME, stockQuoteData.SECU_TYPE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				NBSEventTraceEngine.onItemClickExit();
			}
		});
		// The adapter starts on stockSorter; onSortChanged may later swap in stockSorterTemp.
		myStockAdapter = new MyStockAdapter(getActivity(), stockSorter);
		myStockAdapter.setActionListener(this);
		pullToRefreshListView.setAdapter(myStockAdapter);
	}

	private void initSortHeader() {
		int headerHeight = ResourceUtil.getDimenPixelSize(getActivity(), R.dimen.kwl_height_small);
		listViewSortHeader = new ListViewSortHeader(getActivity());
		listViewSortHeader.setOnClickSortHeaderListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headerHeight);
		relativeLayout.addView(listViewSortHeader, lp);
	}

	@Override
	public int onSortChanged(int nViewID, int nSortID, int nSortType) {
		// View id 0 turns sorting off: the key is reset and the adapter shows stockSorterTemp.
		// Each later answer sets the adapter back to stockSorter, now with sorting disabled.
		if (nViewID == 0) {
			stockSorter.setSort(-1, 0);
			stockSorter.setSortEnabled(false);
			myStockAdapter.setModel(stockSorterTemp);
		} else {
			stockSorter.setSortEnabled(true);
			// 排序项字段
			if (nSortID == -1) {
				// 判断当前的排序字段是涨跌幅还是换手率
				if (listViewSortHeader.getPercentText().equals(getResources().getString(R.string.kwl_market_header_view_change))) {
					stockSorter.setSort(2, nSortType);
				} else {
					stockSorter.setSort(3, nSortType);
				}
			} else {
				stockSorter.setSort(nSortID, nSortType);
			}
			stockSorter.sort();
			myStockAdapter.setModel(stockSorter);
		}
		return 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A flag of -1 means never shown or paused while visible, and only then does a resume
		// load. A resume while hidden keeps flag 0 and stays idle until onHiddenChanged shows the
		// fragment.
		if (-1 == visibleFlag) {
			visibleFlag = 1;
			loadStocks(true,true);
		}
	}
	
	/** 当对碎片显示或隐藏时对其进行监听，控制碎片的数据加载设置 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding stops the timer and the subscription; showing reloads the list and quotes.
		if (hidden) {
			visibleFlag = 0;
			loadStocks(false,false);
		} else {
			visibleFlag = 1;
			loadStocks(true,false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a visible fragment is stopped here. Setting -1 lets the next onResume load again,
		// while a fragment paused when hidden keeps 0.
		if (1 == visibleFlag) {
			visibleFlag = -1;
			loadStocks(false,true);
		}
	}

	
	/**
	 * With visible true, it shows the loading indicator that onEvent hides, reloads the saved list
	 * and queries quotes. In both cases updateEventRegistration then starts or stops the
	 * subscription and timer.
	 */
	protected void loadStocks(boolean visible,boolean stock) {
		if (visible) {
			// Resetting isFirst makes the next answer copy the order and persist the list.
			isFirst = true;
			if (loader != null) {
				loader.showLoading(getActivity(), true, null);
				loader.loadMyStocks(getActivity(), new ResultCallback<List<MySelfEntity>>() {
					@Override
					public void onResult(int nPageID, String szError, List<MySelfEntity> result) {
						if(nPageID == 0){
							// A null or empty list shows the hint layout instead of the list. Only
							// an empty list also hides the title bar's right button.
							if (result == null) {
								linearLayout.setVisibility(View.VISIBLE);
								relativeLayout.setVisibility(View.GONE);
								pullToRefreshListView.setVisibility(View.GONE);
							} else if (result.size() == 0) {
								linearLayout.setVisibility(View.VISIBLE);
								relativeLayout.setVisibility(View.GONE);
								pullToRefreshListView.setVisibility(View.GONE);
								titleBar.setRightMoreVisibility(View.INVISIBLE);
							}else{
								titleBar.setRightMoreVisibility(View.VISIBLE);
								linearLayout.setVisibility(View.GONE);
								relativeLayout.setVisibility(View.VISIBLE);
								pullToRefreshListView.setVisibility(View.VISIBLE);
							}
							StringBuilder slibbleStringBuilder = new StringBuilder();
							slibbleStringBuilder.append("1000001"); // 上证指数
							slibbleStringBuilder.append("|").append("2399001"); // 深圳成指
							slibbleStringBuilder.append("|").append("2399006"); // 创业板指
							if (result != null) {
								data = result;
								for (int nIndex = 0; nIndex < result.size(); ++nIndex) {
									slibbleStringBuilder.append("|");
									if (result.get(nIndex).SECU_CODE.substring(0, 1).equals("B")) {
										slibbleStringBuilder.append(result.get(nIndex).SECU_CODE);
									}else{//境内、深港通
										slibbleStringBuilder.append(result.get(nIndex).MARKET);
										slibbleStringBuilder.append(result.get(nIndex).SECU_CODE);
									}
								}
							}
							String szStocks = slibbleStringBuilder.toString();
							// With no list, only the three indexes are queried, with count 3.
							if (result == null) {
								quoteQuery.queryBasketQuote(szStocks, "", 3, "mystockfragmentflag");
							}else{
							quoteQuery.queryBasketQuote(szStocks, "", result.size() + 3, "mystockfragmentflag");}
						}else{
							if (!StringUtil.isEmpty(szError)) {
								loader.showDialog(MyStockFragment.this.getActivity(), "", szError, null, null);
							}
						}
					}
				});
			}
		}
		// Runs for both values, so hiding or pausing always unsubscribes and stops the timer.
		updateEventRegistration(visible,stock);
	}

	private void updateEventRegistration(boolean visible,boolean stock) {
		// The isRegistered guard matters because EventBus throws when a subscriber registers
		// twice, and both resume and show call this.
		if (visible) {
			if (!EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().register(this);

			repeatAlarm.start();
		} else {
			if (EventBus.getDefault().isRegistered(this))
				EventBus.getDefault().unregister(this);
			repeatAlarm.stop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hands back the same callback that initViews passed to checkReady.
		loader.release(readyCallback);
	}
	/**
	 * Runs on the main thread, so it may touch views. Events with another command, function or
	 * flag value are ignored, so basket answers meant for other screens do not land here.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(QHTEvent event) {
		if (!event.getCmd().equals("event_quote_Ans") || !event.getFuncId().equals("func_query_basket_quote"))
			return;
		if ("mystockfragmentflag".equals(event.getData().get("data_basket_quote_flag"))) {

			// Any tagged answer ends the loading indicator and the pull-to-refresh spinner before
			// its result is checked.
			loader.showLoading(MyStockFragment.this.getActivity(), false, null);
			pullToRefreshListView.onRefreshComplete();

			// Processing stops when checkResponse returns false.
			boolean isError = checkResponse(event);
			if (isError == false)
				return;

			List<BasketEntity> list = (List<BasketEntity>) event.getData().get("data_query_basket_quote");
			if (list == null)
				return;
			
			
			// Entries 0 to 2 answer the index codes sent first. They go only to the plates and are
			// never listed.
			if (list.size() >= 3) {
				for (int m = 0; m < 3; m++) {
					MyStockQuoteEntity stockQuoteData = new MyStockQuoteEntity();
					
					
					/**静态存储自选股*/
					MySelfEntity entity = new MySelfEntity();
					entity.MARKET = list.get(m).MARKET;
					entity.SECU_CODE = list.get(m).SECU_CODE;
					entity.SECU_NAME = list.get(m).SECU_NAME;
					entity.SECU_TYPE = String.valueOf(list.get(m).SECU_TYPE);
					
					stockQuoteData.setMyStockData(entity);

					stockQuoteData.MARKET = entity.MARKET;
					stockQuoteData.SECU_CODE = entity.SECU_CODE;
					stockQuoteData.SECU_TYPE = list.get(m).SECU_TYPE;
					stockQuoteData.CURRENT_PRICE = list.get(m).getUPMP();
					stockQuoteData.LAST_PRICE = list.get(m).getLDCP();
					stockQuoteData.CHANGE_PERCENT = list.get(m).getRISE_LMT();
					stockQuoteData.CHANGE_PRICE = list.get(m).getRISE_FALL();
					indexs.get(m).setData(stockQuoteData);
				}
			}
			/*更新我的自选股*/
			if (list.size() <= 3) {
				if (list.size() == 3) {
					/*清除自选股*/
					myselfDao.clear();
					titleBar.setRightMoreVisibility(View.INVISIBLE);
				}
			}else {
				titleBar.setRightMoreVisibility(View.VISIBLE);
				// Rows are rebuilt on every answer; an answer of 8 entries gives rows from entries
				// 3 to 7.
				myStockQuoteDataEntities.clear();
				for (int n = 3; n < list.size(); n++) {

					MyStockQuoteEntity stockQuoteData = new MyStockQuoteEntity();
					/**静态存储自选股*/
					MySelfEntity entity = new MySelfEntity();
					entity.MARKET = list.get(n).MARKET;
					entity.SECU_CODE = list.get(n).SECU_CODE;
					entity.SECU_NAME = list.get(n).SECU_NAME;
					entity.SECU_TYPE = String.valueOf(list.get(n).SECU_TYPE);
					stockQuoteData.setMyStockData(entity);
					
					
					stockQuoteData.SECU_TYPE = list.get(n).SECU_TYPE;
					stockQuoteData.CURRENT_PRICE = list.get(n).getUPMP(); // 当前价
					stockQuoteData.LAST_PRICE = list.get(n).getLDCP(); // 昨收价
					if (list.get(n).getUPMP() == 0.00) { // 当前价为0时改取买价
						stockQuoteData.CURRENT_PRICE = list.get(n).getMRJG();
					}
					stockQuoteData.CHANGE_PERCENT = list.get(n).getRISE_LMT(); // 涨跌幅
					stockQuoteData.CHANGE_PRICE = list.get(n).getRISE_FALL(); // 涨跌额
					stockQuoteData.SUBJECT_FLAG = list.get(n).SUBJECT_FLAG; // 科创板标志：0：否
					// 1：是
					stockQuoteData.SUSP_FLAG = list.get(n).SUSP_FLAG; // 停牌标志：1：停牌 0：未停牌
					myStockQuoteDataEntities.add(stockQuoteData);
				}
				
				
				
				
				/**
				 * 自选股数据持久化
				 */
				List<MyStockQuoteEntity> quotes;
				// Only on the first answer after a load, a separate set of rows goes into
				// stockSorterTemp and the saved list is rewritten in the answer's order. That copy
				// stays as it is while stockSorter is re-sorted on later answers.
				if (isFirst) {
					stockSorterTemp.clear();
					quotes=new ArrayList<MyStockQuoteEntity>();
					List<MySelfEntity> mySelfEntities = new ArrayList<MySelfEntity>();
					for (int i = 3; i < list.size(); i++) {
						MyStockQuoteEntity stockQuoteData = new MyStockQuoteEntity();
						
						/**静态存储自选股*/
						MySelfEntity entity = new MySelfEntity();
						entity.MARKET = list.get(i).MARKET;
						entity.SECU_CODE = list.get(i).SECU_CODE;
						entity.SECU_NAME = list.get(i).SECU_NAME;
						entity.SECU_TYPE = String.valueOf(list.get(i).SECU_TYPE);
						mySelfEntities.add(entity);
						stockQuoteData.setMyStockData(entity);
						
						
						stockQuoteData.CURRENT_PRICE = list.get(i).getUPMP(); // 当前价
						if (list.get(i).getUPMP() == 0.00) { // 当前价为0时改取买价
							stockQuoteData.CURRENT_PRICE = list.get(i).getMRJG();
						}
						stockQuoteData.LAST_PRICE = list.get(i).getLDCP(); // 昨收价
						stockQuoteData.CHANGE_PERCENT = list.get(i).getRISE_LMT(); // 涨跌幅
						stockQuoteData.CHANGE_PRICE = list.get(i).getRISE_FALL(); // 涨跌额
						stockQuoteData.SUBJECT_FLAG = list.get(i).SUBJECT_FLAG; // 科创板标志：0：否
						// 1：是
						stockQuoteData.SUSP_FLAG = list.get(i).SUSP_FLAG; // 停牌标志：1：停牌 0：未停牌
						quotes.add(stockQuoteData);
					}
					// The store is cleared first, then refilled from this answer's stocks.
					myselfDao.clear();
					myselfDao.saveAll(mySelfEntities);
					stockSorterTemp.setStocks(quotes);
				}
				// stockSorter gets the fresh rows on every answer and sorts them with its current
				// key before the adapter is set.
				stockSorter.setStocks(myStockQuoteDataEntities);
				stockSorter.sort();
				myStockAdapter.setModel(stockSorter);
				if (isFirst)
					isFirst = false;
			}
		}
	}

	@Override
	protected void onThemeChanged() {
		theme = ThemeColors.getInstance();
		// Guards skip views that initViews has not created yet; the adapter is created together
		// with the list view.
		if (relativeLayout != null)
			relativeLayout.setBackgroundColor(theme.tabBgColor);
		if (pullToRefreshListView != null)
			myStockAdapter.setColors(theme.sectionInfoColor, theme.textBlackColor, theme.sectionInfoColor);
	}

	@Override
	public void onSortChanged(int nTextID) {
		// Text id 0 switches the percent column to change and re-sorts on key 2; id 1 switches it
		// to amount with key 3; other ids do nothing.
		switch (nTextID) {
		case 0:
			listViewSortHeader.setPercentText(getResources().getString(R.string.kwl_market_header_view_change));
			// Keys 2 and 3 are the same ones onSortChanged picks for this column's text.
			stockSorter.setSortKey(2);
			stockSorter.sort();
			myStockAdapter.setModel(stockSorter);
			break;
		case 1:
			listViewSortHeader.setPercentText(getResources().getString(R.string.kwl_market_header_view_amount));
			stockSorter.setSortKey(3);
			stockSorter.sort();
			myStockAdapter.setModel(stockSorter);
			break;
		}
	}

	@Override
	public void onClick(View item) {
		NBSEventTraceEngine.onClickEventEnter(item, this);
		int id = item.getId();
		// ll_border is the empty-list hint, so tapping it opens search. Each plate opens the
		// detail screen for its fixed index. Its market and code put together give the matching
		// index code in the basket, for example 2 and 399006 give 2399006.
		if (id == R.id.ll_border) {
			startActivity(new Intent(getActivity(), SearchStockActivity.class));
		} else if (id == R.id.quotation_plate_1) {
            MarketDetailKLineActivity.launch(getActivity(), "1", "000001", getResources().getString(R.string.kwl_market_sh_index), 1);
        } else if (id == R.id.quotation_plate_2) {
            MarketDetailKLineActivity.launch(getActivity(), "2", "399001", getResources().getString(R.string.kwl_market_sz_index), 1);
        } else if (id == R.id.quotation_plate_3) {
            MarketDetailKLineActivity.launch(getActivity(), "2", "399006", getResources().getString(R.string.kwl_market_cy_index), 1);
        }
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	public void onTick() {
		requestMyStocks();
	}

	@Override
	public void onTimerStopped() {
	}
}
