/*
 * Hosts three full-size panels (left, center and right) stacked in one ViewGroup and moves between
 * them with horizontal drags and flings. A gesture is taken only when hitTest finds the touch
 * inside the panel for mCurrentScreen. Moves then go through dragScreens to a per-screen helper
 * that scrolls a panel and folds the center panel by the matching offset. On release, fling
 * velocity or the resting position picks a target, and switchScreen snaps all three panels,
 * records the new index, posts bus events and tracking data, and notifies the FrameListener. The
 * view is registered with EventBus while attached and reacts there to a few numbered BusEvent
 * types.
 */
package com.pingan.anydoor.nativeui.frame;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.AnyDoorToggle;
import com.pingan.anydoor.common.Anim.ControlAnimaManager;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.app.AppManager;
import com.pingan.anydoor.module.banner.BannerManager;
import com.pingan.anydoor.module.msgcenter.MsgDisplayCache;
import com.pingan.anydoor.module.plugin.NewStatusAnimManager;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.pluginad.PluginAdManager;
import com.pingan.anydoor.nativeui.home.CenterPluginViewHolder;
import com.pingan.anydoor.nativeui.plugin.ADPluginViewPresenter;
import com.pingan.anydoor.nativeui.plugin.secondmenu.SecondMenu;

import java.util.HashMap;

/**
 * Screen indices used throughout are 1 for the left panel, 2 for the center panel and 3 for the
 * right panel; any other value matches no case in the switches.
 */
public class ADFrameView extends ViewGroup {
    /**
     * Created in init and stepped by computeScroll, which scrolls the frame itself; getScrollState
     * reports busy while it is unfinished, and a touch DOWN aborts it.
     */
    private Scroller mScroller;
    /**
     * True until the first onLayout pushes the side panels off-screen and installs the right
     * panel's listener, so that setup runs once per view instance.
     */
    private boolean firstLayout = true;
    /**
     * Display width captured once in init; switchScreen uses it for the center snap targets, while
     * the side panel targets use getWidth(), and the two differ whenever the frame is narrower
     * than the display.
     */
    private int mScreenWidth;
    private static final String TAG = "ADFrameView";
    private int maxFlingVelocity;
    /**
     * Id of the first pointer at DOWN; reset to -1 once a release has been handled, so later UP or
     * POINTER_UP events skip the settle logic until the next DOWN.
     */
    private int mActivePointerId;
    private float velocityX = 0;
    private float mLastMotionX;
    private VelocityTracker mVelocityTracker;//处理拖动的速度
    private int touchSlop;
    private boolean isDragging;
    /**
     * Result of hitTest for the latest intercepted event; onTouchEvent ignores every event while
     * it is false.
     */
    private boolean touchHit = false;
    /**
     * Set by bus event 67 with the "cancelbyclick" marker and consumed by the next event 66, which
     * then skips restarting the animation once.
     */
    private boolean cancelledByClick = false;
    FrameListener frameListener = null;
    /**
     * Chooses between bus event 3 and bus event 71 when switchScreen lands on the center panel.
     */
    private boolean suppressed = false;

    /**
     * 一个在 ADFrame 显示左右拉动过程中每一帧的回调接口
     */
    public interface FrameListener {
        /**
         * Forwarded from the left panel's scroll listener installed in init.
         */
        public void onLeftScroll(int offsetX, int offsetY);

        /**
         * Forwarded from the center panel's plugin scroll listener with the same offset that is
         * passed to the left panel.
         */
        public void onCenterScroll(int value);

        /**
         * 被切换过去的View
         *
         * @param screenIndex
         */
        public void onScreenSwitched(int screenIndex);
    }

    private boolean isSuppressed() {
        return suppressed;
    }

    /**
     * Unregisters both this view and the presenter, then drops the presenter; onAttachedToWindow
     * registers only this view, and isPluginSwipeEnabled sees a null presenter from then on.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        if (pluginPresenter != null) {
            EventBus.getDefault().unregister(pluginPresenter);
            pluginPresenter = null;
        }
    }

    /**
     * Asks the panel for the current screen whether the touch lands on its content: the left panel
     * checks Y only, the center panel checks its container, and the right panel checks its plugin
     * area. A null event or an unknown screen gives false.
     */
    private boolean hitTest(MotionEvent ev) {
        if (ev == null) {
            return false;
        }
        boolean hit = false;
        switch (mCurrentScreen) {
            case 1:
                if (leftScreen != null) {
                    hit = leftScreen.isPointInContent(ev.getY());
                }
                break;
            case 2:
                if (centerScreen != null) {
                    hit = centerScreen.hitTestContainer(ev.getX(), ev.getY());
                }
                break;
            case 3:
                if (rightScreen != null) {
                    hit = rightScreen.isTouchInPlugin(ev.getX(), ev.getY());
                }
                break;
            default:

                break;
        }
        return hit;
    }

    /**
     * Decides whether the frame steals the gesture from its children. An open second menu is
     * dismissed, and that event is consumed by intercepting it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        SecondMenu secondMenu = SecondMenu.getInstance();
        if (secondMenu.isShowing()) {
            secondMenu.dismiss();
            return true;
        }
        // Recomputed for every event of the gesture, MOVE included, so a move that leaves the hit
        // area is not intercepted, and onTouchEvent then rejects it as well.
        touchHit = hitTest(ev);

        if (touchHit) {
            // Keeps ancestors from intercepting the gesture once it starts inside a panel's
            // content.
            getParent().requestDisallowInterceptTouchEvent(true);
            boolean ret = super.onInterceptTouchEvent(ev);
            final int action = ev.getAction();
            final float x = ev.getX();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Global animations are disabled while a finger is down; they are re-enabled
                    // on UP here or in onTouchEvent's release handling.
                    ControlAnimaManager.getInstance().setGlobalEnabled(false);
                    mLastMotionX = x;
                    // With the center plugins idle, the gesture is stolen at DOWN and the children
                    // never see it.
                    if (centerScreen != null && centerScreen.isPluginIdle()) {
                        ret = true;
                    }
                    if (ev.getPointerCount() > 0) {
                        mActivePointerId = ev.getPointerId(0);
                    }
                    isDragging = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves are stolen once the finger is touchSlop pixels from the DOWN point;
                    // mLastMotionX is not advanced here, so with a slop of 16 a finger at 100 on
                    // DOWN is stolen at 84 or 116.
                    if (Math.abs(x - mLastMotionX) >= touchSlop) {
                        ret = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    ControlAnimaManager.getInstance().setGlobalEnabled(true);
                    break;
            }

            return ret;
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on DOWN means no later events of this gesture arrive here.
        if (!touchHit || BannerManager.getInstance().isShowing()) {
            return false;
        }
        // Events 69 and 77 are posted for every accepted touch event, each MOVE included.
        EventBus.getDefault().post(new BusEvent(69, null));
        EventBus.getDefault().post(new BusEvent(77, null));

        SecondMenu secondMenu = SecondMenu.getInstance();
        if (secondMenu.isShowing()) {
            secondMenu.dismiss();
        }


        // Obtained lazily and recycled only on CANCEL, so a single tracker can collect movements
        // across several gestures.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }

        // While the new-status animation flag is set, the current screen's animation is stopped
        // before the touch is handled.
        if (NewStatusAnimManager.getInstance().getAnimFlag()) {
            cancelScreenAnimation();
        }
        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // init always creates centerScreen, so it is not null here.
                centerScreen.scrollPluginLeft();

                float x = ev.getX();
                mLastMotionX = x;
                if (ev.getPointerCount() > 0) {
                    mActivePointerId = ev.getPointerId(0);
                }

                isDragging = false;
                // Stops an in-flight frame scroll as soon as a finger lands.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                HFLogger.d(TAG, "mActivePointerId = " + mActivePointerId + "    ev.getPointerCount() = "
                        + ev.getPointerCount());
                // When the active id is -1 after a handled release, findPointerIndex gives -1 and
                // the move is ignored.
                final int index = ev.getPointerCount() > mActivePointerId ? ev.findPointerIndex(mActivePointerId) : -1;
                if (index != -1) {
                    final float x0 = ev.getX(index);
                    // Delta is anchor minus current, so a finger moving left gives a positive
                    // delta: anchor 300 and current 280 give 20, which is passed on as a scroll
                    // toward positive scrollX.
                    final int mDownMotionX = (int) (mLastMotionX - x0);
                    HFLogger.d(TAG, "x = " + x0 + ", mLastMotionX = " + mLastMotionX + ", deltaX = " + mDownMotionX);
                    // Once dragging, the anchor advances on each move, so the deltas passed on are
                    // step by step.
                    if (isDragging) {
                        mLastMotionX = x0;
                        dragScreens(mDownMotionX, 0);
                    } else {
                        // Dragging starts once the finger has moved touchSlop pixels from the
                        // anchor set at DOWN.
                        if (Math.abs(x0 - mLastMotionX) >= touchSlop) {
                            isDragging = true;
                            dragScreens(mDownMotionX, 0);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                centerScreen.scrollPluginRight();
                HFLogger.d(TAG, "FOR_TEST_HEF ev.getPointerCount() = " + ev.getPointerCount());
                // Only the final UP clears dragging here; a POINTER_UP leaves it on unless the
                // active pointer is the one lifted, which is handled below.
                if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    isDragging = false;
                }
                if (mActivePointerId >= 0) {
                    for (int i = 0; i < ev.getPointerCount(); i++) {
                        HFLogger.d(TAG, "FOR_TEST_HEF, i = " + i + ": " + ev.getPointerId(i));
                    }
                    ControlAnimaManager.getInstance().setGlobalEnabled(true);

                    final int activeIndex = ev.getPointerCount() > mActivePointerId ? ev.findPointerIndex(mActivePointerId) : -1;
                    // The settle runs only when the lifted pointer is the active one; a POINTER_UP
                    // from another finger breaks out and the drag continues.
                    if (activeIndex == -1 || ev.getPointerId(ev.getActionIndex()) != mActivePointerId) {
                        break;
                    }
                    if (mVelocityTracker != null) {
                        // Velocity in pixels per second, capped at maxFlingVelocity in either
                        // direction.
                        mVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        velocityX = mVelocityTracker.getXVelocity();
                    }

                    mActivePointerId = -1;
                    isDragging = false;

                    final int velocity = (int) velocityX;
                    // A release counts as a fling beyond 1000 px/s either way; for example, -1500
                    // (finger moving left) is fast, while 800 is treated as a slow release.
                    boolean fastMove = (velocity > 1000) || (velocity < -1000);

                    boolean isSingleLine = isPluginSwipeEnabled();

                    if (fastMove) {
                        int nextScreen;
                        // A fling first goes to a scrolling center plugin row in swipe mode, then
                        // to a scrolled right plugin; only otherwise does it switch screens.
                        if (centerScreen.isScrolling() && isSingleLine) {
                            centerScreen.settleAt((float) velocity, (float) maxFlingVelocity);
                        } else if (rightScreen.isPluginScrolled()) {
                            rightScreen.scalePlugin(velocity);
                        } else {
                            // The base screen comes from the visible side panel: the left panel
                            // rests at scrollX w when hidden and 0 when shown, and the right panel
                            // rests at -w and 0. A leftward fling adds one, so a fling from the
                            // center with neither panel shown gives 2+1=3, and one from the right
                            // gives 4.
                            if (leftScreen.isScrolling2() || leftScreen.getScrollX() == 0) {
                                nextScreen = 1;
                            } else if (rightScreen.getScrollX() == 0) {
                                nextScreen = 3;
                            } else {
                                nextScreen = 2;
                            }
                            if (velocity < -1000) {
                                nextScreen += 1;
                            }

                            ControlAnimaManager.getInstance().setmCurrentScreen(nextScreen);
                            HFLogger.d(TAG, "isSingleLine = " + isSingleLine + ", nextScreen = " + nextScreen);

                            // A target past the right screen stays on screen 3 and scales the
                            // plugin with the fling velocity.
                            if (nextScreen > 3) {
                                switchScreen(3, -1, true);
                                rightScreen.scalePlugin(velocity);
                            } else if (nextScreen == 3 && isSingleLine) {
                                switchScreen(2, -1, true);
                                centerScreen.settleAt((float) velocity, (float) maxFlingVelocity);
                            } else if (nextScreen <= 3 && nextScreen > 0) {
                                switchScreen(nextScreen, -1, true);
                            }
                        }


                    } else {
                        HFLogger.d(TAG, "process scorll stop!");

                        // On a slow release, position decides: with w=1080, a left scrollX of 400
                        // is below 540, so the left screen opens; a right scrollX above -540 opens
                        // the right screen, and anything else returns to the center.
                        if (leftScreen.getScrollX() < leftScreen.getWidth() / 2) {
                            switchScreen(1, -1, true);
                        } else {
                            if (rightScreen.getScrollX() > -rightScreen.getWidth() / 2) {
                                switchScreen(3, -1, true);
                            } else {
                                switchScreen(2, -1, true);
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }

        return true;
    }

    /**
     * Routes a drag delta to the scroll helper for the current screen; the center case runs only
     * when both side panels exist.
     */
    private void dragScreens(int deltaX, int deltaY) {
        HFLogger.d(TAG, "onTouchMove(), x = " + deltaX + ", y = " + deltaY + ", mCurrentScreen = " + mCurrentScreen);
        if (centerScreen == null) {
            return;
        }
        // On the one device model named here, a hardware-accelerated frame is switched to a
        // software layer before it is dragged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isHardwareAccelerated() && Build.MODEL.equals("M351")) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            HFLogger.d(TAG, "关掉硬件加速");
        }
        switch (mCurrentScreen) {
            case 1:
                scrollLeftScreen(deltaX, deltaY);
                break;
            case 2:
                if (leftScreen != null && rightScreen != null) {
                    scrollCenterScreen(deltaX, deltaY);
                }
                break;
            case 3:
                scrollRightScreen(deltaX, deltaY);
                break;
            default:
                break;
        }
    }

    /**
     * Because && binds tighter than ||, the PluginManager single-line flag alone enables swiping,
     * even when the presenter is null.
     */
    private boolean isPluginSwipeEnabled() {
        boolean result = pluginPresenter != null && !pluginPresenter.isMultiLineMode()
                || PluginManager.getInstance().getSingleLine();
        return result;
    }

    /**
     * A partly open right panel follows the drag; otherwise a positive delta scrolls the plugin
     * content and a negative one closes the panel. The center folds by -scrollX - w; with w=1080
     * and scrollX -300 that is -780, and a fully hidden panel (scrollX -1080) gives 0, so nothing
     * folds.
     */
    private void scrollRightScreen(int deltaX, int deltaY) {
        int xOffset = 0;
        if (rightScreen.isPartiallyOpen()) {
            rightScreen.scrollBy(deltaX, deltaY);
            xOffset = -rightScreen.getScrollX() - getWidth();
        } else {
            if (rightScreen.isPluginScrolled()) {
                rightScreen.scrollPluginBy(deltaX, deltaY);
            } else {
                if (deltaX < 0) {
                    rightScreen.scrollBy(deltaX, deltaY);
                    xOffset = -rightScreen.getScrollX() - getWidth();
                } else if (deltaX > 0) {
                    rightScreen.scrollPluginBy(deltaX, deltaY);
                }
            }
        }
        if (xOffset != 0) {
            centerScreen.fold2(xOffset, 0);
        }
    }

    /**
     * The left panel moves only when it is already pulled away from fully open, or when the delta
     * is positive and closes it. The center folds by w - scrollX, so with w=1080 and scrollX 200
     * that is 880.
     */
    private void scrollLeftScreen(int deltaX, int deltaY) {
        if (leftScreen.getScrollX() > 0 || deltaX > 0) {
            leftScreen.scrollBy(deltaX, deltaY);
            int xOffset = getWidth() - leftScreen.getScrollX();
            if (xOffset != 0) {
                centerScreen.fold2(xOffset, 0);
            }
        }
    }

    /**
     * Gives the delta to one target in priority order: a moving or fully open left panel, a partly
     * or fully open right panel, scrolling center plugins, then the right panel or the center
     * plugins for positive deltas (depending on swipe mode), and the left panel for negative ones.
     */
    private void scrollCenterScreen(int deltaX, int deltaY) {
        if (leftScreen.isScrolling2() || leftScreen.getScrollX() == 0) {
            leftScreen.scrollBy(deltaX, deltaY);
            AppManager.getInstance().requestNotify();
        } else if (rightScreen.isPartiallyOpen() || rightScreen.getScrollX() == 0) {
            rightScreen.scrollBy(deltaX, deltaY);
        } else if (centerScreen.isScrolling()) {
            centerScreen.scrollPluginBy(deltaX, deltaY);
        } else if (deltaX > 0) {
            if (isPluginSwipeEnabled()) {
                centerScreen.scrollPluginBy(deltaX, deltaY);
            } else {
                rightScreen.scrollBy(deltaX, deltaY);
            }
        } else {
            leftScreen.scrollBy(deltaX, deltaY);
        }

        // The fold offset is recomputed after the scroll with the same panel tests, so it reflects
        // the panel's new position.
        int xOffset;
        if (leftScreen.isScrolling2() || leftScreen.getScrollX() == 0) {
            xOffset = getWidth() - leftScreen.getScrollX();
        } else if (rightScreen.isPartiallyOpen() || rightScreen.getScrollX() == 0) {
            xOffset = -rightScreen.getScrollX() - getWidth();
        } else {
            xOffset = 0;
        }
        if (xOffset != 0) {
            centerScreen.fold2(xOffset, 0);
        }
    }

    /**
     * The left screen has no animation to stop, so only screens 2 and 3 do anything here.
     */
    private void cancelScreenAnimation() {
        if (mCurrentScreen == 2) {
            centerScreen.startSimpleAnimation();
        } else if (mCurrentScreen == 3) {
            rightScreen.animatePluginReset();
        }
    }

    @SuppressWarnings("unused")
    private void stopRightAnimation() {
        rightScreen.animatePluginReset();
    }

    ADLeftScreenView leftScreen;
    ADCenterScreenView centerScreen;
    RightScreenView rightScreen;
    ADPluginViewPresenter pluginPresenter;
    private String mainPageName;
    private String rightPanelName;
    private String leftPanelName;


    /**
     * Children are added center, right, then left, so with default drawing order the left panel is
     * drawn on top.
     */
    private void init(Context context) {
        mScreenWidth = CommonTools.getDisplayWidth(context);
        mScroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Touch slop and maximum fling velocity stay 0 when no configuration is returned.
        if (configuration != null) {
            maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
            touchSlop = configuration.getScaledTouchSlop();
        }

        PAAnydoor instance = PAAnydoor.getInstance();
        String position = instance.getPosition();
        // Only "top" (in any case) selects top gravity; any other position, null included, means
        // bottom. onLayout here does not read gravity, but measureChildWithMargins needs
        // margin-capable params, which these are.
        boolean topPosition = "top".equalsIgnoreCase(position);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layoutParams.gravity = topPosition ? Gravity.TOP : Gravity.BOTTOM;

        if (centerScreen == null) {
            centerScreen = new ADCenterScreenView(context);
        }

        addView(centerScreen, layoutParams);


        if (rightScreen == null) {
            rightScreen = new RightScreenView(context);
        }
        addView(rightScreen, layoutParams);


        if (leftScreen == null) {
            leftScreen = new ADLeftScreenView(context);
        }

        addView(leftScreen, layoutParams);


        pluginPresenter = new ADPluginViewPresenter(getContext());
        pluginPresenter.setRightLayout(rightScreen);
        pluginPresenter.setCenterLayout(centerScreen);
        pluginPresenter.setFrameView(this);
        // Center plugin scroll offsets drive the left panel's offset and are passed on to the
        // frame listener.
        centerScreen.setPluginListener(new RightScreenView.ScrollListener() {
            @Override
            public void onScrolled(int offX) {
                HFLogger.d("ADFrameView", "CenterPluginview, x = " + offX);
                leftScreen.setScreenOffset(offX);
                if (frameListener != null) {
                    frameListener.onCenterScroll(offX);
                }
            }
        });

        leftScreen.setScrollListener(new ADLeftScreenView.ScrollListener() {
            private static final int LEFT_SCREEN = 1;
            private static final int CENTER_SCREEN = 2;
            private static final int RIGHT_SCREEN = 3;

            @Override
            public void onScrollUpdate(int offsetX, int offsetY) {
                if (frameListener != null) {
                    frameListener.onLeftScroll(offsetX, offsetY);
                }
            }
        });
        // The checks run one second after the scroll ends, against state at that time. The center
        // is reset and event 43 is posted only if the center is still current, both side panels
        // are fully hidden, and the center is near home.
        centerScreen.setHomeListener(new CenterPluginViewHolder.OnScrollEndListener() {
            @Override
            public void onScrollEnd() {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentScreen == 2) {
                            if (leftScreen.isAtEnd()) {
                                if (rightScreen.getScrollX() <= -rightScreen.getWidth()) {
                                    if (centerScreen.isNearHome()) {
                                        centerScreen.refreshContainer();
                                        centerScreen.resetPluginScroll(0, 0);
                                        EventBus.getDefault().post(new BusEvent(43, null));
                                    }
                                }
                            }
                        }
                    }
                }, 1000);
            }
        });

        // Tracking page names are read once here and reused by the tracking runnables in
        // switchScreen.
        mainPageName = JarResources.getResources().getString(R.string.rym_TalkingData_mian_interface);
        rightPanelName = JarResources.getResources().getString(R.string.rym_TalkingData_The_right_panel_display);
        leftPanelName = JarResources.getResources().getString(R.string.rym_TalkingData_The_left_panel_display);
    }

    public final void startCenterAnimation(Animation anim) {
        if (centerScreen != null) {
            centerScreen.startAnimation(anim);
        }
    }

    public final void setFrameListener(FrameListener listener) {
        this.frameListener = listener;
    }

    /**
     * Only this constructor is public; each one calls init, which builds the panels and the
     * presenter.
     */
    public ADFrameView(Context context) {
        super(context);
        init(context);
    }

    private ADFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("NewApi")
    private ADFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Always returns true; changed records whether the index actually moved. Calling it for the
     * current screen still re-snaps every panel and notifies the listener, but skips the work done
     * only on change.
     */
    public final boolean switchScreen(final int whichScreen, int velocity, boolean notify) {

        boolean changed = false;
        final int w = getWidth();

        if (whichScreen != mCurrentScreen) {
            changed = true;
            // Leaving the left screen for the center while its message center is displayed clears
            // the message cache.
            if (mCurrentScreen == 1
                    && whichScreen == 2
                    && leftScreen != null
                    && leftScreen.msgCenterView != null
                    && leftScreen.msgCenterView.isDisplayed()) {
                MsgDisplayCache.getInstance().clear();
            }

            mCurrentScreen = whichScreen;
            PAAnydoor.getInstance().setmCurrentScreen(mCurrentScreen);
        }

        // Case 1 puts the left panel at 0, folds the center to -mScreenWidth plus its fold width,
        // and jumps the right panel to -w. Case 2 hides both side panels at w and -w. Case 3 moves
        // the center to mScreenWidth and the right panel to 0.
        switch (whichScreen) {
            case 1:
                leftScreen.snapTo3(0, -1);
                centerScreen.snapTo2(-mScreenWidth + centerScreen.getFoldWidth(), -1, changed, false);
                rightScreen.scrollToImmediately(-w);
                AppManager.getInstance().requestNotify();
                ControlAnimaManager.getInstance().markShowed(getContext(), whichScreen, true);
                leftScreen.startShuff();

                // Tracking is posted to run after the current message, tagging the left-panel view
                // with a notice status when messages are cached.
                post(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> map = new HashMap<String, String>();
                        if (MsgDisplayCache.getInstance().getSize() > 0) {
                            map.put("Status", "notice");
                        }
                        TalkingDataTracker.setTalkingData(mainPageName, leftPanelName, map);
                    }
                });

                centerScreen.setChildClickEnabled(false);
                break;
            case 2:
                centerScreen.setChildClickEnabled(true);
                leftScreen.snapTo3(w, -1);
                rightScreen.snapTo4(-w, -1, changed, false);
                // With notify the center snaps back to 0; without it the center scroll is only
                // reset.
                if (notify) {
                    centerScreen.snapTo2(0, -1, changed, true);
                } else {
                    centerScreen.resetScroll();
                }
                if (!suppressed) {
                    EventBus.getDefault().post(new BusEvent(3, null));
                } else {
                    EventBus.getDefault().post(new BusEvent(71, null));
                }
                // Plugin list, plugin ad and switch refreshes happen only on an actual change to
                // the center screen.
                if  (changed) {
                    PluginManager.getInstance().checkAndUpdatePluginList();
                    PluginAdManager.getInstance().checkAndRequestPluginAd();
                    AnyDoorToggle.getInstance(PAAnydoor.getInstance().getContext()).refreshSwitch();
                }

                centerScreen.setBackgroundShaded(true);
                break;
            case 3:
                leftScreen.snapTo3(w, -1);
                centerScreen.snapTo2(mScreenWidth, -1, changed, false);
                rightScreen.snapTo4(0, -1, changed, true);
                centerScreen.setBackgroundShaded(false);

                // The right plugin fling animation starts 350 ms after the snap begins.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rightScreen.animatePluginFling();
                    }
                }, 350);

                if (changed) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            TalkingDataTracker.setTalkingData(mainPageName, rightPanelName, null);
                        }
                    });
                }
                break;
            default:
                break;
        }
        // The listener is told even when the screen did not change.
        if (frameListener != null) {
            frameListener.onScreenSwitched(whichScreen);
        }

        if (changed) {
            leftScreen.setCurrentScreen(mCurrentScreen);
        }

        return true;
    }

    /**
     * Advances the frame's own scroller one step per frame and keeps invalidating until it
     * finishes.
     */
    @Override
    public void computeScroll() {
        if (mScroller != null && mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    /**
     * The center animates only when its scroller exists and has finished; the left screen has no
     * animation.
     */
    public final void animateCurrentScreen() {
        if (mCurrentScreen == 2) {
            if (centerScreen != null && centerScreen.getScroller() != null
                    && centerScreen.getScroller().isFinished()) {
                centerScreen.startAnimation();
            }
        } else if (mCurrentScreen == 3) {
            if (rightScreen != null) {
                rightScreen.animatePluginFling();
            }
        }
    }

    /**
     * 获取当前屏幕位置
     *
     * @return 屏幕位置
     */
    /** 0 while the screens rest, 1 while they are dragged or scrolling. */
    public final int getScrollState() {
        return isDragging || (mScroller != null && !mScroller.isFinished()) ? 1 : 0;
    }

    public final int getCurrentScreen() {
        return mCurrentScreen;
    }

    /**
     * Starts at 2, which matches the first layout, where both side panels are hidden at w and -w;
     * in this class only switchScreen writes it.
     */
    int mCurrentScreen = 2;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // All touch is dropped while the right panel is moving; a dropped DOWN means the rest of
        // that gesture is not delivered either.
        if (rightScreen != null && rightScreen.isMoving()) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * With no center panel it reports ready.
     */
    public final boolean isCenterReady() {
        if (centerScreen == null) {
            return true;
        }

        return centerScreen.isNearHome();
    }

    public final int getCenterScrollX() {
        return (centerScreen != null) ? centerScreen.getScrollX() : 0;
    }

    public final int getCenterVisibility() {
        return (centerScreen != null) ? centerScreen.getVisibility() : INVISIBLE;
    }

    /**
     * Unlike the other center accessors, this one does not check centerScreen for null.
     */
    public final void stopCenterAnimation() {
        centerScreen.startSimpleAnimation();
    }

    public final void setSuppressed(boolean flag) {
        suppressed = flag;
    }

    public final void setCenterVisible(boolean visible) {
        if (centerScreen != null) {
            centerScreen.setVisibility(visible ? VISIBLE : INVISIBLE);
        }
    }

    public final void setLeftScreenEnabled(boolean bool) {
        if (leftScreen != null) {
            leftScreen.setAutoSwitch(bool);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * Handles numbered bus events: 21 sets the center shade color and needs an Integer parameter,
     * 26 opens the left screen, 66 restarts the current animation, 67 stops it, and 70 updates the
     * left panel.
     */
    public void onEventMainThread(BusEvent event) {
        int type = event.getType();
        switch (type) {
            case 21: {
                if (centerScreen != null) {
                    centerScreen.setShadeColor((Integer) event.getParam());
                }
            }
            break;
            case 26: {
                switchScreen(1, -1, true);
            }
            break;
            case 66:
                HFLogger.i(TAG, "收到检查新状态磁铁动画的EventBus");
                if (cancelledByClick) {
                    cancelledByClick = false;
                    break;
                }
                // The restart is skipped when the new-status animation flag is already set or the
                // control manager says not to show the animation.
                boolean isAnimated = NewStatusAnimManager.getInstance().getAnimFlag()
                        || !ControlAnimaManager.getInstance().shouldShowAnim(getContext(), 0);
                if (!isAnimated) {
                    animateCurrentScreen();
                }
                break;
            case 67:
                if ("cancelbyclick".equals(event.getStrParam())) {
                    cancelledByClick = true;
                }
                cancelScreenAnimation();
                break;
            case 70: {
                leftScreen.updatePCenterEnabled();
            }
            break;
            default:
                break;
        }
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int w = getWidth();
        final int h = getHeight();

        if (leftScreen != null && centerScreen != null && rightScreen != null) {
            leftScreen.layout(0, 0, w, h);
            centerScreen.layout(0, 0, w, h);
            rightScreen.layout(0, 0, w, h);
        }

        // On first layout only: both side panels are pushed off-screen, the presenter is updated,
        // and a one-shot listener is placed on the right panel. Once the panel's offset passes
        // -width (partly visible), it tells the presenter the right view is ready and removes
        // itself.
        if (firstLayout) {
            leftScreen.scrollTo(w, 0);
            rightScreen.scrollTo(-w, 0);
            firstLayout = false;
            pluginPresenter.update();
            rightScreen.setScrollListener(new RightScreenView.ScrollListener() {
                @Override
                public void onScrolled(int offX) {
                    if (offX > -getWidth() && pluginPresenter != null) {
                        pluginPresenter.onRightViewReady();
                        rightScreen.setScrollListener(null);
                    }
                }

                private void postMenuEvents() {
                    EventBus.getDefault().post(new BusEvent(69, null));
                    EventBus.getDefault().post(new BusEvent(77, null));
                    if (SecondMenu.getInstance().isShowing()) {
                        SecondMenu.getInstance().dismiss();
                    }
                }
            });

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

}
