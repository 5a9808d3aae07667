package com.pingan.anydoor.nativeui.msgcenter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.R;
import com.pingan.anydoor.common.utils.JarResources;
import com.pingan.anydoor.module.msgcenter.MsgCenterManager;
import com.pingan.anydoor.module.msgcenter.MsgDisplayCache;
import com.pingan.anydoor.module.msgcenter.module.MsgItem;
import com.pingan.anydoor.nativeui.msgcenter.xlistview.XListView;

import java.util.ArrayList;

/**
 * The message list of the left screen: an arrow, the list and a hint line, scrolled inside
 * contentLayoutRef between collapsed (mState 1: only the arrow and the first row show), expanded
 * (0) and the download centre (5). MsgCenterPullView hangs from the bottom of the panel and pulls
 * up; MsgCenterPullView2 hangs from the top and pulls down. They fill the steps below; a tap
 * toggles between the states.
 */
public abstract class MsgCenterView extends LinearLayout implements View.OnTouchListener {

    protected static final int STATE_EXPANDED = 0;
    protected static final int STATE_COLLAPSED = 1;
    protected static final int STATE_DOWNLOAD_CENTER = 5;

    protected Scroller mScroller;
    protected XListView listView;
    protected ImageView arrowView;
    protected TextView hintView;
    protected LinearLayout contentLayoutRef;
    protected MsgCenterAdapter adapter;
    protected int mState = STATE_COLLAPSED;
    protected int initialOffset;

    /** Scroll of the bottom-hung list when collapsed (negative) and in the download centre. */
    protected int pullRange;
    protected int downloadRange;
    /** The same for the top-hung list (positive), and its refresh positions. */
    protected int maxScrollY;
    protected int refreshScrollY;
    protected int refreshHeight;

    /** The curtain drawn while a list opens: its edges and the depth of its curve. */
    protected boolean isAnimating;
    protected int leftEdge;
    protected int rightEdge;
    protected int topEdge;
    protected int bottomEdge;
    protected float arcHeight;

    int messageListHeight;
    int totalListHeight;

    private boolean displayed;
    private final Paint curtainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path curtain = new Path();

    public MsgCenterView(Context context) {
        super(context);
        if (JarResources.getResources() != null) {
            curtainPaint.setColor(JarResources.getResources().getColor(R.color.rym_msgcenter_background));
        }
    }

    /** Listens to touches and to the list's footer, and measures the rows of the content. */
    protected void setupScrollState() {
        setOnTouchListener(this);
        if (listView != null) {
            listView.setFooterListener(new MsgCenterRefreshListener(this));
        }
        if (contentLayoutRef != null) {
            for (int i = 0; i < contentLayoutRef.getChildCount(); i++) {
                contentLayoutRef.getChildAt(i).addOnLayoutChangeListener(new ListHeightLayoutListener(this, i));
            }
        }
        mState = STATE_COLLAPSED;
    }

    protected void initListeners() {
        setupScrollState();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int arrowHeight = arrowView == null ? 0 : arrowView.getLayoutParams().height;
        int collapsed = Math.min(h, arrowHeight * 3);
        pullRange = Math.max(0, h - collapsed);
        downloadRange = pullRange / 2;
        maxScrollY = pullRange;
        refreshScrollY = downloadRange;
        refreshHeight = downloadRange;
        if (mState == STATE_COLLAPSED) {
            resetPullState();
            restoreCollapsed();
        }
    }

    /** Loads the messages not read yet into the list. */
    public void initData() {
        new RefreshTask(this).execute();
    }

    /** The list came on screen: its messages count as shown. */
    public void onShow() {
        displayed = true;
        MsgDisplayCache.getInstance().clear();
        if (hintView != null) {
            hintView.setText(String.valueOf(adapter == null ? 0 : adapter.getCount()));
        }
    }

    public boolean isDisplayed() {
        return displayed && getVisibility() == VISIBLE;
    }

    /** A tap: a collapsed list opens, an open list or the download centre closes. */
    protected void toggle() {
        if (isAnimating) {
            return;
        }
        if (mState == STATE_COLLAPSED) {
            expandPullList();
            expandToList();
        } else if (mState == STATE_DOWNLOAD_CENTER) {
            showMessageList();
            finishRefreshing();
        } else {
            animateCloseList();
            collapseWithScroll();
        }
    }

    protected static boolean isTouchInView(MotionEvent event, View view) {
        return view != null && view.getVisibility() == VISIBLE && event.getY() >= view.getTop()
                && event.getY() <= view.getBottom();
    }

    protected static boolean isTouchInside(MotionEvent event, View view) {
        return isTouchInView(event, view);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isAnimating && rightEdge > leftEdge) {
            curtain.reset();
            curtain.moveTo(leftEdge, bottomEdge);
            curtain.quadTo((leftEdge + rightEdge) / 2f, topEdge - arcHeight, rightEdge, bottomEdge);
            curtain.close();
            canvas.drawPath(curtain, curtainPaint);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller != null && contentLayoutRef != null && mScroller.computeScrollOffset()) {
            contentLayoutRef.scrollTo(0, mScroller.getCurrY());
            postInvalidate();
        }
    }

    // Steps of the bottom-hung list (MsgCenterPullView).

    protected void resetPullState() {
    }

    public void animateToCenter() {
    }

    protected void animateCloseList() {
    }

    protected void showDownloadCenter() {
    }

    protected void showMessageList() {
    }

    protected void expandPullList() {
    }

    protected void scrollToTop() {
    }

    public int getVisibleHeight() {
        return getHeight();
    }

    public void updateBottomMargin() {
    }

    // Steps of the top-hung list (MsgCenterPullView2).

    public void updateTopMargin() {
    }

    protected void collapseWithScroll() {
    }

    public void startPullAnimation() {
    }

    protected void startRefreshing() {
    }

    protected void finishRefreshing() {
    }

    protected void expandToList() {
    }

    protected void scrollToBottom() {
    }

    public int getContentHeight() {
        return getHeight();
    }

    protected void restoreCollapsed() {
    }

    /** 0 for the bottom-hung list, 1 for the top-hung one. */
    protected abstract int getPosition();

    protected void cancelAnimation() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /** Reads the unread messages off the UI thread and shows them. */
    static class RefreshTask extends AsyncTask<Void, Void, ArrayList<MsgItem>> {

        private final MsgCenterView owner;

        RefreshTask(MsgCenterView owner) {
            this.owner = owner;
        }

        @Override
        protected ArrayList<MsgItem> doInBackground(Void... params) {
            return MsgCenterManager.getInstance().getUnprotectedMsgDataByReadStatus("1", 0, Integer.MAX_VALUE);
        }

        @Override
        protected void onPostExecute(ArrayList<MsgItem> items) {
            if (owner.adapter != null) {
                owner.adapter.setItems(items);
            }
            if (owner.listView != null) {
                owner.listView.stopLoading();
            }
        }
    }

    /** The list's footer asks for more: the list is read again. */
    class MsgCenterLoadTask extends RefreshTask {
        MsgCenterLoadTask() {
            super(MsgCenterView.this);
        }
    }

    /**
     * Listens for layout changes on one child of the owner; position 0 marks the child whose height
     * becomes messageListHeight.
     */
    static final class ListHeightLayoutListener implements View.OnLayoutChangeListener {
        private MsgCenterView owner;
        private int position;

        ListHeightLayoutListener(MsgCenterView msgCenterView, int i) {
            this.owner = msgCenterView;
            this.position = i;
        }

        @Override
        public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int viewHeight = bottom - top;
            HFLogger.i("MsgCenterView", "OnLayoutChangeListener:" + viewHeight);
            // This adds on every layout change, so a view laid out twice is counted twice.
            this.owner.totalListHeight += viewHeight;
            if (this.position == 0) {
                // Later layouts of the same child overwrite this value.
                this.owner.messageListHeight = viewHeight;
            }
        }
    }
}
