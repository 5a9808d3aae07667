package com.pingan.anydoor.nativeui.home;

/**
 * Receives the horizontal scroll offset when the listened view scrolls.
 */
public interface HomeScrollListener {

	/**
	 * 滚动时触发的回调函数
	 * @param left View 滚动的偏移量
	 */
	void onScrollOffsetChanged(int left);
	
}
