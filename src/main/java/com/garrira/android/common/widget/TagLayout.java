/*
 * Lays out tag views left to right and wraps them onto new rows when the next one would pass the
 * right edge, like words in a paragraph. onMeasure measures each visible child, records each row's
 * height in lineHeights and the content extents; onLayout repeats the same row breaks to place
 * children, optionally centring the block or each child within its row. Tags come from addTag or
 * from a TagProvider; a TagInflater provider builds its own views and gets removed ones of the
 * same view type back as convertViews through recycledViews. Every child shares one click listener
 * that forwards the tag value to the TagClicker.
 */
package com.garrira.android.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.Iterator;
import java.util.LinkedList;

public class TagLayout extends ViewGroup {

    /**
     * Resource ids used only as view tag keys: tagIndexKey stores each tag's text, and tagRootKey
     * stores the view type an inflated child was made for, which also marks it for pooling when it
     * is removed.
     */
    private static int tagIndexKey = R.id.fund_tabs_index;
    private static int tagRootKey = R.id.root_id;

    public interface TagClicker {
        void onTagClick(ViewGroup viewGroup, View view, Object tagValue);
    }

    public interface TagProvider {
        int getCount();

        CharSequence getText(int index);

        Object getTagValue(int index);
    }

    /**
     * When the provider also implements this, addTagViews asks it for a view type and a view per
     * index, passing a pooled view of the same type as convertView, instead of building a TextView
     * itself.
     */
    public interface TagInflater extends TagProvider {
        int getViewType(int index);

        View createTagView(Context cxt, View convertView, LayoutInflater infla, int index);
    }

    protected float density = 1;

    /**
     * Gaps between tags in pixels; init multiplies these dp defaults by density, and both setters
     * scale their argument the same way, e.g. 3 at density 2.0 gives 6 px.
     */
    protected int childPaddingVertical = 2, childPaddingHorizontal = 3;

    /**
     * 子View所占的宽|高，不含padding
     */
    private int contentWidth = 0, contentHeight = 0;
    /**
     * Height of each row keyed by row index 0, 1, 2..., written by onMeasure and read by onLayout
     * to centre children within their row; both passes must break rows at the same children for
     * the indexes to line up.
     */
    private SparseIntArray lineHeights = new SparseIntArray(2);

    protected boolean clickable = true;

    /**
     * init sets this to false after the field initializer runs, so setOnTagClicker only stores the
     * clicker; children already get the shared listener from the hierarchy listener when they are
     * added.
     */
    protected boolean initialized = true;

    /**
     * Pool of removed children that carry a tagRootKey view type, drawn from by getRecycledView
     * and getConvertTextView when tags are rebuilt.
     */
    private LinkedList<View> recycledViews = new LinkedList<View>();

    int gravity = 0;

    boolean centerEachLine = false;

    ColorStateList textColor = ColorStateList.valueOf(0xff000000);
    Drawable defaultBackground = new ColorDrawable(0x77777777);
    int textSize = 12;

    public TagLayout(Context context) {
        super(context);
        init(context);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setChildPaddingHorizonal(int paddingh) {
        this.childPaddingHorizontal = (int) (paddingh * density);
    }

    public void setChildPaddingVertical(int paddingv) {
        this.childPaddingVertical = (int) (paddingv * density);
    }

    private void init(Context cxt) {
        density = cxt.getResources().getDisplayMetrics().density;
        childPaddingHorizontal = (int) (childPaddingHorizontal * density);
        childPaddingVertical = (int) (childPaddingVertical * density);
        // Each child added directly to this layout gets the shared click listener; on removal it
        // loses its listener and background, and a child stamped with a view type goes into the
        // pool.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (parent == TagLayout.this) {
                    child.setClickable(true);
                    child.setOnClickListener(childClickListener);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (parent == TagLayout.this) {
                    child.setOnClickListener(null);
                    child.setClickable(false);
                    ViewUtils.setBackgroundCompat(child, null);
                    if (child.getTag(tagRootKey) != null) {
                        recycledViews.add(child);
                    }
                }
            }
        });
        initialized = false;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setCenterEachLineIfNeed(boolean centered) {
        this.centerEachLine = centered;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int sizeW = MeasureSpec.getSize(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);
        int sizeH = MeasureSpec.getSize(heightMeasureSpec);

        sizeW = Math.max(getSuggestedMinimumWidth(), sizeW);
        int currentHeight = 0;
        int currentY = getPaddingTop();
        int currentX = getPaddingLeft();

        int w = 0, h = 0;
        int maxPositionX = 0;
        int maxPositionY = 0;

        int horPadding = getPaddingLeft() + getPaddingRight();
        int verPadding = getPaddingTop() + getPaddingBottom();
        int count = getChildCount();
        lineHeights.clear();
        // Each visible child is measured, then placed after the previous one or wrapped. Example
        // with width 100, no padding and a 6 px gap: widths 40, 40, 30 sit at x 0 and 46; the
        // third would end at 92 + 30 = 122, 22 px over, so it starts a new row.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int reqW = getChildMeasureSpec(widthMeasureSpec, horPadding,
                    child.getLayoutParams().width);
            int reqH = getChildMeasureSpec(heightMeasureSpec, verPadding,
                    child.getLayoutParams().height);
            child.measure(reqW, reqH);
            w = child.getMeasuredWidth();
            h = child.getMeasuredHeight();
            boolean lineBroken = shouldBreakLine(i, count,
                    (w + currentX + getPaddingRight() - sizeW), false);
            // The position check keeps the first child on the first row even when it alone is
            // wider than the layout, so no empty row is recorded.
            if (lineBroken && (currentY != getPaddingTop() || currentX != getPaddingLeft())) {
                currentX = getPaddingLeft();
                // The vertical gap is added only below a row that had some height.
                if (currentHeight > 0) {
                    currentY += childPaddingVertical;
                }
                currentY += currentHeight;

                lineHeights.put(lineHeights.size(), currentHeight);
                currentHeight = h;

            } else {
                currentHeight = Math.max(currentHeight, h);
            }

            maxPositionX = Math.max(maxPositionX, currentX + w);
            maxPositionY = Math.max(maxPositionY, currentY + h);
            // Zero-width children add no gap, so they don't shift the tags after them.
            currentX += (w > 0 ? childPaddingHorizontal : 0) + w;
        }
        // Records the final row, so lineHeights holds at least one entry even with no children.
        lineHeights.put(lineHeights.size(), currentHeight);
        // Content extents without padding, kept for the centring offsets in onLayout.
        contentWidth = maxPositionX - getPaddingLeft();
        contentHeight = maxPositionY - getPaddingTop();
        maxPositionX += getPaddingRight();
        maxPositionY += getPaddingBottom();

        setMeasuredDimension(Math.max(resolveSize(maxPositionX, widthMeasureSpec),
                getSuggestedMinimumWidth()), Math.max(resolveSize(maxPositionY, heightMeasureSpec),
                getSuggestedMinimumHeight()));

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean horCenter = (gravity & Gravity.CENTER_HORIZONTAL) == Gravity.CENTER_HORIZONTAL;
        boolean verCenter = (gravity & Gravity.CENTER_VERTICAL) == Gravity.CENTER_VERTICAL;
        int currentY = 0, currentHeight = 0, currentLine = 0, currentLineHeight;
        int maxPositionX = r - l, maxPositionY = b - t;
        // Gravity shifts the whole block, not each row: with width 200, no padding and
        // contentWidth 150, every row starts at x 25.
        int currentX = getPaddingLeft()
                + (horCenter ? ((maxPositionX - getPaddingLeft() - getPaddingRight() - contentWidth) / 2)
                        : 0);
        currentY = getPaddingTop()
                + (verCenter ? ((maxPositionY - getPaddingTop() - getPaddingBottom() - contentHeight) / 2)
                        : 0);
        // 每行的起始位置（含居中偏移）
        int startX = currentX, startY = currentY;

        int count = getChildCount();
        int w = 0, h = 0;

        boolean verCenterEachLine = false;
        // Children are centred vertically inside their row when asked for, or when vertical
        // gravity is set and there is only one row.
        if (centerEachLine || (verCenter && lineHeights.size() == 1)) {
            verCenterEachLine = true;
        }

        currentLineHeight = lineHeights.get(currentLine);
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            w = child.getMeasuredWidth();
            h = child.getMeasuredHeight();
            // Breaks are tested against the laid-out width r - l, and the lineHeights index below
            // assumes they fall where onMeasure put them.
            boolean lineBroken = shouldBreakLine(i, count,
                    w + currentX + getPaddingRight() - maxPositionX, true);
            if (lineBroken && (currentX != startX || currentY != startY)) {
                currentLineHeight = lineHeights.get(++currentLine);

                if (currentHeight > 0) {
                    currentY += childPaddingVertical;
                }
                currentY += currentHeight;
                currentX = startX;
                currentHeight = h;

            } else {
                currentHeight = Math.max(currentHeight, h);
            }

            // Example: a row height of 30 and a child height of 20 give an offset of 5.
            int sy = currentY + (verCenterEachLine ? (currentLineHeight - h) / 2 : 0);
            child.layout(currentX, sy, currentX + w, sy + h);
            currentX += childPaddingHorizontal + w;

        }

    }

    /** 下一个子View处于新行，或没有 */
    private boolean shouldBreakLine(int lineStartIndex, int count, int diffX, boolean actually) {
        // diffX is how far the child would pass the right edge. An overflow no larger than one
        // horizontal gap wraps only if a visible child follows the given index, so the last
        // visible child stays on its row: with a 6 px gap and 4 px over, it stays when every later
        // child is GONE and wraps otherwise.
        boolean st = diffX > 0;
        if (st && diffX <= childPaddingHorizontal) {
            // 加上childPaddingHorizontal后小于父布局宽度，可能会遇到firstline or lastline问题
            st = false;
            for (int i = lineStartIndex + 1; i < count; i++) {
                st = getChildAt(i).getVisibility() != GONE;
                if (st) {
                    // 最后一个GONE，不计算在内
                    break;
                }
            }
        }

        return st;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops all tags, the provider and the pool, so a provider has to be set again
        // after reattaching.
        reset(true);
    }

    public void setOnTagClicker(TagClicker tagClicker) {
        this.tagClicker = tagClicker;
        if (initialized) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                child.setClickable(true);
                child.setOnClickListener(childClickListener);
            }
        }
    }

    public void setTagProvider(TagProvider provider) {
        // Removing the old children first sends typed ones into the pool, where addTagViews can
        // take them back as convertViews; a null provider only clears the layout.
        if (this.tagProvider != provider || (this.tagProvider != null && this.tagProvider.getCount() != provider.getCount())) {
            removeAllViews();
            this.tagProvider = provider;
            int count = this.tagProvider == null ? 0 : this.tagProvider.getCount();
            if (addTagViews(count)) {
                forceLayout();
            }
        }
    }

    private boolean addTagViews(int count) {
        boolean addedViews = false;
        boolean isInflater = this.tagProvider instanceof TagInflater;
        TagInflater inflater = null;
        LayoutInflater inflate = null;
        Context cxt = getContext();
        if (isInflater && count > 0) {
            inflater = (TagInflater) this.tagProvider;
            inflate = LayoutInflater.from(cxt);
        }
        for (int i = 0; i < count; i++) {

            if (isInflater) {
                int viewType = inflater.getViewType(i);
                View convertView = getRecycledView(viewType);
                View child = inflater.createTagView(cxt, convertView, inflate, i);
                if (child != null) {
                    if (child != convertView) {
                        // A newly created view is stamped with its type so it is pooled when
                        // removed; a reused convertView already carries the stamp.
                        child.setTag(tagRootKey, viewType);
                    }
                    // The plain tag holds the value the click listener reports; tagIndexKey holds
                    // the text.
                    child.setTag(inflater.getTagValue(i));
                    child.setTag(tagIndexKey, inflater.getText(i));
                    addView(child);
                }
            } else {
                // Other providers go through addTag with every default; tags with empty text are
                // skipped there.
                addTag(tagProvider.getText(i), tagProvider.getTagValue(i), null, null, 0);
            }
        }
        return addedViews = getChildCount() > 0;
    }

    private View getRecycledView(int viewType) {
        Iterator<View> iterator = recycledViews.iterator();
        View child;
        // Comparing as strings lets a type stored as an Integer match one stored as a String, e.g.
        // 3 and "3" both become "3". The first match is taken out of the pool.
        String sType = String.valueOf(viewType);
        while (iterator.hasNext()) {
            child = iterator.next();
            // （兼容code(int)生成的id与layout file(String)生成的viewtype的比较）
            if (child != null && TextUtils.equals(sType, String.valueOf(child.getTag(tagRootKey)))) {
                iterator.remove();
                return child instanceof TextView ? resetMinSize((TextView) child) : child;
            }
        }
        return null;
    }

    private TextView getConvertTextView() {
        // Takes the first pooled TextView, whatever view type it was stamped with.
        Iterator<View> iterator = recycledViews.iterator();
        View child;
        while (iterator.hasNext()) {
            child = iterator.next();
            if (child instanceof TextView) {
                iterator.remove();
                return resetMinSize((TextView) child);
            }
        }
        return null;
    }

    private TextView resetMinSize(TextView child) {
        // Clears both the TextView and the View minimums, so size limits left from an earlier use
        // don't enlarge the reused tag.
        child.setMinWidth(0);
        child.setMinHeight(0);
        child.setMinimumWidth(0);
        child.setMinimumHeight(0);

        return child;
    }

    private OnClickListener childClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // tagClicker is read at click time, so replacing it affects existing children; a child
            // without a tag reports its TextView text as a string, or null otherwise.
            if (tagClicker != null) {
                Object tagValue = v.getTag();
                if (tagValue == null) {
                    tagValue = v instanceof TextView ? ((TextView) v).getText().toString()
                            : tagValue;
                }
                tagClicker.onTagClick(TagLayout.this, v, tagValue);
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    };

    TagClicker tagClicker = null;

    TagProvider tagProvider = null;

    public void addTag(CharSequence text, Object tagValue, Drawable background,
            ColorStateList textColor, int textSize) {
        // Tags with empty text add nothing.
        if (StringUtils.isNotEmpty(text)) {
            TextView txt = getConvertTextView();
            if (txt == null) {
                txt = new CheckText(getContext());
            }
            // The text doubles as the reported value when no value is given, so addTag children
            // always have a tag.
            txt.setTag(tagValue != null ? tagValue : text);
            txt.setTag(tagIndexKey, text);
            txt.setText(text);
            txt.setGravity(Gravity.CENTER);
            txt.setSingleLine();
            txt.setIncludeFontPadding(false);
            // A null background uses the one defaultBackground instance; a textSize of zero or
            // less falls back to 12, applied through setTextSize, which reads it as sp.
            background = background != null ? background : defaultBackground;
            textColor = textColor != null ? textColor : this.textColor;
            textSize = textSize > 0 ? textSize : this.textSize;
            txt.setTextSize(textSize);

            // Identity checks skip the setters when a reused view already holds the same objects.
            if (txt.getTextColors() != textColor) {
                txt.setTextColor(textColor);
            }
            if (txt.getBackground() != background) {
                ViewUtils.setBackgroundCompat(txt, background);
            }
            txt.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            this.addView(txt);
        }
    }

    public void reset(boolean clearCachedViews) {
        // removeAllViews fills the pool through the hierarchy listener; passing false keeps those
        // views for the next provider.
        removeAllViews();
        tagProvider = null;
        if (clearCachedViews) {
            recycledViews.clear();
        }
    }

}
