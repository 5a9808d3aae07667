/*
 * Supplies tag views to a TagLayout from a list of TagItem. The view type is the item's
 * getDescVisibility: 0 builds a single small TextView, and 1 builds a horizontal LinearLayout
 * holding two such TextViews for the name and the description. The public createTagView builds a
 * view only when none is passed in, then binds text, colors, visibility and backgrounds from the
 * item. The drawables and colors come from the TagItem style methods.
 */
package com.garrira.android.v2.app.finance.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.common.widget.TagLayout;
import com.garrira.android.util.helper.DensityUtil;

import java.util.List;

public class TagAdapter implements TagLayout.TagInflater {

    public List<TagItem> items = null;
    /**
     * Horizontal text padding is 2.5 converted through DensityUtil.toPixelSize; vertical padding
     * is half of it by integer division, so a padding of 5 gives 2.
     */
    private int padding = -1;

    public TagAdapter(List<TagItem> list) {
        this.items = list;
        this.padding = DensityUtil.toPixelSize(2.5f);
    }

    @Override
    public int getViewType(int position) {
        return items.get(position).getDescVisibility();
    }

    private View createTagView(TagItem tagItem, Context context) {
        View convertView = null;

        if (tagItem.getDescVisibility() == 0) {
            TextView textView = new TextView(context);
            convertView = textView;
            textView.setTextSize(9);
            textView.setTextColor(0xffffffff);
            textView.setIncludeFontPadding(false);
            textView.setTextColor(0xffffffff);
            textView.setSingleLine(true);
            int p = padding / 2;
            textView.setPadding(padding, p, padding, p);
        } else {
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            convertView = linearLayout;
            linearLayout.setGravity(Gravity.CENTER_VERTICAL);

            // Each child is made by recursing with an empty TagItem, whose empty description
            // selects the single-TextView branch, so both children get the same text styling.
            TextView text1 = (TextView) createTagView(new TagItem(), context);
            TextView text2 = (TextView) createTagView(new TagItem(), context);
            linearLayout.addView(text1);
            linearLayout.addView(text2);
        }
        return convertView;
    }

    @Override
    public View createTagView(Context context, View convertView, LayoutInflater inflater, int position) {

        final TagItem tagItem = items.get(position);
        final int viewType = tagItem.getDescVisibility();

        // A passed-in view must match this item's view type, because the casts below depend on its
        // shape.
        if (convertView == null) {
            convertView = createTagView(tagItem, context);
        }

        TextView textView1 = null;
        TextView textView2 = null;


        if (viewType == 0) {
            textView1 = (TextView) convertView;
            // In the single-text form, selection changes only the text color; the background is
            // set from getBackgroundRes below.
            textView1.setTextColor(tagItem.isSelected() ? 0xfffe864a : 0xffffffff);
        } else {
            // A stroke resource of 0 clears the container background rather than keeping a
            // drawable from an earlier bind.
            if (tagItem.getStrokeRes() == 0) {
                ViewUtils.setBackgroundCompat(convertView, (Drawable) null);
            } else {
                convertView.setBackgroundResource(tagItem.getStrokeRes());
            }

            ViewGroup vg = (ViewGroup) convertView;
            textView1 = (TextView) vg.getChildAt(0);
            textView2 = (TextView) vg.getChildAt(1);

            if (tagItem.iconFont) {
                textView1.setTypeface(GlobalApp.iconFont);
            }
            // An empty description hides the second text view, so a reused view does not show the
            // earlier item's description.
            if (TextUtils.isEmpty(tagItem.getDesc())) {
                ViewUtils.setVisibilityIfChanged(textView2, View.GONE);
            } else {
                textView2.setText(tagItem.getDesc());
                textView2.setTextColor(tagItem.getTextColor());
                ViewUtils.setVisibilityIfChanged(textView2, View.VISIBLE);
            }
        }

        if (TextUtils.isEmpty(tagItem.getName())) {
            ViewUtils.setVisibilityIfChanged(textView1, View.GONE);
        } else {
            textView1.setText(tagItem.getName());
            ViewUtils.setVisibilityIfChanged(textView1, View.VISIBLE);
        }


        // The name view gets its own background in both forms; in the two-text form the container
        // carries the stroke around the pair.
        if (tagItem.getBackgroundRes() == 0) {
            ViewUtils.setBackgroundCompat((View) textView1, (Drawable) null);
        } else {
            textView1.setBackgroundResource(tagItem.getBackgroundRes());
        }


        return convertView;
    }

    @Override
    public CharSequence getText(int position) {
        final TagItem tagItem = items.get(position);

        return tagItem.getName();
    }

    @Override
    public Object getTagValue(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero tags, while the position-based methods read the list without a
        // null check.
        return items == null ? 0 : items.size();
    }

}
