/*
 * Shows one IntroduceItem, read from the introduce argument, as a dialog with a title and a single
 * content text view; the close button dismisses it. The view is built in onCreateView from the
 * layout and the item, and the content view comes from createContentView, which subclasses can
 * override.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.component.R;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.io.Serializable;

public class IntroduceViewFragment extends ImitatedDialogFragment implements View.OnClickListener {

    private IconFontTextView closeButton;
    private TextView titleView;
    private LinearLayout contentLayout;

    private IntroduceItem item;

    public static class IntroduceItem implements Serializable {
        public String title;
        public CharSequence content;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(2, R.style.ExampleViewDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requested before the dialog's content is attached, so the window has no title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.introduce_view_layout, null);
        closeButton = (IconFontTextView) view.findViewById(R.id.introduce_view_btn_close);
        closeButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.introduce_view_title_tv);
        contentLayout = (LinearLayout) view.findViewById(R.id.introduce_view_content_ll);
        Bundle args = getArguments();
        // Arguments without an introduce entry leave item null, and populateViews then adds
        // nothing.
        if (args != null) {
            item = (IntroduceItem) args.getSerializable("introduce");
            populateViews();
        }
        return view;
    }

    private void populateViews() {
        if (item != null) {
            // A null or empty title is shown as an empty string, so the view keeps no earlier
            // text.
            titleView.setText(StringUtils.isNotEmpty(item.title) ? item.title : "");
            addContent(item.content);
        }
    }

    private void addContent(CharSequence content) {
        contentLayout.addView(createContentView(content));
    }

    protected TextView createContentView(CharSequence text) {
        TextView content = new TextView(getActivity());
        // Empty content still yields a TextView, which is added but has no text or styling.
        if (StringUtils.isNotEmpty(text)) {
            content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            content.setTextSize(14);
            content.setTextColor(getResources().getColor(R.color.color_697d91));
            // Adds no extra spacing and sets line height to 1.3 times the normal value.
            content.setLineSpacing(0, 1.3f);
            content.setText(text);
        }
        return content;
    }

    @Override
    public void onClick(View view) {
       NBSEventTraceEngine.onClickEventEnter(view,this);
        // Clicks go through the NBSEventTraceEngine enter and exit calls around the close check.
        if (R.id.introduce_view_btn_close == view.getId()) {
            dismiss();
        }
       NBSEventTraceEngine.onClickEventExit();
    }
}
