/*
 * A dialog-style fragment that shows a header, body and footer description and closes when its
 * close icon is tapped. Callers pass the text through setRelatedDescription before the view is
 * built. onCreateView reads it only then, so a later call does not change a dialog already on
 * screen.
 */
package com.garrira.android.v2.app.finance.ui.fragment.autoinvest;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestDataModel;
import com.garrira.android.v2.app.common.ui.fragment.ImitatedDialogFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class AutoInvestDescFragment extends ImitatedDialogFragment implements View.OnClickListener {

    private AutoInvestDataModel.RelatedDescriptionEntity relatedDescription;
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style and theme are set before the base class builds the dialog, so the dialog it
        // returns uses them.
        setStyle(2, R.style.SupportBankDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is dropped on the dialog window before the content view is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        View view = getActivity().getLayoutInflater().inflate(R.layout.auto_invest_desc, null);
        // If no description was set, the three text views keep the text from the layout.
        if (relatedDescription != null) {
            ((TextView) view.findViewById(R.id.auto_invest_desc_header_tv)).setText(relatedDescription.header);
            ((TextView) view.findViewById(R.id.auto_invest_desc_body_tv)).setText(relatedDescription.body);
            ((TextView) view.findViewById(R.id.auto_invest_desc_footer_tv)).setText(relatedDescription.footer);
        }

        TextView closeTv = (TextView) view.findViewById(R.id.auto_invest_close_tv);
        closeTv.setOnClickListener(this);
        // The close label is drawn with the app's icon font, so its text is a glyph rather than
        // words.
        closeTv.setTypeface(GlobalApp.iconFont);
        return view;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Only the close view registers this listener, so this check is what dismisses the dialog.
        if (view.getId() == R.id.auto_invest_close_tv) {
            this.dismiss();
        }
        NBSEventTraceEngine.onClickEventExit();

    }

    /**
     * 设置描述数据
     */
    public void setRelatedDescription(AutoInvestDataModel.RelatedDescriptionEntity relatedDescription) {
        this.relatedDescription = relatedDescription;
    }
}
