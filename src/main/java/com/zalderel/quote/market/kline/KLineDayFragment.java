/*
 * Draws a candlestick chart and a linked volume chart for one security at day, week or month
 * granularity, with moving-average labels and a price-adjustment selector. onViewCreated runs
 * bindViews and then configureCharts, which read the arguments and set up both charts for the
 * chosen orientation. Data arrives through setChartsEntity, and every refresh entry point ends in
 * refreshData, which picks the series for klineType and keeps the visible window in place. In
 * landscape, move callbacks add to scrollOffset and a ScrollTask thread uses it up one stick per
 * step on both charts, asking loadMoreListener for older data at the left edge; running,
 * scrollOffset and normalMode are shared by that thread and the UI thread.
 */
package com.zalderel.quote.market.kline;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zalderel.quote.ThemeColors;
import com.zalderel.quote.adapter.ExRightSpinnerAdapter;
import com.zalderel.quote.callback.DelegateHolder;
import com.zalderel.quote.entity.ChartsEntity;
import com.zalderel.quote.market.MarketDetailKLineLandActivity;
import com.zalderel.quote.market.SelectExRightActivity;
import com.zalderel.quote.util.QuoteFormat;
import com.zalderel.quote.view.CircleImageView;
import com.zenvavo.common.ChartCursor;
import com.zenvavo.listener.OnDisplayCursorListener;
import com.zenvavo.listener.OnTouchChartListener;
import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.LineEntity;
import com.zenvavo.entity.OHLCEntity;
import com.zenvavo.entity.kline.ExRightEntity;
import com.zenvatix.lib.utils.LogUtil;
import com.zenvatix.lib.utils.ResourceUtil;
import com.zenvatix.lib.view.DayVolChart;
import com.zenvatix.lib.view.KLineChart;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * stockName, secuCode, market, secuType, listener and crossLinesColor are used here but not
 * declared in this class, so they come from KlineBaseFragment.
 */
public class KLineDayFragment extends KlineBaseFragment implements View.OnClickListener {
	private Spinner exRightSpinner;
	private KLineChart klineChart;
	private DayVolChart volumeChart;
	private ScrollTask scrollTask;
	private TextView ma5Text;
	private TextView ma10Text;
	private TextView ma20Text;
	private CircleImageView ma5Icon;
	private CircleImageView ma10Icon;
	private CircleImageView ma20Icon;
	protected ChartsEntity chartsEntity;
	private RelativeLayout refreshLayout;
	private ExRightSpinnerAdapter exRightAdapter;
	/**
	 * The spinner position (0, 1 or 2) in this array becomes exRightType, which is passed to
	 * klineChart.setExRightType and to exRightSelectListener.
	 */
	private final String[] exRightNames = { "不复权", "前复权", "后复权" };

	/**
	 * True while no load-more request is pending. ScrollTask sets it false after posting
	 * onLoadMore, and refreshData then takes its load-more branch once and sets it back to true.
	 */
	private boolean normalMode = true;
	/**
	 * Read only by configureCharts and configureVolumeChart, which run from onViewCreated, so
	 * setOrientation or setLandscape must be called before the view is created to take effect.
	 */
	public String orientation = "portrait";
	private int klineType = 3;// 3 代表日，4周 5 月
	/**
	 * Scratch value reused by each branch of refreshData for the window start it computes for the
	 * chart being updated.
	 */
	private int savedDisplayFrom;

	private LoadMoreListener loadMoreListener;
	private OnIndexListener exRightSelectListener;
	private View exRightView;

	/**
	 * 1 after a right move, -1 after a left move, 0 after a stop. A change of direction clears
	 * scrollOffset, so leftover steps from the other direction are dropped.
	 */
	private int moveDirection = 0;

	private List<ExRightEntity> exRightList;
	private int exRightType = 0;
	/**
	 * Read in configureCharts to decide whether the spinner and its overlay are shown, so it must
	 * be set before the view is created.
	 */
	private boolean showExRight = false;

	public void setExRightSelectListener(
			OnIndexListener exRightSelectListener) {
		this.exRightSelectListener = exRightSelectListener;
	}

	public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	private boolean initialized = false;
	private boolean loaded = false;

	@Override
	protected void onEmptyHook() {

	}

	@Override
	public void onClick(View v) {
		// The trace engine's enter and exit calls bracket the handler body, so any new branch must
		// stay between them.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (v.getId() == R.id.v_ex_right) {

			// The intent carries no extras, so the activity gets no information about the current
			// security or exRightType from here.
			Intent intent = new Intent(getActivity(), SelectExRightActivity.class);
			startActivity(intent);

		}
		NBSEventTraceEngine.onClickEventExit();
	}

	public void setShowExRight(boolean isShow)
	{
		this.showExRight = isShow;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kwl_quote_market_detail_kline_day,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initPage();
	}

	protected void initPage() {
		// bindViews must run first because configureCharts uses klineChart, volumeChart,
		// exRightSpinner and exRightView, which are looked up there.
		bindViews();
		configureCharts();

	}

	private void bindViews() {

		// 从参数中获取当前所在的股票以及名称
		Bundle argument = getArguments();
		// Missing string arguments become "", so later QuoteFormat calls and the landscape launch
		// get non-null values. secuType uses Bundle.getInt's default of 0 when the key is absent,
		// and with no arguments at all every field keeps its earlier value.
		if (argument != null) {
			stockName = argument.getString("secu_name");
			secuCode = argument.getString("secu_code");
			market = argument.getString("secu_market");
			if (this.stockName == null) {
				this.stockName = "";
			}
			if (this.secuCode == null) {
				this.secuCode = "";
			}
			if (this.market == null) {
				this.market = "";
			}

			this.secuType = argument.getInt("secu_type");
		}

		klineChart = (KLineChart) getView().findViewById(R.id.DayKLine);
		// The Y-axis pattern depends on market, code and type, which is why the arguments are read
		// before this call.
		klineChart.setAxisYDecimalFormat(QuoteFormat.pickVolumePattern(this.market, this.secuCode, this.secuType));

		volumeChart = (DayVolChart) getView().findViewById(R.id.VolumeChart);

		ma5Text = (TextView) getView().findViewById(R.id.tvMA5);
		ma10Text = (TextView) getView().findViewById(R.id.tvMA10);
		ma20Text = (TextView) getView().findViewById(R.id.tvMA20);

		ma5Icon = (CircleImageView) getView().findViewById(R.id.civMa5);
		ma10Icon = (CircleImageView) getView().findViewById(R.id.civMa10);
		ma20Icon = (CircleImageView) getView().findViewById(R.id.civMa20);
		// The icons are filled with the MA colour resources so they match the line colours set
		// from ThemeColors in configureCharts.
		ma5Icon.setImageResource(R.color.kwl_hq_kline_ma5_color);
		ma10Icon.setImageResource(R.color.kwl_hq_kline_ma10_color);
		ma20Icon.setImageResource(R.color.kwl_hq_kline_ma20_color);

		refreshLayout = (RelativeLayout) getView()
				.findViewById(R.id.rlRefresh);
		exRightSpinner = (Spinner)getView().findViewById(R.id.sp_ex_right);
		exRightView = getView().findViewById(R.id.v_ex_right);
		exRightView.setOnClickListener(this);
		// Hidden here; configureCharts later shows it only in portrait when showExRight is true.
		exRightView.setVisibility(View.GONE);

		exRightAdapter = new ExRightSpinnerAdapter(getActivity(), exRightNames);
		exRightSpinner.setAdapter(exRightAdapter);

		// The saved exRightType is applied before the listener is attached.
		exRightSpinner.setSelection(exRightType);
		exRightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long l) {
				NBSEventTraceEngine.onItemSelectedEnter(view, position, this);
				// A new selection updates exRightType, notifies the listener, pushes the type into
				// the chart and then calls refreshData, which sets the stick data again so the
				// chart redraws with the chosen adjustment.
				exRightType = position;
				if(exRightSelectListener != null)
				{
					exRightSelectListener.onIndexChanged(exRightType);
				}
				klineChart.setExRightType(position);
				refreshData();
				NBSEventTraceEngine.onItemSelectedExit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public KLineChart getKlineChart() {
		return klineChart;
	}

	/**
	 * Writes the value of each MA line at endIndex into its label. A line is matched to a label
	 * only by comparing its colour with the ThemeColors MA colours, so lines of any other colour
	 * are skipped.
	 */
	public void updateMaLabels(int endIndex) {
		List<LineEntity<DateValueEntity>> lines = getKlineChart()
				.getLinesData();
		if (lines != null) {
			for (LineEntity<DateValueEntity> lineEntity : lines) {
				if (lineEntity.getLineData().size() > 0) {
					// Clamp the index to this line's data; -1 means the last point
					int index;
					// Clamps to the last point of this line. With 50 points, endIndex 80 gives
					// index 49, endIndex 10 gives 10, and endIndex -1 (no stick selected) also
					// gives 49 through the next check.
					if (lineEntity.getLineData().size() - 1 < endIndex) {
						index = lineEntity.getLineData().size() - 1;
					} else {
						index = endIndex;
					}
					if (endIndex == -1) {
						if (lineEntity.getLineData().size() > 0) {
							index = lineEntity.getLineData().size() - 1;
						} else {
							index = 0;
						}
					}
					if (lineEntity.getLineColor() == ThemeColors.getInstance().ma5Color) {
						ma5Text.setText("MA5 "
								+ QuoteFormat.pickPriceFormat(this.market, this.secuCode, this.secuType).format(lineEntity.getLineData()
										.get(index).getValue()));
					} else if (lineEntity.getLineColor() == ThemeColors.getInstance().ma10Color) {
						ma10Text.setText("MA10 "
								+ QuoteFormat.pickPriceFormat(this.market, this.secuCode, this.secuType).format(lineEntity.getLineData()
										.get(index).getValue()));
					} else if (lineEntity.getLineColor() == ThemeColors.getInstance().ma20Color) {
						ma20Text.setText("MA20 "
								+ QuoteFormat.pickPriceFormat(this.market, this.secuCode, this.secuType).format(lineEntity.getLineData()
										.get(index).getValue()));
					}
				} else {
					// One empty line resets all three labels to a formatted zero, even if another
					// line later in the loop has data and sets its own label again.
					ma5Text.setText("MA5 "
							+ QuoteFormat.pickPriceFormat(this.market, this.secuCode, this.secuType).format(0L));
					ma10Text.setText("MA10 "
							+ QuoteFormat.pickPriceFormat(this.market, this.secuCode, this.secuType).format(0L));
					ma20Text.setText("MA20 "
							+ QuoteFormat.pickPriceFormat(this.market, this.secuCode, this.secuType).format(0L));
				}
			}
		}
	}

	/**
	 * Needs bindViews to have run, and reads orientation, showExRight and klineType as they are at
	 * that moment. Both charts show 80 sticks at first; configureVolumeChart runs at the end
	 * because it copies longitude settings from klineChart.
	 */
	void configureCharts() {
		klineChart.setBorderColor(Color.TRANSPARENT);
		klineChart.setPositiveStickFillColor(ThemeColors.getInstance().klineUpColor);
		klineChart.setNegativeStickFillColor(ThemeColors.getInstance().klineDownColor);
		klineChart.setMA5Color(ThemeColors.getInstance().ma5Color);
		klineChart.setMA10Color(ThemeColors.getInstance().ma10Color);
		klineChart.setMA20Color(ThemeColors.getInstance().ma20Color);

		klineChart.setCrossLinesColor(getActivity().getResources().getColor(
				R.color.kwl_section_info_color));

		klineChart.setCrossLinesFontColor(crossLinesColor);
		klineChart.setDisplayNumber(80);
		klineChart.setKlineType(klineType);

		klineChart.setLatitudeFontColor(getActivity().getResources().getColor(
				R.color.kwl_section_info_color));
		klineChart.setLongitudeFontColor(getActivity().getResources().getColor(
				R.color.kwl_section_info_color));

		// Monthly sticks carry year-month dates, so the X-axis parse and display formats are both
		// switched to yyyyMM.
		if (klineType == 5) {
			klineChart.setAxisXDateSourceFormat("yyyyMM");
			klineChart.setAxisXDateTargetFormat("yyyyMM");
		}

		// Portrait is a compact preview: zoom and touch crosshairs are off, and a tap without
		// movement opens the landscape activity.
		if (orientation.equals("portrait")) {
			klineChart.setOnZoomGestureListener(null);
			klineChart.setZoom(false);
			klineChart.setAxisYTitleQuadrantWidth(0);
			klineChart.setAxisXPosition(1);
			klineChart.setAxisYPosition(16);
			klineChart.setDisplayLatitudeInside(true);
			klineChart.setDashLatitude(true);
			klineChart.setDashLongitude(true);
			klineChart.setDataQuadrantPaddingTop(0f);
			klineChart.setDataQuadrantPaddingBottom(ResourceUtil.dp2px(
					getActivity(), 5));
			klineChart.setDisplayCrossXTitle(false);
			klineChart.setDisplayCrossXOnTouch(false);
			klineChart.setDisplayCrossYOnTouch(false);

			klineChart.setmOnMoveListener(new KLineChart.OnMoveListener() {

				@Override
				public void onMoveStop(int lastScrollX) {

				}

				@Override
				public void onMoveRight(int lastScrollX) {

				}

				@Override
				public void onMoveNone(int lastScrollX) {
					// A tap opens the landscape chart: 1 day, 2 week, 3 month
					switch (klineType) {
					case 3:
						MarketDetailKLineLandActivity.startActivity(
								getActivity(), market, secuCode, stockName, secuType,
								1);
						break;
					case 4:
						MarketDetailKLineLandActivity.startActivity(
								getActivity(), market, secuCode, stockName, secuType,
								2);
						break;
					case 5:
						MarketDetailKLineLandActivity.startActivity(
								getActivity(), market, secuCode, stockName, secuType,
								3);
						break;
					}
				}

				@Override
				public void onMoveLeft(int lastScrollX) {

				}
			});


			if(showExRight){
				exRightSpinner.setVisibility(View.VISIBLE);
				exRightView.setVisibility(View.VISIBLE);
			}else{
				exRightSpinner.setVisibility(View.GONE);
				exRightView.setVisibility(View.GONE);
			}
			// The layout params object is changed in place, giving the spinner 1 dp left and
			// bottom margins without calling setLayoutParams.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) exRightSpinner.getLayoutParams();
			params.setMargins(ResourceUtil.dp2px(getActivity(), 1), 0, 0, ResourceUtil.dp2px(getActivity(), 1));

		} else {
			exRightView.setVisibility(View.GONE);
			if(showExRight){
				exRightSpinner.setVisibility(View.VISIBLE);
			}else{
				exRightSpinner.setVisibility(View.GONE);
			}
			// Landscape starts the scroll thread here. ScrollTask.ct is still null, so the new
			// thread records itself as the current one when run begins.
			scrollTask = new ScrollTask();
			Thread t = new Thread(scrollTask);
			t.start();

			klineChart.setZoom(true);
			klineChart.setDashLatitude(true);
			klineChart.setDashLongitude(true);
			klineChart.setLongitudeFontSize(ResourceUtil.dp2px(getActivity(), 8));
			klineChart.setLatitudeFontSize(ResourceUtil
					.dp2px(getActivity(), 8));

			klineChart.setDisplayCrossXOnTouch(true);
			klineChart.setDisplayCrossYOnTouch(true);

			klineChart.setOnTouchChartListener(new OnTouchChartListener() {

				// Each touch is sent on to the volume chart at the same x, with y fixed at the
				// bottom of its data quadrant, so both crosshairs land on the same stick column.
				@Override
				public void onTouchDown(PointF point) {
					notifySelected(point);
					float y = volumeChart.getDataQuadrant().getQuadrantEndY();
					volumeChart.touchDown(new PointF(point.x, y));
				}

				@Override
				public void onTouchMoved(PointF point) {
					notifySelected(point);
					float y = volumeChart.getDataQuadrant().getQuadrantEndY();
					volumeChart.touchMoved(new PointF(point.x, y));
				}

				@Override
				public void onTouchUp(PointF point) {
					notifyTouchUp();
					float y = volumeChart.getDataQuadrant().getQuadrantEndY();
					volumeChart.touchUp(new PointF(point.x, y));
				}

			});

			// Moves only add to scrollOffset; ScrollTask does the actual shifting. A positive
			// offset moves displayFrom forward one stick per step, a negative one moves it back.
			klineChart.setmOnMoveListener(new KLineChart.OnMoveListener() {

				@Override
				public void onMoveStop(int lastScrollX) {
					moveDirection = 0;
					scrollOffset = 0;
				}

				@Override
				public void onMoveRight(int lastScrollX) {

					if (moveDirection == -1 || moveDirection == 0) {
						moveDirection = 1;
						scrollOffset = 0;
					}
					// Right moves are scaled by 1.3 and truncated, e.g. lastScrollX 10 adds 13.
					scrollOffset += (int) (lastScrollX * 1.3);

				}

				@Override
				public void onMoveNone(int lastScrollX) {

				}

				@Override
				public void onMoveLeft(int lastScrollX) {

					if (moveDirection == 1 || moveDirection == 0) {
						moveDirection = -1;
						scrollOffset = 0;
					}
					// Left moves are scaled by distance: below 3 as is, below 6 by 1.2, below 10
					// by 1.5, otherwise by 2. For example, 8 adds (int) 9.6 = 9 and 12 adds 24. A
					// negative value always falls into the first branch and is added unscaled.
					if (lastScrollX < 3) {
						scrollOffset += lastScrollX;
					} else if (lastScrollX < 6) {
						scrollOffset += (int) (lastScrollX * 1.2);
					} else if (lastScrollX < 10) {
						scrollOffset += (int) (lastScrollX * 1.5);
					} else {
						scrollOffset += lastScrollX * 2;
					}

				}
			});

			// When the chart's cursor changes, for example on zoom, the new start and count are
			// copied to the volume chart and set back on klineChart, and both are redrawn from
			// this thread with postInvalidate.
			klineChart.setOnDisplayCursorListener(new OnDisplayCursorListener() {

				@Override
				public void onCursorChanged(ChartCursor cursor, int displayFrom,
						int displayNumber) {

					volumeChart.setDisplayFrom(displayFrom);
					volumeChart.setDisplayNumber(displayNumber);
					volumeChart.postInvalidate();
					klineChart.setDisplayNumber(displayNumber);
					klineChart.setDisplayFrom(displayFrom);
					klineChart.postInvalidate();

				}
			});
		}

		configureVolumeChart();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding clears running and interrupts the scroll thread. Showing again starts a new
		// thread and stores it in ct before start, so an older thread still in the loop sees ct is
		// no longer itself and exits.
		if (hidden) {
			this.running = false;
			if (scrollTask != null)
				scrollTask.stop();
		} else {
			running = true;
			if (scrollTask != null) {
				Thread t = new Thread(scrollTask);
				scrollTask.ct = t;
				t.start();
			}

			// Restore the spinner to the current ex-right type
			if(exRightSpinner != null && exRightSpinner.getSelectedItemPosition() != exRightType)
			{
				exRightSpinner.setSelection(exRightType);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Clearing running ends the scroll loop at its next check; no interrupt is sent here.
		this.running = false;
		super.onDestroy();
	}

	/**
	 * Rebuilds the X-axis titles for the visible sticks, placing one where a stick's date divided
	 * by 100 (its year-month part) differs from the next stick's. Positions are relative to
	 * displayFrom. A title is kept only if the previous position plus this title's length is less
	 * than its position, e.g. after a title at 10 with length 7, the next must be at 18 or beyond.
	 * At displayFrom 0 the existing titles are left unchanged.
	 */
	private void updateLongitudeTitles() {
		List<String> newLongitudeTitles = new ArrayList<String>();
		List<Integer> newLongitudeTitlePositions = new ArrayList<Integer>();

		if (klineChart.getDisplayFrom() > 0) {
			for (int i = klineChart.getDisplayFrom(); i < klineChart
					.getDisplayEnd(); i++) {
				if (i < klineChart.getOhlc().size()) {
					int date1 = klineChart.getOhlc().get(i).getDate();
					if (i + 1 < klineChart.getOhlc().size()) {
						int date2 = klineChart.getOhlc().get(i + 1).getDate();
						int before_index = 0;
						if (newLongitudeTitlePositions.size() > 0) {
							before_index = newLongitudeTitlePositions
									.get(newLongitudeTitlePositions.size() - 1);
						}
						// A title is placed where the month changes
						if (date1 / 100 != date2 / 100) {
							String title = QuoteFormat.formatYearMonth(String
									.valueOf(date2));
							int pos = i + 1 - klineChart.getDisplayFrom();
							if (before_index + title.length() < pos) {
								newLongitudeTitles.add(title);
								newLongitudeTitlePositions.add(pos);
							}
						}
					}
				}
			}
			klineChart.setLongitudeTitles(newLongitudeTitles);
			klineChart
					.setLongitudeTitlesPosition(newLongitudeTitlePositions);
		}
	}

	// Moves both charts one step at a time while a scroll offset remains
	private class ScrollTask implements Runnable {
		/**
		 * Volatile because onHiddenChanged reassigns it on the UI thread while the loop compares
		 * it to its own thread.
		 */
		private volatile Thread ct;

		@Override
		public void run() {
			// Keeps the running thread so stop() can interrupt it. The loop ends once running
			// is false or a newer thread has taken over.
			if (ct == null) {
				ct = Thread.currentThread();
			}
			while (running && ct == Thread.currentThread()) {
				long startTime = System.currentTimeMillis();
				if (scrollOffset != 0) {
					if (scrollOffset < 0) {
						// At the first stick with a load already pending, the step is skipped
						// without changing scrollOffset. Otherwise the left padding makes room for
						// the loading text and onLoadMore is posted to the UI thread once, with
						// normalMode cleared so later steps skip until refreshData restores it.
						// Both charts stay pinned at 0.
						if (klineChart.getDisplayFrom() - 1 < 0) {
							// Reached the start of the data: request more once
							if (!normalMode) {
								continue;
							}
							klineChart
							.setDataQuadrantPaddingLeft(klineChart.getLodingTextWidth());
							volumeChart
							.setDataQuadrantPaddingLeft(klineChart.getLodingTextWidth());

							if (loadMoreListener != null) {
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										klineChart
										.setLoadingText(getActivity()
												.getResources().getString(
														R.string.kwl_isLoding));
										loadMoreListener.onLoadMore();
									}
								});
								normalMode = false;
							}

							klineChart.setDisplayFrom(0);
							volumeChart.setDisplayFrom(0);
						} else {
							volumeChart.setDisplayFrom(volumeChart
									.getDisplayFrom() - 1);
							klineChart.setDisplayFrom(klineChart
									.getDisplayFrom() - 1);
						}

						updateLongitudeTitles();

						volumeChart.setLongitudeTitlesPosition(klineChart
								.getLongitudeTitlesPosition());
						klineChart.postInvalidate();
						volumeChart.postInvalidate();
						// Each step moves the offset one unit toward zero, so an offset of -13
						// shifts the window back 13 sticks over 13 steps.
						scrollOffset++;
					} else {
						// No data, or the window already ends at the last stick, skips the step
						// with the offset unchanged. With 200 sticks and 80 shown, displayFrom
						// stops at 120.
						if (klineChart.getStickDataSize() == 0) {
							continue;
						}
						if (klineChart.getDisplayFrom() >= klineChart
								.getStickDataSize()
								- klineChart.getDisplayNumber()) {
							continue;
						}
						klineChart.setDisplayFrom(klineChart
								.getDisplayFrom() + 1);
						volumeChart.setDisplayFrom(volumeChart
								.getDisplayFrom() + 1);

						updateLongitudeTitles();

						volumeChart
						.setLongitudeTitlesPosition(klineChart
								.getLongitudeTitlesPosition());

						volumeChart.postInvalidate();
						klineChart.postInvalidate();
						scrollOffset--;
					}
					long endTime = System.currentTimeMillis();
					long timeUse = endTime - startTime;
					// Each step takes at least 12 ms
					if (timeUse < 12) {
						try {
						    Thread.sleep(12 - timeUse);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		/**
		 * Only interrupts the recorded thread. The loop exits only when running is false or ct
		 * points at another thread, which onHiddenChanged arranges.
		 */
		public void stop() {
			if (ct != null) {
				ct.interrupt();
			}
		}
	}

	private void notifySelected(PointF point) {
		// calcSelectedIndex returns -1 when the point is on no stick. The listener is then not
		// called, and updateMaLabels(-1) shows the latest MA values.
		int selectedIndex = klineChart.calcSelectedIndex(point.x,
				point.y);
		if (selectedIndex != -1 && listener != null) {
			OHLCEntity entity = (OHLCEntity) klineChart
					.getStickData().get(selectedIndex);
			listener.onEntityTouched(entity);
		}

		updateMaLabels(selectedIndex);
	}

	private void notifyTouchUp() {
		if (listener != null) {
			listener.onTouchRelease();
		}

		// On release the labels go back to the values at the chart's current end index.
		updateMaLabels(klineChart.getEndIndex());
	}


	/**
	 * The volume chart copies the kline chart's longitude count and title positions so the grid
	 * lines and titles of both charts line up.
	 */
	private void configureVolumeChart() {
		volumeChart.setLatitudeNum(1);
		volumeChart.setCanDrawLoading(false);
		volumeChart.setLongitudeNum(klineChart.getLongitudeNum());
		volumeChart.setLongitudeFontColor(getActivity().getResources()
				.getColor(R.color.kwl_navigation_bar_color));
		volumeChart.setLatitudeFontColor(getActivity().getResources()
				.getColor(R.color.kwl_navigation_bar_color));
		volumeChart.setCrossLinesColor(getActivity().getResources().getColor(
				R.color.kwl_section_info_color));
		volumeChart.setCrossLinesFontColor(crossLinesColor);
		volumeChart.setLongitudeTitlesPosition(klineChart
				.getLongitudeTitlesPosition());
		volumeChart.setAxisYPosition(4);
		volumeChart.setDisplayNumber(80);
		volumeChart.setContentMarginRight(1f);

		if (orientation.equals("portrait")) {
			volumeChart.setOnTouchGestureListener(null);
			volumeChart.setOnZoomGestureListener(null);
			volumeChart.setAxisYTitleQuadrantWidth(0f);
			volumeChart.setDisplayLatitudeTitle(false);
			volumeChart.setDisplayCrossXOnTouch(false);
			volumeChart.setAxisXColor(getResources().getColor(
					R.color.kwl_transparent));
			volumeChart.setAxisYColor(getResources().getColor(
					R.color.kwl_transparent));

		} else {
			volumeChart.setLongitudeFontSize(ResourceUtil.dp2px(getActivity(),
					8));
			volumeChart
			.setLatitudeFontSize(ResourceUtil.dp2px(getActivity(), 8));
			volumeChart.setOnTouchGestureListener(null);
			volumeChart.setZoom(true);
			volumeChart.setBorderColor(Color.TRANSPARENT);
			volumeChart.setDisplayCrossXOnTouch(true);
		}
	}

	public void setKlineType(int klineType) {
		this.klineType = klineType;
	}

	/**
	 * Written on the UI thread and read by the scroll thread. scrollOffset is also changed by both
	 * threads and holds fractional amounts until the loop steps it by one.
	 */
	private volatile boolean running = true;
	private float scrollOffset = 0;

	/**
	 * Does nothing until chartsEntity is set. Then, for klineType 3, 4 or 5, it loads the matching
	 * OHLC and volume lists into the two charts.
	 */
	private void refreshData() {
		LogUtil.d("Test changeData");
		if (chartsEntity != null) {
			switch (klineType) {
			case 3:
				if (chartsEntity.getDayOHLC() != null && klineChart != null) {

					// Normal mode keeps the current displayFrom, but a start at 0 with more sticks
					// than the display count jumps to the newest window: 300 sticks with 80 shown
					// gives 220.
					if (normalMode) {
						List ohlc = chartsEntity.getDayOHLC();
						savedDisplayFrom = klineChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& ohlc.size() > klineChart.getDisplayNumber()) {
							savedDisplayFrom = ohlc.size()
									- klineChart.getDisplayNumber();
						}
						// Only the day branch has this: a negative start is set to 0 and the
						// display count is widened to every stick.
						if (savedDisplayFrom < 0) {
							savedDisplayFrom = 0;
							klineChart.setDisplayNumber(ohlc.size());
						}
						klineChart.setDisplayFrom(savedDisplayFrom);
						klineChart.setStickData(ohlc);
						updateMaLabels(klineChart.getEndIndex());
					} else {
						List ohlc = chartsEntity.getDayOHLC();
						savedDisplayFrom = klineChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& ohlc.size() > klineChart.getStickDataSize()) {
							savedDisplayFrom = ohlc.size()
									- klineChart.getStickDataSize();
						}
						if (savedDisplayFrom == 0) {
							DelegateHolder.getInstance().showChoiceDialog(
									getActivity(), null, "没有更多的数据了", null, null);
						}
						scrollOffset = 0;
						klineChart.setLoadingText(getActivity().getResources()
								.getString(R.string.kwl_Loding));
						klineChart.setDataQuadrantPaddingLeft(0);
						klineChart.setDisplayFrom(savedDisplayFrom);
						klineChart.setStickData(ohlc);
						updateMaLabels(klineChart.getEndIndex());
					}
				}
				// The volume chart repeats the same start calculation using its own display count
				// or stick count, takes its longitude settings from klineChart, and hides the
				// loading layout once its data is set.
				if (chartsEntity.getDayVolumes() != null && volumeChart != null) {

					if (normalMode) {
						savedDisplayFrom = volumeChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& chartsEntity.getDayVolumes().size() > volumeChart
										.getDisplayNumber()) {
							savedDisplayFrom = chartsEntity.getDayVolumes()
									.size() - volumeChart.getDisplayNumber();
						}
						volumeChart.setDisplayFrom(savedDisplayFrom);
						volumeChart.setLongitudeNum(klineChart
								.getLongitudeNum());
						volumeChart
								.setLongitudeTitlesPosition(klineChart
										.getLongitudeTitlesPosition());
						volumeChart.setStickData(chartsEntity.getDayVolumes());
						hideLoading();
					} else {

						savedDisplayFrom = volumeChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& chartsEntity.getDayVolumes().size() > volumeChart
										.getStickDataSize()) {
							savedDisplayFrom = chartsEntity.getDayVolumes()
									.size() - volumeChart.getStickDataSize();
						}
						volumeChart.setDisplayFrom(savedDisplayFrom);
						volumeChart.setLongitudeNum(klineChart
								.getLongitudeNum());
						volumeChart.setDataQuadrantPaddingLeft(0);
						volumeChart
								.setLongitudeTitlesPosition(klineChart
										.getLongitudeTitlesPosition());
						volumeChart.setStickData(chartsEntity.getDayVolumes());
						hideLoading();
					}
				}
				// Reset only after both charts are updated, so the kline and volume branches use
				// the same mode in one refresh.
				if (!normalMode) {
					normalMode = true;
				}
				break;
			case 4:
				if (chartsEntity.getWeekOHLC() != null && klineChart != null) {

					if (normalMode) {

						List ohlc = chartsEntity.getWeekOHLC();
						savedDisplayFrom = klineChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& ohlc.size() > klineChart.getDisplayNumber()) {
							savedDisplayFrom = ohlc.size()
									- klineChart.getDisplayNumber();
						}
						klineChart.setDisplayFrom(savedDisplayFrom);
						klineChart.setStickData(ohlc);
						updateMaLabels(klineChart.getEndIndex());
					} else {
						List ohlc = chartsEntity.getWeekOHLC();
						savedDisplayFrom = klineChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& ohlc.size() > klineChart.getStickDataSize()) {
							savedDisplayFrom = ohlc.size()
									- klineChart.getStickDataSize();
						}
						if (savedDisplayFrom == 0) {
							DelegateHolder.getInstance().showChoiceDialog(
									getActivity(), null, "没有更多的数据了", null, null);
						}
						scrollOffset = 0;
						klineChart.setLoadingText(getActivity().getResources()
								.getString(R.string.kwl_Loding));
						klineChart.setDataQuadrantPaddingLeft(0);
						klineChart.setDisplayFrom(savedDisplayFrom);
						klineChart.setStickData(ohlc);
						updateMaLabels(klineChart.getEndIndex());
					}
				}

				if (chartsEntity.getWeekVolumes() != null && volumeChart != null) {
					if (normalMode) {
						savedDisplayFrom = volumeChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& chartsEntity.getWeekVolumes().size() > volumeChart
										.getDisplayNumber()) {
							savedDisplayFrom = chartsEntity.getWeekVolumes()
									.size() - volumeChart.getDisplayNumber();
						}
						volumeChart.setDisplayFrom(savedDisplayFrom);
						volumeChart.setLongitudeNum(klineChart
								.getLongitudeNum());
						volumeChart
								.setLongitudeTitlesPosition(klineChart
										.getLongitudeTitlesPosition());
						volumeChart
								.setStickData(chartsEntity.getWeekVolumes());
						hideLoading();
					} else {
						savedDisplayFrom = volumeChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& chartsEntity.getWeekVolumes().size() > volumeChart
										.getStickDataSize()) {
							savedDisplayFrom = chartsEntity.getWeekVolumes()
									.size() - volumeChart.getStickDataSize();
						}
						volumeChart.setDataQuadrantPaddingLeft(0);
						volumeChart.setDisplayFrom(savedDisplayFrom);
						volumeChart.setLongitudeNum(klineChart
								.getLongitudeNum());
						volumeChart
								.setLongitudeTitlesPosition(klineChart
										.getLongitudeTitlesPosition());
						volumeChart
								.setStickData(chartsEntity.getWeekVolumes());
						hideLoading();
					}
				}
				if (!normalMode) {
					normalMode = true;
				}

				break;
			case 5:
				if (chartsEntity.getMonthOHLC() != null && klineChart != null) {

					if (normalMode) {
						List ohlc = chartsEntity.getMonthOHLC();
						savedDisplayFrom = klineChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& ohlc.size() > klineChart.getDisplayNumber()) {
							savedDisplayFrom = ohlc.size()
									- klineChart.getDisplayNumber();
						}
						klineChart.setDisplayFrom(savedDisplayFrom);
						klineChart.setStickData(ohlc);
						updateMaLabels(klineChart.getEndIndex());
					} else {
						List ohlc = chartsEntity.getMonthOHLC();
						savedDisplayFrom = klineChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& ohlc.size() > klineChart.getStickDataSize()) {
							savedDisplayFrom = ohlc.size()
									- klineChart.getStickDataSize();
						}
						if (savedDisplayFrom == 0) {
							DelegateHolder.getInstance().showChoiceDialog(
									getActivity(), null, "没有更多的数据了", null, null);
						}
						scrollOffset = 0;
						klineChart.setLoadingText(getActivity().getResources()
								.getString(R.string.kwl_Loding));
						klineChart.setDataQuadrantPaddingLeft(0);
						klineChart.setDisplayFrom(savedDisplayFrom);
						klineChart.setStickData(ohlc);
						updateMaLabels(klineChart.getEndIndex());
					}
				}

				if (chartsEntity.getMonthVolumes() != null
						&& volumeChart != null) {
					if (normalMode) {
						savedDisplayFrom = volumeChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& chartsEntity.getMonthVolumes().size() > volumeChart
										.getDisplayNumber()) {
							savedDisplayFrom = chartsEntity.getMonthVolumes()
									.size() - volumeChart.getDisplayNumber();
						}
						volumeChart.setDisplayFrom(savedDisplayFrom);
						volumeChart.setLongitudeNum(klineChart
								.getLongitudeNum());
						volumeChart
								.setLongitudeTitlesPosition(klineChart
										.getLongitudeTitlesPosition());
						volumeChart.setStickData(chartsEntity
								.getMonthVolumes());
						hideLoading();
					} else {
						savedDisplayFrom = volumeChart.getDisplayFrom();
						if (savedDisplayFrom == 0
								&& chartsEntity.getMonthVolumes().size() > volumeChart
										.getStickDataSize()) {
							savedDisplayFrom = chartsEntity.getMonthVolumes()
									.size() - volumeChart.getStickDataSize();
						}
						volumeChart.setDataQuadrantPaddingLeft(0);
						volumeChart.setDisplayFrom(savedDisplayFrom);
						volumeChart.setLongitudeNum(klineChart
								.getLongitudeNum());
						volumeChart
								.setLongitudeTitlesPosition(klineChart
										.getLongitudeTitlesPosition());
						volumeChart.setStickData(chartsEntity
								.getMonthVolumes());
						hideLoading();
					}
				}
				if (!normalMode) {
					normalMode = true;
				}
				break;
			}
		}
	}


	/**
	 * Called on the UI thread from ScrollTask when scrolling passes the first stick; the next
	 * setChartsEntity call then goes through the load-more branch of refreshData.
	 */
	public interface LoadMoreListener {
		public void onLoadMore();
	}

	/**
	 * If this is called before the view exists, the chart checks in refreshData skip drawing, and
	 * the data appears on a later refresh.
	 */
	public void setChartsEntity(ChartsEntity chartsEntity) {
		this.chartsEntity = chartsEntity;
		refreshData();
	}

	public void showKline() {
		refreshData();
	}

	public void refreshChart() {
		refreshData();
	}

	/** Redraws after the adjustment type changed, so the sticks take the chosen prices. */
	public void reloadKline() {
		refreshData();
	}

	/**
	 * These wrappers only pass values to the older-named setters, so they follow the same timing
	 * rules as orientation, showExRight and exRightType.
	 */
	public void setLandscape(boolean landscape) {
		setOrientation(landscape ? "landscape" : "portrait");
	}

	public void setAdjustEnabled(boolean enabled) {
		setShowExRight(enabled);
	}

	public void setOnIndexListener(OnIndexListener listener) {
		setExRightSelectListener(listener);
	}

	public void setExRights(List<ExRightEntity> exRightEntityList) {
		setExRightDatas(exRightEntityList);
	}

	public void setAdjustType(int exRightType) {
		setExRightType(exRightType);
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public void showLoading() {
		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoading() {
		if (refreshLayout != null) {
			refreshLayout.setVisibility(View.GONE);
		}
	}

	public void setExRightDatas(List<ExRightEntity> exRightEntityList)
	{
		this.exRightList = exRightEntityList;

		// The list is always stored, but it is passed to the chart only when the chart exists and
		// the list is non-null.
		if(klineChart != null && this.exRightList != null){
			klineChart.setExRightDatas(exRightList);
		}

	}

	/**
	 * Changes the type for the chart without refreshing data or moving the spinner; reloadKline
	 * and syncExRightSelection do those.
	 */
	public void setExRightType(int exRightType)
	{
		this.exRightType = exRightType;

		if(klineChart != null){
			klineChart.setExRightType(this.exRightType);
		}

	}

	public void syncExRightSelection()
	{
		if(exRightSpinner != null)
		{
			// If this changes the spinner position, onItemSelected fires and calls refreshData.
			exRightSpinner.setSelection(exRightType);
		}
	}
}
