/*
 * Title bar variant with a right-hand image button beside the shared back arrow and title.
 * Construction inflates its own layout, runs the base initView, and then replaces the base back
 * listener with one that finishes the activity instead of dispatching back. The right image can be
 * given a click listener on its surrounding layout, and text buttons are delegated to the base
 * right-hand text.
 */
package com.zalderel.quote.titlebar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zenvatix.lib.utils.Utils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 一般标题-左箭头 标题 右图片
 * */
public class CommonTitleBar extends BaseTitleBar{

	/**
	 * 右侧图标
	 * */
	private ImageView rightButton;

	private TextView rightText;

	private LinearLayout rightLayout;
	
	public CommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView2(context, attrs);
	}

	public CommonTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView2(context, attrs);
	}

	public CommonTitleBar(Context context) {
		super(context);
		initView2(context, null);
	}
	
	private void initView2(final Context context, AttributeSet attrs){
		LayoutInflater.from(context).inflate(
				R.layout.kwl_title_bar_common, this, true);
		
		initView(context, attrs);
		
		rightButton = (ImageView) findViewById(R.id.kwl_titlebar_ibtn_right);
		rightText = (TextView) findViewById(R.id.titlebar_txt_right);
		rightLayout = (LinearLayout) findViewById(R.id.ll_right);
		// Set after initView so that it overrides the base onBackPressed listener; finishing the
		// activity skips any back handling the activity defines.
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Activity activity = Utils.findActivityContext(context, 100);
				if (activity != null) {
					activity.finish();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}
	
	public void setRightVisibility(int visibility){
		// Values other than VISIBLE become INVISIBLE, so the right slot keeps its width.
		if(visibility != View.VISIBLE)
			visibility = View.INVISIBLE;
		rightButton.setVisibility(visibility);
	}
	
	public void setRightImage(int drawableResId, OnClickListener clickListener){
		rightButton.setImageResource(drawableResId);
		// The listener goes on the enclosing layout, so taps anywhere in that layout trigger it;
		// setRightLis instead attaches its listener to the image itself.
		rightLayout.setOnClickListener(clickListener);
		rightButton.setVisibility(View.VISIBLE);
	}
	
	public void setRightLis(OnClickListener rightLis){
		rightButton.setOnClickListener(rightLis);
		rightButton.setVisibility(View.VISIBLE);
	}

	public void addTextButton(int textResId, OnClickListener clickListener){
		// Uses the base right-hand text, which also applies the left arrow's right margin.
		setRightMoreText(textResId, clickListener);
	}

	public void addImageButton(int drawableResId, OnClickListener clickListener){
		setRightImage(drawableResId, clickListener);
	}

}
