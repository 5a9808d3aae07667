/*
 * Draws a pie with an optional stroke and fill, and clips a stack of WaveDrawables to it so the
 * waves read as liquid inside the circle. onMeasure and onRegionChanged fit the pie box to the
 * windDivHeight ratio and mark pathDirty, so drawContent pushes new bounds to the drawables and
 * rebuilds the clip on its next pass. Two animations drive the waves: a progress animation eases
 * every drawable's fill level, and a looping 1 s animation shifts each drawable sideways by its
 * ratio on every change. autoRunTask starts that loop only while notifyChanged allows it.
 */
package com.garrira.android.myaccount.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.Animation2;
import com.garrira.android.common.widget.GeometryUtil;
import com.garrira.android.common.widget.PaintView;

public class WaveView extends PaintView {

	/**
	 * Ids that tell the looping shift animation and the progress animation apart in
	 * onAnimationChanged.
	 */
	private int alphaAnimId = 1;
	private int progressAnimId = 2;
	
	int pieStrokeColor = 0;
	int pieFillColor = 0;
	float pieStrokeWidth = 0;
	/**
	 * Target width-to-height ratio of the pie box; 1 gives a circle.
	 */
	float windDivHeight = 1;
	
	/**
	 * -1 means no target yet; animateToTarget then uses the first drawable's own progress as the
	 * end value.
	 */
	float targetProgress = -1;
	float currentProgress = 0;
	
	boolean autoAnimate = true;
	/**
	 * Set by animateToTarget and cleared only by setWaveDrawable, so after one progress animation
	 * setProgress applies values directly.
	 */
	boolean animating = false;
	boolean animationRunning = false;
	
	boolean adjustTangent = true;
	boolean waveAutoRun = true;
	
	boolean pathDirty = true;
	
	final RectF arcBounds = new RectF();
	final Path clipPath = new Path();
	
	WaveDrawable[] waveDrawables = null;

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		pieStrokeWidth *= density;
		
		paint.setTextAlign(Paint.Align.CENTER);
		flag.setLimit(Integer.MAX_VALUE);
		
		// Canvas.clipPath is not hardware accelerated before API 18, so the clip in drawContent
		// needs a software layer there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
			ViewUtils.setLayerType(this, View.LAYER_TYPE_SOFTWARE);
	}
	
	
	/**
	 * getHandler is null while detached, so this also requires attachment, as well as drawables
	 * and a measured size.
	 */
	private boolean notifyChanged(){
		return waveAutoRun && waveDrawables != null && getHandler() != null
				&& getMeasuredWidth() > 0 && getMeasuredHeight() > 0;
	}
	
	public void setWaveDrawable(WaveDrawable... waveDrawables){
		this.waveDrawables = waveDrawables;
		this.animating = false;
		if (notifyChanged()){
			autoRunTask.run();
		}
	}
	
	/**
	 * An offset in 0 to 1 resets currentProgress, the start of the next animation. E.g.
	 * setProgress(0.8, 0.2) on a measured view animates from 0.2 to 0.8 over 780 ms; on an
	 * unmeasured view the target waits for onRegionChanged.
	 */
	public void setProgress(float progress, float offset){
		if (offset >= 0 && offset <= 1)
			currentProgress = offset;

		boolean progressChanged = false;
		if (progress >= 0 && progress <= 1){
			progressChanged = true;
			if (currentProgress != progress && autoAnimate && !animating){
				targetProgress = progress;
				progressChanged = false;
				if (this.getMeasuredWidth() > 0 && this.getMeasuredHeight() > 0){
					animateToTarget();
				}
			}
			// Reached when no animation was started: the value is unchanged, autoAnimate is off,
			// or animating is set.
			if (progressChanged && waveDrawables != null && waveDrawables.length > 0){
				for (WaveDrawable drawable : waveDrawables){
					drawable.setProgress(progress);
				}
			}
		}
	}
	
	public void setWaveAutoRun(boolean autoRun){
		if (waveAutoRun != autoRun){
			waveAutoRun = autoRun;
			if (waveAutoRun){
				if (notifyChanged())
					autoRunTask.run();
			}else{
				setAnimating(false);
			}
		}
	}
	
	public void setPieStrokeColor(int color){
		pieStrokeColor = color;
		invalidate();
	}
	
	public void setPieStrokeWidth(float pieStrokeWidth) {
		this.pieStrokeWidth = pieStrokeWidth * density;
		pathDirty = true;
		invalidate();
	}
	
	public void setPieFillColor(int color){
		pieFillColor = color;
		invalidate();
	}
	
	public void setWindDivHeight(float windDivHeight) {
		this.windDivHeight = windDivHeight;
		requestLayout();
	}

	public void setAdjustTangent(boolean adjustTangent) {
		this.adjustTangent = adjustTangent;
		this.requestLayout();
	}

	public WaveDrawable[] getWaveDrawable(){
		return this.waveDrawables;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The full stroke width is reserved on each axis on top of the padding.
		int hPadding = getPaddingLeft() + getPaddingRight() + ((int) pieStrokeWidth);
		int vPadding = getPaddingTop() + getPaddingBottom() + ((int) pieStrokeWidth);
		
		int widthSize  = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		if (widthSize == 0 || heightSize == 0){
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		
		widthSize -= hPadding;
		heightSize -= vPadding;
		
		// Shrinks one side to match windDivHeight: content of 300×200 with ratio 1 becomes
		// 200×200.
		if (adjustTangent){
			float wind = ((float) widthSize) / heightSize;
			if (wind > windDivHeight)
				widthSize = (int) (heightSize * windDivHeight);
			else if (wind < windDivHeight)
				heightSize = (int) (widthSize / windDivHeight);
		}
		
		setMeasuredDimension(widthSize + hPadding, heightSize + vPadding);
	}
	
	@Override
	protected void onRegionChanged(Rect region, Rect clipRect) {
		// onMeasure already applied the ratio in this mode, so the region is used as is. Otherwise
		// the largest box with the ratio is fitted and passed to GeometryUtil.centerAt with the
		// region's centre.
		if (adjustTangent){
			arcBounds.set(region);
		}else{
			float width = region.width(),
				  height = region.height();
			
			float wind = width / height;
			if (wind > windDivHeight)
				width = (int) (height * windDivHeight);
			else if (wind < windDivHeight)
				height = (int) (width / windDivHeight);
			
			arcBounds.set(0,0, width, height);
			GeometryUtil.centerAt(arcBounds, region.centerX(), region.centerY());
		}
		pathDirty = true;
		
		// Starts a pending progress animation and the wave loop once there is a non-empty box.
		if (waveDrawables != null && waveDrawables.length > 0 && !arcBounds.isEmpty()){
			if (autoAnimate)
				animateToTarget();
			
			if (notifyChanged())
				autoRunTask.run();
		}
	}

	@Override
	protected void drawContent(Canvas g, Rect region, boolean fading) {
		// bounds is inset by half the stroke so the stroke stays inside arcBounds. The clip path
		// and the drawable bounds then use this inset box, and so does the fill.
		bounds.set(arcBounds);
		if (pieStrokeWidth > 0 && pieStrokeColor != Color.TRANSPARENT){
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(pieStrokeColor);
			paint.setStrokeWidth(pieStrokeWidth);
			float delta = pieStrokeWidth / 2;
			bounds.inset(delta, delta);
			g.drawArc(bounds, 0, 360, true, paint);
		}
		
		if (pieFillColor != Color.TRANSPARENT){
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(pieFillColor);
			g.drawArc(bounds, 0, 360, true, paint);
		}
		
		if (waveDrawables != null && waveDrawables.length > 0){
			// Drawable bounds are set only on dirty frames, so the curves are not rebuilt on every
			// draw.
			if (pathDirty){
				pathDirty = false;
				clipPath.reset();
				clipPath.addArc(bounds, 0, 360);
				
				for (WaveDrawable drawable : waveDrawables){
					if (drawable != null)
						drawable.setBoundsF(bounds.left, bounds.top, bounds.right, bounds.bottom);
				}
			}
			
			if (!pathDirty){
				// The clip is undone after the waves so that later drawing is not cut to the
				// circle.
				int state = g.save();
				g.clipPath(clipPath);
				for (WaveDrawable drawable : waveDrawables){
					if (drawable != null)
						drawable.draw(g);
				}
				g.restoreToCount(state);
			}
		}
	}
	
	private void setAnimating(boolean start) {
		if (start){
			if (!animationRunning){
				animationRunning = true;
				// Each change of this linear animation shifts the waves in onAnimationChanged, and
				// its end reposts autoRunTask, which makes it loop.
				createAnimation(alphaAnimId, 0, 10000, 1000)
					.setInterpolator(new LinearInterpolator())
					.start();
			}
		}else{
			animateTo(alphaAnimId, false);
			animationRunning = false;
		}
	}
	
	private void animateToTarget() {
		if (animating || waveDrawables == null || waveDrawables.length <= 0)
			return;
		
		animating = true;
		float newOffset = targetProgress;
		if (newOffset < 0)
			newOffset = waveDrawables[0].getProgress();
		
		if (newOffset != currentProgress){
			// Duration scales with distance, with a floor of 200 ms: a change of 0.5 takes 650 ms,
			// while 0.1 would be 130 and becomes 200. currentProgress jumps to the end value when
			// the animation starts.
			int time = (int) Math.max(200, 1300 * Math.abs(newOffset - currentProgress));
			createAnimation(progressAnimId, currentProgress, newOffset, time)
				.setInterpolator(new DecelerateInterpolator())
				.start();
			
			this.currentProgress = newOffset;
		}
	}
	
	@Override
	protected void onAttachedChanged(boolean attached) {
		super.onAttachedChanged(attached);
		
		if (notifyChanged())
			autoRunTask.run();
		
		// Detaching stops the loop; attaching restarts it through autoRunTask when notifyChanged
		// allows.
		if (!attached)
			setAnimating(false);
	}
	
	@Override
	public void onAnimationChanged(int animationId, Animation2 anim) {
		if (animationId == alphaAnimId){
			if (anim.isStarted()){
				animationRunning = true;
			}else if (anim.isEnded()){
				animationRunning = false;
			}
			
			if (waveDrawables != null && waveDrawables.length > 0){
				boolean needs = false;
				WaveDrawable d = null;
				for (WaveDrawable drawable : waveDrawables){
					if (drawable == null)
						continue;
					
					d = drawable;
					
					if (drawable.shiftOffset(drawable.getRatio(), false) || needs)
						needs = true;
				}
				
				// All drawables get the same bounds in drawContent, so invalidating the last
				// non-null one repaints the area of every wave. This works only because
				// verifyDrawable accepts it.
				if (d != null)
					invalidateDrawable(d);
				
				// Reposting after 16 ms restarts the loop; removing first keeps a single pending
				// post.
				if (anim.isEnded() && getHandler() != null){
					getHandler().removeCallbacks(autoRunTask);
					getHandler().postDelayed(autoRunTask, 16);
				}
			}
		}
		
		if (animationId == progressAnimId){
			boolean needsInvalidate = false;
			boolean lastNeeds = false;
			// Pushes the eased value to every drawable and repaints only if one of them changed.
			float targetProgress = anim.getValue();
			
			for (WaveDrawable drawable : waveDrawables){
				if (drawable == null)
					continue;
				
				lastNeeds = drawable.setProgress(targetProgress);
				needsInvalidate = needsInvalidate || lastNeeds;
			}
			
			if (needsInvalidate)
				invalidate();
		}
	}
	
	@Override
	protected boolean verifyDrawable(Drawable who) {
		boolean isMine = super.verifyDrawable(who);
		// Extends the superclass check to the wave drawables so that invalidateDrawable acts on
		// them.
		if (isMine || waveDrawables == null || waveDrawables.length <= 0)
			return isMine;
		
		for (int i = 0; i < waveDrawables.length; i++){
			if (who == waveDrawables[i])
				return true;
		}
		
		return isMine;
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		if (visibility == View.VISIBLE){
			if (notifyChanged())
				autoRunTask.run();
		}else{
			setAnimating(false);
		}
	}
	
	/**
	 * Run directly and also posted from onAnimationChanged; it rechecks notifyChanged because
	 * conditions may change before a posted run.
	 */
	public Runnable autoRunTask = new Runnable(){
		@Override
		public void run() {
			if (notifyChanged()){
				setAnimating(true);
			}
		}
	};
}
