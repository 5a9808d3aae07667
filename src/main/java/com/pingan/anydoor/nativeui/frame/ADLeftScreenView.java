/*
 * Hosts a horizontally scrolling left screen that stacks an app mask view under a bottom- or
 * top-anchored PCenterView and clamps its scroll between 0 and the width minus the arc distance.
 * Animated moves run through snapTo3, which starts the Scroller, and computeScroll, which feeds
 * each frame into scrollTo. scrollTo then posts a bus event, reports the arc icon position to the
 * listener, and drives the arc's progress and highlight. A message center child is created lazily,
 * either when bus event 8 arrives or when an animation to 0 finishes, and is shown only while the
 * scroll is 0. onDraw paints a vertical gradient shade over the app area unless the screen sits at
 * its end position.
 */
package com.pingan.anydoor.nativeui.frame;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.msgcenter.MsgDisplayCache;
import com.pingan.anydoor.nativeui.app.AppMaskView;
import com.pingan.anydoor.nativeui.msgcenter.MsgCenterPullView;
import com.pingan.anydoor.nativeui.msgcenter.MsgCenterPullView2;
import com.pingan.anydoor.nativeui.msgcenter.MsgCenterView;
import com.pingan.anydoor.nativeui.pcenter.MsgPlantDoraemonView;
import com.pingan.anydoor.nativeui.pcenter.PCenterArcView;
import com.pingan.anydoor.nativeui.pcenter.PCenterView;

public class ADLeftScreenView extends FrameLayout {
	
    private final static String TAG = "ADLeftScreenView";
	
	/**
	 * Last offset passed to setScreenOffset; it is compared with scrollThreshold to decide whether
	 * the arc is visible.
	 */
	private int screenOffset = 0;
	
	/**
	 * When false, the arc stays invisible whatever the offset or current screen.
	 */
	private boolean autoSwitch = true;
    
    /**
     * Horizontal distance in pixels, read from resources, kept back from the far scroll limit; the
     * maximum scrollX is getWidth() - arcDistance.
     */
    private int arcDistance;
	
	private PCenterView pCenterView;
	private AppMaskView appMaskView;
	
	private Scroller mScroller;
	
	/**
	 * The arc shows only while screenOffset is strictly below this value, so an offset of 10 shows
	 * it and 11 hides it.
	 */
	private static final int scrollThreshold = 11;
	
	/**
	 * Starts at 2, the only screen value for which the arc becomes visible; the value 1 leaves the
	 * arc's visibility unchanged.
	 */
	private int mCurrentScreen = 2;
	
	/**
	 * Width in pixels subtracted from the measured width to give the PCenterView content width in
	 * onMeasure.
	 */
	private int pCenterWidth = 0;
	
	/**
	 * Receives arc positions from scrollTo; it may be null, and then no callback is made.
	 */
	private ScrollListener scrollListener = null;
	
	/**
	 * Callback fired from scrollTo after each accepted scroll, and only when the PCenterView has a
	 * screen-2 image view.
	 */
	public static interface ScrollListener {
		public void onScrollUpdate(int x, int y);
	}
	
	public final void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

    /**
     * Tests a y coordinate given in the parent's space, which is why getTop() is added to each
     * child bound. Both ranges are inclusive, and the method needs pCenterView and appMaskView to
     * be non-null.
     */
    public final boolean isPointInContent(float y) {
        int offsetTop = 0;
        
        if (PAAnydoor.getInstance().isFullScreenShade()) {
            return true; // 全屏模式下直接返回true，表示在content范围内
        }
        
        // With top = 100 and a PCenterView spanning 0..200, any y from 100 to 300 counts as
        // inside.
        offsetTop = getTop();
        if ((y <= pCenterView.getBottom() + offsetTop) && (y >= pCenterView.getTop() + offsetTop)) {
            return true;
        } else if ((y <= appMaskView.getAppViewBottom() + offsetTop) &&
                (y >= appMaskView.getAppViewTop() + offsetTop)) {
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * The framework calls this while drawing; each step applies the Scroller's current x through
	 * the clamping scrollTo and requests another frame.
	 */
	@Override
	public void computeScroll() {
		if (mScroller !=null && mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}else if (snapToStart){
			snapToStart = false;
			// The left screen is fully open: its message list shows.
			refreshMsgCenter();
		}
	}

    /**
     * True only strictly between the two scroll limits. With width 1080 and arcDistance 60,
     * scrollX values 1..1019 return true, and 0 or 1020 return false.
     */
    public final boolean isScrolling2() {
        int scrollX = getScrollX();
        HFLogger.d(TAG, "isScrolling(), scrollX = " + scrollX);
        int width = getWidth();
        HFLogger.d(TAG, "isScrolling(), width = " + width);
        return scrollX < width - arcDistance && scrollX > 0;
    }
    
    public final boolean isAtStart() {
        return getScrollX() == 0;
    }
	
	/**
	 * With width 1080 this holds for scrollX 0..539.
	 */
	public final boolean isInLeftHalf() {
	    return getScrollX() < getWidth() / 2;
	}
	
	/**
	 * Uses >= so that the clamped maximum, getWidth() - arcDistance, counts as the end.
	 */
	public final boolean isAtEnd() {
		return getScrollX() >= getWidth() - arcDistance;
	}
	
	/**
	 * Highlights the arc only at the exact end position while the message cache holds no entries;
	 * every other case clears the highlight.
	 */
	public final void updatePCenterEnabled(){
		int scrollX = getScrollX();
		PCenterArcView arcView = pCenterView != null ? pCenterView.getArcView() : null;
		if (arcView != null) {
			if (scrollX == getWidth() - arcDistance && MsgDisplayCache.getInstance().getSize() <= 0) {
				arcView.setHighlighted(true);
			}else{
				arcView.setHighlighted(false);
			}
		}
	}
	
	/**
	 * Set by snapTo3 when the target is 0, and cleared by computeScroll when the animation ends,
	 * which then refreshes the message center.
	 */
	private boolean snapToStart;
	
	/**
	 * Starts an animated horizontal scroll from the current scrollX to destX. A negative duration
	 * falls back to 300 ms. invalidate() is needed so that computeScroll begins pulling frames.
	 */
	public final void snapTo3(int destX,int duration) {
		int x = getScrollX();
		int delta = destX - x;
		// No animation is started for a zero distance, so snapToStart is not set and the message
		// center is not refreshed.
		if (delta == 0) {
		    HFLogger.d(TAG, "No need to snapTo()!");
		    return;
		}
		HFLogger.d(TAG, "x = " + x + ", delta = " + delta + ", newX = " + destX);
		// From scrollX 1020 to destX 0 the delta is -1020, and reaching 0 triggers
		// refreshMsgCenter when the animation completes.
		if (destX == 0) {
			snapToStart = true; 
		}
		if (duration < 0) {
			duration = 300;
		}
		mScroller.startScroll(x, 0, delta, 0, duration);
		invalidate();
	}
	
	/**
	 * Turning auto mode on re-evaluates visibility from the offset and screen; turning it off
	 * hides the arc at once.
	 */
	public final void setAutoSwitch(boolean auto) {
	    autoSwitch = auto;
	    if (autoSwitch) {
	        updatePCenterVisibility();
	    } else {
	        setPCenterVisibility(View.INVISIBLE);
	    }
	}
	
	/**
	 * Registration is tied to the window lifetime, so bus events arrive only while the view is
	 * attached.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Handles bus events by numeric type: 8 builds the message center if needed and shows it when
	 * scrollX is 0, and 70 removes it when the message cache is empty; other types are ignored.
	 */
	public void onEventMainThread(BusEvent event) {
		switch (event.getType()) {
		case 8:
			if(msgCenterView == null){
				LayoutParams this_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				this_params.leftMargin = (int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_left_margin);
				this_params.rightMargin = (int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_left_margin);
				// The top layout uses the second pull view and a top margin, while the bottom
				// layout uses the other pull view with a bottom margin and adds an extra
				// bottom-gravity view. Each margin equals the default plugin width plus a resource
				// spacing.
				if (topPosition){
				    msgCenterView = new MsgCenterPullView2(getContext());
				    this_params.topMargin = ScreenScale.getInstance().getDefaultPluginWidth()+(int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter);
                }else{
                    msgCenterView = new MsgCenterPullView(getContext());
                    this_params.bottomMargin = ScreenScale.getInstance().getDefaultPluginWidth()+(int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter);
                }
		        addView(msgCenterView, this_params);
		        // The view is added hidden, and becomes visible only through showMsgCenter.
		        msgCenterView.setVisibility(View.INVISIBLE);
				if(!topPosition){
				    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.BOTTOM;
                    addView(new MsgPlantDoraemonView(getContext()),params);
				}
			}
			// Data is loaded at once, but the view is revealed 50 ms later on the UI thread, and
			// only when the screen is fully open (scrollX 0).
			if(getScrollX() == 0 && msgCenterView != null){
				msgCenterView.initData();
				postDelayed(new Runnable() {
					@Override
					public void run() {
						showMsgCenter();
					}
				}, 50L);
			}
			break;
		case 70:
		    if (MsgDisplayCache.getInstance().getSize() <= 0) {
		        hideMsgCenter();
		    }
		    break;
			default:
				break;
		}
	}
	
	/**
	 * Same build-then-show sequence as bus event 8, reached from computeScroll after an animation
	 * to x = 0 completes.
	 */
	private void refreshMsgCenter(){
		if(msgCenterView == null){
			LayoutParams this_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			this_params.leftMargin = (int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_left_margin);
			this_params.rightMargin = (int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_left_margin);
			if (topPosition){
				msgCenterView = new MsgCenterPullView2(getContext());
				this_params.topMargin = ScreenScale.getInstance().getDefaultPluginWidth()+(int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter);
			}else{
				msgCenterView = new MsgCenterPullView(getContext());
				this_params.bottomMargin = ScreenScale.getInstance().getDefaultPluginWidth()+(int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter);
			}
			addView(msgCenterView, this_params);
			msgCenterView.setVisibility(View.INVISIBLE);
			if(!topPosition){
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.BOTTOM;
			    addView(new MsgPlantDoraemonView(getContext()),params);
			}
		}
		if(getScrollX() == 0 && msgCenterView != null){
			msgCenterView.initData();
			postDelayed(new Runnable() {
				@Override
				public void run() {
					showMsgCenter();
				}
			}, 50L);
		}
	}

    public ADLeftScreenView(Context context) {
        super(context);
        init();
    }
    
    private ADLeftScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private ADLeftScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    /**
     * Null until first built, and set back to null by hideMsgCenter so that the next trigger
     * builds a fresh instance.
     */
    public MsgCenterView msgCenterView;
    
    /**
     * Shares a class-wide lock with hideMsgCenter, so a delayed show and a removal cannot
     * interleave; a show that runs after removal finds null and does nothing.
     */
    private void showMsgCenter(){
    	synchronized (ADLeftScreenView.class) {
			if(msgCenterView != null){
				msgCenterView.setVisibility(View.VISIBLE);
				msgCenterView.onShow();
			}
		}
    }
    
    private void hideMsgCenter(){
    	synchronized (ADLeftScreenView.class) {
			if(msgCenterView != null){
				msgCenterView.setVisibility(View.INVISIBLE);
				// After removal the field is cleared, so later event-8 or snap-to-start paths
				// recreate the view.
				removeView(msgCenterView);
				msgCenterView = null;
			}
		}
    }
    
    /**
     * Builds the message center with the same layout rules as the event-8 and refresh paths, but
     * with no null check of its own and no show step.
     */
    private void createMsgCenter() {
          
            LayoutParams this_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this_params.leftMargin = (int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_left_margin);
            this_params.rightMargin = (int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_left_margin);
            if (topPosition){
                    msgCenterView = new MsgCenterPullView2(getContext());
                    this_params.topMargin = ScreenScale.getInstance().getDefaultPluginWidth()+(int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter);
            }else{
                    msgCenterView = new MsgCenterPullView(getContext());
                    this_params.bottomMargin = ScreenScale.getInstance().getDefaultPluginWidth()+(int)JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter);
            }
            addView(msgCenterView, this_params);
            msgCenterView.setVisibility(View.INVISIBLE);
            
            if(!topPosition){
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    			params.gravity = Gravity.BOTTOM;
    			addView(new MsgPlantDoraemonView(getContext()),params);
            }
    }
    
    /**
     * Computes arc visibility: the arc is visible only when auto mode is on, the offset is below
     * the threshold and the screen is 2. Screen 1 returns early and keeps the current visibility.
     */
    private void updatePCenterVisibility() {
        boolean destVisible = true;
        if (autoSwitch) {
            destVisible = (screenOffset < scrollThreshold) && (mCurrentScreen == 2);
            if (mCurrentScreen == 1) {
                return;
            }
        } else {
            destVisible = false;
        }
        int visible = destVisible ? View.VISIBLE : View.INVISIBLE;
        setPCenterVisibility(visible);
    }
    
    /**
     * Writes visibility only when it differs from the arc's current state, and tolerates a missing
     * PCenterView or arc.
     */
    private void setPCenterVisibility(int visibility) {
        PCenterArcView arcView = pCenterView != null ? pCenterView.getArcView() : null;
        if (arcView != null && visibility != arcView.getVisibility()) {
            arcView.setVisibility(visibility);
        }
    }
    
    /**
     * Builds the children in order: the app mask first, then the PCenterView, which therefore
     * draws above it.
     */
    private void init() {
        arcDistance = (int)JarResources.getResources().getDimension(R.dimen.rym_arcview_dis);
        // Clipping is disabled so that the arc and its children can draw outside their bounds.
        setClipChildren(false);
        setClipToPadding(false);

        // ViewGroups skip onDraw by default, and the gradient shade depends on onDraw running.
        setWillNotDraw(false);
        
        // The case-insensitive match means only a position string equal to "top" gives the top
        // layout; anything else falls back to bottom.
        topPosition = "top".equalsIgnoreCase(PAAnydoor.getInstance().getPosition());
        
        mScroller = new Scroller(getContext(),new AccelerateDecelerateInterpolator());
        
        // One specific device model string gets its own width dimension; all others use the
        // default.
        if(Build.MODEL.equals("MI NOTE Pro")){
            pCenterWidth = (int)JarResources.getResources().getDimension(R.dimen.rym_pcenter_width_for_xiaomi);
        }else{
            pCenterWidth = (int)JarResources.getResources().getDimension(R.dimen.rym_pcenter_width);
        }
        
        // init AppMaskView
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (appMaskView == null) {
            // The context is cast to Activity, so creating this view with a non-Activity context
            // throws ClassCastException.
            appMaskView = new AppMaskView((Activity)getContext());
        }
        addView(appMaskView, params);
        
        // init PCenterView
        int width = ScreenScale.getInstance().getDefaultPluginWidth();
        int gravity = topPosition ? Gravity.TOP:Gravity.BOTTOM;
        if (pCenterView == null) {
            pCenterView = new PCenterView(getContext(), gravity, width);
        }
        pCenterView.setClipChildren(false);
        pCenterView.setClipToPadding(false);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, 
                LayoutParams.WRAP_CONTENT);
        // gravity:是ADLeftScreenView的位置
        params.gravity = (topPosition ? Gravity.TOP : Gravity.BOTTOM);
        addView(pCenterView, params);
    }
    
    /**
     * Recomputes visibility only on an actual change.
     */
    public final void setScreenOffset(int offset) {
        if (screenOffset != offset) {
            screenOffset = offset;
            updatePCenterVisibility();
        }
    }

    /**
     * Recomputes visibility only on an actual change.
     */
    public final void setCurrentScreen(int screen) {
        if (mCurrentScreen != screen) {
            mCurrentScreen = screen;
            updatePCenterVisibility();
        }
    }
    
    /**
     * Overrides every scroll, including Scroller frames, to clamp x into [0, width - arcDistance].
     * With width 1080 and arcDistance 60, x = 1100 becomes 1020 and x = -5 becomes 0.
     */
    @Override
    public void scrollTo(int x, int y) {
    	HFLogger.d(TAG, "scrollTo(), x = " + x + ", y = " + y);
    	int[] possibleX = { 0, getWidth() - arcDistance };
    	if (x < possibleX[0]) {
    		x = possibleX[0];
    	}
    	if (x > possibleX[1]) {
    		x = possibleX[1];
    	}
        // Skipping an unchanged x avoids posting event 84 and notifying listeners when nothing
        // moved.
        if (x == getScrollX()) {
        	HFLogger.d(TAG, "new x = " + x + ", current x = " + x + ", no need to scroll!");
            return;
        }
        super.scrollTo(x, y);
        EventBus.getDefault().post(new BusEvent(84, null));
        if (pCenterView != null) {
            int midPosThreshold = pCenterView.getMidPosThreshold();
            int right = getWidth() - 1;
            // Threshold measured from the right edge: with width 1080 and midPosThreshold 200,
            // right is 1079 and centerThreshold is 879.
            int centerThreshold = right - midPosThreshold;
            int mScale = right - x;
            View screen2ImageView = pCenterView.getScreen2ImageView();
            // Distance from this view's right edge to the centre of the screen-2 image, measured
            // through the arc container's left offset; without the image, the distance to the
            // container's left edge is used.
            int xForArcCenter = screen2ImageView != null ?
                    (getWidth() - (pCenterView.getArcContainer().getLeft()+pCenterView.getScreen2ImageView().getLeft()+pCenterView.getScreen2ImageView().getWidth()/2)) : (
                            getWidth() - pCenterView.getArcContainer().getLeft());
            float rate = (float)(centerThreshold - mScale)/(float)centerThreshold;
            if(rate<0){
                rate = 0;
            }else if(rate>1){
                rate = 1;
            }
            HFLogger.i("redmsg", "x:"+x+",forRate:"+mScale+",disRedMsg:"+centerThreshold+",rate:"+rate);
            int newX = 0;
            if (mScale > centerThreshold) {
                int rightPos = x ;
                int leftPos = midPosThreshold;
                newX = -(leftPos - rightPos);
            }
            HFLogger.d(TAG, "x = " + x + ", newx = " + (x == possibleX[1] ? 0 : newX));
            int arcCenterX = 0;
            boolean arcIconEnabled = false;
            // arcCenterX is the image centre in window coordinates, and the listener is called
            // only when the image exists.
            if (screen2ImageView != null) {
                int[] inWindowLoc = new int[2];
                screen2ImageView.getLocationInWindow(inWindowLoc);
                HFLogger.d(TAG, "view in window, x = " + inWindowLoc[0] + ", y = " + inWindowLoc[1]);
                arcCenterX = inWindowLoc[0] + screen2ImageView.getWidth() / 2;
                HFLogger.d(TAG, "Left = " + screen2ImageView.getLeft() +", Right" + screen2ImageView.getRight());
                arcIconEnabled = true;
            }
            if (scrollListener != null && arcIconEnabled) {
            	scrollListener.onScrollUpdate(xForArcCenter, arcCenterX);
            }
        }
        PCenterArcView arcView = pCenterView != null ? pCenterView.getArcView() : null;
        if (arcView != null) {
            // Progress scales with how far the screen is scrolled; at x = 540 of width 1080 the
            // arc is at half its maximum width.
            arcView.setProgress(arcView.getMaxWidth() * ((float)x / getWidth()));
            updatePCenterEnabled();
        }
    }

    private Paint mPaint;
    
    private RectF shadeRect;
    
    private int lastTop;
    
    private int lastBottom;
    
    /**
     * True only on the frame where the shade bounds changed, so a new LinearGradient is built only
     * then and not on every draw.
     */
    private boolean shaderDirty;
    
    /**
     * Four colours matched one-to-one with gradientPositions; the last is fully transparent, so
     * the shade fades out toward its far edge.
     */
    private final int[] gradientColors = {
            0xb2000000,
            0xb2000000,
            0x19000000,
            0x00000000
    };

    private final float[] gradientPositions = {
            0.0f,
            0.4f,
            0.86f,
            1.0f
    };

    /**
     * Set once in init from the configured position, and it picks both the PCenterView gravity and
     * the message center variant.
     */
    private boolean topPosition;
    
    /**
     * After normal measuring, the PCenterView content width becomes the measured width minus
     * pCenterWidth; for example, 1080 - 150 gives 930.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	HFLogger.d(TAG, "onMeasure(), widthMeasureSpec = " + widthMeasureSpec + ", heightMeasureSpec = " + heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (pCenterView != null) {
            pCenterView.setContentWidth(getMeasuredWidth() - pCenterWidth);
        }
    }
    
    /**
     * At or beyond the end position the mask background is hidden and nothing is drawn. Otherwise
     * the shade rectangle spans the full height in full-screen shade mode or the app view's
     * top..bottom, and is filled with the cached gradient paint.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (getScrollX() >= getWidth() - arcDistance) {
            if (appMaskView != null) {
                appMaskView.setBackgroundVisibility(View.INVISIBLE);
            }
            return;
        } else {
            if (appMaskView != null) {
                appMaskView.setBackgroundVisibility(View.VISIBLE);
            }
        }
        // In full-screen mode the top is always 0, so only a height change marks the shader as
        // needing a rebuild.
        if (PAAnydoor.getInstance().isFullScreenShade()) {
            int height = getHeight();
            lastTop = 0;
            if (lastBottom != height) {
                shaderDirty = true;
                lastBottom = height;
                lastTop = 0;
            } else {
                shaderDirty = false;
            }
        } else {
            // Without an app mask view, the previous bounds and dirty flag are kept.
            if (appMaskView != null) {
                int height = appMaskView.getAppViewBottom();
                int top = appMaskView.getAppViewTop();
                if (lastBottom != height || lastTop != top) {
                    shaderDirty = true;
                    lastBottom = height;
                    lastTop = top;
                } else {
                    shaderDirty = false;
                }
            }
        }
        // The first draw creates the rectangle from the current bounds, so it is correct even when
        // shaderDirty is false.
        if (shadeRect == null) {
            shadeRect = new RectF(0, lastTop, getRight(), lastBottom);
        }
        if (shaderDirty) {
            shadeRect.set(0, lastTop, getRight(), lastBottom);
        }
        if (mPaint == null) {
            mPaint = new Paint();
            mPaint.setAntiAlias(true);
        }
        if (shaderDirty) {
            // For the bottom position the gradient runs from the bottom edge upward, putting the
            // dark stops at the bottom; otherwise it runs from the top down.
            if ("bottom".equals(PAAnydoor.getInstance().getPosition())) {
                mPaint.setShader(new LinearGradient(shadeRect.left, shadeRect.bottom, shadeRect.left,
                        shadeRect.top, gradientColors, gradientPositions, Shader.TileMode.CLAMP));

            } else {
                mPaint.setShader(new LinearGradient(shadeRect.left, shadeRect.top, shadeRect.left,
                        shadeRect.bottom, gradientColors, gradientPositions, Shader.TileMode.CLAMP));
            }
        }
        canvas.drawRect(shadeRect, mPaint);
    }
    
    /**
     * Delegates to the app mask view, which must already exist; init always creates it.
     */
    public final void startShuff() {
    	appMaskView.startShuff();
    }
}
