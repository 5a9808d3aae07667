package com.garrira.android.v2.app.finance.ui.widget.filter;

/**
 * Kinds of filter/sort tab bar, handed from FilterTabAdapter to each tab's applyViewState: the
 * default bar, the compact bar with small text, and the fund bars whose tabs use the fund layouts
 * (the fund sort bar is the bottom one).
 */
public final class FilterChangeType {
    public static final int DEFAULT = 0;
    public static final int TYPE_DEFAULT = DEFAULT;
    public static final int COMPACT = 1;
    public static final int smallTextType = COMPACT;
    public static final int TYPE_FUND = 2;
    public static final int TYPE_FUND_BOTTOM = 3;
    public static final int SORT = TYPE_FUND_BOTTOM;

    private FilterChangeType() {
    }
}
