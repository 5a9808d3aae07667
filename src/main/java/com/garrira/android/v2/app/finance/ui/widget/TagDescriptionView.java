/*
 * Popup content built on BasePopup that shows a title, a cancel icon and a wrapping list of tags,
 * and passes tag taps to a listener supplied by the caller. createContentView inflates the layout
 * and keeps its views in fields. setAdapter and setTitle check those fields for null, so they do
 * nothing until createContentView has run.
 */
package com.garrira.android.v2.app.finance.ui.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class TagDescriptionView extends BasePopup {

    public interface OnTagItemClickListener {
        void onItemClick2(AdapterView<?> parent, View view, int position, long id);
    }

    private TextView titleView;
    private TextView cancelView;
    private WrapViewList tagList;

    private OnTagItemClickListener itemClickListener;
    private int contentHeight;

    public TagDescriptionView(Activity activity, View parent, OnTagItemClickListener listener) {
        super(activity, parent);
        this.itemClickListener = listener;
    }

    @Override
    protected int getHeight() {
        // Both branches give contentHeight. A value of -2 (WRAP_CONTENT) returns -2, any other
        // value returns itself, and before setHeight is called the result is 0.
        return this.contentHeight != -2 ? this.contentHeight : -2;
    }

    @Override
    public void setHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    @Override
    public View createContentView() {
        return getContainer();
    }

    private View getContainer() {
        final View root = LayoutInflater.from(activity).inflate(R.layout.tag_description_layout, null);
        titleView = (TextView) root.findViewById(R.id.title);
        cancelView = (TextView) root.findViewById(R.id.cancelButton);
        cancelView.setTypeface(GlobalApp.iconFont);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Cancel only starts the slideOutAnimation inherited from BasePopup on the root
                // view; this listener dismisses nothing itself.
                root.startAnimation(slideOutAnimation);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        tagList = (WrapViewList) root.findViewById(R.id.tag_description_list);
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps go on to onItemClick2 with the original arguments; with a null listener
                // they are only traced.
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if (itemClickListener != null) {
                    itemClickListener.onItemClick2(parent, view, position, id);
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        return root;
    }

    public void setAdapter(ListAdapter adapter) {
        // A null adapter, or a call made before the content view exists, keeps whatever adapter
        // was set before.
        if (tagList != null && adapter != null) {
            tagList.setAdapter(adapter);

        }
    }

    public void setTitle(String title) {
        if (titleView != null) {
            // A null or empty title shows as empty text rather than leaving the previous title.
            title = StringUtils.isNotEmpty(title) ? title : "";
            titleView.setText(title);
        }
    }

}
