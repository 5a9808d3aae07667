/*
 * Dialog-style fragment that lets the user submit an open request after agreeing to the listed
 * contracts. onCreateView builds the header from the cached global name and the type argument, and
 * ties the open button's enabled state to the agreement checkbox. onViewCreated creates a
 * ReservePresenter once and asks it for the open details. The presenter reports back through the
 * LoadCallback methods: onFinished and onComplete show and hide the loading indicator, and
 * onSuccess stores the details and adds the user info rows, tip text and contract links. Clicking
 * open sends the user's authId through openLjb, and only a "000" retCode triggers the success
 * callback, a toast and dismissal.
 */
package com.garrira.android.v2.app.finance.ui.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.cache.AppStateCache;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.finance.R;
import com.garrira.android.ui.CustomTextItem;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.entity.finance.LJBOpenDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.LJBOpenJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.common.ui.fragment.ImitatedDialogFragment;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.ReservePresenter;
import com.garrira.android.v2.app.finance.ui.fragment.reserveinvest.ReserveInvestTracker;
import com.garrira.android.v2.app.finance.util.FinanceUtils;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.ArrayList;
import java.util.List;

public class LJBOpenFragment extends ImitatedDialogFragment implements View.OnClickListener, LoadCallback {
    private TextView tipInfo, agreementText;
    private LinearLayout userInfoLayout;
    private LinearLayout agreementLayout;
    private Button openButton;
    /**
     * Holds the last successful detail response. The open click needs its userInfo.authId, and
     * until it arrives the click sends nothing.
     */
    private LJBOpenDetailJsonDataModel detailData;
    private ReservePresenter presenter;
    private OpenSuccessCallback callback;
    private CheckBox agreementCheckBox;
    /**
     * Read from the arguments in onCreateView before setTopText runs. The switch uses it to pick
     * the second header line.
     */
    private int type;
    private String bookingPlanType;

    /**
     * Delegates to setCallback, so both setters share one field and a later call replaces an
     * earlier callback.
     */
    public void setOpenSuccessCallback(OpenSuccessCallback callback) {
        setCallback(callback);
    }

    public void setCallback(OpenSuccessCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(2, R.style.SupportBankDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.ljb_open_layout, null);

        Bundle args = getArguments();
        if (args != null) {
            // Arguments are read before setTopText is called below, because setTopText switches on
            // type. Without arguments, type stays 0.
            type = args.getInt("type");
            bookingPlanType = args.getString("bookingPlanType");
        }

        TextView topText = (TextView) view.findViewById(R.id.top_text);
        setTopText(topText);
        ((ImageView) view.findViewById(R.id.close_tv)).setOnClickListener(this);
        tipInfo = (TextView) view.findViewById(R.id.tip_info);
        userInfoLayout = (LinearLayout) view.findViewById(R.id.user_info_layout);
        agreementLayout = (LinearLayout) view.findViewById(R.id.agreement_layout);
        agreementLayout.setVisibility(View.GONE);
        agreementText = (TextView) view.findViewById(R.id.agreement);
        agreementCheckBox = (CheckBox) view.findViewById(R.id.chkEnable);
        // The listener is registered before openButton is assigned. This works because it only
        // runs on later check changes, which enable or disable the button to match the checkbox.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    openButton.setEnabled(true);
                } else {
                    openButton.setEnabled(false);
                }
                // 防止重复点击
                GarriraUtils.postDoubleClick(getActivity(), 450);
            }
        });
        openButton = (Button) view.findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);

        EventTracker.trackPageView("");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The null check keeps the details from being requested again when the view is recreated
        // for a fragment instance that already has a presenter.
        if (presenter == null) {
            presenter = new ReservePresenter(this, getActivity());
            presenter.loadOpenLjbInfo();
        }
    }

    private void setTopText(TextView topText) {
        String firstLine = "" + AppStateCache.getInstance().getGlobalInfo().getLjbName();
        String secondLine = "";
        switch (type) {
            case 0:
                secondLine = "";
                break;
            case 1:
                secondLine = "";
                break;
        }
        // The two lines are appended into one spannable with the same colour resource: the first
        // line at size 18 and the second, after a newline, at size 13.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        FinanceUtils.appendColoredText(getActivity(), builder, firstLine, R.color.garrira_color_FF4D4D, 18);
        builder.append("\n");
        FinanceUtils.appendColoredText(getActivity(), builder, secondLine, R.color.garrira_color_FF4D4D, 13);
        topText.setText(builder);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.close_tv == id) {
            dismiss();
        } else if (R.id.btn_open == id) {
            // The open tap is tracked before the authId check, so it is recorded even when no
            // request is sent.
            ReserveInvestTracker.trackProductView("", "open", bookingPlanType);
            // The request is sent only after the details have loaded with a non-empty authId.
            // Otherwise the click does nothing further.
            if (detailData != null && detailData.result != null && detailData.result.userInfo != null && StringUtils.isNotEmpty(detailData.result.userInfo.authId)) {
                presenter.openLjb(new ModelCallback() {
                    @Override
                    public void onResult(JsonModel result) {
                        if (result != null) {
                            LJBOpenJsonDataModel saveModel = (LJBOpenJsonDataModel) result;
                            // Success requires a registered callback, a non-null result and
                            // retCode "000". If no callback is set, no toast is shown and the
                            // dialog stays open.
                            if (callback != null && saveModel.result != null && "000".equals(saveModel.result.retCode)) {
                                callback.onOpenSuccess();
                                Toasts.showText(AppStateCache.getInstance().getGlobalInfo().getLjbName() + "");
                                dismiss();
                            }
                        }
                    }
                }, detailData.result.userInfo.authId);
            }
        }
    }

    @Override
    public void onFinished(boolean showDialog, String action) {
        // The presenter calls this to show the shared loading indicator with the action text.
        // onComplete dismisses it.
        LoadingHelper.getInstance().show(getActivity(), action, showDialog);
    }

    @Override
    public void onComplete() {
        LoadingHelper.getInstance().dismiss(getActivity());
    }

    @Override
    public void onSuccess(JsonModel result) {
        if (result != null) {
            // The response is cast to the detail model. Any other JsonModel subtype passed here
            // throws ClassCastException.
            detailData = (LJBOpenDetailJsonDataModel) result;
            if (detailData != null && detailData.result != null) {
                // User rows are appended to userInfoLayout on each successful response, so a
                // second response would add a second set of rows.
                fillUserInfo();
                if (detailData != null && detailData.result != null
                        && detailData.result.fundInfo != null && StringUtils.isNotEmpty(detailData.result.fundInfo.displayName)) {
                    tipInfo.setText(detailData.result.fundInfo.displayName);
                }
                // The agreement area stays hidden unless the response carries at least one
                // contract.
                if (detailData != null && detailData.contract != null && detailData.contract.size() > 0) {
                    agreementLayout.setVisibility(View.VISIBLE);
                    List<LinkSpanUtils.LinkItem> mAgreements = new ArrayList<LinkSpanUtils.LinkItem>();
                    // Each contract becomes one LinkItem in the same order. setLinkText then links
                    // those names inside contractText.
                    for (LJBOpenDetailJsonDataModel.Contract item : detailData.contract) {
                        LinkSpanUtils.LinkItem model = new LinkSpanUtils.LinkItem();
                        model.url = item.link;
                        model.name = item.name;
                        mAgreements.add(model);
                    }

                    LinkSpanUtils.setLinkText(getActivity(), agreementText, detailData.contractText, mAgreements, new LinkSpanUtils.LinkUrlFormatter() {
                        @Override
                        public String formatUrl(int index, String url) {
                            // The URL at each index is used unchanged.
                            return url;
                        }
                    });
                }

            }
        }
    }


    // 填充用户信息
    private void fillUserInfo() {
        // Adds four rows in a fixed order: name, sex, ID number and mobile, each with the same
        // padding values converted from dp to pixels.
        if (detailData != null && detailData.result != null && detailData.result.userInfo != null) {
            int leftAndRightPadding = DensityUtil.dp2px(15f);
            int topAndBottomPadding = DensityUtil.dp2px(12f);
            addInfoItem("", detailData.result.userInfo.cnName, leftAndRightPadding, topAndBottomPadding);
            addInfoItem("", detailData.result.userInfo.sex, leftAndRightPadding, topAndBottomPadding);
            addInfoItem("", detailData.result.userInfo.idNo, leftAndRightPadding, topAndBottomPadding);
            addInfoItem("", detailData.result.userInfo.mobile, leftAndRightPadding, topAndBottomPadding);
        }
    }

    private void addInfoItem(String title, String value, int leftAndRightPadding, int topAndBottomPadding) {
        CustomTextItem tvItemWithTitle = new CustomTextItem(this.getActivity());
        tvItemWithTitle.setTitle(title);
        tvItemWithTitle.setTitleColor(getResources().getColor(R.color.color_common_1));
        tvItemWithTitle.setTitleSize(topAndBottomPadding);
        tvItemWithTitle.setRightText(value);
        tvItemWithTitle.setRightTextColor(getResources().getColor(R.color.color_common_1));
        tvItemWithTitle.setRightTextSize(topAndBottomPadding);
        // Only horizontal padding is applied. The second pixel value passed in is used as the
        // title and value text size.
        tvItemWithTitle.setPadding(leftAndRightPadding, 0, leftAndRightPadding, 0);
        userInfoLayout.addView(tvItemWithTitle);
    }

    @Override
    public void onFailure2(JsonModel result) {
    }

    /**
     * Called by the open click handler only after a response with retCode "000", before the toast
     * and dismissal.
     */
    public interface OpenSuccessCallback {
        public void onOpenSuccess();
    }

}
