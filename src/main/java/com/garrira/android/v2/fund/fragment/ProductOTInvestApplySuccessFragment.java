/*
 * Shows the confirmation page after an investment request has been submitted, built once in
 * onCreateView from the fragment arguments. The amount and product name fill a single summary
 * line, the title bar's right text leads to the account tab and the bottom button to the invest
 * tab, both through navigateTo. Building the view also asks RouteFacade for a global mask keyed
 * "opendigitalbank" with the fund product category in its params.
 */
package com.garrira.android.v2.fund.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.component.navigation.RouteFacade;
import com.garrira.android.fund.R;
import com.garrira.android.v2.app.finance.util.ProductCategory;
import com.garrira.android.v2.base.component.jump.HomeJumpBuilder;
import com.garrira.android.v2.base.component.jump.NaviTab;

import extra.view.TitleView;

import garrira.android.fragment.GarriraBaseFragmentV2;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOTInvestApplySuccessFragment extends GarriraBaseFragmentV2 implements
        View.OnClickListener {
    private TitleView titleView;
    private String amount;
    private String productName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root layout parameters are not taken from any
        // container.
        View view = inflater.inflate(R.layout.fund_product_otinvest_apply_success_layout, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        titleView.setRightText(getResources().getString(R.string.text_finish));
        titleView.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateTo(NaviTab.NAVI_ACCOUNT, "");
            }
        });
        titleView.getLeftTextView().setVisibility(View.GONE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The investing screen passes a plain decimal string, such as "1500.00", which is shown
            // with two decimals below. A missing productName shows as "null".
            amount = bundle.getString("amount");
            productName = bundle.getString("productName");
        }
        ((TextView) view.findViewById(R.id.invest_success_result_text)).setText("投资申请已提交");
        ((TextView) view.findViewById(R.id.invest_info)).setText(
                NumberUtils.getFormatter(2, true).format(amount) + "元 | "
                        + productName);
        // The header line may be absent from this layout, hence the null check before hiding it.
        View headerLine = view.findViewById(R.id.header_line);
        if (headerLine != null) {
            headerLine.setVisibility(View.GONE);
        }
        ((Button) view.findViewById(R.id.to_other_product_btn)).setOnClickListener(this);

        try {
            JSONObject params = new JSONObject();
            params.put("productCategory", ProductCategory.JIJIN);
            // If building the params throws, the stack trace is printed and no mask is requested,
            // but the view is still returned.
            RouteFacade.showGlobalMask(getActivity(), "opendigitalbank", params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the other-product button is registered with this listener; the finish text has its
        // own anonymous listener.
        if (v.getId() == R.id.to_other_product_btn) {
            navigateTo(NaviTab.NAVI_INVEST, "");
        }
    }

    /**
     * Both exits go through here, and openType is always passed as "" in this class.
     */
    private void navigateTo(NaviTab navi, String openType){
        HomeJumpBuilder.create(getActivity()).setTab(navi).setOpenType(openType).jump();
    }

    @Override
    public String getScreenName() {
        // Fixed name reported for this screen.
        return "invest_result";
    }

    @Override
    public boolean onKeyBack(boolean flag) {
        // Returns true on every call, whatever flag is.
        return true;
    }

}
