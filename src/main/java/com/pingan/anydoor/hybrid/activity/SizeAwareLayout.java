/*
 * LinearLayout subclass that stores an optional SizeChangeListener with prepare, start and finish
 * callbacks. Its constructors and listener setter are private, and onSizeChanged only passes the
 * new and old sizes on to the parent implementation.
 */
package com.pingan.anydoor.hybrid.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public final class SizeAwareLayout extends LinearLayout {
	private SizeAwareLayout(Context context) {
		super(context);
	}

	private SizeAwareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setListener(SizeChangeListener listener) {
		this.sizeListener = listener;
	}

	@Override
	protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	private SizeChangeListener sizeListener;

	/**
	 * @Description 窗口大小改变监听器
	 */
	public interface SizeChangeListener {
		void onPrepare();

		void onStart();

		void onFinish();
	}
}
