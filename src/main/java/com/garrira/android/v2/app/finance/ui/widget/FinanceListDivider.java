/*
 * Draws the gap or line between list rows as a plain view whose height, left margin and background
 * come from a DividerConfig. A row builder fills a config with a type number and flags, then calls
 * bind with header true or false. Header mode reads the visible flag and the type. The other mode
 * reads only the type and edgeOnTop. The background drawables and pixel sizes are static: they are
 * created once per process and shared by every divider.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.util.helper.DensityUtil;

public class FinanceListDivider extends View {
    /**
     * These sizes are converted from dp once, when the class loads. lineThickness is lineHeight
     * cast to int, so any fraction is dropped.
     */
    private static float lineHeight = DensityUtil.dpToPx(0.75F);
    private static int sideMargin = DensityUtil.dpToPx(15.0F);
    private static int shortHeight = DensityUtil.dpToPx(10.0F);
    private static int lineThickness = (int) lineHeight;

    private static int tallHeight = DensityUtil.dpToPx(30.0F);

    /**
     * defaultDivider, plainDivider and headerDivider are built with the same arguments. bind
     * compares backgrounds by identity, though, so switching between two of them still resets the
     * background.
     */
    private static DividerDrawable lightDivider = new DividerDrawable(0.0f, 0.0f, 0xffD8E2E9, 0, 0);
    private static DividerDrawable defaultDivider = new DividerDrawable(0.0f, 0.0f, 0xffEDF2F6, 0, 0);
    private static DividerDrawable plainDivider = new DividerDrawable(0.0f, 0.0f, 0xffEDF2F6, 0, 0);
    private static DividerDrawable bothEdgesDivider = new DividerDrawable(lineHeight, lineHeight, 0xffEDF2F6, 0xffD8E2E9, 0xffD8E2E9);
    private static DividerDrawable bottomEdgeDivider = new DividerDrawable(lineHeight, lineHeight, 0xffEDF2F6, 0xffD8E2E9, 0);
    private static DividerDrawable topEdgeDivider = new DividerDrawable(0.0f, lineHeight, 0xffEDF2F6, 0, 0xffD8E2E9);
    private static DividerDrawable leftEdgeDivider = new DividerDrawable(lineHeight, 0.0f, 0xffEDF2F6, 0xffD8E2E9, 0);
    private static DividerDrawable headerDivider = new DividerDrawable(0.0f, 0.0f, 0xffEDF2F6, 0, 0);

    public FinanceListDivider(Context context) {
        super(context);
    }

    public FinanceListDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FinanceListDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A null config leaves the view as it was. The result is applied by setting layout params
     * first and visibility second.
     */
    public void bind(DividerConfig config, boolean header) {
        if (config == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // A divider that has no params yet gets new margin params, full width and one line thick,
        // which the branches below then adjust.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineThickness);
        }
        // Params of any other kind have no margins, so the method returns without touching height,
        // background or visibility.
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;

        int type = config.type;

        // When visible is false the view is hidden whatever the type. Otherwise TYPE_HEADER gives
        // a line inset by sideMargin on both sides, TYPE_SINGLE gives a 1 px light line, and every
        // other type, TYPE_NONE included, gives a tall block with the left-edge drawable.
        if (header) {
            if (!config.visible) {
                com.garrira.android.common.view.ViewUtils.setVisibilityIfChanged(this, View.GONE);
                return;
            }
            DividerDrawable drawable = null;
            if (DividerConfig.TYPE_HEADER == type) {
                params.height = lineThickness;
                params.leftMargin = sideMargin;
                params.rightMargin = sideMargin;
                drawable = headerDivider;
            } else if (DividerConfig.TYPE_SINGLE == type) {
                params.height = 1;
                params.leftMargin = 0;
                drawable = lightDivider;
            } else {
                params.height = tallHeight;
                params.leftMargin = 0;
                drawable = leftEdgeDivider;
            }
            // The identity check skips setting the background again when it is already the chosen
            // shared drawable, for example when a recycled row is bound again with the same type.
            if (getBackground() != drawable) {
                com.garrira.android.common.view.ViewUtils.setBackgroundCompat(this, drawable);
            }
            setLayoutParams(params);
            com.garrira.android.common.view.ViewUtils.setVisibilityIfChanged(this, View.VISIBLE);
        } else {
            // In this mode a config left at TYPE_NONE, or set to TYPE_SINGLE, hides the view.
            if (type == DividerConfig.TYPE_NONE) {
                com.garrira.android.common.view.ViewUtils.setVisibilityIfChanged(this, View.GONE);
            } else if (type == DividerConfig.TYPE_SINGLE) {
                com.garrira.android.common.view.ViewUtils.setVisibilityIfChanged(this, View.GONE);
            } else {
                DividerDrawable drawable = null;
                // Example: lightStyle is TYPE_FOOTER (5), so setStyle(lightStyle) followed by
                // bind(config, false) reaches the footer branch: one line thick, no left inset,
                // light drawable. For TYPE_FIRST, edgeOnTop (set through setFirst or setShowEdge)
                // selects topEdgeDivider; without it, bothEdgesDivider is used. These branches
                // write only leftMargin, so rightMargin keeps whatever value the params already
                // held.
                if (DividerConfig.TYPE_FIRST == type) {
                    params.height = shortHeight;
                    params.leftMargin = 0;
                    if (config.edgeOnTop) {
                        drawable = topEdgeDivider;
                    } else {
                        drawable = bothEdgesDivider;
                    }
                } else if (DividerConfig.TYPE_PLAIN == type) {
                    params.height = lineThickness;
                    params.leftMargin = sideMargin;
                    drawable = plainDivider;
                } else if (DividerConfig.TYPE_MIDDLE == type) {
                    params.height = lineThickness;
                    params.leftMargin = 0;
                    drawable = defaultDivider;
                } else if (DividerConfig.TYPE_FOOTER == type) {
                    params.height = lineThickness;
                    params.leftMargin = 0;
                    drawable = lightDivider;
                } else if (DividerConfig.TYPE_LAST == type) {
                    params.height = shortHeight;
                    params.leftMargin = 0;
                    drawable = bottomEdgeDivider;
                } else if (DividerConfig.TYPE_TOP == type) {
                    params.height = shortHeight;
                    params.leftMargin = 0;
                    drawable = topEdgeDivider;
                }
                // A type that matches none of the branches leaves drawable null. The old
                // background then stays, while the params are still applied and the view is made
                // visible.
                if(getBackground() != drawable){
                    if(drawable != null) {
                        com.garrira.android.common.view.ViewUtils.setBackgroundCompat(this, drawable);
                    }
                }
                setLayoutParams(params);
                com.garrira.android.common.view.ViewUtils.setVisibilityIfChanged(this, View.VISIBLE);
            }
        }
    }

    /**
     * Describes one divider: a type number, a visible flag and an edgeOnTop flag. Every setter
     * except setEdgeOnTop returns the config, so calls can be chained before bind.
     */
    public static class DividerConfig {
        /**
         * bind compares these numbers by value, so an alias below with the same value, such as
         * FULL or DEFAULT for 2, behaves exactly like the type it copies.
         */
        public static int TYPE_NONE = 0;
        public static int TYPE_FIRST = 1;
        public static int TYPE_MIDDLE = 2;
        public static int TYPE_PLAIN = 3;
        public static int TYPE_HEADER = 4;
        public static int TYPE_FOOTER = 5;
        public static int TYPE_LAST = 6;
        public static int TYPE_SINGLE = 7;
        public static int TYPE_TOP = 8;
        /** Names the list pages give a row's divider. */
        public static int NO_TITLE = TYPE_FIRST;
        public static int FULL = TYPE_MIDDLE;
        /** Style names the row builders use, each one of the types above. */
        public static int DEFAULT = TYPE_MIDDLE;
        public static int DEFAULT_STYLE = TYPE_MIDDLE;
        public static int defaultStyle = TYPE_MIDDLE;
        public static int STYLE_FULL = TYPE_MIDDLE;
        public static int lightStyle = TYPE_FOOTER;
        public static int PLAIN = TYPE_PLAIN;
        public static int SIDE_STYLE = TYPE_PLAIN;
        public static int ITEM = TYPE_PLAIN;
        public static int STYLE_NORMAL = TYPE_PLAIN;
        public static int BOTH_EDGES = TYPE_FIRST;
        public static int SECTION_START = TYPE_FIRST;
        public static int STYLE_GROUP = TYPE_FIRST;
        public static int STYLE_TITLE_FIRST = TYPE_TOP;
        public static int STYLE_LINK_FIRST = TYPE_TOP;
        public static int SINGLE_ITEM = TYPE_SINGLE;
        public static int ACCOUNT_PRODUCT = TYPE_SINGLE;
        public static int FIRST = TYPE_FIRST;
        public static int FOLLOWING = TYPE_MIDDLE;
        /**
         * A config nobody has touched has type TYPE_NONE and visible false, so it hides the
         * divider in both modes.
         */
        int type = TYPE_NONE;
        boolean visible = false;
        boolean edgeOnTop = false;

        /**
         * bind, setStyle and setConfig all do the same as setType. Any int is accepted without a
         * check.
         */
        public DividerConfig bind(int type) {
            return setType(type);
        }

        public DividerConfig setType(int type) {
            this.type = type;
            return this;
        }

        public DividerConfig setStyle(int style) {
            return setType(style);
        }

        public DividerConfig setConfig(int config) {
            return setType(config);
        }

        /** The last item of a list draws its bottom divider. */
        public DividerConfig setLastItem(boolean last) {
            return setBottomVisible(last);
        }

        public DividerConfig setShowLine(boolean show) {
            return setVisible(show);
        }

        public DividerConfig setShowEdge(boolean show) {
            setEdgeOnTop(show);
            return this;
        }

        /** The first row of a first page draws its gap with the edge on top only. */
        public DividerConfig setFirst(boolean first) {
            setEdgeOnTop(first);
            return this;
        }

        /** The top divider is drawn by type: hiding it sets TYPE_NONE. */
        public DividerConfig setTopVisible(boolean visible) {
            if (!visible) {
                type = TYPE_NONE;
            } else if (type == TYPE_NONE) {
                type = TYPE_MIDDLE;
            }
            return this;
        }

        /** Other names for showing or hiding the bottom divider. */
        public DividerConfig setShown(boolean shown) {
            return setVisible(shown);
        }

        public DividerConfig setEdgeVisible(boolean visible) {
            return setVisible(visible);
        }

        public DividerConfig showLast(boolean show) {
            return setVisible(show);
        }

        /** The bottom (header-mode) divider is drawn only when visible. */
        public DividerConfig setBottomVisible(boolean visible) {
            return setVisible(visible);
        }

        public DividerConfig setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public void setEdgeOnTop(boolean edgeOnTop) {
            this.edgeOnTop = edgeOnTop;
        }
    }
}
