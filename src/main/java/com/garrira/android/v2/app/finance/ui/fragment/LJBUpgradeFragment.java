/*
 * Shows upgrade information passed in the arguments and submits the upgrade request. onViewCreated
 * reads the model and the isBlock and isNew flags, then sets the title, back-button behaviour, tip
 * text and contract links. The agreement checkbox enables the upgrade button, whose click calls
 * InvestPresenter3.upgradeLJB with isNew. The presenter answers through the LoadCallback methods,
 * where onSuccess shows a message for a "000" retCode and supplies a default text when the server
 * sent none.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.view.ViewUtils;
import com.garrira.android.finance.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.LJBShowUpgradeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.LJBUpgradeJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.net.model.JsonModel;

import extra.view.TitleView;

import java.util.ArrayList;
import java.util.List;

import garrira.android.fragment.GarriraBaseFragmentV2;

public class LJBUpgradeFragment extends GarriraBaseFragmentV2 implements View.OnClickListener, LoadCallback {
    private CheckBox agreementCheckBox;
    private Button upgradeButton;
    private TitleView titleView;
    private TextView topTipInfo;
    private TextView agreementText;
    private LJBShowUpgradeJsonDataModel showData;
    private LJBUpgradeJsonDataModel upgradeData;
    private InvestPresenter3 presenter;
    /**
     * Both flags come from the arguments in onViewCreated and stay false when there are none.
     * isNew also decides what upgradeLJB is called with.
     */
    private boolean isBlock = false;
    private boolean isNew = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ljb_upgrade_layout, null);
        titleView = (TitleView) view.findViewById(R.id.title_view);
        ViewUtils.setDefaultTitleBarStyle(getActivity(), titleView);
        upgradeButton = (Button) view.findViewById(R.id.btn_upgrade);
        upgradeButton.setOnClickListener(this);
        agreementCheckBox = (CheckBox) view.findViewById(R.id.chkEnable);
        // Keeps the upgrade button's enabled state equal to the checkbox state on every change.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    upgradeButton.setEnabled(true);
                } else {
                    upgradeButton.setEnabled(false);
                }
                // 防止重复点击
                GarriraUtils.postDoubleClick(getActivity(), 450);
            }
        });
        topTipInfo = (TextView) view.findViewById(R.id.top_tip_info);
        agreementText = (TextView) view.findViewById(R.id.agreement);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new presenter is created each time the view is created. The upgrade click always uses
        // the latest one.
        presenter = new InvestPresenter3(this, getActivity());
        Bundle args = getArguments();
        if (args != null) {
            showData = (LJBShowUpgradeJsonDataModel) args.getSerializable("model");
            isBlock = args.getBoolean("isBlock");
            isNew = args.getBoolean("isNew");

            // The new-name title is set only when isNew is true and the cached name is not the
            // empty string. A null name also passes this check.
            if (isNew && !"".equals(AppStateCache.getInstance().getGlobalInfo().getLjbName())) {
                titleView.setTitle("\"陆金宝\"已升级为\"" + AppStateCache.getInstance().getGlobalInfo().getLjbName() + "\"");
                upgradeButton.setText("");
            }
            if (showData != null) {
                // Force update applies only to a non-new upgrade whose isForceUpdate is exactly
                // the string "true". It hides the back button and sets a back model with the
                // exit-app tag.
                if (!isNew && "true".equals(showData.isForceUpdate)) {
                    titleView.setLeftVisible(false);
                    setBackModel(BackModel.ofTag(BackModel.exitAppTag));
                } else {
                    titleView.setLeftVisible(true);
                    TextView  leftText = titleView.getLeftTextView();
                    // In every other case the left text shows the close icon using the icon font
                    // typeface.
                    GarriraUtils.buildIconfontTypeface(leftText, getActivity().getResources()).setText(getActivity().getString(R.string.alertclose));
                }
                topTipInfo.setText(showData.upgradeInfo);

                // Contract links are built only when the list is non-empty. Each entry becomes one
                // LinkItem, and its URL is passed through unchanged.
                if (showData.contractList != null && showData.contractList.size() > 0) {

                    List<LinkSpanUtils.LinkItem> mAgreements = new  ArrayList<LinkSpanUtils.LinkItem>();
                    for (LJBShowUpgradeJsonDataModel.ContractList item : showData.contractList) {
                        LinkSpanUtils.LinkItem model = new LinkSpanUtils.LinkItem();
                        model.url = item.link;
                        model.name = item.name;
                        mAgreements.add(model);
                    }
                    LinkSpanUtils.setLinkText(getActivity(), agreementText, showData.contractDesc, mAgreements, new LinkSpanUtils.LinkUrlFormatter() {
                        @Override
                        public String formatUrl(int index, String url) {
                            return url;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onFinished(boolean showDialog, String action) {
        // Shows the shared loading indicator while the presenter works. onComplete dismisses it.
        LoadingHelper.getInstance().show(getActivity(), action, showDialog);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void onSuccess(JsonModel result) {
        if(result != null) {
            upgradeData = (LJBUpgradeJsonDataModel) result;
            // Only retCode "000" shows a message. Other codes do nothing in this method.
            if (upgradeData != null && "000".equals(upgradeData.retCode)) {
                // An empty successText is replaced with a default message built from the cached
                // global name, so the dialog below always has text.
                if (StringUtils.isEmpty(upgradeData.successText)) {
                    String message = "升级申请提交成功|您当前" + AppStateCache.getInstance().getGlobalInfo().getLjbName() + "资金已被冻结，升级完成将以站内信通知您";
                    upgradeData.successText = message;
                }
                String huoQiBaoMsg;
                if(isBlock) {
                    huoQiBaoMsg = "" + upgradeData.successText;
                } else {
                    huoQiBaoMsg = "" + upgradeData.successText;
                }
                // The message is shown through a ResponseHandler created for the current activity.
                ResponseHandler.create(getActivity(), 1).showMessage(huoQiBaoMsg);
            }
        }
    }

    @Override
    public void onFailure2(JsonModel result) { }

    @Override
    public void onClick(View v) {
        // Submits the upgrade. The isNew flag from the arguments is passed along to the presenter.
        if (R.id.btn_upgrade == v.getId()) {
            presenter.upgradeLJB(isNew);
        }
    }

}
