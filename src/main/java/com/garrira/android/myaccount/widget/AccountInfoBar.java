/*
 * A white, RelativeLayout-based row with a title and a line below it, a tag, tag info text,
 * content with a line below it, a right arrow and a row of label chips. It is configured either
 * from XML attributes in initView or from a MenuItem through setViewByData. Clicks go to a custom
 * listener or to a route opened through JumpRouter. When setNeedCheckTitleWidth(true) is set, the
 * next onSizeChanged clears the flag and calls adjustTitleMaxWidth. That method limits the title's
 * width so it ends where the next visible view begins.
 */
package com.garrira.android.myaccount.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.common.GarriraUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.myaccount.model.MenuItem;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.Iterator;
import java.util.List;

public class AccountInfoBar extends RelativeLayout {
    /**
     * This flag is consumed only once: onSizeChanged resets it to false before it adjusts the
     * title.
     */
    private boolean needCheckTitleWidth;
    private TextView mainTitleTv, belowTitleTv, tagTv, tagRightInfoTv, contentTv, belowContentTv;
    private IconFontTextView arrowRightIcon;
    private LinearLayout tagContainer;

    public AccountInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.needCheckTitleWidth = false;
        this.initView(context, attrs);
    }

    public AccountInfoBar(Context context) {
        this(context, (AttributeSet) null);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.myaccount_view_info_bar, this);
        mainTitleTv = (TextView) this.findViewById(R.id.title_tv);
        belowTitleTv = (TextView) this.findViewById(R.id.title_below_info_tv);
        tagTv = (TextView) this.findViewById(R.id.tag_tv);
        tagRightInfoTv = (TextView) this.findViewById(R.id.tag_right_info_tv);
        contentTv = (TextView) this.findViewById(R.id.content_tv);
        belowContentTv = (TextView) this.findViewById(R.id.content_below_info_tv);
        arrowRightIcon = (IconFontTextView) this.findViewById(R.id.arrow_right_tv);
        tagContainer = (LinearLayout) this.findViewById(R.id.tag_container_ll);
        // Missing string attributes come back as null, and the setters below treat null as empty;
        // -1 marks a text-appearance attribute that was not given.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AccountInfoBar, 0, 0);
        String mainTitle = a.getString(R.styleable.AccountInfoBar_main_title);
        String belowTitle = a.getString(R.styleable.AccountInfoBar_below_title);
        String content = a.getString(R.styleable.AccountInfoBar_content);
        String belowContent = a.getString(R.styleable.AccountInfoBar_below_content);
        boolean hasArrow = a.getBoolean(R.styleable.AccountInfoBar_has_arrow, true);
        String jumpUrl = a.getString(R.styleable.AccountInfoBar_jump_url);
        int titleTextAppearance = a.getResourceId(R.styleable.AccountInfoBar_title_style, -1);
        int contentTextAppearance = a.getResourceId(R.styleable.AccountInfoBar_content_style, -1);
        // A text appearance is applied only when the attribute is present, so otherwise the style
        // from the layout XML stays in place.
        if (titleTextAppearance != -1) {
            this.setTitleTextAppearance(titleTextAppearance);
        }

        if (contentTextAppearance != -1) {
            this.setContentTextAppearance(contentTextAppearance);
        }

        // The TypedArray is recycled once every value has been copied into locals, so the setters
        // below no longer depend on it.
        a.recycle();
        this.setTitle(mainTitle);
        this.setBelowTitleInfo(belowTitle);
        this.setContent(content);
        this.setBelowContentInfo(belowContent);
        // The arrow shows by default because has_arrow is read with a default of true.
        this.setHasArrow(hasArrow);
        this.setJumpUrl(jumpUrl);
        this.setBackgroundColor(Color.WHITE);
    }

    public void setTitle(CharSequence title) {
        if (this.mainTitleTv != null) {
            this.mainTitleTv.setText(title);
        }

    }

    public void setTitleCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // setCompoundDrawables draws each drawable using the bounds it already has, so callers
        // must set bounds first or the drawable will not appear.
        this.mainTitleTv.setCompoundDrawables(left, top, right, bottom);
    }

    public void setBelowTitleCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        this.belowTitleTv.setCompoundDrawables(left, top, right, bottom);
    }

    public TextView getTitleTv() {
        return this.mainTitleTv;
    }

    public TextView getBelowTitleTv() {
        return this.belowTitleTv;
    }

    public void setBelowTitleInfo(CharSequence belowTitle) {
        if (this.belowTitleTv != null) {
            this.belowTitleTv.setText(belowTitle);
            // Null or empty text hides the line with GONE, so the title can sit without the gap.
            this.belowTitleTv.setVisibility(StringUtils.isEmpty(belowTitle) ? View.GONE : View.VISIBLE);
        }
    }

    public void setLineSpace(int space) {
        if (this.belowTitleTv != null) {
            // The cast requires the child to carry RelativeLayout params. The margin is changed in
            // place on the existing params object, which does not start a new layout pass, so
            // requestLayout at the end is needed.
            LayoutParams layoutParams = (LayoutParams) this.belowTitleTv.getLayoutParams();
            layoutParams.topMargin = space;
        }

        if (this.belowContentTv != null) {
            LayoutParams layoutParams = (LayoutParams) this.belowContentTv.getLayoutParams();
            layoutParams.topMargin = space;
        }

        this.requestLayout();
    }

    public void setTopMargin(int space) {
        if (this.mainTitleTv != null) {
            // The same pattern as setLineSpace, applied to the top margin of the title and the
            // content.
            LayoutParams layoutParams = (LayoutParams) this.mainTitleTv.getLayoutParams();
            layoutParams.topMargin = space;
        }

        if (this.contentTv != null) {
            LayoutParams layoutParams = (LayoutParams) this.contentTv.getLayoutParams();
            layoutParams.topMargin = space;
        }

        this.requestLayout();
    }

    public void setBelowMargin(int space) {
        if (this.belowTitleTv != null) {
            // The same pattern as setLineSpace, applied to the bottom margin of the two lines
            // below the title and content.
            LayoutParams layoutParams = (LayoutParams) this.belowTitleTv.getLayoutParams();
            layoutParams.bottomMargin = space;
        }

        if (this.belowContentTv != null) {
            LayoutParams layoutParams = (LayoutParams) this.belowContentTv.getLayoutParams();
            layoutParams.bottomMargin = space;
        }

        this.requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The check waits for a size change because window positions and widths are valid only
        // after layout.
        if (this.needCheckTitleWidth) {
            this.needCheckTitleWidth = false;
            this.adjustTitleMaxWidth();
        }

    }

    /**
     * This overloads View.setTag(Object): any CharSequence argument, including a String, resolves
     * to this method and sets the visible tag text, so storing a real view tag needs super.setTag.
     */
    public void setTag(CharSequence tag) {
        if (this.tagTv != null) {
            this.tagTv.setText(tag);
            this.tagTv.setVisibility(StringUtils.isEmpty(tag) ? View.GONE : View.VISIBLE);
        }
    }

    public void setJumpUrl(final String url) {
        // A null or empty URL returns without a change, so any listener installed earlier keeps
        // handling clicks.
        if (StringUtils.isNotEmpty(url)) {
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The Activity is looked up from the view's context when the click happens,
                    // not when the URL is set.
                    JumpRouter.jump(GarriraUtils.findActivityContext(AccountInfoBar.this.getContext(), 20), url);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }

    public void setTagInfo(CharSequence infoText) {
        if (this.tagRightInfoTv != null) {
            this.tagRightInfoTv.setText(infoText);
            this.tagRightInfoTv.setVisibility(StringUtils.isEmpty(infoText) ? View.GONE : View.VISIBLE);
        }
    }

    public void setContent(CharSequence content) {
        if (this.contentTv != null) {
            this.contentTv.setText(content);
        }
    }

    public void setBelowContentInfo(CharSequence text) {
        if (this.belowContentTv != null) {
            this.belowContentTv.setText(text);
            this.belowContentTv.setVisibility(StringUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public void setHasArrow(boolean hasArrow) {
        if (this.arrowRightIcon != null) {
            this.arrowRightIcon.setVisibility(hasArrow ? View.VISIBLE : View.GONE);
        }
    }

    public void setTitleTextAppearance(int textAppearance) {
        if (this.mainTitleTv != null) {
            this.mainTitleTv.setTextAppearance(this.getContext(), textAppearance);
        }
    }

    public void setContentTextAppearance(int textAppearance) {
        if (this.contentTv != null) {
            this.contentTv.setTextAppearance(this.getContext(), textAppearance);
        }
    }

    public void setViewByData(MenuItem menuItem) {
        this.setTitle(menuItem.title);
        this.setBelowTitleInfo(menuItem.subtitle);
        this.setContent(menuItem.value);
        this.setBelowContentInfo(menuItem.extra);
        this.setHasArrow(menuItem.hasArrow);
        // The click source is chosen by priority: the custom listener first, then the route, and
        // otherwise no click handling.
        if (menuItem.clickListener != null) {
            this.setOnClickListener(menuItem.clickListener);
        } else if (StringUtils.isNotEmpty(menuItem.route)) {
            this.setJumpUrl(menuItem.route);
        } else {
            // setOnClickListener marks the view clickable even when the listener is null, so
            // setClickable(false) must follow to make the row inert.
            this.setOnClickListener(null);
            this.setClickable(false);
        }

        this.setTag(menuItem.tag);
        // A view tag is stored only together with a custom listener; otherwise any view tag set
        // earlier stays in place.
        if (menuItem.viewTag != null && menuItem.clickListener != null) {
            super.setTag(menuItem.viewTag);
        }

        this.setTagInfo(menuItem.hint);
        this.setTags(menuItem.labels);
        // The line spacing is applied on every bind, so a MenuItem with lineSpace 0 removes the
        // gap a previous item may have set.
        this.setLineSpace(menuItem.lineSpace);
    }

    public void setTags(List<String> tags) {
        // Tag views replace what the container already holds; null or empty tags hide the
        // container.
        if (tags != null && tags.size() > 0 && this.tagContainer != null) {
            this.tagContainer.setVisibility(VISIBLE);
            this.tagContainer.removeAllViews();
            // Every chip gets white text on the same background color, with 2dp of padding and a
            // 2dp right margin separating it from the next chip.
            int padding = DensityUtil.dp2px(2f);
            int backgroundColor = getResources().getColor(R.color.garrira_color_91A7FF);
            Iterator tagIterator = tags.iterator();

            while (tagIterator.hasNext()) {
                String tagText = (String) tagIterator.next();
                TextView tagView = new TextView(this.getContext());
                tagView.setText(tagText);
                tagView.setTextColor(Color.WHITE);
                tagView.setBackgroundColor(backgroundColor);
                tagView.setPadding(padding, padding, padding, padding);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = padding;
                this.tagContainer.addView(tagView, layoutParams);
            }
        } else if (this.tagContainer != null) {
            this.tagContainer.setVisibility(GONE);
        }

    }

    public void setNeedCheckTitleWidth(boolean needCheckTitleWidth) {
        this.needCheckTitleWidth = needCheckTitleWidth;
    }

    /**
     * For example, a title at x=40 with width 300 ends at 340; if the tag starts at x=280, the max
     * width becomes 240. The width is only ever reduced here and is never restored.
     */
    public void adjustTitleMaxWidth() {
        if (this.mainTitleTv != null) {
            int[] titleLocation = new int[2];
            this.mainTitleTv.getLocationInWindow(titleLocation);
            int[] nextViewLocation = new int[2];
            View compareView = null;
            // The view used for comparison is the first visible one among the tag, the tag info
            // and the content, and the arrow icon when none of them is visible.
            if (this.tagTv.getVisibility() == VISIBLE) {
                compareView = this.tagTv;
            } else if (this.tagRightInfoTv.getVisibility() == VISIBLE) {
                compareView = this.tagRightInfoTv;
            } else if (this.contentTv.getVisibility() == VISIBLE) {
                compareView = this.contentTv;
            } else {
                compareView = this.arrowRightIcon;
            }

            compareView.getLocationInWindow(nextViewLocation);
            if (titleLocation[0] + this.mainTitleTv.getWidth() > nextViewLocation[0]) {
                int maxWidth = nextViewLocation[0] - titleLocation[0];
                this.mainTitleTv.setMaxWidth(maxWidth);
            }

        }
    }
}
