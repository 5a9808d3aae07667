/*
 * Builds a scrolling grid of app tiles in three or four vertical columns, choosing the layout from
 * the screen width. The constructor inflates a container and adds one column layout per column.
 * setAppData then either rebuilds all tiles or, when the list size is unchanged, rebinds the
 * existing tiles through resetData. Each tile's 1-based position, taken modulo the group size,
 * decides both its column (through the overridden addView) and whether it gets the tall or the
 * short size. Touches are passed on only while isInScreen holds, and event-bus events are posted
 * on every touch and after each data load.
 */
package com.pingan.anydoor.nativeui.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.app.model.AppInfo;
import com.pingan.anydoor.module.app.model.Appdata;

import java.util.List;

@SuppressLint("ViewConstructor")
public class AppView extends ScrollView {
	private final String TAG = "AppView";
	/**
	 * View ids for the first three columns, so each following column can be placed RIGHT_OF the
	 * previous one; the fourth column gets no id because nothing is anchored to it.
	 */
	private final int COL1LINEARLAYOUT_ID = 0x186A0;
	private final int COL2LINEARLAYOUT_ID = 0x186A1;
	private final int COL3LINEARLAYOUT_ID = 0x186A2;
	/**
	 * Tile height is the tile width times one of these factors; for example, a width of 100 gives
	 * 129 for big tiles and 97 for small ones.
	 */
	public static final float BIG_ITEM_HEIGHT_FACTOR = 1.29f;
	public static final float SMALL_ITEM_HEIGHT_FACTOR = 0.97f;
	public static final int REDUCE_SCALE = 0;
	public static final int ENLARGE_SCALE = 1;
	public static final int REDUCE_PADING = 2;
	public static final int ENLARGE_PADING = 3;
	private final int mTotalappFor3Col = 6;
	private final int mTotalappFor4Col = 8;
	public static final int SCREEN_720P = 720;
	/**
	 * True when the screen is at least 720 pixels wide; addView then sends any position not found
	 * in the first three column tables to the fourth column.
	 */
	private boolean mIsFourCol = false;


	/**第一竖列**/
	private int[] mCol1;
	/**第二竖列**/
	private int[] mCol2;
	/**第三竖列**/
	private int[] mCol3;
	/**第四竖列**/
	private int[] mCol4;
	/**大图列**/
	private int[] mBigItemCol;

	/** 每组磁贴个数 **/
	private int mNumber = 6;
	/**
	 * 磁贴宽度
	 **/
	private int mMiddlewidth;
	/**
	 * Size of the last list passed to setAppData; a different size forces a full rebuild, while an
	 * equal size only rebinds data to the existing tiles.
	 */
	private int mCurrentDataSize = 0;
	
	/** 是否顶部 **/
	private boolean mIsTop;

	public AppView(Activity context) {
		super(context);
		intView(context);
	}

	/**
	 * index must already be reduced modulo mNumber; positions listed in mBigItemCol get the tall
	 * height, all others the short one, and both use mMiddlewidth as the width.
	 */
	private int[] getWidthAndHeight(int index) {
		if (isContainInArray(mBigItemCol, index) != -1) {
			return new int[] { mMiddlewidth,
					(int) (mMiddlewidth * BIG_ITEM_HEIGHT_FACTOR) };
		} else {
			return new int[] { mMiddlewidth,
					(int) (mMiddlewidth * SMALL_ITEM_HEIGHT_FACTOR) };
		}
	}

	/**
	 * If the resource holder returns null, nothing is added and the view stays without its
	 * container.
	 */
	private void intView(Activity context) {
		if (JarResources.getResources() == null) {
			return;
		}
		// Uses four columns of eight positions per group when the screen is at least 720 pixels
		// wide, otherwise three columns of six; the column tables together cover positions 0 to 7
		// (or 0 to 5).
		if (SCREEN_720P <= CommonTools.getScreenWidth(context)) {
			mIsFourCol = true;
			mNumber = 8;

			/** 图标每一列的宽度 **/
			mMiddlewidth = (int) JarResources.getResources().getDimension(
					R.dimen.rym_middle_size);
			HFLogger.i(TAG, "more than 720p ,磁贴宽度:" + mMiddlewidth);
			// For example, position 1 is big and, being in none of mCol1 to mCol3, lands in the
			// fourth column; position 8 wraps to 0 and goes to the second column as a small tile.
			mBigItemCol = new int[] { 1, 3, 5, 6 };
			mCol1 = new int[] { 4, 6 };
			mCol2 = new int[] { 3, 0 };
			mCol3 = new int[] { 2, 5 };
			mCol4 = new int[] { 1, 7 };
		} else {
			mMiddlewidth = (int) JarResources.getResources().getDimension(
					R.dimen.rym_middle_size_three_col);
			HFLogger.i(TAG, "less than 720p ,磁贴宽度:" + mMiddlewidth);
			mIsFourCol = false;
			// For example, position 1 is big and goes to the third column, while position 6 wraps
			// to 0 and goes to the second column as a small tile.
			mBigItemCol = new int[] { 1, 3, 4 };
			mCol1 = new int[] { 3, 0 };
			mCol2 = new int[] { 2, 4 };
			mCol3 = new int[] { 1, 5 };
		}

		// When getPosition returns "top", the columns align to the parent's top; otherwise they
		// align to its bottom. The same flag is passed to each column layout.
		mIsTop = "top".equals(PAAnydoor.getInstance().getPosition());
		int gap = (int) JarResources.getResources().getDimension(
				R.dimen.rym_app_gap);
		int rule = mIsTop ? RelativeLayout.ALIGN_PARENT_TOP: RelativeLayout.ALIGN_PARENT_BOTTOM;
		RelativeLayout inflate = (RelativeLayout) JarResources.inflate(context,R.layout.rym_app_view, null);
		// This three-argument overload is not the addView(View, int) override below, so the
		// container becomes the ScrollView's single child instead of being routed into a column.
		this.addView(inflate, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		AddFromBottomLinearLayout col1 = new AddFromBottomLinearLayout(context,mIsTop);
		RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(mMiddlewidth, LayoutParams.WRAP_CONTENT);
		linearLayoutParams.addRule(rule, RelativeLayout.TRUE);
		col1.setId(COL1LINEARLAYOUT_ID);
		inflate.addView(col1, linearLayoutParams);

		AddFromBottomLinearLayout col2 = new AddFromBottomLinearLayout(context,mIsTop);
		linearLayoutParams = new RelativeLayout.LayoutParams(mMiddlewidth,LayoutParams.WRAP_CONTENT);
		linearLayoutParams.addRule(rule, RelativeLayout.TRUE);
		// Each later column sits right of the previous one with a gap margin, so the container's
		// child order matches the column indexes 0 to 3 used by addView.
		linearLayoutParams.addRule(RelativeLayout.RIGHT_OF,COL1LINEARLAYOUT_ID);
		linearLayoutParams.leftMargin = gap;
		col2.setId(COL2LINEARLAYOUT_ID);
		inflate.addView(col2, linearLayoutParams);

		AddFromBottomLinearLayout col3 = new AddFromBottomLinearLayout(context,mIsTop);
		linearLayoutParams = new RelativeLayout.LayoutParams(mMiddlewidth,LayoutParams.WRAP_CONTENT);
		linearLayoutParams.addRule(rule, RelativeLayout.TRUE);
		linearLayoutParams.addRule(RelativeLayout.RIGHT_OF,COL2LINEARLAYOUT_ID);
		linearLayoutParams.leftMargin = gap;
		col3.setId(COL3LINEARLAYOUT_ID);
		inflate.addView(col3, linearLayoutParams);

		if (mIsFourCol) {
			AddFromBottomLinearLayout col4 = new AddFromBottomLinearLayout(context,mIsTop);
			linearLayoutParams = new RelativeLayout.LayoutParams(mMiddlewidth,LayoutParams.WRAP_CONTENT);
			linearLayoutParams.addRule(rule, RelativeLayout.TRUE);
			linearLayoutParams.leftMargin = gap;
			linearLayoutParams.addRule(RelativeLayout.RIGHT_OF,COL3LINEARLAYOUT_ID);
			inflate.addView(col4, linearLayoutParams);
		}
	}

	/**
	 * Linear search that returns the first matching index, or -1 when the value is absent.
	 */
	private int isContainInArray(int[] arrays, int obj) {
		for (int i = 0; i < arrays.length; i++) {
			if (arrays[i] == obj) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null for null app info; otherwise the tile class follows the same big-position table
	 * as getWidthAndHeight, so a big view always receives the tall size.
	 */
	private View newUninstalledAppUI(AppInfo appinfo, int index) {
		if (null == appinfo) {
			return null;
		}
		View v = null;
		if (isContainInArray(mBigItemCol, index % mNumber) != -1) {
			v = new AppBigItemView(getContext());
		} else {
			v = new AppSmallItemView(getContext());
		}
		return v;
	}

	/**
	 * Rebinds existing tiles when the list size is unchanged. Each tile's stored app info carries
	 * a 1-based frontDisplayIndex, and the new list entry at that index minus one is used; for
	 * example, "3" picks entry 2, while a non-numeric value or "0" falls back to entry 0.
	 */
	private void resetData(List<AppInfo> appinfos) {
		RelativeLayout rl = (RelativeLayout) getChildAt(0);
		if (rl == null)
			return;
		int rlChildCount = rl.getChildCount();
		for (int i = 0; i < rlChildCount; i++) {
			AddFromBottomLinearLayout linearLayout = (AddFromBottomLinearLayout) rl
					.getChildAt(i);
			for (int j = 0; j < linearLayout.getChildCount(); j++) {
				AppItemView childAt = (AppItemView) linearLayout.getChildAt(j);
				AppInfo appinfo = childAt.getAppinfoByTag();
				// The first tile with an empty index stops the whole rebind, so later tiles and
				// columns keep their old data.
				if (!TextUtils.isEmpty(appinfo.frontDisplayIndex)) {
					int index = 0;
					try {
						index = Integer.valueOf(appinfo.frontDisplayIndex);
					} catch (Exception e) {
						HFLogger.e(TAG, e);
					}
					if (index - 1 < 0)
						index = 0;
					else
						index--;
					AppInfo appInfo2 = appinfos.get(index);
					// Copies the index onto the new entry so the next rebind can find it again.
					appInfo2.setFrontDisplayIndex(appinfo.frontDisplayIndex);
					childAt.setViewData(appInfo2);
				} else {
					return;
				}
			}
		}

	}

	/**
	 * Only the (View, int) overload is intercepted. index is the tile's 1-based position, reduced
	 * modulo mNumber to pick both the column and the tile size, and the tile is added to that
	 * column with an explicit width and height; a null child adds nothing.
	 */
	@Override
	public void addView(View child, int index) {
		int i = index % mNumber;
		int[] widthAndHeight = getWidthAndHeight(i);
		RelativeLayout rl = (RelativeLayout) getChildAt(0);

		AddFromBottomLinearLayout linearLayout = null;
		if (isContainInArray(mCol1, i) != -1) {
			linearLayout = (AddFromBottomLinearLayout) rl.getChildAt(0);
		} else if (isContainInArray(mCol2, i) != -1) {
			linearLayout = (AddFromBottomLinearLayout) rl.getChildAt(1);
		} else if (isContainInArray(mCol3, i) != -1) {
			linearLayout = (AddFromBottomLinearLayout) rl.getChildAt(2);
		} else if (mIsFourCol) {
			linearLayout = (AddFromBottomLinearLayout) rl.getChildAt(3);
		}
		if (linearLayout != null && child != null) {
			linearLayout.addView(child, widthAndHeight[0], widthAndHeight[1]);
		}
	}

	/**
	 * Posts an event on every touch, even a rejected one; the touch is dispatched only while
	 * isInScreen holds, and false is returned otherwise.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		EventBus.getDefault().post(new BusEvent(72, null));
		return isInScreen() && super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns the top and bottom of the last child in the last column, or null when there is no
	 * container or that column is empty.
	 */
	public int[] getFirstCell() {
		int[] arr = null;
		RelativeLayout rl = (RelativeLayout) getChildAt(0);
		if (rl == null)
			return arr;
		View child = rl.getChildAt(rl.getChildCount() - 1);
		if (child != null && child instanceof AddFromBottomLinearLayout) {
			AddFromBottomLinearLayout linearLayout = (AddFromBottomLinearLayout) child;
			child = linearLayout.getChildAt(linearLayout.getChildCount() -1);
			if (child != null)
				arr = new int[] { child.getTop(), child.getBottom() };
		}
		return arr;
	}
	
	/**获取最后一列左边距,没数据返回0 **/
	public int getLastColLeft(){
		RelativeLayout rl = (RelativeLayout) getChildAt(0);
		if(rl == null)
			return 0;
		View child = rl.getChildAt(rl.getChildCount() - 1);
		return child == null ? 0 : child.getLeft();
	}

	/**@return 磁帖宽度**/
	public int getmMiddlewidth() {
		return mMiddlewidth;
	}

	/**
	 * Reports false when the view is not shown or when its x position in the window is below -20
	 * pixels; for example, x = -21 gives false and x = -20 gives true.
	 */
	public boolean isInScreen() {
		int sDestLoc[] = new int[2];
		if (!isShown()) {
			return false;
		}
		getLocationInWindow(sDestLoc);
		if (sDestLoc[0] < -20) {
			HFLogger.i(TAG, "isInScreen() : false");
			return false;
		}
		HFLogger.i(TAG, "isInScreen() : true");
		return true;
	}
	
	/**
	 * Empties every column and clears its click listener, animation and focus; mCurrentDataSize is
	 * not reset here.
	 */
	public void removeAllSons() {
		RelativeLayout rl = (RelativeLayout) getChildAt(0);
		if (rl == null)
			return;
		int rlChildCount = rl.getChildCount();
		for (int i = 0; i < rlChildCount; i++) {
			AddFromBottomLinearLayout linearLayout = (AddFromBottomLinearLayout) rl.getChildAt(i);
			linearLayout.setOnClickListener(null);
			linearLayout.clearAnimation();
			linearLayout.clearFocus();
			linearLayout.removeCallbacks(null);
			linearLayout.removeAllViews();
		}
	}

	/**
	 * Returns early for null data, a hidden app module or an empty list. Otherwise it rebuilds or
	 * rebinds depending on whether the list size changed, then posts an event.
	 */
	public void setAppData(Appdata appdata, boolean isOnTv) {
		if (appdata == null || !PAAnydoor.getInstance().isModuleViewVisible("appModule", true)) {
			return;
		}
		List<AppInfo> appinfos = appdata.getData();
		if (appinfos == null || appinfos.size() == 0) {
			return;
		}
		if (mCurrentDataSize != appinfos.size()) {
			mCurrentDataSize = appinfos.size();
			removeAllSons();
			for (int i = 0; i < appinfos.size(); i++) {
				AppInfo appinfo = appinfos.get(i);
				// Positions are 1-based, so in the three-column layout the first app is big and
				// goes to the third column, and the sixth wraps to 0 and goes to the second; the
				// same number is stored as frontDisplayIndex for resetData.
				AppItemView appitemview = (AppItemView) newUninstalledAppUI(appinfo,i + 1);
				addView(appitemview, i + 1);
				appinfo.setFrontDisplayIndex(i + 1 + "");

				appitemview.setViewData(appinfo);
			}
		} else {
			resetData(appinfos);
		}
		EventBus.getDefault().post(
				new BusEvent(40, null));

	}
}
