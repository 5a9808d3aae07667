/*
 * Shows the agreement screen for turning on auto-invest: an intro text, a confirmation sentence
 * with tappable contract names, an agree checkbox and a confirm button. All inputs come from the
 * fragment arguments. This includes a contractInfo string parsed into AutoInvestContractDataModel,
 * whose confirmTxt has "$$" replaced by the joined contract names. On confirm, the screen either
 * returns straight to the caller with the stored row position, or asks a new AutoInvestController
 * to check status or submit the opening. Which one happens depends on confirmDirect and
 * needOpenProject.
 */
package com.garrira.android.v2.app.finance.ui.fragment.autoinvest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.finance.R;
import com.garrira.android.ui.LinkClickSpanTextView;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.AutoInvestContractDataModel;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.common.ui.fragment.ProtocolsFragment;
import com.garrira.android.v2.app.finance.invest.AutoInvestController;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class AutoInvestOpenConfirmFragment extends GarriraBaseUIFragment implements View.OnClickListener, LinkClickSpanTextView.OnLinkClickListener{
    private CheckBox agreeCheckBox;
    private TextView openTextView;
    private Button confirmButton;
    /**
     * The row position passed in by the list screen. backToTarget sends it back as viewPosition.
     */
    private int viewPosition;
    private boolean needOpenProject;
    private boolean needShowAlert;
    private String productId, investmentId, investmentRequestId;
    private AutoInvestContractDataModel contractModel;
    private boolean confirmDirect;
    /**
     * These arrays are in the same order as contractList. onLinkClick uses the clicked link
     * position as the index into both.
     */
    private String[] contractNames;
    private String[] contractContents;
    private String openTxt;
    private String confirmText;

    @Override
    protected void ensureUI(LayoutInflater layoutInflater, ViewGroup container){
        Bundle bundleData = getArguments();
        if (bundleData != null) {
            viewPosition = bundleData.getInt("flag_viewPosition");
            productId = bundleData.getString("productId");
            investmentId = bundleData.getString("investmentId");
            investmentRequestId = bundleData.getString("investmentRequestId");
            needOpenProject = bundleData.getBoolean("needOpenProject");
            confirmDirect = bundleData.getBoolean("confirmDirect");
            needShowAlert = bundleData.getBoolean("needShowAlert");
            String data = bundleData.getString("contractInfo");
            // Starts as an empty model. If contractInfo is empty, openTxt, confirmText and both
            // arrays stay null and are passed to the views below as null.
            contractModel = new AutoInvestContractDataModel();
            if (StringUtils.isNotEmpty(data)) {
                contractModel = (AutoInvestContractDataModel) contractModel.getDataModel(data);
                contractNames = new String[contractModel.contractList.size()];
                contractContents = new String[contractModel.contractList.size()];
                openTxt = contractModel.openTxt;
                String constractConfirm = contractModel.confirmTxt;
                StringBuilder builder = new StringBuilder();
                int confirmLen = contractModel.contractList.size();
                // Example with two contracts A and B: the names become 《A》 and 《B》, and the joined
                // text becomes 《A》、《B》. The separator is added only after the name is stored, and
                // never after the last one, so each stored name is just the bracketed title.
                for (int i = 0; i < confirmLen; i++) {
                    AutoInvestContractDataModel.ContractListEntity entity = contractModel.contractList.get(i);
                    StringBuilder lastBuilder = new StringBuilder();
                    lastBuilder.append("《").append(entity.contractName).append("》");
                    contractNames[i] = lastBuilder.toString();
                    contractContents[i] = entity.contractContent;
                    if (i != confirmLen - 1) {
                        lastBuilder.append("、");
                    }
                    builder.append(lastBuilder);
                }
                // String.replace swaps every "$$" in confirmTxt for the joined list.
                confirmText = constractConfirm.replace("$$", builder.toString());
            }
        }
        titleView.setLeftText(getResources().getString(R.string.alertclose));
        titleView.setLeftTextTypeface(GlobalApp.iconFont);
        titleView.setTitle("收款自动投资");
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.auto_invest_open_confirm, null);
        openTextView = (TextView) contentView.findViewById(R.id.auto_invest_open_tv);
        openTextView.setText(openTxt);
        LinkClickSpanTextView contentView2 = (LinkClickSpanTextView) contentView.findViewById(R.id.auto_invest_confirm_tv);
        contentView2.setTextWithLinks(confirmText,contractNames);
        contentView2.setOnLinkClickListener(this).applyLinks();

        confirmButton = (Button) contentView.findViewById(R.id.auto_invest_open_btn);
        confirmButton.setOnClickListener(this);
        agreeCheckBox = (CheckBox) contentView.findViewById(R.id.auto_invest_checkbox);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                confirmButton.setEnabled(isChecked);
            }
        });
        // Checking the box after the listener is attached makes the listener run, so the button
        // starts enabled and is disabled whenever the box is unchecked.
        agreeCheckBox.setChecked(true);
        container.addView(contentView);
    }
    @Override
    public void onClick(View v){
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.auto_invest_open_btn) {
            // confirmDirect skips the controller and returns to the caller at once.
            if (confirmDirect) {
                backToTarget();
            } else {
                // Each click builds its own controller. Without needOpenProject only the status is
                // checked; with it, the opening is submitted for this product and request.
                if (!needOpenProject) {
                    AutoInvestController instance = new AutoInvestController();
                    instance.checkAutoInvestStatus(AutoInvestOpenConfirmFragment.this);
                } else {
                    AutoInvestController instance = new AutoInvestController();
                    instance.submitAutoInvestOpen(AutoInvestOpenConfirmFragment.this, productId, investmentId, investmentRequestId, true);
                }
            }
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onLinkClick(LinkClickSpanTextView spanTextView, int position) {
        // position must be a valid index in both arrays, so null arrays or a too-large position do
        // nothing. Example: with two contracts, positions 0 and 1 open ProtocolsFragment and
        // position 2 is ignored.
        if (contractNames != null && contractContents != null &&
                contractNames.length - 1 >= position && contractContents.length - 1 >= position) {
            ProtocolsFragment.forwardToProtocolsFragmentWithContent(this, contractNames[position], contractContents[position]);
        }
    }

    /**
     * Hands the back stack a BackModel tagged "BACK" with a JSON argument. For position 3 the
     * argument is {"viewPosition":"3","isSuccess":"1"}, with both values written as strings.
     */
    public void backToTarget() {
        BackModel pbm = new BackModel().setBackTag("BACK");
        pbm.setArgumentTag(String.format("{\"viewPosition\":\"%s\",\"isSuccess\":\"1\"}", String.valueOf(viewPosition)));
        BackStackManager.handleBack(getActivity(), pbm);
    }

    @Override
    public boolean onKeyBack(boolean onKeyBack){
        // When needShowAlert is set, back closes the whole activity instead of running the default
        // back handling.
        if (needShowAlert) {
            getActivity().finish();
            return true;
        }
        return super.onKeyBack(onKeyBack);
    }


    @Override
    public String getScreenName() {
        return "myaccount_autoinvest_agreement";
    }

}
