/*
 * Inflates a title-and-content row into this RelativeLayout and fills it from the simple_title,
 * simple_content and style attributes given in XML. The public setters change the same two
 * TextViews later.
 */
package com.garrira.android.myaccount.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrira.android.myaccount.R;

public class SimpleInfoBar extends RelativeLayout {

    private TextView titleView;
    private TextView contentView;

    public SimpleInfoBar(Context context) {
        this(context, null);
    }

    public SimpleInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.myaccount_view_simple_info_bar, this);
        titleView = (TextView) findViewById(R.id.title_tv);
        contentView = (TextView) findViewById(R.id.content_tv);

        // A TypedArray must be recycled after use, so all four values are read before recycle().
        TypedArray apparr = context.obtainStyledAttributes(attrs, R.styleable.SimpleInfoBar, 0, 0);
        String title = apparr.getString(R.styleable.SimpleInfoBar_simple_title);
        String content = apparr.getString(R.styleable.SimpleInfoBar_simple_content);
        // -1 marks an absent style reference, so only styles that are actually set get applied.
        int titleapp = apparr.getResourceId(R.styleable.SimpleInfoBar_simple_title_style, -1);
        int contentapp = apparr.getResourceId(R.styleable.SimpleInfoBar_simple_content_style, -1);
        apparr.recycle();

        // The appearance is applied first, then the text. A missing simple_title or simple_content
        // yields null, which TextView shows as empty.
        if (titleapp != -1) {
            setTitleTextAppearance(titleapp);
        }

        if (contentapp != -1) {
            setContentTextAppearance(contentapp);
        }

        setTitle(title);
        setContent(content);
    }

    public void setTitle(CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTitleTextAppearance(int styleId) {
        if (titleView != null) {
            // The two-argument setTextAppearance copies the style's text attributes, such as size
            // and colour, onto the view.
            titleView.setTextAppearance(getContext(), styleId);
        }
    }

    public void setContentTextAppearance(int styleId){
        if(contentView != null) {
            contentView.setTextAppearance(getContext(), styleId);
        }
    }

    public void setContent(CharSequence text) {
        if (contentView != null) {
            contentView.setText(text);
        }
    }
}
