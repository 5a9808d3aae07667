/*
 * Keeps one section header painted over the top of the list while its rows scroll. Both
 * constructors register the list as its own scroll listener. onScroll first checks the load-more
 * condition, then updatePinnedView finds the header above the first visible row. It builds and
 * lays out a detached copy of that header from the adapter and works out how far the next header
 * pushes it up, and dispatchDraw paints the copy after the rows. The caller must clear loadingMore
 * through resetLoadMore after each load, and the footer exists only after initFooter.
 */
package com.garrira.android.v2.app.myaccount.ui.widget.stickylistheader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.util.helper.DensityUtil;

/**
 * A list whose adapter marks some item types as section headers: the header of the section at the
 * top stays drawn over the list while its rows scroll by. Reaching the end of the list asks the
 * load-more listener once, until resetLoadMore.
 */
public class PinnedSectionListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * The list may wrap this adapter in a HeaderViewListAdapter once header or footer views are
     * added, so findPinnedAdapter unwraps it before asking about view types.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    public interface PinnedLoadMoreListener {
        void onLoadMorePinned();
    }

    private PinnedLoadMoreListener loadMoreListener;
    private boolean loadingMore;
    private TextView footerView;
    /**
     * A view got from the adapter with no convertView and never attached as a child: it is only
     * measured, laid out and drawn by hand.
     */
    private View pinnedView;
    /**
     * List position, header views counted, of the section whose header pinnedView shows; -1 while
     * nothing is pinned.
     */
    private int pinnedPosition = -1;
    /**
     * Zero or negative: how far the pinned header is shifted up so that the next section header
     * pushes it off the top.
     */
    private int pinnedOffset;

    public PinnedSectionListView(Context context) {
        super(context);
        // The list is its own scroll listener, so a later setOnScrollListener from outside
        // replaces this and stops both pinning and load-more.
        setOnScrollListener(this);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    /**
     * Builds the footer on the first call only; it starts hidden and is added as not selectable.
     */
    public void initFooter(Context context) {
        if (footerView == null) {
            footerView = new TextView(context);
            footerView.setGravity(Gravity.CENTER);
            footerView.setTextColor(Color.parseColor("#9dacb6"));
            footerView.setTextSize(12);
            footerView.setHeight(DensityUtil.dpToPx(40f));
            footerView.setText("加载更多");
            footerView.setVisibility(View.GONE);
            addFooterView(footerView, null, false);
        }
    }

    public void setLoadMoreListener(PinnedLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void showLoadingMore() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    public void hideFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called after each load ends; until then onScroll never calls the listener again.
     */
    public void resetLoadMore() {
        loadingMore = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fires when the last visible row is the last or next-to-last item, never while row 0 is
        // the first visible one, and only once until resetLoadMore. For example, with 20 items and
        // 8 visible from 11, 11 + 8 = 19 >= 19, so it loads; totalItemCount includes the footer.
        if (firstVisibleItem != 0 && !loadingMore && loadMoreListener != null
                && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            loadingMore = true;
            loadMoreListener.onLoadMorePinned();
        }
        // Runs on every scroll callback so the pinned header follows each frame.
        updatePinnedView(firstVisibleItem, visibleItemCount);
    }

    private boolean isPinned(ListAdapter adapter, int position) {
        // Positions count the list's header views, while the adapter's own indices start after
        // them.
        int index = position - getHeaderViewsCount();
        PinnedSectionListAdapter pinned = findPinnedAdapter();
        return pinned != null && index >= 0 && index < pinned.getCount()
                && pinned.isItemViewTypePinned(pinned.getItemViewType(index));
    }

    private PinnedSectionListAdapter findPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof android.widget.HeaderViewListAdapter) {
            adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    /** Finds the header of the first visible row's section and the push-up of the next header. */
    private void updatePinnedView(int firstVisibleItem, int visibleItemCount) {
        ListAdapter adapter = getAdapter();
        int section = -1;
        // Walks up from the first visible row to the nearest section header; section stays -1 when
        // there is none at or above it.
        for (int i = firstVisibleItem; i >= 0 && adapter != null; i--) {
            if (isPinned(adapter, i)) {
                section = i;
                break;
            }
        }
        View first = getChildAt(0);
        // No pin when there is no section above, or when the section header is itself the first
        // row and still fully on screen, because the real row shows then.
        if (section < 0 || (section == firstVisibleItem && first != null && first.getTop() >= 0)) {
            pinnedView = null;
            pinnedPosition = -1;
            return;
        }
        // A new view is built only when the section changes, so the header is not inflated again
        // on every scroll.
        if (section != pinnedPosition || pinnedView == null) {
            PinnedSectionListAdapter pinned = findPinnedAdapter();
            // findPinnedAdapter is not null here, because isPinned already found the section
            // through it.
            pinnedView = pinned.getView(section - getHeaderViewsCount(), null, this);
            // Measured to the list's inner width at its own height and laid out at 0,0, since the
            // view takes no part in the list's layout pass.
            int width = getWidth() - getPaddingLeft() - getPaddingRight();
            pinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
            pinnedPosition = section;
        }
        pinnedOffset = 0;
        // Looks at the visible rows below the first for the next section header. If that header's
        // top lies within the pinned header's height, the pin slides up by the overlap: a header
        // 40 px tall with the next header's top at 25 gives pinnedOffset −15.
        for (int i = 1; i < visibleItemCount; i++) {
            if (isPinned(adapter, firstVisibleItem + i)) {
                View next = getChildAt(i);
                if (next != null && next.getTop() < pinnedView.getHeight()) {
                    pinnedOffset = next.getTop() - pinnedView.getHeight();
                }
                break;
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Rows are drawn first so the pinned header covers them.
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int save = canvas.save();
            // Shifted by the padding so it lines up with the rows; restoreToCount keeps the
            // translation off later drawing.
            canvas.translate(getPaddingLeft(), getPaddingTop() + pinnedOffset);
            pinnedView.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
