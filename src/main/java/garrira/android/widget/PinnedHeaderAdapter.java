package garrira.android.widget;

import android.view.View;

/**
 * Used by PinnedHeaderListView to ask whether the pinned header is hidden, at the top or pushed
 * up, and to fill it for the first visible position.
 */
public interface PinnedHeaderAdapter {

    /**
     * Returns the header state which determines if the pinned header should be
     * hidden, visible, or visible but pushed up by the next section header.
     * Allowed return values are 0 (hidden), 1 (visible) or 2 (pushed up).
     */
    int getPinnedHeaderState(int position);

    /**
     * Configures the pinned header view to match the first visible list item.
     * This gives you an opportunity to change the contents of the header as the
     * list scrolls.
     */
    void configurePinnedHeader(View header, int position);

}
