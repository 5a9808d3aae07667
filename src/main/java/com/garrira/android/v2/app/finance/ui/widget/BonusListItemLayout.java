/*
 * Compound row that inflates bonuslist_itemlayout into itself and fills two left texts, one right
 * text and a right icon font glyph. Each of the three constructors calls initViews, so the child
 * references exist before any setter runs. Every setter returns this, so calls can be chained,
 * e.g. item.setLeftTitle(t).setRightText(r).setRightIconVisible(View.GONE).
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garrira.android.finance.R;

import extra.view.IconFontTextView;

public class BonusListItemLayout extends FrameLayout {

    private TextView leftTitleView;
    private TextView leftSubtitleView;
    private TextView rightTextView;
    private IconFontTextView rightIconView;

    public BonusListItemLayout(Context context) {
        super(context);
        initViews(context);
    }

    public BonusListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BonusListItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The layout is attached with this view as parent, so the findViewById lookups below
        // search the inflated children.
        View.inflate(context, R.layout.bonuslist_itemlayout, this);
        leftTitleView = (TextView) findViewById(R.id.left_title);
        leftSubtitleView = (TextView) findViewById(R.id.left_subtitle);
        rightTextView = (TextView) findViewById(R.id.right_text);
        rightIconView = (IconFontTextView) findViewById(R.id.right_icon);
    }

    public BonusListItemLayout setLeftTitle(String title) {
        leftTitleView.setText(title);
        return this;
    }

    public BonusListItemLayout setLeftSubtitle(String subtitle) {
        leftSubtitleView.setText(subtitle);
        return this;
    }

    public BonusListItemLayout setRightText(String rightText) {
        rightTextView.setText(rightText);
        return this;
    }

    /**
     * The string is shown as an icon-font glyph, not as plain text.
     */
    public BonusListItemLayout setRightIcon(String rightHint) {
        rightIconView.setText(rightHint);
        return this;
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public BonusListItemLayout setRightIconVisible(int visibility) {
        rightIconView.setVisibility(visibility);
        return this;
    }

}
