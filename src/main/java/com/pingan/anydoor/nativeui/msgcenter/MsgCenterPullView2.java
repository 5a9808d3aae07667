/*
 * Pull-down message-center panel. It stacks a message list, a hint line and an arrow inside one
 * inner layout, contentLayoutRef, and shows or hides the panel by moving that layout's vertical
 * scroll offset, either at once or through the shared Scroller over 250 ms. Each state change
 * swaps the list between the real MsgCenterAdapter and a four-row PlaceholderAdapter, sets mState
 * (0 expanded, 1 collapsed, 5 refreshing) and switches the arrow icon and the list's footer, pull
 * and scrollbar flags. A pull animation redraws an arc from edge and height fields on every frame,
 * and when it ends or is cancelled it starts a RefreshTask. The refresh transitions post BusEvent
 * code 41 with fixed payloads and change the top margin.
 */
package com.pingan.anydoor.nativeui.msgcenter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.common.utils.ScreenScale;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.module.msgcenter.module.MsgItem;
import com.pingan.anydoor.nativeui.msgcenter.xlistview.XListView;

/**
 * 消息中心弹窗
 */
public final class MsgCenterPullView2 extends MsgCenterView {

    /**
     * 下拉状态下箭头距离底部的距离
     */
    private int arrowBottomPadding;
    /**
     * 用于滑动的占位列表
     */
    private PlaceholderAdapter placeholderAdapter;
    /**
     * 上次触摸的位置的y坐标值
     */
    private int lastTouchY;
    /**
     * 动画
     */
    private ValueAnimator scrollAnimator;

    /**
     * Builds the whole view tree in the constructor, so every other method depends on whether init
     * got past its resource check.
     */
    public MsgCenterPullView2(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        //判断资源是否初始化完成
        if (JarResources.getResources() == null) {
            // Returning here leaves listView, arrowView, hintView, contentLayoutRef, mScroller
            // and placeholderAdapter null, which is why the other methods check them before use.
            return;
        }
        // Work starts from a zero initialOffset and a fresh Scroller that the later scroll
        // transitions share.
        initialOffset = 0;
        mScroller = new Scroller(getContext());
        // All sizes are scaled through ScreenScale, so they are pixel values for the current
        // screen. arrowBottomPadding is kept in a field because it is also added to the collapse
        // and refresh scroll distances.
        int arrowTopPadding = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_imgview_toppading);
        arrowBottomPadding = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_imgview_bottompading);
        int arrowHeight = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_imgview_height);
        int textRightPadding = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_textview_rightpading);
        int textTopPadding = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_textview_toppading);
        int textBottomPadding = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_textview_bottompading);
        int textSize = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_textview_textsize);
        int bgColor = JarResources.getResources().getColor(R.color.rym_msgcenter_background);
        // The outer view is vertical. The inner layout stacks the list, the hint and the arrow in
        // that order, and it is the only thing scrolled, with clipChildren on so rows scrolled
        // past its bounds are not drawn.
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setClipChildren(true);

        // The list uses MATCH_PARENT height inside the inner layout, so the hint and arrow below
        // it are only on screen while the inner layout is scrolled down.
        listView = new XListView(getContext());
        listView.setBackgroundColor(bgColor);
        LinearLayout.LayoutParams tmpParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(listView, tmpParam);

        hintView = new TextView(getContext());
        tmpParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        hintView.setGravity(Gravity.END);
        hintView.setBackgroundColor(bgColor);
        hintView.setPadding(0, textTopPadding, textRightPadding, textBottomPadding);
        // The text size is given in raw pixels because the scaled dimension is already in pixels;
        // the default unit would scale it a second time.
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        layout.addView(hintView, tmpParam);

        arrowView = new ImageView(getContext());
        tmpParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, arrowHeight);
        arrowView.setBackgroundColor(bgColor);
        // The arrow gets arrowBottomPadding at the top and arrowTopPadding at the bottom, inside a
        // fixed arrowHeight.
        arrowView.setPadding(0, arrowBottomPadding, 0, arrowTopPadding);
        arrowView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgview_arrow_down));
        layout.addView(arrowView, tmpParam);

        tmpParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The protect view is added only when the protected-message count is non-zero and the
        // login has timed out. It is added before the inner layout.
        if (0 != MsgCenterManager.getInstance().getSelfProtectedMsgNum() &&
                MsgCenterManager.getInstance().isLoginTimeout()) {
            ProtectMsgView.addProtectView(this);
        }
        this.addView(layout, tmpParam);
        // The adapter is created after the list exists and is attached right away, so the panel
        // starts by showing real messages with the footer enabled.
        adapter = new MsgCenterAdapter();
        contentLayoutRef = layout;
        if (listView != null) {
            listView.setFooterDividersEnabled(true);
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            listView.setAdapter(adapter);
            listView.setFooterEnabled(true);
        }
        initListeners();
        // LinearLayout normally skips onDraw when it has no background. Clearing the flag lets the
        // invalidate calls from the pull animation lead to a redraw of this view.
        setWillNotDraw(false);

        // Created last because its getView reads adapter, which must already be set by this point.
        placeholderAdapter = new PlaceholderAdapter();
    }

    /**
     * 构建消息列表界面
     */
    private void buildLayout() {
        // Builds the same tree as init but does not call initListeners, setWillNotDraw or create
        // placeholderAdapter. Each call adds another inner layout to this view. It needs
        // JarResources.getResources() to be non-null, since there is no check here.
        int arrowTopPadding = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_imgview_toppading);
        arrowBottomPadding = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_imgview_bottompading);
        int arrowHeight = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_imgview_height);
        int textRightPadding = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_textview_rightpading);
        int textTopPadding = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_textview_toppading);
        int textBottomPadding = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_textview_bottompading);
        int textSize = ScreenScale.getInstance().getScaledDimension(
                R.dimen.rym_msgcenter_textview_textsize);
        int bgColor = JarResources.getResources().getColor(R.color.rym_msgcenter_background);
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setClipChildren(true);

        listView = new XListView(getContext());
        listView.setBackgroundColor(bgColor);
        LinearLayout.LayoutParams tmpParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.addView(listView, tmpParam);

        hintView = new TextView(getContext());
        tmpParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        hintView.setGravity(Gravity.END);
        hintView.setBackgroundColor(bgColor);
        hintView.setPadding(0, textTopPadding, textRightPadding, textBottomPadding);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        layout.addView(hintView, tmpParam);

        arrowView = new ImageView(getContext());
        tmpParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, arrowHeight);
        arrowView.setBackgroundColor(bgColor);
        arrowView.setPadding(0, arrowBottomPadding, 0, arrowTopPadding);
        arrowView.setImageDrawable(JarResources.getResources().getDrawable(R.drawable.rym_msgview_arrow_down));
        layout.addView(arrowView, tmpParam);

        tmpParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        //有保护消息且登录超时时，添加保护提示view
        if (0 != MsgCenterManager.getInstance().getSelfProtectedMsgNum() &&
                MsgCenterManager.getInstance().isLoginTimeout()) {
            ProtectMsgView.addProtectView(this);
        }

        this.addView(layout, tmpParam);
        adapter = new MsgCenterAdapter();
        contentLayoutRef = layout;
        if (listView != null) {
            listView.setFooterDividersEnabled(true);
            listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            listView.setAdapter(adapter);
            listView.setFooterEnabled(true);
        }
    }

    /**
     * Returns the fixed value 1 to the superclass's getPosition hook.
     */
    @Override
    protected int getPosition() {
        return 1;
    }

    @Override
    public void updateTopMargin() {
        // The cast needs the parent to be a FrameLayout. The margin is the plugin width plus the
        // message-center margin, and it is written back only when it differs, so an unchanged
        // margin does not request a new layout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        int top = ScreenScale.getInstance().getDefaultPluginWidth()
                + (int) JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter);
        if (params.topMargin != top) {
            params.topMargin = top;
            this.setLayoutParams(params);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events over the arrow or the list are handled, and so is any ACTION_UP, even one outside
        // both views, so lifting the finger anywhere toggles the panel. All other events return
        // false so they pass on.
        if (isTouchInView(event, arrowView) || isTouchInView(event, listView)
                || (MotionEvent.ACTION_UP == event.getAction())) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (null != contentLayoutRef) {
                        int currentY = (int) event.getY();
                        // Drags are amplified by 1.1. Example: scrollY 100 and a 20 px downward
                        // move give nextY 78, which lies between 0 and maxScrollY, so the layout
                        // scrolls by -22. A move that would reach 0 or maxScrollY is dropped
                        // entirely rather than clamped.
                        int deltaY = currentY - lastTouchY;
                        int nextY = (int) (contentLayoutRef.getScrollY() - 1.1f * deltaY);
                        if ((nextY > 0) &&
                                (nextY < maxScrollY)) {
                            contentLayoutRef.scrollBy(0, (int) (deltaY * -1.1f));
                        }
                        // lastTouchY is updated even when the move was rejected, so the next delta
                        // is measured from the current finger position.
                        lastTouchY = currentY;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The superclass's toggle decides which transition to run on release.
                    toggle();
                    break;
                default:
                    break;
            }
            return true;
        }

        return false;
    }

    @Override
    protected void collapseWithScroll() {
        if (listView != null) {
            // The placeholder rows replace the real list while collapsed, and the last of the four
            // is selected so the visible row is the bottom one.
            listView.setAdapter(placeholderAdapter);
            listView.setSelection(placeholderAdapter.getCount() - 1);

            if ((null != contentLayoutRef) && (mScroller != null)) {
                // Scrolls to maxScrollY + arrowBottomPadding, the same end point scrollToBottom
                // and restoreCollapsed jump to. Example: scrollY 40, maxScrollY 300, padding 10
                // gives dy 270 over 250 ms, ending at 310.
                int startY = contentLayoutRef.getScrollY();
                mScroller.startScroll(0, startY,
                        0, (maxScrollY - startY) + arrowBottomPadding,
                        250);
            }
            // Sets mState to 1, the collapsed value also set by finishRefreshing and
            // restoreCollapsed. The list's loading, scrollbar and pulling are switched off.
            this.mState = 1;
            if (arrowView != null && listView != null) {
                arrowView.setImageDrawable(
                        JarResources.getResources().getDrawable(
                                R.drawable.rym_msgview_arrow_down));
                listView.setFooterEnabled(false);
                listView.stopLoading();
                listView.setVerticalScrollBarEnabled(false);
                listView.setPullEnabled(false);
                listView.clearAnimation();
                listView.removeCallbacks(null);
            }
        }
    }

    @Override
    public void startPullAnimation() {
        // The animation runs from half the content height to half the measured width, and leftEdge
        // and rightEdge span that value on either side of the centre. Example: width 1000 and
        // content height 600 give a start span of 200..800 with arcHeight 170, and an end span of
        // 0..1000 with arcHeight 50. A width of 0 makes the float division infinite but throws no
        // exception.
        final int screenHeight = getMeasuredWidth();
        final int contentHeight = getContentHeight();
        // Any earlier animator loses its listeners before being replaced, so its end callback
        // cannot start a second RefreshTask.
        if (null != scrollAnimator) {
            scrollAnimator.removeAllListeners();
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator = null;
        }

        scrollAnimator = ValueAnimator.ofInt(contentHeight / 2, screenHeight / 2);
        scrollAnimator.setDuration(200);
        scrollAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (Integer) animation.getAnimatedValue();
                        arcHeight = 50.0f + (contentHeight * (1.0f -
                                animatedValue * 2.0f / screenHeight) ) / 2.0f;
                        leftEdge = (screenHeight / 2) - animatedValue;
                        if (listView != null && contentLayoutRef != null) {
                            // topEdge adds the inner layout's scroll offset to the list's top, and
                            // bottomEdge is the arrow's bottom. Both are read on every frame
                            // because the layout may still be scrolling.
                            topEdge = listView.getTop() + contentLayoutRef.getScrollY();
                        }
                        rightEdge = animatedValue + (screenHeight / 2);
                        if (arrowView != null) {
                            bottomEdge = arrowView.getBottom();
                        }
                        // isAnimating and the edge fields are set before invalidate so the redraw
                        // sees the new arc.
                        isAnimating = true;
                        invalidate();
                    }
                });
        scrollAnimator.addListener(
                new AnimationEndListener() {
                    @Override public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Both end and cancel clear the animator and start a RefreshTask, so a
                        // cancelled pull still refreshes. Only the end path resets isAnimating.
                        isAnimating = false;
                        cancelAnimation();
                        new RefreshTask(MsgCenterPullView2.this).execute();
                    }

                    @Override public void onAnimationCancel(Animator animation) {
                        super.onAnimationEnd(animation);
                        cancelAnimation();
                        new RefreshTask(MsgCenterPullView2.this).execute();
                    }
                });
        scrollAnimator.start();

    }

    /**
     * Removes the animator's listeners on detach so a detached view neither redraws from updates
     * nor starts a RefreshTask. The animator itself is not cancelled here.
     */
    @Override @TargetApi(11) protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listView != null) {
            listView.removeCallbacks(null);
        }
        if (null != scrollAnimator) {
            scrollAnimator.removeAllListeners();
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator = null;
        }
    }

    @Override
    protected void startRefreshing() {
        // Posts event code 41 with payload 1 and then 3. finishRefreshing posts 0 and then 2.
        EventBus.getDefault().post(
                new BusEvent(41, Integer.valueOf(1)));
        EventBus.getDefault().post(
                new BusEvent(41, Integer.valueOf(3)));

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        // While refreshing, the top margin is the plugin width alone. finishRefreshing and
        // updateTopMargin add the message-center margin back.
        layoutParams.topMargin = ScreenScale.getInstance().getDefaultPluginWidth();
        this.setLayoutParams(layoutParams);

        if (listView != null) {
            listView.setSelection(0);

            // A non-null listView means init got past the resource check, so contentLayoutRef was
            // assigned as well.
            int startY = contentLayoutRef.getScrollY();

            if (null != mScroller) {
                // Scrolls from the current offset to refreshScrollY + arrowBottomPadding over 250
                // ms.
                mScroller.startScroll(0, startY,
                        0, (refreshScrollY - startY)
                                + arrowBottomPadding,
                        250);
            }
            this.invalidate();
            // mState 5 marks refreshing. The hint is hidden, and the arrow is shown only when the
            // adapter holds exactly one item.
            this.mState = 5;
            if (arrowView != null && listView != null && hintView != null && adapter != null) {
                arrowView.setImageDrawable(
                        JarResources.getResources().getDrawable(
                                R.drawable.rym_msgview_arrow_down));
                listView.stopLoading();
                listView.setFooterEnabled(false);
                listView.setVerticalScrollBarEnabled(false);
                listView.setPullEnabled(false);
                hintView.setVisibility(View.GONE);
                if (adapter.getCount() == 1) {
                    arrowView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void finishRefreshing() {
        if (listView != null) {
            // The list goes back to the placeholder rows before the collapse scroll starts.
            listView.setAdapter(placeholderAdapter);
            EventBus.getDefault().post(
                    new BusEvent(41, Integer.valueOf(0)));
            EventBus.getDefault().post(
                    new BusEvent(41, Integer.valueOf(2)));

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
            layoutParams.topMargin = ScreenScale.getInstance().getDefaultPluginWidth()
                    + (int) JarResources.getResources().getDimension(R.dimen.rym_msgcenter_margin_pcenter);
            this.setLayoutParams(layoutParams);

            if (hintView != null) {
                hintView.setVisibility(View.VISIBLE);
            }

            int startY = contentLayoutRef.getScrollY();

            if (null != mScroller) {
                // Scrolls by -refreshHeight relative to where the layout is now, not to a fixed
                // end point. Example: scrollY 500 and refreshHeight 120 end at 380.
                mScroller.startScroll(0, startY,
                        0, -refreshHeight,
                        250);
            }
            this.invalidate();
            this.mState = 1;
            if (arrowView != null && listView != null && adapter != null) {
                arrowView.setImageDrawable(
                        JarResources.getResources().getDrawable(
                                R.drawable.rym_msgview_arrow_down));
                listView.stopLoading();
                listView.setFooterEnabled(false);
                listView.setSelection(placeholderAdapter.getCount() - 1);
                listView.setVerticalScrollBarEnabled(false);
                listView.setPullEnabled(false);
                // With exactly one item in the adapter, the arrow is hidden, the reverse of
                // startRefreshing, where it is shown.
                if (adapter.getCount() == 1) {
                    arrowView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    protected void expandToList() {
        if (listView != null) {
            // The real adapter is restored before the scroll, so the expanding layout shows real
            // messages.
            listView.setAdapter(adapter);
            if ((null != contentLayoutRef) && (mScroller != null) && (arrowView != null) && (listView != null)) {
                int startY = contentLayoutRef.getScrollY();
                // dy is -startY, so the scroll always ends at offset 0 whatever the start.
                // Example: from 310 it moves up 310 px.
                mScroller.startScroll(0, startY, 0, -startY, 250);
                this.invalidate();
                // mState 0 marks expanded. The arrow points up, and footer, pull and scrollbar are
                // enabled again.
                this.mState = 0;
                arrowView.setImageDrawable(
                        JarResources.getResources().getDrawable(
                                R.drawable.rym_msgview_arrow_up));
                listView.setFooterEnabled(true);
                listView.setPullEnabled(true);
                listView.setVerticalScrollBarEnabled(true);
            }
        }
    }

    @Override
    protected void scrollToBottom() {
        if (null != contentLayoutRef) {
            // Jumps with no animation to the collapsed end point that collapseWithScroll reaches
            // over 250 ms.
            contentLayoutRef.scrollTo(0, maxScrollY + arrowBottomPadding);
        }
    }

    @Override
    public int getContentHeight() {
        // Returns 0 while any part is missing, as after an early return from init.
        if ((null == arrowView) || (null == listView) || (null == hintView) || (null == contentLayoutRef)) {
            return 0;
        }
        // The visible content height is the three parts' height minus what is scrolled out of
        // view. Example: arrow 60, list 800, hint 40 and scrollY 300 give 600.
        return arrowView.getHeight() + listView.getHeight()
                + hintView.getHeight() - contentLayoutRef.getScrollY();
    }

    @Override
    protected void restoreCollapsed() {
        if (listView != null) {
            // Gives the same end state as collapseWithScroll, but at once and without using the
            // Scroller.
            listView.setAdapter(placeholderAdapter);

            if (null != contentLayoutRef) {
                contentLayoutRef.scrollTo(0, maxScrollY + arrowBottomPadding);
            }
            this.mState = 1;
            if (arrowView != null && listView != null) {
                arrowView.setImageDrawable(
                        JarResources.getResources().getDrawable(
                                R.drawable.rym_msgview_arrow_down));
                listView.setFooterEnabled(false);
                listView.stopLoading();
                listView.setSelection(placeholderAdapter.getCount() - 1);
                listView.setPullEnabled(false);
                listView.setVerticalScrollBarEnabled(false);
                listView.clearAnimation();
            }
        }
    }

    /**
     * Only detaches the listeners and drops the reference. The animator is not cancelled, so any
     * frames it still runs have no effect here.
     */
    @Override @TargetApi(11) protected void cancelAnimation() {
        if (null != scrollAnimator) {
            scrollAnimator.removeAllListeners();
            scrollAnimator.removeAllUpdateListeners();
            scrollAnimator = null;
        }
    }

    /**
     * 占位的消息列表适配器，每项显示第一条消息的内容
     */
    public final class PlaceholderAdapter extends BaseAdapter {

        /**
         * The count is always 4, so setSelection(getCount() - 1) in the collapse paths always
         * selects row 3.
         */
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            // The item and id are just the position. Rows never use them.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MsgItemView itemView;
            // Every row shows the first message of adapter. A null item leaves the text empty.
            MsgItem item = (MsgItem) adapter.getItem(0);
            String text = "";
            if (item != null) {
                text = item.msgContent;
            }
            // A new MsgItemView is built on every call and convertView is ignored. Type 1 is
            // passed to the MsgItemView constructor.
            itemView = new MsgItemView(getContext(), 1);
            itemView.messageText.setText(text);
            return itemView;
        }
    }
}
