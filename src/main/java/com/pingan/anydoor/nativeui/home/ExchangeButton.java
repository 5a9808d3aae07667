/*
 * An image button that switches the plugin area between a single-row and a three-row layout and
 * positions itself just beyond that area's edge. Construction loads both background drawables and
 * the scaled sizes once. A click inverts the single-line flag held by PluginManager and posts two
 * bus events for listeners to relayout; when the new mode is single line, it also calls
 * setSingleLine and hides the button. setSingleLine picks the background and recomputes the offset
 * from the parent's top or bottom according to the Anydoor position, and setVisibility pairs each
 * visibility change with a fade and the enabled state.
 */
package com.pingan.anydoor.nativeui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.db.AnydoorDbHelper;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.nativeui.plugin.secondmenu.SecondMenu;

/**
 * 插件布局切换按钮
 * 
 * 
 */
public final class ExchangeButton extends ImageView {

	private ExchangeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ExchangeButton(Context context) {
		super(context);
		init();
	}


	/**
	 * Holds the latest fade so onDetachedFromWindow can drop it; each animateFade call replaces it
	 * with a new instance.
	 */
	private AlphaAnimation mAnim;
	private static final long ANIM_DURATION = 500;

	private Drawable mMutilLineDraw;
	private Drawable mSingleLineDraw;

	private int mWidth;
	private int mHeight;

	/*插件的默认尺寸*/
	private int mScreenOffset;
	/*按钮距屏幕底部/顶部的基础距离*/
	private static int sBaseMargin = 40;
	/*插件之间的间距*/
	private int mBarOffset;
	/*三行时布局的间距*/
	private int mLayMargin;

	/**
	 * Row counts; in the three-row case MUTIL_LINE also multiplies the height of one plugin row
	 * plus its gap when computing the margin.
	 */
	private static final int MUTIL_LINE = 3;
	private static final int SINGLE_LINE = 1;

	/**
	 * Both constructors run this, so drawables and sizes are loaded before setSingleLine or a
	 * click can read them.
	 */
	private void init() {
		mMutilLineDraw = JarResources.getResources().getDrawable(R.drawable.rym_switch_mutiline);
		mSingleLineDraw = JarResources.getResources().getDrawable(R.drawable.rym_switch_singleline);

		mWidth = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_switchbutton_width);
		mHeight = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_switchbutton_width);

		mScreenOffset = ScreenScale.getInstance().getDefaultPluginWidth();
		
		mBarOffset = ScreenScale.getInstance().getDefaultPluginGap();

		mLayMargin = (int) JarResources.getResources().getDimension(R.dimen.rym_layout_margin);
		
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

		        // An open second-level menu is dismissed first, because the plugin layout beneath
		        // it is about to change.
		        if (SecondMenu.getInstance().isShowing()) {
		            SecondMenu.getInstance().dismiss();
		        }

				/*警惕快速点击*/
				if(!AnydoorDbHelper.PullTimeTable.isRapidRepeatWithin(1000L)){
					// The new mode is the inverse of the stored one and is written back before the
					// two events are posted, so a listener that reads it after the post sees the
					// new mode.
					boolean singleLine = !PluginManager.getInstance().getSingleLine();

					PluginManager.getInstance().setSingleLine(getContext(), singleLine);

					// update plugin layout
					EventBus.getDefault().post(new BusEvent(67, null));

					EventBus.getDefault().post(new BusEvent(90, null));

					// Only the switch to single line touches the button here; switching to three
					// rows leaves its background, position and visibility unchanged in this
					// handler.
					if(singleLine){
						setSingleLine(singleLine);
						setVisibility(View.GONE);
					}

				}

			}
		});


	}

	/**
	 * Builds a fresh 500 ms fade, alpha 0 to 1 when fading in and 1 to 0 when fading out, and
	 * clears any running animation first so two fades never overlap.
	 */
	private void animateFade(boolean in) {
		if(in) {
			mAnim = new AlphaAnimation(0f, 1f);
		} else {
			mAnim = new AlphaAnimation(1f, 0f);
		}
		mAnim.setDuration(ANIM_DURATION);
		mAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		clearAnimation();
		startAnimation(mAnim);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clearing the animation and dropping mAnim on detach leaves no fade attached to a view
		// that is off the window.
		clearAnimation();

		if(mAnim != null) {
			mAnim = null;
		}
	}

	public void setSingleLine(boolean singleLine){
		setContentDescription("exchangeButton");
		// singleLine true sets the multi-line drawable and false sets the single-line one;
		// setBackground is used from Jelly Bean on, setBackgroundDrawable below it.
		if(singleLine){

			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				setBackground(mMutilLineDraw);
			}else{
				setBackgroundDrawable(mMutilLineDraw);
			}

		}else{

			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
				setBackground(mSingleLineDraw);
			}else{
				setBackgroundDrawable(mSingleLineDraw);
			}
		}
		
		int tabMargin = 0;
		if(singleLine){
			tabMargin = SINGLE_LINE;
		}else{
			tabMargin = MUTIL_LINE;
		}

		android.widget.RelativeLayout.LayoutParams	layoutParams = new RelativeLayout.LayoutParams(mWidth, mHeight);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layoutParams.rightMargin = 0;


		// Example with plugin width 150 and gap 20: three rows give 40 + (150 + 20) * 3 +
		// mLayMargin, or 610 when mLayMargin is 60; a single row gives 40 + 170 = 210.
		int margin = 0;
		if(tabMargin > 1){
			margin = sBaseMargin + (mScreenOffset + mBarOffset)*MUTIL_LINE + mLayMargin;
		}else {
			margin = sBaseMargin + (mScreenOffset + mBarOffset);
		}

		// With Anydoor at the top, the margin pushes the button down from the parent's top;
		// otherwise it lifts it up from the bottom. In both cases the button is pinned to the
		// right edge with no right margin.
		if("top".equalsIgnoreCase(PAAnydoor.getInstance().getPosition())){
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			layoutParams.topMargin = margin;

		}else{
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			layoutParams.bottomMargin = margin;
		}
		setLayoutParams(layoutParams);

	}


	@Override
	public void setVisibility(int visibility) {

		// Showing enables the button but changes visibility and fades in only if it is not already
		// on screen, so repeated VISIBLE calls don't restart the fade; isShown also returns false
		// while an ancestor is hidden.
		if(visibility == View.VISIBLE) {
			setEnabled(true);
			if(!isShown()) {
				super.setVisibility(visibility);
				animateFade(true);
			}
		} else {
			// Hiding disables clicks first, fades out only a button that is currently shown, and
			// then applies the new visibility right away.
			setEnabled(false);
			if(isShown()) animateFade(false);
			super.setVisibility(visibility);
		}
	}

}
