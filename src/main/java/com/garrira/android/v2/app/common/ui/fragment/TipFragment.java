/*
 * Dialog-style fragment showing a title and a body of tip text with a close icon. Its arguments
 * supply "title" and either a "content" string list or a "contentStr" string. showTip displays it
 * through the inherited showDialog, and clicking the close icon dismisses it.
 */
package com.garrira.android.v2.app.common.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import extra.view.IconFontTextView;

import java.util.ArrayList;

public class TipFragment extends ImitatedDialogFragment implements View.OnClickListener {

    public void showTip(android.support.v4.app.FragmentManager manager, String tag) {
        showDialog(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super.onCreateDialog builds the dialog so that it applies to
        // that dialog.
        setStyle(2, R.style.SupportBankDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title window feature is requested before the content view is returned.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = getActivity().getLayoutInflater().inflate(R.layout.tip_layout, null);
        TextView title = (TextView) v.findViewById(R.id.title);
        TextView content = (TextView) v.findViewById(R.id.content);
        Bundle b = getArguments();
        // Without arguments, both text views keep the text from the layout.
        if (b != null) {
            title.setText(b.getString("title"));
            ArrayList<String> contentList = b.getStringArrayList("content");
            String contentStr = b.getString("contentStr");
            // A non-empty list takes priority over contentStr. Each entry is followed by a blank
            // line, so ["a","b"] gives "a\n\nb\n\n". An empty list together with an empty
            // contentStr leaves the layout text.
            if (contentList != null && contentList.size() > 0) {
                StringBuilder sb = new StringBuilder("");
                for (int i = 0; i < contentList.size(); i++) {
                    sb.append(contentList.get(i)).append("\n\n");
                }
                content.setText(sb.toString());
            } else if (StringUtils.isNotEmpty(contentStr)) {
                content.setText(contentStr);
            }
        }
        ((IconFontTextView) v.findViewById(R.id.close_tv)).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // The click-tracing hooks wrap the handler, and only the close icon dismisses the dialog.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.close_tv) {
            dismiss();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
