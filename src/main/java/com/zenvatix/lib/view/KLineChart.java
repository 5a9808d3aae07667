/*
 * A candlestick chart view that takes a list of sticks and builds three things from it: 5-, 10-
 * and 20-period moving-average lines, month or year axis labels for the visible window, and a
 * price range that covers both the sticks and the averages. The K-line type (3 daily, 4 weekly, 5
 * monthly) and the adjustment type are fields shared by the range, average, selection-copy and
 * icon code, and adjusted prices are read only for daily data. Touch input is sorted into three
 * cases. A quick one-finger drag becomes steps reported to OnMoveListener, and a hold past 250 ms
 * hands events to the parent chart. Two fingers more than 5 px apart also pass events to the
 * parent. Set the type, the adjustment and the colours before setStickData, because the averages
 * are built there from their values at that moment.
 */
package com.zenvatix.lib.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalderel.quote.R;
import com.zenvavo.entity.DateValueEntity;
import com.zenvavo.entity.IStickEntity;
import com.zenvavo.entity.LineEntity;
import com.zenvavo.entity.ListChartData;
import com.zenvavo.entity.OHLCEntity;
import com.zenvavo.entity.kline.ExRightEntity;
import com.zenvavo.view.MACandleStickChart;
import com.zenvatix.lib.utils.BitmapUtils;
import com.zenvatix.lib.utils.ResourceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * K线图
 */
@SuppressLint("SimpleDateFormat")
public class KLineChart extends MACandleStickChart {
	/**
	 * K线图向左移动1步
	 */
	public static final int TOUCH_1_STEP_LEFT = -1;
	/**
	 * K线图向右移动1步
	 */
	public static final int TOUCH_1_STEP_RIGHT = 1;
	/**
	 * K线图向左移动2步
	 */
	public static final int TOUCH_2_STEP_LEFT = -2;
	/**
	 * K线图向右移动2步
	 */
	public static final int TOUCH_2_STEP_RIGHT = 2;
	/**
	 * 拨动距离
	 */
	public static final int TOUCH_MOVE_MIN_DISTANCE = 10;
	public static final int TOUCH_MOVE_20_DISTANCE = 20;
	public static final int TOUCH_MOVE_4_DISTANCE = 4;
	public static final int TOUCH_MOVE_0_DISTANCE = 0;
	/**
	 * 触摸状态
	 */
	public static final int TOUCH_STATUS_NONE = 0;
	/**
	 * While the status holds this value, onTouchEvent passes every event straight to the parent
	 * chart.
	 */
	public static final int TOUCH_STATUS_SCROSS = 1;
	public static final int TOUCH_STATUS_MOVE = 2;
	/**
	 * How the current one-finger gesture has been sorted: NONE until decided, MOVE for stepping,
	 * SCROSS once held past TOUCH_PRESS_TIME. It is reset on ACTION_DOWN and whenever the parent's
	 * isLongPressed flag is set.
	 */
	protected int mTouchStatus = TOUCH_STATUS_NONE;
	/**
	 * Pointer phase. Only the MOVE value, set when two fingers are more than 5 px apart, makes
	 * onTouchEvent return the parent's result.
	 */
	protected int mTouchMode = TOUCH_STATUS_NONE;
	/**
	 * 按压时间
	 */
	public static final int TOUCH_PRESS_TIME = 250;
	/**
	 * 普通状态下k线图移动监听
	 */
	private OnMoveListener mOnMoveListener;
	/**
	 * 0 means the first event after entering SCROSS has not been passed on yet. That event is
	 * rewritten to ACTION_DOWN so the parent sees the gesture begin.
	 */
	private int mScrossIndex = 0;
	/**
	 * 复权类型：0：不复权，1：前复权，2：后复权
	 */
	public static final int EX_RIGHT_TYPE_NONE = 0;
	public static final int EX_RIGHT_TYPE_BEFORE = 1;
	public static final int EX_RIGHT_TYPE_LATER = 2;
	/**
	 * Holds the last non-null list given to setStickData; it stays null until then.
	 */
	protected List<IStickEntity> ohlc;
	/**
	 * Spacing of the two pointers at second-finger down, from the parent's calcDistance.
	 */
	protected float mOldDistance;
	private Context mContext;
	private int mMA5Color;
	private int mMA10Color;
	private int mMA20Color;
	/**
	 * K线类型，3：日线，4：周线，5：月线；默认日线
	 */
	private int mKlineType = 3;
	/**
	 * Read only once, in initView, so the view asks the parent for 80 sticks at a time.
	 */
	private int mDIsplayNum = 80;
	private int mExRightType = EX_RIGHT_TYPE_NONE;

	/**
	 * 普通状态下K线图移动监听器
	 *
	 */
	public interface OnMoveListener {
		/**
		 * 手指抬起
		 */
		public void onMoveNone(int move);

		/**
		 * 单指按下
		 */
		public void onMoveStop(int move);

		/**
		 * 向左移动
		 * 
		 * @param moveLeft
		 *            移动步长
		 */
		public void onMoveLeft(int moveLeft);

		/**
		 * 向右移动
		 * 
		 * @param moveRight
		 *            移动步长
		 */
		public void onMoveRight(int moveRight);
	}

	public List<IStickEntity> getOhlc() {
		return ohlc;
	}

	/**
	 * mContext must be assigned before initView, because initView reads colour resources through
	 * it.
	 */
	public KLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public KLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public KLineChart(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * 给K线图设置数据
	 * 
	 */
	public void setStickData(List<IStickEntity> stickDatas) {
		// A null list returns at once and leaves the earlier sticks, lines and labels in place.
		if (stickDatas == null) {
			return;
		} else {
			ohlc = stickDatas;
		}

		// Each line has one point per stick, so average index i matches stick index i;
		// calcDataValueRange relies on this when it walks both with the same index.
		setLinesData(toMA(stickDatas));
		setStickData(new ListChartData(stickDatas));
		List<String> xTitles = new ArrayList<String>();
		List<Integer> xTitlesXPosition = new ArrayList<Integer>();
		// Walks the visible window from the parent. A label goes where the month changes between
		// stick i and stick i+1, and its position is the index of i+1 counted from the window
		// start.
		for (int i = getDisplayFrom(); i < getDisplayEnd(); i++) {
			int fromDate = stickDatas.get(i).getDate();
			// The last stick has no successor, so it never starts a label.
			if (stickDatas.size() > i + 1) {
				int toDate = stickDatas.get(i + 1).getDate();
				int frontDate = 0;
				// frontDate holds the position of the last label, not a date. A new label is kept
				// only if that position plus the label's length is less than the new position.
				// Example: a 7-character daily label with the previous label at 5 is skipped at 12
				// (5+7 is not less than 12) and kept at 13.
				if (xTitlesXPosition.size() > 0) {
					frontDate = xTitlesXPosition
							.get(xTitlesXPosition.size() - 1);
				}
				switch (mKlineType) {
				case 3: {// 日线
					// 按yyyyMM进行比对,相等说明是同一个月的，
					// 不相等显示是下个月的第一个交易日
					if (fromDate / 100 != toDate / 100) {
						String timeFormatString = format(toDate, "yyyyMMdd",
								"yyyy-MM");
						int postion = i + 1 - getDisplayFrom();
						if (frontDate + timeFormatString.length() < postion) {
							xTitles.add(timeFormatString);
							xTitlesXPosition.add(i + 1 - getDisplayFrom());
						}
					}
				}
					break;

				case 4: { // 周线
					if (fromDate / 100 != toDate / 100) {
						// For weekly data, `/100 % 100` takes the month of the stick being left. A
						// label is placed only when that month is 2, 5, 8 or 11, which gives at
						// most four labels a year.
						if (fromDate / 100 % 100 == 2
								|| fromDate / 100 % 100 == 5
								|| fromDate / 100 % 100 == 8
								|| fromDate / 100 % 100 == 11) {
							String timeFormatString = format(toDate, "yyyyMMdd",
									"yyyy-MM");
							int postion = i + 1 - getDisplayFrom();
							if (frontDate + timeFormatString.length() < postion) {
								xTitles.add(timeFormatString);
								xTitlesXPosition.add(i + 1 - getDisplayFrom());
							}
						}
					}
				}
					break;

				case 5:// 月线
					// Monthly dates are yyyyMM, so dividing by 100 leaves the year, and the label
					// marks the first stick of a new year.
					if (fromDate / 100 != toDate / 100) {
						String timeFormatString = format(toDate, "yyyyMM",
								"yyyy");

						int posY=i + 1 - getDisplayFrom();
						if (frontDate + timeFormatString.length() <posY) {
							xTitles.add(timeFormatString);
							xTitlesXPosition.add(i + 1 - getDisplayFrom());
						}
					}
					break;
				}
			}
		}
		// Titles and positions are parallel lists that share the same index.
		setLongitudeTitles(xTitles);
		setLongitudeTitlesPosition(xTitlesXPosition);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (isLongPressed) { // 长按时重置触摸状态
			mTouchStatus = TOUCH_STATUS_NONE;
		}

		// Once in SCROSS, each event goes to the parent and the step logic is skipped. The first
		// event is rewritten to ACTION_DOWN once, since mScrossIndex changes from 0 to 1.
		if (TOUCH_STATUS_SCROSS == mTouchStatus) {
			if (0 == mScrossIndex) {
				mScrossIndex = 1;
				event.setAction(MotionEvent.ACTION_DOWN);
			}
			return super.onTouchEvent(event);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// The finger lift is reported with onMoveNone(-1). The touch status is left as it is here.
		case MotionEvent.ACTION_UP: {
			if (mOnMoveListener != null) {
				mOnMoveListener.onMoveNone(-1);
			}
			mTouchMode = TOUCH_STATUS_NONE;
		}
			break;

		case MotionEvent.ACTION_POINTER_UP: {
			mTouchMode = TOUCH_STATUS_NONE;
		}
			break;

		// A new press clears the gesture status. With one pointer it marks the single-finger phase
		// and tells the listener onMoveStop(-1).
		case MotionEvent.ACTION_DOWN: {
			mTouchStatus = TOUCH_STATUS_NONE;
			if (1 == event.getPointerCount()) {
				mTouchMode = TOUCH_STATUS_SCROSS;
				if (mOnMoveListener != null) {
					mOnMoveListener.onMoveStop(-1);
				}
			}
		}
			break;

		// The second finger only enables parent handling when the pointers are more than 5 px
		// apart.
		case MotionEvent.ACTION_POINTER_DOWN: {
			mOldDistance = calcDistance(event);
			if (mOldDistance > 5f) {
				mTouchMode = TOUCH_STATUS_MOVE;
			}
		}
			break;

		case MotionEvent.ACTION_MOVE: {
			if (1 == event.getPointerCount()) {
				// onActionMove runs once per batched historical sample, each compared with the
				// current x. One MOVE event with three samples can therefore fire the listener up
				// to three times.
				for (int i = 0; i < event.getHistorySize(); i++) {
					onActionMove(event, event.getHistoricalX(i));
				}
			}
		}
			break;
		}
		// Returning true consumes the gesture so that later events keep arriving here. The parent
		// handles events only in two-finger MOVE mode.
		if (TOUCH_STATUS_MOVE == mTouchMode) {
			return super.onTouchEvent(event);
		} else {
			return true;
		}
	}

	public int getTouchStatus() {
		return mTouchStatus;
	}

	private void onActionMove(MotionEvent event, float histoX) {
		// Sorting happens only while the status is NONE. Within 250 ms of the press, more than 10
		// px between the current x and the sample gives MOVE. Later than 250 ms, the status
		// becomes SCROSS, the parent's long-press flag is cleared and mScrossIndex is reset so the
		// next event is rewritten as a down.
		if (TOUCH_STATUS_NONE == mTouchStatus) {
			if ((event.getEventTime() - event.getDownTime()) <= TOUCH_PRESS_TIME) {
				if (Math.abs(event.getX() - histoX) > TOUCH_MOVE_MIN_DISTANCE) {
					mTouchStatus = TOUCH_STATUS_MOVE;
				} else {
					mTouchStatus = TOUCH_STATUS_NONE;
				}
			} else {
				if (TOUCH_STATUS_NONE == mTouchStatus) {
					mTouchStatus = TOUCH_STATUS_SCROSS;
					isLongPressed = false;
					mScrossIndex = 0;
				}
			}
		}

		if (TOUCH_STATUS_MOVE == mTouchStatus) {

			if (mOnMoveListener != null) {

				// The test is strict, so a gap of exactly 10 px reports nothing and 10.5 px
				// reports one step.
				if (Math.abs(event.getX() - histoX) > 10) { // 基本手势
					// Steps are |dx|/10, truncated. A finger moving right by 27 px calls
					// onMoveLeft(-2), and moving left by 35 px calls onMoveRight(3).
					int distanceMoveLength = (int) ((Math.abs(event.getX() - histoX) / TOUCH_MOVE_MIN_DISTANCE));
					if ((event.getX() - histoX) > 0) {
						mOnMoveListener.onMoveLeft(TOUCH_1_STEP_LEFT
								* distanceMoveLength);

					} else {
						mOnMoveListener.onMoveRight(TOUCH_1_STEP_RIGHT
								* distanceMoveLength);
					}
				}

				if (Math.abs(event.getX() - histoX) <= 0.1) {
				}

			}
		}
	}

	private void initView() {
		// All grid, axis, border and cross-line colours come from one colour resource.
		int bgColor = mContext.getResources().getColor(
				R.color.kwl_hq_kline_border_color);
		setAxisXColor(bgColor);
		setAxisYColor(bgColor);
		setLatitudeColor(bgColor);
		setLongitudeColor(bgColor);
		setBorderColor(bgColor);

		setLongitudeFontColor(Color.BLACK);
		setLatitudeFontColor(Color.BLACK);
		setDisplayLongitudeTitle(true);
		setDisplayLatitudeTitle(true);
		setDisplayLatitude(true);
		setDisplayLongitude(true);
		setBackgroundColor(Color.WHITE);
		// 设置经纬度文字大小
		setLongitudeFontSize(18);
		setLatitudeFontSize(18);
		// 设置十字线颜色
		setCrossLinesColor(bgColor);
		setCrossLinesFontColor(bgColor);
		setDataQuadrantPaddingTop(ResourceUtil.dp2px(mContext, 10));
		setDataQuadrantPaddingBottom(ResourceUtil.dp2px(mContext, 10));
		setDataQuadrantPaddingLeft(0);
		setDataQuadrantPaddingRight(0);
		// 设置纵轴刻度区域的宽度
		setAxisYTitleQuadrantWidth(110);
		setAxisXTitleQuadrantHeight(ResourceUtil.dp2px(mContext, 20));
		setAxisXPosition(4);
		setAxisYPosition(4);
		setContentMarginRight(0);
		setLongitudeWidth(1);
		setLatitudeWidth(1);
		setBorderWidth(1);
		setDisplayNumber(mDIsplayNum);
		setDashLatitude(false);
		setDashLongitude(false);
		setAxisWidth(1);

		// 设置象线宽度
		setLineWidth(3);
	}

	/**
	 * Returns MA5, MA10 and MA20 in that order. Their colours are the current field values, which
	 * stay 0 (transparent) until the setters are called.
	 */
	private List<LineEntity<DateValueEntity>> toMA(List<IStickEntity> ohlc) {
		List<LineEntity<DateValueEntity>> maLines = new ArrayList<LineEntity<DateValueEntity>>();
		LineEntity<DateValueEntity> ma5 = new LineEntity<DateValueEntity>();
		ma5.setTitle("MA5");
		ma5.setLineColor(mMA5Color);
		ma5.setLineData(initMA(ohlc, 5));
		maLines.add(ma5);
		LineEntity<DateValueEntity> ma10 = new LineEntity<DateValueEntity>();
		ma10.setTitle("MA10");
		ma10.setLineColor(mMA10Color);
		ma10.setLineData(initMA(ohlc, 10));
		maLines.add(ma10);
		LineEntity<DateValueEntity> ma20 = new LineEntity<DateValueEntity>();
		ma20.setTitle("MA20");
		ma20.setLineColor(mMA20Color);
		ma20.setLineData(initMA(ohlc, 20));
		maLines.add(ma20);
		return maLines;
	}

	@Override
	protected void calcDataValueRange() {
		// 求主象限K线图的取值范围
		int startPosition = getDisplayFrom();
		// If the window start lies past the data, the start is pulled back by the parent's
		// maxSticksNum.
		if (startPosition <= 0)
			startPosition = 0;
		else if (startPosition >= stickData.size()) {
			startPosition = stickData.size() - maxSticksNum;
		}
		// The range is seeded from the first visible stick. For daily data it uses the adjusted
		// high and low and falls back to the raw values when an adjusted value is null.
		OHLCEntity tempOHLC = (OHLCEntity) stickData.get(startPosition);
		double maxv = tempOHLC.getHigh();
		double minv = tempOHLC.getLow();
		switch (mKlineType) {
		case 3: {// 日线
			switch (getExRightType()) {
			case EX_RIGHT_TYPE_BEFORE: {
				maxv = tempOHLC.getHighBefore() != null ? tempOHLC.getHighBefore() : tempOHLC.getHigh();
				minv = tempOHLC.getLowBefore() != null ? tempOHLC.getLowBefore() : tempOHLC.getLow();
			}
				break;
			case EX_RIGHT_TYPE_LATER: {
				maxv = tempOHLC.getHighLater() != null ? tempOHLC.getHighLater() : tempOHLC.getHigh();
				minv = tempOHLC.getLowLater() != null ? tempOHLC.getLowLater() : tempOHLC.getLow();
			}
				break;
			default:
				break;
			}
		}
			break;
		default:
			maxv = tempOHLC.getHigh();
			minv = tempOHLC.getLow();
			break;
		}

		// When both seeds are 0, the max starts at the smallest positive double and the min at the
		// largest double, so the first real stick replaces both.
		if (maxv == 0 && minv == 0) {
			maxv = Double.MIN_VALUE;
			minv = Double.MAX_VALUE;
		}

		// The end is clamped to the list size, so a short list ends the scan early.
		int end = ((getDisplayFrom() + getDisplayNumber()) > stickData.size()) ? stickData
				.size() : (getDisplayFrom() + getDisplayNumber());

		for (int n = startPosition; n < end; n++) {
			OHLCEntity ohlc = (OHLCEntity) stickData.get(n);

			double l = ohlc.getLow();
			double h = ohlc.getHigh();

			switch (mKlineType) {
			case 3: {// 日线
				switch (getExRightType()) {
				case EX_RIGHT_TYPE_BEFORE: {
					l = ohlc.getLowBefore() != null ? ohlc.getLowBefore() : ohlc.getLow();
					h = ohlc.getHighBefore() != null ? ohlc.getHighBefore() : ohlc.getHigh();
				}
					break;
				case EX_RIGHT_TYPE_LATER: {
					l = ohlc.getLowLater() != null ? ohlc.getLowLater() : ohlc.getLow();
					h = ohlc.getHighLater() != null ? ohlc.getHighLater() : ohlc.getHigh();
				}
					break;
				default:
					break;
				}
			}
				break;
			default:
				l = ohlc.getLow();
				h = ohlc.getHigh();
				break;
			}

			if (l < minv)
				minv = l;

			if (h > maxv)
				maxv = h;
		}

		// 计算MA的信息
		for (LineEntity<DateValueEntity> line : this.getLinesData()) {
			// Averages can lie outside the stick highs and lows, so they widen the range to keep
			// the lines inside the plot.
			int lineEnd = ((getDisplayFrom() + getDisplayNumber()) > line
					.getLineData().size()) ? line.getLineData().size()
					: (getDisplayFrom() + getDisplayNumber());
			for (int i = startPosition; i < lineEnd; i++) {
				DateValueEntity lineEntity = line.getLineData().get(i);
				if (lineEntity.getValue() < minv) {
					minv = lineEntity.getValue();
				}
				if (lineEntity.getValue() > maxv) {
					maxv = lineEntity.getValue();
				}
			}
		}

		// The results are stored in the parent's maxValue and minValue.
		this.maxValue = maxv;
		this.minValue = minv;
	}

	@Override
	public String getAxisYGraduate2(float y, float height) {
		// Returns null for every y, so no second axis label is supplied.
		return null;
	}

	private List<DateValueEntity> initMA(List<IStickEntity> ohlc, int maValue) {
		List<DateValueEntity> maDatas = new ArrayList<DateValueEntity>();
		// A period below 2 gives an empty list.
		if (maValue >= 2) {
			float dataSum = 0f;
			float temp = 0;
			for (int i = 0; i < ohlc.size(); i++) {
				// For daily data with an adjustment, the adjusted close is used. A null adjusted
				// close counts as 0, not as the raw close.
				temp = (float) ((OHLCEntity) ohlc.get(i)).getClose();

				switch (mKlineType) {
				case 3: {// 日线
					switch (getExRightType()) {
					case EX_RIGHT_TYPE_BEFORE:
						temp = ((OHLCEntity) ohlc.get(i)).getCloseBefore() != null ? ((OHLCEntity) ohlc
								.get(i)).getCloseBefore().floatValue() : 0;
						break;
					case EX_RIGHT_TYPE_LATER:
						temp = ((OHLCEntity) ohlc.get(i)).getCloseLater() != null ? ((OHLCEntity) ohlc
								.get(i)).getCloseLater().floatValue() : 0;
						break;
					default:
						break;
					}
				}
					break;
				default:
					break;
				}

				float ma = 0;
				// Before a full period exists, each point averages all closes so far; with period
				// 5, index 2 gives the sum of three closes divided by 3.
				if (i < maValue) {
					dataSum += temp;
					ma = dataSum / (i + 1);
				} else {
					// From index maValue on, the close leaving the window is taken with the same
					// rule and subtracted. At period 5 and i=5 the sum then covers closes 1 to 5.
					float temp2 = (float) ((OHLCEntity) ohlc.get(i - maValue))
							.getClose();

					switch (mKlineType) {
					case 3: {// 日线
						switch (getExRightType()) {
						case EX_RIGHT_TYPE_BEFORE:
							temp2 = ((OHLCEntity) ohlc.get(i - maValue)).getCloseBefore() != null ? ((OHLCEntity) ohlc
									.get(i - maValue)).getCloseBefore()
									.floatValue() : 0;
							break;
						case EX_RIGHT_TYPE_LATER:
							temp2 = ((OHLCEntity) ohlc.get(i - maValue)).getCloseLater() != null ? ((OHLCEntity) ohlc
									.get(i - maValue)).getCloseLater()
									.floatValue() : 0;
							break;
						default:
							break;
						}
					}
						break;
					default:
						break;
					}

					dataSum = dataSum + temp - temp2;
					ma = dataSum / maValue;
				}
				// Each average point carries its stick's date.
				DateValueEntity entity = new DateValueEntity(ma, ohlc.get(i)
						.getDate());
				maDatas.add(entity);
			}
		}
		return maDatas;
	}

	/**
	 * Parses an int date with one pattern and formats it with another. A parse failure returns "",
	 * which adds a 0-length label.
	 */
	private String format(int strDate, String pattern, String outPattern) {

		String time = "";
		try {
			Date date = new SimpleDateFormat(pattern)
					.parse(String.valueOf(strDate));
			time = new SimpleDateFormat(outPattern).format(date);
		} catch (ParseException e) {
		}
		return time;
	}

	public OnMoveListener getmOnMoveListener() {
		return mOnMoveListener;
	}

	public void setmOnMoveListener(OnMoveListener mOnMoveListener) {
		// The listener may be null, since every callback checks for it first.
		this.mOnMoveListener = mOnMoveListener;
	}

	/**
	 * 设置5日均线颜色
	 * 
	 * @param mMA5Color
	 */
	public void setMA5Color(int mMA5Color) {
		// The MA colours take effect at the next setStickData, which is where toMA reads them.
		this.mMA5Color = mMA5Color;
	}

	/**
	 * 获取5日均线颜色
	 * 
	 */
	public int getMA5Color() {
		return mMA5Color;
	}

	/**
	 * 设置10日均线颜色
	 * 
	 * @param mMA10Color
	 */
	public void setMA10Color(int mMA10Color) {
		this.mMA10Color = mMA10Color;
	}

	/**
	 * 获取10日均线颜色
	 * 
	 */
	public int getMA10Color() {
		return mMA10Color;
	}

	/**
	 * 设置20日均线颜色
	 * 
	 * @param mMA20Color
	 */
	public void setMA20Color(int mMA20Color) {
		this.mMA20Color = mMA20Color;
	}

	/**
	 * 获取20日均线颜色
	 * 
	 */
	public int getMA20Color() {
		return mMA20Color;
	}

	/**
	 * 获取K线类型
	 * 
	 */
	public int getKlineType() {
		return mKlineType;
	}

	/**
	 * 设置K线类型
	 * 
	 * @param mKlineType
	 */
	public void setKlineType(int mKlineType) {
		// Changing the type does not rebuild the averages or labels; those change at the next
		// setStickData.
		this.mKlineType = mKlineType;
	}

	/**
	 * 绘制除权标志
	 * 
	 */
	@Override
	protected void drawExRigthIcon(Canvas canvas, OHLCEntity curOHLC,
			OHLCEntity preOHLC, float iconSize, float curLeft,
			float nextLeft) {
		// The parent draws first, and the icon is then drawn on top.
		super.drawExRigthIcon(canvas, curOHLC, preOHLC, iconSize, curLeft,
				nextLeft);
		Paint p = new Paint();
		p.setColor(Color.BLACK);
		int size = (int) iconSize;
		if (curOHLC == null) {
			return;
		}
		if (getExRightDatas() == null || getExRightDatas().size() <= 0) {
			return;
		}
		Bitmap bitmap;
		// The "enable" drawable is used with no adjustment and the other drawable otherwise. A new
		// square bitmap of iconSize is made on each call.
		if (getExRightType() == EX_RIGHT_TYPE_NONE) {
			bitmap = BitmapUtils.drawableToBitmap(getContext().getResources()
					.getDrawable(R.drawable.kwl_quotation_exright_enable), size,
					size);
		} else {
			bitmap = BitmapUtils.drawableToBitmap(getContext().getResources()
					.getDrawable(R.drawable.kwl_quotation_exright), size, size);
		}
		// The icon sits on the bottom edge of the data quadrant.
		float top = dataQuadrant.getQuadrantEndY() - size;
		for (ExRightEntity exRightEntity : getExRightDatas()) {
			switch (mKlineType) {
			case 3: // 日线
			case 4: // 周线
				// For daily and weekly data the ex-right date is compared with the stick date
				// directly. An exact match draws at curLeft. A date strictly after curOHLC and
				// before preOHLC draws at nextLeft, so the second case needs preOHLC to be dated
				// later.
				if (exRightEntity.getRO_XD_DT() == curOHLC.getDate()) {
					canvas.drawBitmap(bitmap, curLeft, top, p);
				} else {
					if (preOHLC != null
							&& exRightEntity.getRO_XD_DT() > curOHLC.getDate()
							&& exRightEntity.getRO_XD_DT() < preOHLC.getDate()) {
						canvas.drawBitmap(bitmap, nextLeft, top, p);
					}
				}
				break;
			case 5: // 月线
				// Dividing by 100 drops the day digits so the date matches yyyyMM monthly sticks.
				if (exRightEntity.getRO_XD_DT() / 100 == curOHLC.getDate()) {
					canvas.drawBitmap(bitmap, curLeft, top, p);
				} else {
					if (preOHLC != null
							&& exRightEntity.getRO_XD_DT() / 100 > curOHLC
									.getDate()
							&& exRightEntity.getRO_XD_DT() / 100 < preOHLC
									.getDate()) {
						canvas.drawBitmap(bitmap, nextLeft, top, p);
					}
				}
				break;
			}
		}
	}

	/**
	 * 按K线类型和复权类型复制选中的数据
	 */
	@Override
	protected OHLCEntity getOHLCEntity(OHLCEntity ohlcEntity) {
		// Always returns a new entity; a null input gives an empty one.
		OHLCEntity basestickEntity = null;
		if (ohlcEntity == null) {
			basestickEntity = new OHLCEntity();
		} else {
			basestickEntity = new OHLCEntity();
			basestickEntity.setRiseFall(ohlcEntity.getRiseFall());
			basestickEntity.setRiseLmt(ohlcEntity.getRiseLmt());
			basestickEntity.setDate(ohlcEntity.getDate());
			switch (mKlineType) {
			case 3: {// 日线
				switch (mExRightType) {
				case EX_RIGHT_TYPE_NONE:
					basestickEntity.setOpen(ohlcEntity.getOpen());
					basestickEntity.setClose(ohlcEntity.getClose());
					basestickEntity.setHigh(ohlcEntity.getHigh());
					basestickEntity.setLow(ohlcEntity.getLow());
					break;
				case EX_RIGHT_TYPE_BEFORE:
					// All four adjusted prices must be non-null, or else all four raw prices are
					// used, so values are never mixed.
					if (ohlcEntity.getOpenBefore() != null
							&& ohlcEntity.getCloseBefore() != null
							&& ohlcEntity.getHighBefore() != null
							&& ohlcEntity.getLowBefore() != null) {
						basestickEntity.setOpen(ohlcEntity.getOpenBefore());
						basestickEntity.setClose(ohlcEntity.getCloseBefore());
						basestickEntity.setHigh(ohlcEntity.getHighBefore());
						basestickEntity.setLow(ohlcEntity.getLowBefore());
					} else {
						basestickEntity.setOpen(ohlcEntity.getOpen());
						basestickEntity.setClose(ohlcEntity.getClose());
						basestickEntity.setHigh(ohlcEntity.getHigh());
						basestickEntity.setLow(ohlcEntity.getLow());
					}
					break;
				case EX_RIGHT_TYPE_LATER:
					if (ohlcEntity.getOpenLater() != null
							&& ohlcEntity.getCloseLater() != null
							&& ohlcEntity.getHighLater() != null
							&& ohlcEntity.getLowLater() != null) {
						basestickEntity.setOpen(ohlcEntity.getOpenLater());
						basestickEntity.setClose(ohlcEntity.getCloseLater());
						basestickEntity.setHigh(ohlcEntity.getHighLater());
						basestickEntity.setLow(ohlcEntity.getLowLater());
					} else {
						basestickEntity.setOpen(ohlcEntity.getOpen());
						basestickEntity.setClose(ohlcEntity.getClose());
						basestickEntity.setHigh(ohlcEntity.getHigh());
						basestickEntity.setLow(ohlcEntity.getLow());
					}
					break;
				}
			}
				break;
			default:
				basestickEntity.setOpen(ohlcEntity.getOpen());
				basestickEntity.setClose(ohlcEntity.getClose());
				basestickEntity.setHigh(ohlcEntity.getHigh());
				basestickEntity.setLow(ohlcEntity.getLow());
				break;
			}
		}
		return basestickEntity;
	}

	/**
	 * 设置复权类型
	 * 
	 * @param type
	 *            1 前复权，2后复权
	 */
	public void setExRightType(int type) {
		// The value is not checked. Values other than 1 and 2 act like no adjustment for the range
		// and the averages, but leave daily prices unset in getOHLCEntity.
		mExRightType = type;
	}

	/**
	 * 获取复权类型
	 */
	public int getExRightType() {
		return mExRightType;
	}

}
