/*
 * Title bar variant with a text button on the right and an optional text that can take the place
 * of the back arrow. The constructors inflate its layout, then run the base initView before
 * looking up this bar's own views.
 */
package com.zalderel.quote.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalderel.quote.R;

/**
 * 一般标题-左箭头 标题 右按钮
 * */
public class TextTitleBar extends BaseTitleBar{

	/**
	 * 右侧按钮
	 * */
	private Button rightButton;
	
	public TextView leftText;
	
	public TextTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView4(context, attrs);
	}

	public TextTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView4(context, attrs);
	}

	public TextTitleBar(Context context) {
		super(context);
		initView4(context, null);
	}
	
	private void initView4(final Context context, AttributeSet attrs){
		LayoutInflater.from(context).inflate(
				R.layout.kwl_title_bar_text, this, true);
		
		initView(context, attrs);
		
		rightButton = (Button) findViewById(R.id.kwl_titlebar_btn_right);
		leftText = (TextView) findViewById(R.id.kwl_titlebar_textview_left);
	}
	
	public void setRightVisibility(int visibility){
		if(visibility != View.VISIBLE)
			visibility = View.INVISIBLE;
		rightButton.setVisibility(visibility);
	}
	
	public void hideLeftButton() {
		// Unlike setLeftVisibility, which turns GONE into INVISIBLE, this uses GONE, so the
		// arrow's space is freed for the left text.
		leftButton.setVisibility(GONE);
	}
	
	public void showLeftText(int textId, OnClickListener clickListener) {
		// The arrow is hidden first so only the text shows on the left, and the text runs the
		// given listener instead of the arrow's back behaviour.
		hideLeftButton();
		leftText.setVisibility(VISIBLE);
		leftText.setText(textId);
		leftText.setOnClickListener(clickListener);
	}
	
	public void setRightText(int rightTextId){
		rightButton.setText(rightTextId);
	}
	
	public void setRightText(CharSequence text){
		rightButton.setText(text);
	}
	
	public void setRightTextColor(int color){
		rightButton.setTextColor(color);
	}
}
