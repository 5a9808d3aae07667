/*
 * Shows an error screen whose title and customer-service phone number come from arguments built by
 * createArguments. ensureUI reads both values, applies the default title bar style and fills the
 * single text view.
 */
package com.garrira.android.v2.app.myaccount.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.myaccount.R;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;

public class TradePwdErrorFragment extends GarriraBaseUIFragment {

    /**
     * These keys must match the ones read in ensureUI.
     */
    public static Bundle createArguments(String phoneNo, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("phoneNo", phoneNo);
        bundle.putString("title", title);
        return bundle;
    }

    @Override
    protected void ensureUI(LayoutInflater inflater, ViewGroup container) {
        // Defaults used when no arguments were set: an empty title and a phone line that holds
        // only its label.
        String phoneNo = "";
        String title = "";

        Bundle arguments = getArguments();
        if (arguments != null) {
            phoneNo = arguments.getString("phoneNo");
            title = arguments.getString("title");
        }

        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setTitle(title);

        View view = inflater.inflate(R.layout.fragment_trade_pwd_error, container);
        TextView servicePhoneTv = (TextView) view.findViewById(R.id.service_num);
        // The label and the number are joined with two spaces.
        servicePhoneTv.setText("客服电话" + "  " + phoneNo);
    }

    @Override
    public String getScreenName() {
        return "set_trading_pwd_CS";
    }
}
