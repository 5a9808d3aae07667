/*
 * Builds a vertical panel with two parts: an inner bottom-gravity layout that holds an arrow image
 * above an XListView, and a hint text pinned beneath it. The panel shows more or less of the list
 * by changing the inner layout's vertical scroll, where a negative scroll pushes content down out
 * of sight and zero shows all of it. The open, close and switch methods start the Scroller and
 * invalidate, and computeScroll then copies each Scroller step into that scroll offset. They also
 * record a state code in mState: 0 in expandPullList, 5 in showDownloadCenter, and 1 in the close,
 * reset and message-list paths. Dragging on the arrow or list moves the content within the pull
 * range, and any release is handed to toggle, while animateToCenter fills the arc geometry fields,
 * then posts a height event and starts a RefreshTask.
 */
package com.pingan.anydoor.nativeui.msgcenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.talkingdata.TalkingDataTracker;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.nativeui.msgcenter.xlistview.XListView;

public final class MsgCenterPullView extends MsgCenterView {
    /**
     * Current value of centerAnimator, which is half the width of the arc span, refreshed on each
     * update.
     */
    private int animatedOffset;
    /**
     * Only one center animator is kept; animateToCenter, cancelAnimation and detaching all remove
     * the old one's listeners before dropping it.
     */
    private ValueAnimator centerAnimator;
    /**
     * Y of the previous touch event, so each ACTION_MOVE scrolls by the change since the last
     * event rather than since the press.
     */
    private int lastTouchY;

    public MsgCenterPullView(Context context) {
        super(context);
        // All building runs only when JarResources yields resources; otherwise no child views,
        // Scroller or adapter exist, and methods that check those fields for null skip their work.
        if (JarResources.getResources() != null) {
            this.initialOffset = 0;
            this.mScroller = new Scroller(getContext());
            // A LinearLayout without a background skips its own drawing by default; clearing this
            // flag makes the framework call this view's onDraw.
            setWillNotDraw(false);
            // Every size comes back already scaled by ScreenScale, so the code below uses them as
            // raw pixels.
            int msgCenter_img_toppadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_imgview_toppading);
            int msgCenter_img_bottompadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_imgview_bottompading);
            int msgCenter_img_height = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_imgview_height);
            int msgCenter_text_rightpadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_rightpading);
            int msgCenter_text_toppadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_toppading);
            int msgCenter_text_bottompadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_bottompading);
            int msgCenter_text_size = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_textsize);
            int bgColor = JarResources.getResources().getColor(R.color.rym_msgcenter_background);
            // The inner content layout goes above and hintView below.
            setOrientation(LinearLayout.VERTICAL);
            this.arrowView = new ImageView(getContext());
            // The arrow row has a fixed scaled height and is centred horizontally, and the padding
            // set on the arrow sits inside that height.
            LayoutParams imgViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, msgCenter_img_height);
            this.arrowView.setBackgroundColor(bgColor);
            this.arrowView.setPadding(0, msgCenter_img_toppadding, 0, msgCenter_img_bottompadding);
            this.arrowView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgview_arrow_up));
            imgViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            this.listView = new XListView(getContext());
            this.listView.setBackgroundColor(bgColor);
            HFLogger.i("mListView---" + this.listView);
            // The list takes the rest of the inner layout's height below the arrow.
            LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.hintView = new TextView(getContext());
            LayoutParams textViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The hint text sits on the trailing edge.
            this.hintView.setGravity(Gravity.END);
            this.hintView.setPadding(0, msgCenter_text_toppadding, msgCenter_text_rightpadding, msgCenter_text_bottompadding);
            this.hintView.setBackgroundColor(bgColor);
            // The unit is pixels, because the size is already scaled by ScreenScale.
            this.hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) msgCenter_text_size);
            // This inner layout is the one every scroll call moves; the hint lives outside it, so
            // the hint stays put while the content slides.
            LinearLayout vechilleLayout = new LinearLayout(getContext());
            vechilleLayout.setOrientation(LinearLayout.VERTICAL);
            // The arrow and list stack against the lower edge.
            vechilleLayout.setGravity(Gravity.BOTTOM);
            vechilleLayout.addView(this.arrowView, imgViewParams);
            vechilleLayout.addView(this.listView, listViewParams);
            // Height 0 with weight 1 gives the inner layout all the height the hint leaves, which
            // keeps the hint at the panel's bottom edge.
            LayoutParams vechillParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            vechillParams.weight = 1.0f;
            addView(vechilleLayout, vechillParams);
            addView(this.hintView, textViewParams);
            MsgCenterManager.getInstance();
            HFLogger.i("FF", "" + MsgCenterManager.isLoginTimeout());
            // The protect view is added only when there are self-protected messages and the login
            // has timed out, and both checks are read once, at build time.
            if (MsgCenterManager.getInstance().getSelfProtectedMsgNum() != 0) {
                MsgCenterManager.getInstance();
                if (MsgCenterManager.isLoginTimeout()) {
                    ProtectMsgView.addProtectView(this);
                }
            }
            this.adapter = new MsgCenterAdapter();
            this.contentLayoutRef = vechilleLayout;
            if (this.listView != null) {
                // No divider and a transparent selector, so rows show no separator line or press
                // highlight.
                this.listView.setDivider(null);
                this.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                this.listView.setAdapter(this.adapter);
                // The footer starts on; the close and switch methods turn it off, and
                // expandPullList turns it back on.
                this.listView.setFooterEnabled(true);
            }
            // Called last, once contentLayoutRef, the list and the adapter are all set.
            setupScrollState();
        }
    }

    /**
     * Repeats the constructor's build step for step, including the resources guard and the closing
     * setupScrollState call.
     */
    private void init() {
        if (JarResources.getResources() != null) {
            this.initialOffset = 0;
            this.mScroller = new Scroller(getContext());
            setWillNotDraw(false);
            int msgCenter_img_toppadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_imgview_toppading);
            int msgCenter_img_bottompadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_imgview_bottompading);
            int msgCenter_img_height = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_imgview_height);
            int msgCenter_text_rightpadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_rightpading);
            int msgCenter_text_toppadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_toppading);
            int msgCenter_text_bottompadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_bottompading);
            int msgCenter_text_size = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_textsize);
            int bgColor = JarResources.getResources().getColor(R.color.rym_msgcenter_background);
            setOrientation(LinearLayout.VERTICAL);
            this.arrowView = new ImageView(getContext());
            LayoutParams imgViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, msgCenter_img_height);
            this.arrowView.setBackgroundColor(bgColor);
            this.arrowView.setPadding(0, msgCenter_img_toppadding, 0, msgCenter_img_bottompadding);
            this.arrowView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgview_arrow_up));
            imgViewParams.gravity = Gravity.CENTER_HORIZONTAL;
            this.listView = new XListView(getContext());
            this.listView.setBackgroundColor(bgColor);
            HFLogger.i("mListView---" + this.listView);
            LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.hintView = new TextView(getContext());
            LayoutParams textViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            this.hintView.setGravity(Gravity.END);
            this.hintView.setPadding(0, msgCenter_text_toppadding, msgCenter_text_rightpadding, msgCenter_text_bottompadding);
            this.hintView.setBackgroundColor(bgColor);
            this.hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) msgCenter_text_size);
            LinearLayout vechilleLayout = new LinearLayout(getContext());
            vechilleLayout.setOrientation(LinearLayout.VERTICAL);
            vechilleLayout.setGravity(Gravity.BOTTOM);
            vechilleLayout.addView(this.arrowView, imgViewParams);
            vechilleLayout.addView(this.listView, listViewParams);
            LayoutParams vechillParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
            vechillParams.weight = 1.0f;
            addView(vechilleLayout, vechillParams);
            addView(this.hintView, textViewParams);
            MsgCenterManager.getInstance();
            HFLogger.i("FF", "" + MsgCenterManager.isLoginTimeout());
            if (MsgCenterManager.getInstance().getSelfProtectedMsgNum() != 0) {
                MsgCenterManager.getInstance();
                if (MsgCenterManager.isLoginTimeout()) {
                    ProtectMsgView.addProtectView(this);
                }
            }
            this.adapter = new MsgCenterAdapter();
            this.contentLayoutRef = vechilleLayout;
            if (this.listView != null) {
                this.listView.setDivider(null);
                this.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                this.listView.setAdapter(this.adapter);
                this.listView.setFooterEnabled(true);
            }
            setupScrollState();
        }
    }

    /**
     * Snaps the panel shut at once, without the Scroller: for a pullRange of 300 the inner layout
     * jumps to scroll -300, which shifts the content 300 px down. It then sets state 1, the up
     * arrow and the first row, and turns off the scrollbar and pulling; it does nothing unless
     * both arrowView and listView exist.
     */
    @Override
    protected final void resetPullState() {
        if (this.arrowView != null && this.listView != null) {
            if (this.contentLayoutRef != null) {
                this.contentLayoutRef.scrollTo(0, -this.pullRange);
            }
            this.mState = 1;
            this.arrowView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgview_arrow_up));
            if (this.listView != null) {
                this.listView.setSelection(0);
                this.listView.setVerticalScrollBarEnabled(false);
                this.listView.setPullEnabled(false);
            }
        }
    }

    @Override
    public final void animateToCenter() {
        // Width and visible height are read once here, so the whole animation uses the sizes from
        // when it began.
        final int width = getMeasuredWidth();
        final MsgCenterPullView centerView = this;
        final int visibleHeight = getVisibleHeight();
        // Removing the old animator's listeners first keeps its end or cancel callback from
        // posting a second height event and starting a second RefreshTask.
        if (this.centerAnimator != null) {
            this.centerAnimator.removeAllListeners();
            this.centerAnimator.removeAllUpdateListeners();
            this.centerAnimator = null;
        }
        // The span animates from half the visible height to half the width over 200 ms.
        this.centerAnimator = ValueAnimator.ofInt(new int[]{visibleHeight / 2, width / 2});
        this.centerAnimator.setDuration(200);
        this.centerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                // widen the arc from the visible area towards the full width
                centerView.animatedOffset = ((Integer) valueAnimator.getAnimatedValue()).intValue();
                // Arc height shrinks as the span widens: with width 1000 and visible height 400,
                // offset 200 gives 400 × (1 − 400/1000) / 2 + 40 = 160, and the end offset 500
                // gives 40.
                centerView.arcHeight = ((((float) visibleHeight) * (1.0f - (((float) (centerView.animatedOffset * 2)) / ((float) width)))) / 2.0f) + 40.0f;
                // The edges stay centred: for width 1000 they move from 300 and 700 at offset 200
                // to 0 and 1000 at offset 500.
                centerView.leftEdge = (width / 2) - centerView.animatedOffset;
                centerView.rightEdge = (width / 2) + centerView.animatedOffset;
                // Subtracting the inner layout's scroll gives the arrow's shown top, so an arrow
                // top of 600 with scroll −300 gives 900.
                centerView.topEdge = centerView.arrowView.getTop() - centerView.contentLayoutRef.getScrollY();
                centerView.bottomEdge = centerView.getBottom();
                centerView.isAnimating = true;
                centerView.invalidate();
            }
        });
        this.centerAnimator.addListener(new AnimationEndListener() {
            @Override
            public final void onAnimationCancel(Animator animator) {
                // Both the cancel and end paths post the height event, drop this animator through
                // cancelAnimation so the next animateToCenter starts fresh, and run a RefreshTask.
                centerView.postHeightEvent();
                centerView.cancelAnimation();
                RefreshTask task = new RefreshTask(centerView);
                Void[] params = new Void[0];
                // Runs through NBSAsyncTaskInstrumentation when the task is an AsyncTask and calls
                // execute directly otherwise; both branches pass an empty parameter array.
                if (!(task instanceof AsyncTask)) {
                    task.execute(params);
                } else {
                    NBSAsyncTaskInstrumentation.execute((AsyncTask) task, params);
                }
            }

            @Override
            public final void onAnimationEnd(Animator animator) {
                centerView.postHeightEvent();
                // Unlike the cancel path, the end path also clears isAnimating and turns off the
                // list footer and pulling.
                centerView.isAnimating = false;
                centerView.cancelAnimation();
                RefreshTask task = new RefreshTask(centerView);
                Void[] params = new Void[0];
                if (!(task instanceof AsyncTask)) {
                    task.execute(params);
                } else {
                    NBSAsyncTaskInstrumentation.execute((AsyncTask) task, params);
                }
                if (centerView.listView != null) {
                    centerView.listView.setFooterEnabled(false);
                    centerView.listView.setPullEnabled(false);
                }
            }
        });
        this.centerAnimator.start();
    }

    /**
     * On detach, the listeners of any pending center animation are removed, so its end callback
     * cannot post events or start a RefreshTask for a detached view.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.listView != null) {
            this.listView.removeCallbacks(null);
            this.adapter.notifyDataSetChanged();
        }
        if (this.centerAnimator != null) {
            this.centerAnimator.removeAllListeners();
            this.centerAnimator.removeAllUpdateListeners();
            this.centerAnimator = null;
        }
    }

    /**
     * Builds the same view tree as the constructor but checks no resources and creates neither the
     * Scroller nor the scroll state, so it needs JarResources.getResources() to be non-null.
     */
    private void buildViews() {
        int msgCenter_img_toppadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_imgview_toppading);
        int msgCenter_img_bottompadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_imgview_bottompading);
        int msgCenter_img_height = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_imgview_height);
        int msgCenter_text_rightpadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_rightpading);
        int msgCenter_text_toppadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_toppading);
        int msgCenter_text_bottompadding = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_bottompading);
        int msgCenter_text_size = ScreenScale.getInstance().getScaledDimension(R.dimen.rym_msgcenter_textview_textsize);
        int bgColor = JarResources.getResources().getColor(R.color.rym_msgcenter_background);
        setOrientation(LinearLayout.VERTICAL);
        this.arrowView = new ImageView(getContext());
        LayoutParams imgViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, msgCenter_img_height);
        this.arrowView.setBackgroundColor(bgColor);
        this.arrowView.setPadding(0, msgCenter_img_toppadding, 0, msgCenter_img_bottompadding);
        this.arrowView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgview_arrow_up));
        imgViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        this.listView = new XListView(getContext());
        this.listView.setBackgroundColor(bgColor);
        HFLogger.i("mListView---" + this.listView);
        LayoutParams listViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.hintView = new TextView(getContext());
        LayoutParams textViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.hintView.setGravity(Gravity.END);
        this.hintView.setPadding(0, msgCenter_text_toppadding, msgCenter_text_rightpadding, msgCenter_text_bottompadding);
        this.hintView.setBackgroundColor(bgColor);
        this.hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) msgCenter_text_size);
        LinearLayout vechilleLayout = new LinearLayout(getContext());
        vechilleLayout.setOrientation(LinearLayout.VERTICAL);
        vechilleLayout.setGravity(Gravity.BOTTOM);
        vechilleLayout.addView(this.arrowView, imgViewParams);
        vechilleLayout.addView(this.listView, listViewParams);
        LayoutParams vechillParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        vechillParams.weight = 1.0f;
        addView(vechilleLayout, vechillParams);
        addView(this.hintView, textViewParams);
        MsgCenterManager.getInstance();
        HFLogger.i("FF", "" + MsgCenterManager.isLoginTimeout());
        if (MsgCenterManager.getInstance().getSelfProtectedMsgNum() != 0) {
            MsgCenterManager.getInstance();
            if (MsgCenterManager.isLoginTimeout()) {
                ProtectMsgView.addProtectView(this);
            }
        }
        this.adapter = new MsgCenterAdapter();
        this.contentLayoutRef = vechilleLayout;
        if (this.listView != null) {
            this.listView.setDivider(null);
            this.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            this.listView.setAdapter(this.adapter);
            this.listView.setFooterEnabled(true);
        }
    }

    /**
     * Event 76 carries the visible height plus the default plugin width and gap: with height 400,
     * width 120 and gap 20 it sends 540.
     */
    private void postHeightEvent() {
        EventBus.getDefault().post(new BusEvent(76, Integer.valueOf((getVisibleHeight() + ScreenScale.getInstance().getDefaultPluginWidth()) + ScreenScale.getInstance().getDefaultPluginGap())));
    }

    /**
     * The framework calls this while drawing; each call moves the inner layout to the Scroller's
     * current y and asks for another frame until the scroll finishes, so every startScroll needs
     * an invalidate to trigger the first call.
     */
    @Override
    public final void computeScroll() {
        HFLogger.d("sss1-", mScroller + "," + this.contentLayoutRef);
        if (this.mScroller != null && this.contentLayoutRef != null) {
            boolean scrolling = this.mScroller.computeScrollOffset();
            HFLogger.d("sss1-" + scrolling);
            if (scrolling) {
                int y = this.mScroller.getCurrY();
                this.contentLayoutRef.scrollTo(0, y);
                HFLogger.d("sss1-ok--->" + y);
                postInvalidate();
            }
        }
    }

    /**
     * Scrolls from the current offset to −pullRange in 250 ms, with dy equal to −startY −
     * pullRange: startY −100 with pullRange 300 gives dy −200 and ends at −300. The invalidate and
     * the state change below run even when no Scroller exists.
     */
    @Override
    protected final void animateCloseList() {
        if (!(this.contentLayoutRef == null || this.mScroller == null)) {
            int startY = this.contentLayoutRef.getScrollY();
            this.mScroller.startScroll(0, startY, 0, (-startY) - this.pullRange, 250);
        }
        invalidate();
        this.mState = 1;
        if (!(this.arrowView == null || this.listView == null)) {
            this.arrowView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgview_arrow_up));
            if (this.listView != null) {
                this.listView.stopLoading();
                this.listView.setFooterEnabled(false);
                this.listView.setSelection(0);
                this.listView.setVerticalScrollBarEnabled(false);
                this.listView.setPullEnabled(false);
            }
        }
    }

    /**
     * Posts event 77, then event 41 with 1 and again with 3, and sets the bottom margin to the
     * default plugin width; the cast needs the parent to lay this view out with FrameLayout
     * parameters.
     */
    @Override
    protected final void showDownloadCenter() {
        EventBus.getDefault().post(new BusEvent(77, null));
        EventBus.getDefault().post(new BusEvent(41, Integer.valueOf(1)));
        EventBus.getDefault().post(new BusEvent(41, Integer.valueOf(3)));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.bottomMargin = ScreenScale.getInstance().getDefaultPluginWidth();
        setLayoutParams(params);
        if (!(this.contentLayoutRef == null || this.arrowView == null || this.listView == null)) {
            int startY = this.contentLayoutRef.getScrollY();
            // Scrolls to −downloadRange, and since dy is −startY − downloadRange, the end point
            // does not depend on where the scroll started.
            this.mScroller.startScroll(0, startY, 0, (-startY) - this.downloadRange, 250);
            invalidate();
            // State 5 is set only here in this class.
            this.mState = 5;
            this.arrowView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgview_arrow_up));
            this.listView.stopLoading();
            this.listView.setFooterEnabled(false);
            this.listView.setSelection(0);
            this.listView.setVerticalScrollBarEnabled(false);
            this.listView.setPullEnabled(false);
            // The hint gives its space to the content layout.
            this.hintView.setVisibility(View.GONE);
            // With exactly one adapter row, the arrow is shown here and hidden in showMessageList.
            if (this.adapter.getCount() == 1) {
                this.arrowView.setVisibility(View.VISIBLE);
            }
            TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_TalkingData_App_download_Center), JarResources.getResources().getString(R.string.rym_TalkingData_msglist_switch_to_downloadcenter), null);
        }
    }

    /**
     * Posts event 41 with 0 and again with 2, and sets the bottom margin to the plugin width plus
     * the pcenter dimension, the same value updateBottomMargin enforces.
     */
    @Override
    protected final void showMessageList() {
        EventBus.getDefault().post(new BusEvent(41, Integer.valueOf(0)));
        EventBus.getDefault().post(new BusEvent(41, Integer.valueOf(2)));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.bottomMargin = ScreenScale.getInstance().getDefaultPluginWidth() + ((int) JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter));
        setLayoutParams(params);
        if (!(this.hintView == null || this.contentLayoutRef == null || this.arrowView == null || this.listView == null)) {
            this.hintView.setVisibility(View.VISIBLE);
            int startY = this.contentLayoutRef.getScrollY();
            // Unlike the other scrolls, dy here is messageListHeight itself, so the end point is
            // startY + messageListHeight: starting from −500 with a height of 500, it ends at 0.
            this.mScroller.startScroll(0, startY, 0, this.messageListHeight, 250);
            invalidate();
            this.mState = 1;
            this.arrowView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgview_arrow_up));
            this.listView.stopLoading();
            this.listView.setFooterEnabled(false);
            this.listView.setSelection(0);
            this.listView.setVerticalScrollBarEnabled(false);
            this.listView.setPullEnabled(false);
            if (this.adapter.getCount() == 1) {
                this.arrowView.setVisibility(View.INVISIBLE);
            }
            TalkingDataTracker.setTalkingData(JarResources.getResources().getString(R.string.rym_TalkingData_App_download_Center), JarResources.getResources().getString(R.string.rym_TalkingData_downloadcenter_switch_to_msglist), null);
        }
    }

    /**
     * Scrolls to 0 over 250 ms to show the whole content; dy is −startY, so from −300 it moves
     * 300. It sets state 0 and the down arrow, and turns the footer, scrollbar and pulling on, the
     * reverse of the close path.
     */
    @Override
    protected final void expandPullList() {
        if (this.mScroller != null && this.contentLayoutRef != null && this.arrowView != null && this.listView != null) {
            int startY = this.contentLayoutRef.getScrollY();
            this.mScroller.startScroll(0, startY, 0, -startY, 250);
            invalidate();
            this.mState = 0;
            this.arrowView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgview_arrow_down));
            if (this.listView != null) {
                this.listView.setFooterEnabled(true);
                this.listView.setVerticalScrollBarEnabled(true);
                this.listView.setPullEnabled(true);
            }
        }
    }

    /**
     * Jumps without animation to scroll −pullRange, the same point animateCloseList and
     * resetPullState reach.
     */
    @Override
    protected final void scrollToTop() {
        if (this.contentLayoutRef != null) {
            this.contentLayoutRef.scrollTo(0, -this.pullRange);
        }
    }

    @Override
    protected final int getPosition() {
        return 0;
    }

    /**
     * Panel bottom minus the arrow's top, plus the inner scroll: a bottom of 1000, arrow top of
     * 600 and scroll of −300 give 100. Returns 0 until the arrow and inner layout exist.
     */
    @Override
    public final int getVisibleHeight() {
        if (this.contentLayoutRef == null || this.arrowView == null) {
            return 0;
        }
        return (getBottom() - this.arrowView.getTop()) + this.contentLayoutRef.getScrollY();
    }

    /**
     * Only removes the listeners and drops the reference; the animator is not told to cancel, but
     * no further callback from it reaches this view.
     */
    @Override
    @TargetApi(11)
    protected final void cancelAnimation() {
        if (this.centerAnimator != null) {
            this.centerAnimator.removeAllListeners();
            this.centerAnimator.removeAllUpdateListeners();
            this.centerAnimator = null;
        }
    }

    /**
     * Calls setLayoutParams only when the margin differs, so a repeated call with an unchanged
     * margin requests no new layout.
     */
    @Override
    public final void updateBottomMargin() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int defaultPluginWidth = ScreenScale.getInstance().getDefaultPluginWidth() + ((int) JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter));
        if (params.bottomMargin != defaultPluginWidth) {
            params.bottomMargin = defaultPluginWidth;
            setLayoutParams(params);
        }
    }

    /**
     * Posts event 77 on every touch event, then handles the event only when it lies in the arrow
     * or the list, or is any ACTION_UP, so a release outside still reaches toggle; handled events
     * return true.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        EventBus.getDefault().post(new BusEvent(77, null));
        if (isTouchInside(event, this.arrowView) || isTouchInside(event, this.listView) || event.getAction() == MotionEvent.ACTION_UP) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastTouchY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    toggle();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // follow the finger while the content stays inside the pull range
                    if (this.contentLayoutRef != null) {
                        int deltaY = (int) event.getY();
                        int delta = deltaY - this.lastTouchY;
                        // The finger's move is scaled by 1.1 and applied only if the result stays
                        // strictly between −pullRange and 0. With scroll −200, pullRange 300 and a
                        // 50 px drag down, fromY is −255 and the content moves there, but a step
                        // to −300 or beyond is refused.
                        int fromY = (int) (((float) this.contentLayoutRef.getScrollY()) - (((float) delta) * 1.1f));
                        if (fromY < 0 && fromY > (-this.pullRange)) {
                            this.contentLayoutRef.scrollBy(0, -((int) (((float) delta) * 1.1f)));
                        }
                        // lastTouchY advances even when a step is refused, so the next move is
                        // measured from here.
                        this.lastTouchY = deltaY;
                        break;
                    }
                    break;
            }
            return true;
        }
        return false;
    }
}
