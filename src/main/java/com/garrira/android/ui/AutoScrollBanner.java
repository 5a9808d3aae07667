/*
 * Wraps an AutoScrollViewPager and an optional PageIndicator, found by id after inflation, and
 * pages through views made from a list of values by an ItemCreator. loadBanner builds the views
 * with createViews. It then either updates the existing BannerPagerAdapter in place or installs a
 * new one through setAdapterWithCount. Both paths record itemCount, hide the banner when it is
 * zero, size the indicator and jump the pager to a distant starting page so the user can also
 * swipe backwards. When looping with more than one view, BannerPagerAdapter reports
 * Integer.MAX_VALUE pages and maps each position onto its view list modulo the list size. Page
 * selections are forwarded to the indicator and to an optional external listener.
 */
package com.garrira.android.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class AutoScrollBanner<T extends View, V>  extends FrameLayout {

	/**
	 * The creator also serves as the click listener that createViews sets on each created view
	 * that is not an AdapterView.
	 */
	public static interface ItemCreator<T extends View, V> extends OnClickListener {
		public T createView(Context context, int index, V value);
	}

	/**
	 * The same view objects are reused for every position that has the same remainder modulo the
	 * list size.
	 */
	public static class BannerPagerAdapter<T extends View> extends PagerAdapter {

		protected List<T> items;

		/**
		 * Count of original values, which can differ from items.size() when createViews doubles
		 * two values into four views or skips null views.
		 */
		private int realCount = 0;

		/**
		 * Fraction of the pager width returned for every page.
		 */
		private float pageWidth = 1;

		private boolean loopEnabled = true;

		public BannerPagerAdapter(List<T> items, int tie, float pageWidth) {
			this.items = items;
			realCount = tie;
			this.pageWidth = pageWidth;
		}

		/**
		 * Returns the real count, which loadBanner stores as itemCount.
		 */
		public int setData(List<T> items, int tie, float pageWidth) {
			this.items = items;
			realCount  = tie;
			this.pageWidth = pageWidth;
			return realCount;
		}

		public void setLoopEnabled(boolean enabled) {
			loopEnabled  = enabled;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged destroy and re-create every page instead of
			// keeping the old ones.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			int count = items == null ? 0 : items.size();
			// Loops only with two or more views; a single view gives a count of 1, so nothing can
			// scroll.
			if (count > 1 && loopEnabled) {
				return Integer.MAX_VALUE;
			}
			return count;
		}

		public int getRealCount() {
			return realCount;
		}

		public T getItem(int index) {
			// For example, with 4 views, index 1001 maps to view 1.
			return items.get(index % items.size());
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Only views dropped from the current data are removed here; instantiateItem moves a
			// reused view into place when needed.
			if (items == null || !items.contains(object)) {
				((ViewPager) container).removeView((View) object);
			}
			return;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Because positions wrap, a view may be asked for while it is still attached at
			// another position; a View can have only one parent, so it is detached before addView.
			T view = items.get(position % items.size());
			if (view.getParent() != null) {
				((ViewPager) container).removeView(view);
			}
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public float getPageWidth(int position) {
			return pageWidth;
		}
	}

	/**
	 * Looked up in onFinishInflate and null before that, which is why most methods check it.
	 */
	AutoScrollViewPager viewPager;

	/**
	 * Real value count, not the number of views; used for the indicator dots and the modulo in
	 * onPageSelected.
	 */
	private int itemCount = 0;

	private PageIndicator indicator;

	private ViewPager.OnPageChangeListener pageListener = null;

	private boolean showIndicator = true;

	private boolean pageCycleEnable = true;

	private boolean inviateAdapter = false;//数据变化时是否重建adapter

	public AutoScrollBanner(Context context) {
		super(context);
	}

	public AutoScrollBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoScrollBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,  defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		viewPager = (AutoScrollViewPager) findViewById(R.id.auto_scroll_pager);
		indicator = (PageIndicator) findViewById(R.id.page_indicator);
		// The indicator starts hidden until data arrives.
		if (indicator != null)
			ViewUtils.setVisibilityIfChanged(indicator, View.GONE);
	}

	public void setPageListener(ViewPager.OnPageChangeListener pageListener) {
		this.pageListener = pageListener;
	}

	public void setShowPageIndicator(boolean showPageIndicator) {
		if (this.showIndicator != showPageIndicator) {
			this.showIndicator = showPageIndicator;
			if (indicator != null) {
				// Dots appear only when enabled and there is more than one item.
				ViewUtils.setVisibilityIfChanged(indicator, this.showIndicator && itemCount > 1 ? View.VISIBLE : View.GONE);
			}
		}
	}

	public void setPageCycleEnable(boolean enable) {
		this.pageCycleEnable = enable;
	}

	public void setRebuildAdapterIfDatasetChanged(boolean enable) {
		this.inviateAdapter = enable;
	}

	public void setAutoScrolling(boolean enable) {
		if(viewPager != null) {
			if (enable) {
				viewPager.startAutoScroll();
			} else {
				viewPager.stopAutoScroll();
			}
		}
	}

	private AutoScrollViewPager.OnPageChangeListener pageChangeListener = new AutoScrollViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			NBSEventTraceEngine.onPageSelectedEnter(position, this);
			if (indicator != null && itemCount > 1) {
				// Maps the virtual page to a dot, e.g. two values doubled to four views at
				// position 1001 give dot 1001 % 2 = 1.
				indicator.setIndicatorFocus(position % itemCount);
			}
			if (pageListener != null) {
				pageListener.onPageSelected(position);
			}
			NBSEventTraceEngine.onPageSelectedExit();
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (pageListener != null) {
				pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageListener != null) {
				pageListener.onPageScrollStateChanged(state);
			}
		}
	};

	public void setAutoScrollEnable(boolean enable) {
		if (viewPager != null) {
			viewPager.setAutoScroll(enable);
		}
	}

	public void setIndicatorColors(int focus, int normal) {
		if (indicator != null) {
			indicator.setDrawables(focus, normal);
		}
	}

	public void setBannerHeight(int height) {
		if (getLayoutParams() != null) {
			getLayoutParams().height = height;
		}
	}

	public void loadBanner(Context context, List<V> values, ItemCreator<T, V> creator) {
		loadBanner(context, values, creator, 1);
	}

	public void loadBanner(Context context, List<V> values, ItemCreator<T, V> creator, float pageWidth) {
		List<T> views = createViews(context, values, creator, pageCycleEnable);
		// Reuses the current adapter unless rebuilding was requested. The existing adapter must
		// then be a BannerPagerAdapter, or the cast throws ClassCastException.
		if (getAdapter() != null && !this.inviateAdapter) {
			int last = itemCount;
			itemCount = ((BannerPagerAdapter) getAdapter()).setData(views, values == null ? 0 : values.size(), pageWidth);
			getAdapter().notifyDataSetChanged();
			// Visibility, indicator and starting page are reset only when the count changes; the
			// same count keeps the current page.
			if (last != itemCount) {
				if (itemCount <= 0) {
					ViewUtils.setVisibilityIfChanged(this, View.GONE);
					ViewUtils.setVisibilityIfChanged(indicator, View.GONE);
				} else {
					ViewUtils.setVisibilityIfChanged(this, View.VISIBLE);
					if (indicator != null){
						indicator.setIndicators(itemCount);
						ViewUtils.setVisibilityIfChanged(indicator, showIndicator && itemCount > 1 ? View.VISIBLE : View.GONE);
						indicator.setIndicatorFocus(0);
					}
					if (viewPager.getCount() > itemCount) {
						// The start page is a multiple of itemCount capped at count - 1, so
						// position modulo count is the first item. For example, 3 values give 1500
						// and 1500 % 3 = 0; 2 values, doubled to 4 views, give 2000 and 2000 % 4 =
						// 0.
						viewPager.setCurrentItem(Math.min(itemCount * (itemCount > 2 ? 500 : 1000), viewPager.getCount() - 1), false);
					} else if (itemCount == 1) {
						viewPager.setCurrentItem(0, false);
					}
				}
			}
		} else {
			// The looping flag is applied before setAdapterWithCount, so getCount already reflects
			// it.
			BannerPagerAdapter adapter = new BannerPagerAdapter(views, values == null ? 0 : values.size(), pageWidth);
			adapter.setLoopEnabled(pageCycleEnable);
			setAdapterWithCount(adapter, adapter.getRealCount());
		}
	}

	public void setAdapterWithCount(PagerAdapter adapter, int tie) {
		if(viewPager != null) {
			// Only a different adapter gets an extra notifyDataSetChanged after being set.
			boolean needSetScore = viewPager.getAdapter() == adapter ? false : true;
			viewPager.setAdapter(adapter);
			if (needSetScore && adapter != null) {
				adapter.notifyDataSetChanged();
			}
			if (adapter != null) {
				// The forwarding listener is attached only while an adapter is present.
				viewPager.setOnPageChangeListener(pageChangeListener);
			} else {
				viewPager.setOnPageChangeListener(null);
			}
			itemCount = tie;
			if (itemCount <= 0) {
				ViewUtils.setVisibilityIfChanged(this, View.GONE);
			} else {
				ViewUtils.setVisibilityIfChanged(this, View.VISIBLE);
				if (indicator != null){
					indicator.setIndicators(itemCount);
					ViewUtils.setVisibilityIfChanged(indicator, showIndicator && itemCount > 1 ? View.VISIBLE : View.GONE);
					indicator.setIndicatorFocus(0);
				}
				// Same starting-page rule as in loadBanner: with looping the page count exceeds
				// itemCount; a single value goes to page 0.
				if (viewPager.getCount() > itemCount) {
					viewPager.setCurrentItem(Math.min(itemCount * (itemCount > 2 ? 500 : 1000), viewPager.getCount() - 1), false);
				} else if (itemCount == 1) {
					viewPager.setCurrentItem(0, false);
				}
			}
		}
	}

	public PagerAdapter getAdapter() {
		return viewPager == null ? null : viewPager.getAdapter();
	}

	public void clearAdapter() {
		if(viewPager != null) {
			viewPager.setAdapter(null);
		}
	}

	public static <T extends View, V> List<T> createViews(Context context, List<V> values, ItemCreator<T, V> creator, boolean enable) {
		int count = values == null ? 0 : values.size();
		//当数据为2条的时候 需要增加一屏
		if (count == 2 && enable) {
			// Two views would make the pages on both sides of any position the same view, since p
			// - 1 and p + 1 share a remainder mod 2; four views A, B, A, B keep the neighbours
			// distinct.
			List<V> newValues = new ArrayList<V>(4);
			newValues.add(values.get(0));
			newValues.add(values.get(1));
			newValues.add(values.get(0));
			newValues.add(values.get(1));
			count = newValues.size();
			values = newValues;
		}
		List<T> views = new ArrayList<T>(count + 1);
		if (count > 0 && creator != null) {
			// One match-parent LayoutParams instance is shared by every created view.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			for (int index = 0; index < count; index++) {
				T view = creator.createView(context, index, values.get(index));
				// Null views are skipped, so the list can be shorter than count.
				if (view == null)
					continue;
				view.setLayoutParams(lp);
				// AdapterView throws if setOnClickListener is called on it.
				if(!(view instanceof AdapterView)) {
					view.setOnClickListener(creator);
				}
				views.add(view);
			}
		}
		return views;
	}

	public AutoScrollViewPager getViewPager() {
		return viewPager;
	}

	public PageIndicator getPageIndicator() {
		return indicator;
	}
}
