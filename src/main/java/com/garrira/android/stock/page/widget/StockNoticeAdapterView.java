/*
 * Shows a horizontal notice bar that fetches a notice list from the stock API and checks it
 * against a notice stored earlier in MetaCache. If the bar should appear, it shows one item title
 * at a time in a SlideTextView and moves to the next title every switchInterval ms through a
 * handler-posted runnable. loadNotice first asks canShowToday, which reads the cached notice and
 * the shared StockComponent.initialized flag; a successful response goes to bindNotice, which uses
 * isNoticeChanged to hide the bar or start at item 0. show() advances or pauses the rotation, and
 * the close button writes the current notice to MetaCache so later loads compare against it. A
 * thin line is drawn along the bottom edge.
 */
package com.garrira.android.stock.page.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.cache.MetaCache;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.stock.R;
import com.garrira.android.stock.StockComponent;
import com.garrira.android.stock.model.b.StockApiClient;
import com.garrira.android.stock.model.data.StockNoticeModel;
import com.garrira.android.stock.util.StatTracker;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StockNoticeAdapterView extends LinearLayout {
	/**
	 * MetaCache key shared by closeNotice, which writes the closed notice, and canShowToday, which
	 * reads it back with its creation time.
	 */
	private static String noticeCacheKey = "KEY_STOCK_NOTICE";
	SlideTextView noticeSwitcher;
	TextView iconView;
	View closeView;
	/** 当前显示的消息index  **/
	int currentIndex = -1;
	/** 当前是否显示 **/
	boolean showing = false;
	/** 缓存的消息是否是今天的 **/
	boolean shownToday = false;
	/**
	 * Paint for the bottom divider; init sets it to fill style with a stroke of 0.65 dp.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 当前消息  **/
	private StockNoticeModel notice = null;
	/** 缓存消息  **/
	private StockNoticeModel cachedNotice = null;
	/** 缓存时间 **/
	private long cacheTime = 0;
	/** 消息切换时间  **/
	private int switchInterval = 3000;

	public StockNoticeAdapterView(Context context) {
		super(context);
		init(context);
	}

	public StockNoticeAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public StockNoticeAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public StockNoticeAdapterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/*
	   * 初始化通知栏
	   * @param context
	   */
	private void init(Context context){
		setWillNotDraw(false);//ViewGroup默认不调用draw,设置后才会绘制
		setOrientation(HORIZONTAL);//布局方向水平
		paint.setStyle(Paint.Style.FILL);//填充
		// Stroke width scales with screen density, e.g. density 3.0 gives 1.95 px.
		paint.setStrokeWidth(context.getResources().getDisplayMetrics().density * 0.65f);
		paint.setColor(0xFFD8E2E9);
		// Attaches the layout to this view, so the findViewById lookups below only work after this
		// call.
		LayoutInflater.from(context).inflate(R.layout.stock_home_layer_notices, this, true);//初始化布局填充对象
		iconView = (TextView) findViewById(R.id.stock_notice_icon);
		closeView = findViewById(R.id.stock_notice_close);
		noticeSwitcher = ((SlideTextView) findViewById(R.id.stock_notice_switcher));
		noticeSwitcher.setGravity(Gravity.CENTER_VERTICAL);
		noticeSwitcher.setTextSize(14);
		// The close button stores the notice and hides the bar; the NBS enter and exit calls
		// bracket the handler for click tracing.
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				closeNotice();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		// Starts hidden with no rotation; force is required because notice is already null, so the
		// equality check would otherwise return early.
		bindNotice(null, true);
	}

	/*
	   * 重写dispatchDraw方法，绘制底部横线
	   * @param canvas
	   */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The line is drawn after the children, so it paints over them.
		super.dispatchDraw(canvas);
		// Insets the line by half its stroke so the full stroke stays inside the view, e.g. height
		// 100 with stroke 2 gives y = 99.
		float halfsw = paint.getStrokeWidth() / 2;
		float y = getHeight() - halfsw;
		canvas.drawLine(0, y, getWidth(), y, paint);
	}

	/*
	  * 从外部传递消息属性，绑定可访问的消息列表，调整消息栏可见性
	  * @param notice 需要传递的消息
	  * @param force 是否强制覆盖，如果不覆盖，则返回，不做任何处理
	  */
	private void bindNotice(StockNoticeModel notice, boolean force) {
		// Rebinding the same instance without force does nothing, so the current index and timer
		// are kept.
		if (this.notice == notice && !force) {
			return;
		}
		this.notice = notice;
		// The null and empty checks run before isNoticeChanged, which relies on data being
		// non-empty; setCurrentIndex(false, -1) cancels rotation and marks that no item is shown.
		if (this.notice == null || this.notice.data == null || this.notice.data.size() <= 0 || !isNoticeChanged(this.notice)){
			setVisibility(GONE);
			setCurrentIndex(false, -1);
		} else {
			setVisibility(VISIBLE);
			// Clearing the shared flag means a later canShowToday call for a same-day important
			// cached notice returns true again.
			StockComponent.initialized = false;
			currentIndex = -1;//第一条消息为index=0，作为哨兵
			setCurrentIndex(true, 0);
		}
	}

	/*
	  * 设置显示状态：没有消息时加载消息，显示时切换到下一条消息
	  *
	  * @param showing
	  */
	public void show(boolean showing, boolean fromUser) {
		this.showing = showing;
		// When shown with nothing bound, a forced fetch starts; its result arrives later through
		// bindNotice, which then starts the rotation.
		if (this.showing && this.notice == null) {
			loadNotice(true);
		}
		if (this.notice != null && getVisibility() == VISIBLE) {
			// Showing advances one item with wrap-around, e.g. index 2 of 3 items becomes 0;
			// hiding keeps the index and only cancels the timer.
			setCurrentIndex(showing, showing ? (currentIndex + 1) % notice.data.size() : currentIndex);
		}
	}

	/*
	   * 加载通知栏的信息
	   * @param force 是否强制重新加载
	   */
	public void loadNotice(boolean force) {
		// Skips the request entirely when the cached notice says it should not appear today.
		if (!canShowToday())
			return;
		if (notice == null || force) {
			LoadingOptions loadingOptions = new LoadingOptions(null);
			loadingOptions.setEnabled(false);
			StockApiClient.getStockNotice(new ResponseCallback<StockNoticeModel>(loadingOptions) {
				@Override
				public void onMappFailure(StockNoticeModel jsonModel, ResponseInfo info) {}
				@Override
				public void onMappSuccess(StockNoticeModel jsonModel, ResponseInfo info) {
					// force replaces the bound notice even if the response is the same object.
					bindNotice(jsonModel, true);
				}
			});
		}
	}
	/*
	   * 关闭通知
	   */
	private void closeNotice() {
		// Acts only when the cache write succeeds. cachedNotice is dropped so the next
		// canShowToday re-reads the entry with its new creation time, and initialized is set so a
		// same-day important notice stays hidden. The tracked flag is 1 when importance is "1",
		// else 0.
		if (notice != null && MetaCache.getInstance(GlobalApp.getApp()).put(noticeCacheKey, notice)) {
			setVisibility(View.GONE);
			setCurrentIndex(false, currentIndex);
			cachedNotice = null;
			StockComponent.initialized = true;
			StatTracker.trackFlag("stock_main", "horn_close", "1".equals(notice.importance)? 1 :0);
		}
	}
	/*
	   * 检查当前的消息列表能不能展示，检查消息更新时间、是否已经展示
	   * return true/false
	   */
	private boolean canShowToday() {
		// Loads the cached notice once and keeps it in memory; cacheTime stays 0 when nothing is
		// stored.
		if (cachedNotice == null) {
			MetaCache.MetaInfo metaInfo = MetaCache.getInstance(GlobalApp.getApp()).getInfo(noticeCacheKey);
			cachedNotice = metaInfo == null ? null : MetaCache.getInstance(GlobalApp.getApp()).getData(metaInfo, StockNoticeModel.class);
			cacheTime = metaInfo == null ? 0 : metaInfo.getCreateTime();
		}
		// Recomputed on every call; isNoticeChanged reads it afterwards.
		shownToday = false;
		if (cachedNotice != null) {
			// Days are compared as yyyyMMdd strings in the default time zone, e.g. a cache made at
			// 23:59 and a check at 00:01 the next day differ.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			//当前时间与上次缓存的时间比较，比较年月日，如果不是一天，则将StockComponent.initialized设为false
			if (TextUtils.equals(sdf.format(Calendar.getInstance().getTime()), sdf.format(new Date(cacheTime)))) {
				shownToday = true;
				// Same day: an important cached notice may show only while initialized is false;
				// other notices pass, and isNoticeChanged filters them later.
				return "1".equals(cachedNotice.importance) ? !StockComponent.initialized : true;
			} else {
				StockComponent.initialized = false;
			}
		}
		// No cached notice, or one from an earlier day, always allows a load.
		return true;
	}
	/*
	  * 检查服务器上最新的数据和上次缓存的消息列表是否一致，一致则返回false
	  * @param m
	  * return true/false
	  */
	public boolean isNoticeChanged(StockNoticeModel m) {
		// Changed when nothing is cached or the cache is from another day. If the cache is from
		// today and initialized is set, r stays false and the bar is hidden.
		boolean r = cachedNotice == null || !shownToday;
		if(!r && !StockComponent.initialized){
			r = "1".equals(cachedNotice.importance);//重要消息的importance为1
			if (!r) {
				/** 缓存的消息重要性和服务器上的一致，属于同一等级
				 *  1.缓存的消息列表不为空
				 *  2.两个消息列表中有标题不同的消息
				 */
				if (TextUtils.equals(cachedNotice.importance, m.importance)) {
					// With no cached items r stays false, so the new list is treated as unchanged.
					if (cachedNotice.data != null && cachedNotice.data.size() > 0) {
						// r becomes true as soon as any new title differs from any cached title.
						// For example, cached [A] with new [A] gives false, while cached [A, B]
						// with new [A, B] gives true because A is compared with B.
						for (StockNoticeModel.StockNoticeItem newItem : m.data) {
							if (r)
								break;
							for (StockNoticeModel.StockNoticeItem oldItem : cachedNotice.data) {
								if (!TextUtils.equals(newItem.title, oldItem.title)){
									r = true;
									break;
								}
							}
						}
					}
				} else {
					/** 重要性不同，则状态为新的消息，新的视为一定不同**/
					r = true;
				}
			}
		}
		return r;
	}

	/*
	 * 当前显示的消息index,动画处理，切换消息，启动handler
	  * @param showing
	  * @param index
	  */
	private void setCurrentIndex(boolean showing, int index) {
		// Showing sets the index, draws that item and restarts the timer; remove-then-post keeps a
		// single pending switch. Without a handler (view not attached) no rotation is scheduled.
		if (showing) {
			int oldIndex = currentIndex;
			currentIndex = index;
			// Passes fromRunnable as false, so this direct change skips the slide animation.
			showItem(this.notice.data.get(this.currentIndex), oldIndex, false);
			if (getHandler() != null) {
				getHandler().removeCallbacks(switchRunnable);
				getHandler().postDelayed(switchRunnable, switchInterval);
			}
		} else {
			// Hiding only records the index and cancels any pending switch.
			currentIndex = index;
			if (getHandler() != null) {
				getHandler().removeCallbacks(switchRunnable);
			}
		}
	}

	private void showItem(StockNoticeModel.StockNoticeItem item, int oldIndex, boolean fromRunnable) {
		if (item == null)
			return;
		// The text and icon colours are chosen by whether item.color is "1".
		int textColor = "1".equals(item.color) ? 0xFF13334D : 0xFFFC7946;
		int iconColor = "1".equals(item.color) ? 0xFF91A7FF : 0xFFFC7946;
		iconView.setTextColor(iconColor);
		int duration = -1;
		// For non-runnable changes the slide duration is set to 0 around setText and then
		// restored, so the text changes at once while timed switches keep their animation.
		if (!fromRunnable) {
			duration = noticeSwitcher.getSlideDuration();
			noticeSwitcher.setDurations(0, noticeSwitcher.getMaskDuration());
		}
		noticeSwitcher.setText(item.title, textColor);
		if (!fromRunnable) {
			noticeSwitcher.setDurations(duration, noticeSwitcher.getMaskDuration());
		}
	}

	public StockNoticeModel.StockNoticeItem getCurrentItem() {
		// Returns null while the index is -1 or outside the current list.
		return notice == null || notice.data == null || currentIndex < 0 || currentIndex >= notice.data.size() ? null : notice.data.get(currentIndex);
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}
        /*
       * 切换消息的Runnable
       */
	private Runnable switchRunnable = new Runnable() {
		@Override
		public void run() {
			// Advances with wrap-around and reposts itself, so rotation continues until
			// setCurrentIndex removes the callback.
			if(getHandler() != null && notice != null && notice.data != null){
				int oldIndex = currentIndex;
				currentIndex = (currentIndex + 1) % notice.data.size();
				showItem(notice.data.get(currentIndex), oldIndex, true);
				getHandler().postDelayed(switchRunnable, switchInterval);
			}
		}
	};
}
