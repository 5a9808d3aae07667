/*
 * Shared base for title bars that have a back arrow on the left, a title in the middle and an
 * optional right-hand text. The base inflates nothing itself: each subclass inflates its own
 * layout into the bar and then calls initView, which looks up the shared views by id, so those ids
 * must exist in every such layout. Showing the right-hand text also gives the left arrow a right
 * margin, and hiding that text with GONE removes the margin again.
 */
package com.zalderel.quote.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalderel.quote.R;
import com.zenvatix.lib.utils.ResourceUtil;
import com.zenvatix.lib.utils.StringUtil;
import com.zenvatix.lib.utils.Utils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public abstract class BaseTitleBar extends LinearLayout {

	/**
	 * 标题
	 * */
	private TextView titleView;
	/**
	 * 向左箭头
	 * */
	protected ImageView leftButton;

	/**
	 * 右边更多要显示时左箭头的右边距宽度
	 * */
	private int rightMarginWidth = 0;

	private TextView rightMoreText;

	public BaseTitleBar(Context context) {
		super(context);
	}

	public BaseTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run after the subclass layout has been inflated, because every lookup here goes through
	 * findViewById on this bar.
	 */
	protected void initView(final Context context, AttributeSet attrs) {
		rightMarginWidth = ResourceUtil.getDimenPixelSize(context,
				R.dimen.kwl_title_width_normal);
		this.leftButton = (ImageView) findViewById(R.id.kwl_titlebar_ibtn_left);
		rightMoreText = (TextView) findViewById(R.id.kwl_titlebar_btn_right_more);
		// Default back behaviour: the arrow asks the activity found from the context to handle
		// back, and the tap does nothing if no activity is found. Subclasses, setLeftArrowListener
		// or setLeftLis can replace this listener.
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Activity activity = Utils.findActivityContext(context, 100);
				if (activity != null) {
					activity.onBackPressed();
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		titleView = (TextView) findViewById(R.id.kwl_titlebar_tv_title);
		
		int size = ResourceUtil.getXmlDef(context, R.dimen.kwl_titlebar_title_textsize);
		titleView.setTextSize(size);
		
		// Only the title_text attribute is read; when it is absent or empty, the title text from
		// the layout is kept.
		if (attrs != null && attrs.getAttributeCount() > 0) {

			//Attributes
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.TitleBar);
			if (typedArray != null) {

				int count = typedArray.getIndexCount();
				String title = null;
				for (int i = 0; i < count; ++i) {
					int attr = typedArray.getIndex(i);
					if (attr == R.styleable.TitleBar_title_text) {
						title = typedArray.getString(attr);
					}
				}
				typedArray.recycle();
				if(!StringUtil.isEmpty(title))
					titleView.setText(title);
			}
		}
	}

	public void setLeftArrowListener(OnClickListener clickListener) {
		leftButton.setOnClickListener(clickListener);
	}
	
	public void setTitleText(CharSequence title){
		titleView.setText(title);
	}
	
	public void setTitleTextColor(int color){
		titleView.setTextColor(color);
	}
	
	public String getTitleText(){
		return titleView.getText().toString();
	}
	
	public void setTitleText(int stringResId){
		titleView.setText(stringResId);
	}
	
	public void setLeftVisibility(int visibility){
		// Any value other than VISIBLE, including GONE, becomes INVISIBLE, so the arrow keeps its
		// space and the title does not shift.
		if (visibility != View.VISIBLE) {
			visibility = View.INVISIBLE;
		}
		leftButton.setVisibility(visibility);
	}
	
	public void setLeftLis(OnClickListener lis){
		leftButton.setOnClickListener(lis);
	}
	
	public void setRightMoreVisibility(int visibility){
		rightMoreText.setVisibility(visibility);
		// GONE clears the arrow's right margin; VISIBLE or INVISIBLE sets it to the normal title
		// width dimension read in initView.
		if(visibility == View.GONE){
			LayoutParams lp = (LayoutParams) leftButton.getLayoutParams();
			lp.rightMargin = 0;
			setLeftMarginRight(0);
		}else{
			setLeftMarginRight(rightMarginWidth);
		}
	}
	
	public void setRightMoreText(int rightTextId, OnClickListener lis){
		rightMoreText.setText(rightTextId);
		rightMoreText.setOnClickListener(lis);
		rightMoreText.setVisibility(View.VISIBLE);
		setLeftMarginRight(rightMarginWidth);
	}
	
	public void setRightMoreTextColor(int color){
		rightMoreText.setTextColor(color);
	}
	
	public void setRightMoreLis(OnClickListener rightLis){
		rightMoreText.setOnClickListener(rightLis);
		rightMoreText.setVisibility(View.VISIBLE);
		setLeftMarginRight(rightMarginWidth);
	}
	
	private void setLeftMarginRight(int rightWidth){
		// Changes the existing layout params in place and sets them back on the view so that the
		// new margin takes effect in the next layout pass.
		LayoutParams lp = (LayoutParams) leftButton.getLayoutParams();
		lp.rightMargin = rightWidth;
		leftButton.setLayoutParams(leftButton.getLayoutParams());
	}
	
	public TextView getTitleView(){
		return titleView;
	}

	/**
	 * Only false has an effect, hiding the arrow; passing true does not make it visible again.
	 */
	public void setBack(boolean isBack) {
		if (!isBack)
			leftButton.setVisibility(INVISIBLE);

	}
}
