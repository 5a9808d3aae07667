/*
 * Cycles through child views on a timer, with in and out animations and text settings read from
 * the MarqueeViewStyle attributes. setAdapterData builds one child per data item through an
 * ItemAdapter and starts flipping when there is more than one child. Flipping runs only while
 * three flags hold together: a start was requested, the window is visible and the screen is on.
 * updateFlipping compares that with running and either posts the first delayed message or removes
 * pending ones; each handled message shows the next child and posts the following one. Screen-off
 * and user-present broadcasts, received only while attached, update the screen flag.
 */
package com.garrira.android.v2.app.other.ui.wideget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ViewAnimator;

import com.garrira.android.R;
import com.garrira.android.util.helper.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple view that supports {@link #showNext()} and {@link #showPrevious()}
 * transitions between its children through a pluggable animation.
 */
public class MarqueeView extends ViewAnimator {
    /**
     * Message code for flip ticks, so removeMessages cancels only these.
     */
    private final int flipMode = 1;
    /**
     * Bound to the thread that built the view; each tick posts the next only while running is
     * true, so clearing running or removing messages ends the loop.
     */
    private final Handler flipHandler;

    private OnShowNextListener showNextListener;
    private Context context;

    private List<String> notices;

    // flipping period
    private int flipInterval = 4000;

    // auto-start flipping or not
    private boolean autoStart = false;

    // flipping or not
    private boolean running = false;

    // flipping requested or not
    private boolean wantPlay = false;

    // window is visible or not
    private boolean windowVisible = false;
    private boolean screenOn = true;

    // have Anim duration or not. default is false.
    private boolean hasDuration = false;
    // default 4000
    private int defaultFlipInterval = 4000;
    // default 500
    private int animDuration = 500;
    // default 14
    private int textSize = 14;
    // default white
    private int textColor = Color.WHITE;
    // single line text or not
    private boolean singleLine = false;
    // default 19. CENTER_VERTICAL | LEFT
    private int gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

    /**
     * Create a new ViewAnimator.
     *
     * @param context context
     * @param attrs   attrs
     */
    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        flipHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The running check drops a tick that arrives after flipping has been turned off.
                if (msg.what == flipMode && running) {
                    showNext();
                    Message nextMsg = obtainMessage(flipMode);
                    sendMessageDelayed(nextMsg, flipInterval);
                }
            }
        };
        initAttributes(context, attrs, 0);
    }

    public void setOnShowNextListener(OnShowNextListener listener) {
        this.showNextListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listen for broadcasts related to user-presence
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Delivering broadcasts on flipHandler's thread keeps screen-flag updates on the same
        // thread as the flip ticks.
        getContext().registerReceiver(mReceiver, filter, null, flipHandler);

        // Start flipping automatically if requested
        if (autoStart) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the visibility flag first forces shouldFlip to false, so the refresh removes
        // pending ticks once the view leaves the window.
        windowVisible = false;

        // Pairs with the registration in onAttachedToWindow.
        getContext().unregisterReceiver(mReceiver);
        refreshFlipping();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // INVISIBLE and GONE both count as hidden.
        windowVisible = visibility == View.VISIBLE;
        updateFlipping(false);
    }

    /**
     * How long to wait before flipping to the next view
     *
     * @param milliseconds time in milliseconds
     */
    public void setFlipInterval(int milliseconds) {
        // Takes effect from the next posted tick; a tick already queued keeps its old delay.
        flipInterval = milliseconds;
    }

    /**
     * Start a timer to cycle through child views
     */
    public void start() {
        // Only records the request; flipping begins once the window is visible and the screen is
        // on, with the first flip one interval later.
        wantPlay = true;
        refreshFlipping();
    }

    /**
     * No more flips
     */
    public void stop() {
        wantPlay = false;
        refreshFlipping();
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(MarqueeView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(MarqueeView.class.getName());
    }

    private void refreshFlipping() {
        updateFlipping(true);
    }

    private void updateFlipping(boolean checkRemove) {
        // Acts only on a change. E.g. start() while hidden sets wantPlay but posts nothing; the
        // later VISIBLE callback makes shouldFlip true and posts the first tick. A second start()
        // posts nothing because running already matches.
        final boolean shouldFlip = windowVisible && wantPlay && screenOn;

        if (shouldFlip != running) {
            if (shouldFlip) {
                final Message msg = flipHandler.obtainMessage(flipMode);
                flipHandler.sendMessageDelayed(msg, flipInterval);
            } else {
                flipHandler.removeMessages(flipMode);
            }

            running = shouldFlip;
        }
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off pauses flipping; it resumes only on USER_PRESENT, after the device is
            // unlocked, not when the screen merely turns on.
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                screenOn = false;
                refreshFlipping();
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                screenOn = true;
                updateFlipping(false);
            }
        }
    };

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        if (null == notices) {
            notices = new ArrayList<>();
        }
        // Attribute indices follow the styleable order used below: 0 interval, 1 animation
        // duration, 2 text size, 3 text color, 4 single line, 5 gravity.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.MarqueeViewStyle, defStyle, 0);
        defaultFlipInterval = typedArray.getInteger(0, defaultFlipInterval);
        hasDuration = typedArray.hasValue(1);
        singleLine = typedArray.getBoolean(4, false);
        animDuration = typedArray.getInteger(1, animDuration);
        if (typedArray.hasValue(2)) {
            // A given size is read in pixels and then converted again through
            // DensityUtil.applyDimension.
            textSize = (int) typedArray.getDimension(2, textSize);
            textSize = (int) DensityUtil.applyDimension(getContext(), 1, textSize);
        }
        textColor = typedArray.getColor(3, textColor);

        // Value 1 centers, 2 aligns right and vertically centered; anything else keeps the left
        // default.
        switch (typedArray.getInt(5, 0)) {
            case 1:
                gravity = Gravity.CENTER;
                break;
            case 2:
                gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            default:
                break;
        }
        typedArray.recycle();

        setFlipInterval(defaultFlipInterval);
        Animation anim = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_in);
        // Without a duration attribute both animations keep the durations defined in their
        // resources.
        if (hasDuration) {
            anim.setDuration(animDuration);
        }
        setInAnimation(anim);
        anim = AnimationUtils.loadAnimation(this.context, R.anim.anim_marquee_out);
        if (hasDuration) {
            anim.setDuration(animDuration);
        }
        setOutAnimation(anim);
    }

    public void setAdapterData(List<? extends Object> data, ItemAdapter adapter) {
        // Null or empty data, or a null adapter, leaves the current children and adapter
        // unchanged.
        if (data == null || data.size() == 0 || adapter == null) {
            return;
        }
        this.adapter = adapter;
        removeAllViews();
        int position = 0 ;
        for (Object bean : data) {
            View host = adapter.createView(bean);
            // position is the 0-based index of the item in data.
            adapter.bindView(bean, host, position);
            addView(host);
            ++position ;
        }
        // A new data set always starts at the first child and flips one interval later; a single
        // child stops the timer.
        if (getChildCount() > 1) {
            setDisplayedChild(0);
            start();
        } else {
            stop();
        }
    }

    /**
     * The current child's R.id.log_position tag must hold an Integer, set by the adapter's
     * bindView. Otherwise the cast fails.
     */
    public int getPosition() {
        View view = getCurrentView();
        return (int) view.getTag(R.id.log_position);
    }

    public List<String> getNotices() {
        return notices;
    }

    public void setNotices(List<String> notices) {
        this.notices = notices;
    }

    /**
     * Also gates showNext, where it can refuse each flip through canShowNext.
     */
    private ItemAdapter adapter;

    private MarqueeView.OnItemClickListener2 itemClickListener;

    public interface ItemAdapter<T> {
        boolean canShowNext();
        View createView(T src);
        void bindView(T src, View hostView, int position);
    }

    public interface OnShowNextListener {
        void onShowNext();
    }

    public void setOnItemClickListener(MarqueeView.OnItemClickListener2 listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void showNext() {
        // With no adapter every flip proceeds; when canShowNext is false both the flip and the
        // listener are skipped, but timer ticks keep coming.
        if (adapter == null || adapter.canShowNext()) {
            super.showNext();
            if (showNextListener != null) {
                showNextListener.onShowNext();
            }
        }
    }

    public interface OnItemClickListener2 {
    }
}
