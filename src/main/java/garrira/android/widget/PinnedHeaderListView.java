/*
 * A ListView that draws three extra views over its rows: a pinned section header, an index bar at
 * the right edge and a preview beside the bar. They are measured and laid out after the list's own
 * pass in onMeasure and onLayout. dispatchDraw paints each after the rows so it sits on top, and
 * only while its visibility flag is set. The adapter must also implement PinnedHeaderAdapter;
 * through updatePinnedHeader it decides whether the header is hidden, pinned or pushed up, and
 * that method runs on every layout and may also be called on scroll. Touches reach a visible index
 * bar first, and when the bar consumes one, the preview is shown around the y value last passed to
 * showPreview.
 */
package garrira.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garrira.android.component.R;

public class PinnedHeaderListView extends ListView implements SectionPreviewListener {

    /**
     * Set by updatePinnedHeader and read by dispatchDraw; it stays false until the adapter reports
     * state 1 or 2.
     */
    boolean pinnedVisible = false;
    boolean previewVisible = false;
    /**
     * Starts true, so an index bar given through setIndexBarView is measured, laid out and drawn
     * until it is hidden.
     */
    boolean indexBarVisible = true;
    Context context;
    View pinnedHeader;
    View indexBar;
    View previewView;
    int pinnedWidth;
    int pinnedHeight;
    int indexBarWidth;
    int indexBarHeight;
    int indexBarMargin;
    int previewWidth;
    int previewHeight;
    /**
     * Last y passed to showPreview; the next layout uses it as the vertical centre of the preview.
     */
    float touchY;
    PinnedHeaderAdapter headerAdapter;
    /**
     * Gets the touches the index bar did not consume; when it returns false, the list handles the
     * event itself.
     */
    public TouchEventListener touchListener;

    public interface TouchEventListener {
        boolean onTouchEvent(MotionEvent event);
    }

    public PinnedHeaderListView(Context context) {
        super(context);
        this.context = context;
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setTouchEventInterface(TouchEventListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The cast throws ClassCastException unless the adapter also implements
        // PinnedHeaderAdapter, which updatePinnedHeader needs.
        headerAdapter = (PinnedHeaderAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void setPinnedHeaderView(View view) {
        pinnedHeader = view;

        if (pinnedHeader != null) {
            setFadingEdgeLength(0);
        }
    }

    public View getIndexBar() {
        return indexBar;
    }

    public void setIndexBarView(View view) {
        // The margin is read from resources here and later keeps the bar away from the right, top
        // and bottom edges in onLayout.
        indexBarMargin = (int) context.getResources().getDimension(R.dimen.index_bar_view_margin);
        indexBar = view;
    }

    public void setPreviewView(View view) {
        previewView = view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Extra views are measured with the list's own specs. The index bar and preview are
        // measured only while visible, so their stored sizes are stale while hidden and refresh on
        // the next measure after being shown.
        if (pinnedHeader != null) {
            measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            pinnedWidth = pinnedHeader.getMeasuredWidth();
            pinnedHeight = pinnedHeader.getMeasuredHeight();
        }

        if (indexBar != null) {
            if (indexBarVisible) {
                measureChild(indexBar, widthMeasureSpec, heightMeasureSpec);
                indexBarWidth = indexBar.getMeasuredWidth();
                indexBarHeight = indexBar.getMeasuredHeight();
            }
        }

        if (previewView != null) {
            if (previewVisible) {
                measureChild(previewView, widthMeasureSpec, heightMeasureSpec);

                previewWidth = previewView.getMeasuredWidth();
                previewHeight = previewView.getMeasuredHeight();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (pinnedHeader != null) {
            // The header is first placed at the top; updatePinnedHeader may then move it up for
            // state 2.
            pinnedHeader.layout(0, 0, pinnedWidth, pinnedHeight);
            updatePinnedHeader(getFirstVisiblePosition());
        }

        if (indexBar != null) {
            if (indexBarVisible) {
                // Example: a list 1080 wide, a margin of 10 and a bar 40 wide give left 1030 and
                // right 1070, with the bar running from 10 down to the list height minus 10.
                indexBar.layout(getMeasuredWidth() - indexBarMargin - indexBarWidth, indexBarMargin, getMeasuredWidth() - indexBarMargin,
                        getMeasuredHeight() - indexBarMargin);
            }
        }

        if (previewView != null) {
            if (previewVisible) {
                // The preview's right edge meets the bar's left edge, and the preview is centred
                // on touchY: with touchY 300 and height 100 it spans 250 to 350.
                previewView.layout(indexBar.getLeft() - previewWidth, (int) touchY - previewHeight / 2,
                        indexBar.getLeft(), (int) (touchY - previewHeight / 2) + previewHeight);
            }
        }

    }

    public void setIndexBarVisibility(Boolean visible) {
        if (visible) {
            indexBarVisible = true;
        } else {
            indexBarVisible = false;
        }
    }

    /**
     * Only onTouchEvent calls this. onMeasure, onLayout and dispatchDraw read the flag, and
     * nothing here requests a redraw.
     */
    private void setPreviewTextVisibility(Boolean visible) {
        if (visible) {
            previewVisible = true;
        } else {
            previewVisible = false;
        }
    }

    /**
     * Manage the pinned header's visibility and configures it to match the
     * first visible list item. The top item of the list is given to the adapter
     * so it can configure the header view to represent the items in that
     * section.
     */
    public void updatePinnedHeader(int firstVisibleItem) {
        if (pinnedHeader != null) {
            // The return value is a state code, not a section: 0 hides the header, 1 pins it at
            // the top and 2 slides it up.
            int section = headerAdapter.getPinnedHeaderState(firstVisibleItem);

            switch (section) {
                // header hidden
                case 0:
                    pinnedVisible = false;
                    break;

                // header visible at the top
                case 1:
                    // A header moved up by state 2 is put back at the top once the state returns
                    // to 1.
                    if (pinnedHeader.getTop() != 0) {
                        pinnedHeader.layout(0, 0, pinnedWidth, pinnedHeight);
                    }

                    headerAdapter.configurePinnedHeader(pinnedHeader, firstVisibleItem);
                    pinnedVisible = true;
                    break;

                // header pushed up by the next section
                case 2:
                    // Get the top item of the visible list.
                    View topItem = getChildAt(0);

                    int offset;
                    // The header slides so that its bottom follows the top row's bottom. A bottom
                    // of 20 with a header height of 50 gives an offset of -30, placing the header
                    // from -30 to 20. Once bottom reaches the header height, the offset stays 0.
                    int bottom = topItem.getBottom();
                    int headerHeight = pinnedHeader.getHeight();
                    if (bottom < headerHeight) {
                        offset = (bottom - headerHeight);
                    } else {
                        offset = 0;
                    }

                    // Re-layout only when the header's top has moved.
                    if (pinnedHeader.getTop() != offset) {
                        pinnedHeader.layout(0, offset, pinnedWidth, pinnedHeight + offset);
                    }

                    headerAdapter.configurePinnedHeader(pinnedHeader, firstVisibleItem);
                    pinnedVisible = true;
                    break;
            }
        }
    }

    /**
     * Draw the pinned header, the index bar and the preview on top of the list
     * when they are visible.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // These views are drawn after the rows and in this order, so the preview paints over the
        // index bar and both paint over the header.
        if (pinnedHeader != null && pinnedVisible) {
            drawChild(canvas, pinnedHeader, getDrawingTime());
        }

        if (indexBar != null && indexBarVisible) {
            drawChild(canvas, indexBar, getDrawingTime());
        }

        if (previewView != null && previewVisible) {
            drawChild(canvas, previewView, getDrawingTime());
        }
    }

    /**
     * Touches handled by the index bar show the preview; otherwise the touch
     * listener gets the event first, then the list itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isConsumed;
        // The index bar, when visible, sees every event first. When it consumes one, the preview is
        // shown and the list does not scroll. Any event it does not consume hides the preview.
        if (indexBar != null && indexBarVisible && indexBar.onTouchEvent(event)) {
            setPreviewTextVisibility(true);
            isConsumed = true;
        } else {
            setPreviewTextVisibility(false);

            // With no listener, or with a listener that returns false, the list scrolls as usual
            // through super.onTouchEvent.
            if (touchListener != null) {
                isConsumed = touchListener.onTouchEvent(event);

                if (!isConsumed) {
                    return super.onTouchEvent(event);
                }
            } else {
                return super.onTouchEvent(event);
            }
        }

        return isConsumed;
    }

    @Override
    public void showPreview(float y, int index, String name) {
        // touchY is not used until the next onLayout, which positions the preview around it.
        touchY = y;

        if (previewView instanceof TextView) {
            ((TextView) previewView).setText(name);
        }

        // Moves the list so that the row at index is selected, keeping the list in step with the
        // index bar.
        setSelection(index);
    }

}
