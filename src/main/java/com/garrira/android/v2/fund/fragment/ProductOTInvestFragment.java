/*
 * Runs a batch fund purchase for several products at once, from detail loading through payment
 * confirmation to submission. onViewCreated reads parallel arrays of sids, product ids, categories
 * and amounts and passes them to InvestActions.batchInvest. onDataLoaded takes the detail model,
 * builds one row per product and the total in jumpToInvest, and reveals the tip, disclaimer and
 * agreement sections. The invest button checks the balance against that total, reload fetches
 * payment data for the password dialog, and onWebMessage submits the batch and opens the
 * confirmation page on success.
 */
package com.garrira.android.v2.fund.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.action.ResponseHandler;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.common.widget.ArrayListAdapter;
import com.garrira.android.common.widget.ViewHolder;
import com.garrira.android.common.widget.WrapViewList;
import com.garrira.android.fund.R;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductBatchInvestJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductOTInvestDetailJsonDataModel;
import com.garrira.android.v2.app.finance.callback.ModelCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter3;
import com.garrira.android.v2.app.finance.ui.fragment.InvestFlowBaseFragment;
import com.garrira.android.v2.app.finance.ui.widget.PaymentConfirmWidget;
import com.garrira.android.v2.app.finance.util.LinkSpanUtils;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.api.FundApi2;
import com.garrira.android.v2.fund.biz.InvestActions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the inherited titleView, addressContainer and loadingView fields and on onFinished,
 * onComplete and runScript from the flow base class.
 */
public class ProductOTInvestFragment extends InvestFlowBaseFragment {
    private ProductOTInvestDetailJsonDataModel detailData;
    /**
     * First entry of the loaded detail; its trade balance and product extras stand for the whole
     * batch.
     */
    private ProductInvestDetailJsonDataModel detailItem;
    private TextView paymentTip;
    private TextView investValue1;
    private TextView investValue3;
    private CheckBox agreeCheckBox;
    private LinearLayout agreementLayout;
    private LinearLayout declarationLayout;
    private TextView agreement;
    private TextView declaration;
    private Button investButton;

    private WrapViewList investList;
    private InvestListAdapter investAdapter;
    /**
     * Built in jumpToInvest with one entry per detail entry, in the same order as the amounts
     * argument.
     */
    private List<InvestItem> investItems;

    private InvestActions investPreparer;
    private InvestPresenter3 investRequester;
    private ProductInvestPaymentJsonDataModel paymentData;
    /**
     * Sum of the server's display totals, reset before each rebuild; it is compared with the
     * balance, sent as the payment amount and passed to the success page.
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    /**
     * Available balance, read from the first detail entry only.
     */
    private double balanceAmount;

    @Override
    public void initContent(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.fund_product_otinvest_layout, container);
        titleView.setTitle("投资");
        initViews(contentView);
    }

    private void initViews(View contentView) {
        addressContainer = contentView.findViewById(R.id.root_view);
        paymentTip = (TextView) contentView.findViewById(R.id.payment_tip);
        investValue1 = (TextView) contentView.findViewById(R.id.invest_value1);
        agreement = (TextView) contentView.findViewById(R.id.agreement);
        agreementLayout = (LinearLayout) contentView.findViewById(R.id.agreement_layout);
        declarationLayout = (LinearLayout) contentView.findViewById(R.id.declaration_layout);
        // Both sections stay hidden until the loaded detail carries a disclaimer or contracts.
        agreementLayout.setVisibility(View.GONE);
        declarationLayout.setVisibility(View.GONE);
        declaration = (TextView) contentView.findViewById(R.id.declaration);
        investList = (WrapViewList) contentView.findViewById(R.id.otinvest_list);
        investList.setExpandAllItem(true);
        investButton = (Button) contentView.findViewById(R.id.btn_invest);
        investButton.setOnClickListener(this);

        agreeCheckBox = (CheckBox) contentView.findViewById(R.id.chkEnable);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideKeyboard();
                // The invest button follows the agreement box; onDataLoaded enables it directly
                // only when there are no contracts to agree to.
                if (isChecked) {
                    investButton.setEnabled(true);
                } else {
                    investButton.setEnabled(false);
                }
                GarriraUtils.postDoubleClick(getActivity(), 450);
            }
        });

        // investValue1 is looked up a second time here; investValue3 holds the bare formatted
        // total that the payment dialog reads back.
        investValue1 = (TextView) contentView.findViewById(R.id.invest_value1);
        investValue3 = (TextView) contentView.findViewById(R.id.invest_value3);

    }

    /**
     * Parallel arrays from the arguments, where index i of each describes the same product; only
     * index 0 of sids, productIds and productCategorys is used for the payment request.
     */
    private String[] sids;
    private String[] productIds;
    private String[] amounts;
    private String[] productCategorys;
    private String from;
    private String groupName;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            sids = bundle.getStringArray("sids");
            productIds = bundle.getStringArray("productIds");
            productCategorys = bundle.getStringArray("productCategorys");
            amounts = bundle.getStringArray("amounts");
            from = bundle.getString("from");
            groupName = bundle.getString("groupName");
            // The group name becomes the title and is later passed to the success page as
            // productName.
            titleView.setTitle(groupName);

            investPreparer = new InvestActions(this, getActivity());
            // Without arguments neither helper is created and no batch request starts.
            investPreparer.batchInvest(productIds, amounts, sids);
            investRequester = new InvestPresenter3(this, getActivity());
        }
    }

    @Override
    public void onDataLoaded(JsonModel model) {
        // A null model or any other model type is ignored.
        if (model != null && model instanceof ProductOTInvestDetailJsonDataModel) {
            detailData = (ProductOTInvestDetailJsonDataModel) model;
            // datas is read by position with valueAt; at least one entry is needed, and the first
            // supplies balance, tips and contracts.
            detailItem = detailData.datas.valueAt(0);
            balanceAmount = detailItem.trade.balanceAmount;
            // Must run before the adapter is built, because it creates the investItems list the
            // adapter receives.
            jumpToInvest();
            investAdapter = new InvestListAdapter(getActivity(), investItems);
            investList.setAdapter(investAdapter);
            if (StringUtils.isNotEmpty(detailItem.product.extra.paymentTip)) {
                paymentTip.setVisibility(View.VISIBLE);
                paymentTip.setText(detailItem.product.extra.paymentTip);
            }
            if (StringUtils.isNotEmpty(detailItem.product.extra.disclaimerContent)) {
                declarationLayout.setVisibility(View.VISIBLE);
                declaration.setText(detailItem.product.extra.disclaimerContent);
            }
            if (detailItem.contract != null
                    && detailItem.contract.size() > 0) {
                agreementLayout.setVisibility(View.VISIBLE);
                List<LinkSpanUtils.LinkItem> links = new ArrayList<LinkSpanUtils.LinkItem>();
                for (ProductInvestDetailJsonDataModel.Contract contract : detailItem.contract) {
                    LinkSpanUtils.LinkItem link = new LinkSpanUtils.LinkItem();
                    link.url = contract.link;
                    link.name = contract.name;
                    link.enabled = contract.isDynamic;
                    links.add(link);
                }
                // URLs pass through unchanged; each link's enabled flag comes from the contract's
                // isDynamic.
                LinkSpanUtils.setLinkText(getActivity(), agreement, detailItem.product.extra.contractText, links, new LinkSpanUtils.LinkUrlFormatter() {
                    @Override
                    public String formatUrl(int index, String url) {
                        return url;
                    }
                });
            } else {
                // With no contracts there is nothing to agree to, so the button is enabled right
                // away.
                investButton.setEnabled(true);
            }
        }
    }

    /**
     * Rebuilds the rows and the total from detailData. Each entry needs at least three product
     * items, whose values fill the middle columns, and amounts needs an entry at every index of
     * datas, since row i shows amounts[i].
     */
    public void jumpToInvest() {
        totalAmount = BigDecimal.ZERO;
        investItems = new ArrayList<ProductOTInvestFragment.InvestItem>();
        for (int i = 0; i < detailData.datas.size(); i++) {
            ProductInvestDetailJsonDataModel data = detailData.datas.valueAt(i);
            InvestItem item = new InvestItem();
            item.title = data.product.name;
            item.value1 = data.product.item.get(0).value;
            item.value2 = data.product.item.get(1).value;
            item.value3 = data.product.item.get(2).value;
            item.amountText = NumberUtils.getFormatter(2, true).format(amounts[i]) + "元";
            investItems.add(item);
            // The total comes from the server's display strings, with the thousands separators
            // removed, not from the amounts argument. For example, "1,234.50" plus "500.00" gives
            // 1734.50.
            totalAmount = totalAmount.add(new BigDecimal(data.trade.totalAmountDisplay.replaceAll(",", "").trim()));
        }
        // The total is formatted to two decimals once and used twice: with the "元" suffix for the
        // summary and bare for investValue3.
        String totalString = NumberUtils.getFormatter(2, true).format(totalAmount.toPlainString());
        String totalText = totalString + "元";
        investValue1.setText(totalText);
        investValue3.setText(totalString);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_invest) {
            // The double balance is converted through BigDecimal.valueOf before comparing. With a
            // balance of 1500.0 and a total of 1734.50 the result is negative and the
            // insufficient-balance alert shows; with 2000.0 the flow goes on to reload.
            if (BigDecimal.valueOf(balanceAmount).compareTo(totalAmount) < 0) {
                ResponseHandler.create(getActivity(), 1)
                        .showAlert("1|取消,立即充值|15,6|提示|您的可用余额不足，请充值后再进行交易");
            } else {
                reload();
            }
        }
    }

    /**
     * Serves as the step after the invest button: it requests payment data for the first product
     * of the batch. A JSONException while filling the request is printed and the partly filled
     * request is still sent.
     */
    @Override
    protected void reload() {
        JSONObject paymentRequest = new JSONObject();
        try {
            paymentRequest.put("ver", "1.0");
            paymentRequest.put("source", "2");
            paymentRequest.put("sid", sids[0]);
            paymentRequest.put("productId", productIds[0]);
            paymentRequest.put("productCategory", productCategorys[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        investRequester.getInvestPaymentSimple(new ModelCallback() {

            @Override
            public void onResult(JsonModel data) {
                // Only a null result or an empty payment list is skipped; the cast runs before the
                // check.
                paymentData = (ProductInvestPaymentJsonDataModel) data;
                if (paymentData != null && paymentData.payment.size() > 0) {
                    // The first payment option is rewritten to pay the whole batch total, so a
                    // total of 1734.50 gives amount "1734.50" and a display of its two-decimal
                    // form plus "元".
                    paymentData.payment.get(0).amount = totalAmount
                            .toPlainString();
                    paymentData.payment.get(0).paymentMethod = "1";
                    paymentData.payment.get(0).amountDisplay = NumberUtils
                            .getFormatter(2, true)
                            .format(totalAmount.toPlainString())
                            + "元";
                    // The list is replaced by a new one holding only that first option, so just
                    // that option is bound to the dialog.
                    List payment = new ArrayList();
                    payment.add(paymentData.payment.get(0));
                    paymentData.payment = payment;

                    // When isSetPassword is "1" the alert asks the user to set a trading password
                    // and no dialog opens; any other value, null included, opens the dialog.
                    if ("1".equals(paymentData.isSetPassword)) {
                        ResponseHandler
                                .create(getActivity(), 1)
                                .showAlert("1|取消,去设置|15,5|提示|您还没有设置交易密码，请设置后再进行交易");
                    } else {
                        showPasswordDialog();
                    }
                }
            }
        }, paymentRequest, true);
    }

    private void showPasswordDialog() {
        // A new widget is created on each call and kept in the inherited loadingView, which the
        // success path dismisses.
        loadingView = new PaymentConfirmWidget(getActivity(), addressContainer);
        loadingView.setScrollEnabled(false);
        // Shows the bare formatted total set by jumpToInvest.
        loadingView.setAmount(investValue3.getText().toString());
        loadingView.setPaymentTypeFirst(true);
        loadingView
                .setPasswordSubmitListener(new PaymentConfirmWidget.OnPasswordSubmitListener() {
                    @Override
                    public void onPasswordSubmit(String password) {
                        // The submitted password is handed to the inherited runScript.
                        runScript(password);
                    }
                });
        loadingView.show();
        // Bound after show, using the payment list trimmed in reload.
        loadingView.bindPaymentData(paymentData);
    }

    /**
     * Builds and sends the batch submission, with message sent as the password field. sids[0]
     * serves as the idempotency id for the whole batch, and the product ids and amounts go as JSON
     * arrays in their argument order.
     */
    @Override
    protected void onWebMessage(String message) {
        JSONObject data = new JSONObject();
        try {
            data.put("from", from);
            data.put("investSource", "0");
            data.put("idempotentId", sids[0]);
            data.put("productIds", new JSONArray(Arrays.asList(productIds)));
            data.put("password", message);
            data.put("investAmounts", new JSONArray(Arrays.asList(amounts)));
            data.put("productPlanType", "JJDI");
            data.put("paymentChannel", "1");
            data.put("paymentMethod", "1");
            data.put("userId", GlobalApp.user.getUserId());
            data.put("remark", "");
            data.put("planType", "5");
            data.put("transactionType", "FROZEN_FUND");

            data.put("channel", "mapp-web");
            data.put("type", "batchJJDI");

            // Called before the request is sent; afterResponse later calls onComplete.
            onFinished(false, "");
            FundApi2.submitBatchInvest(UrlBuilder.buildParams(data.toString()), new ResponseCallback(getActivity()) {

                @Override
                public void onMappSuccess(JsonModel model, ResponseInfo responseInfo) {
                    // The response model is cast straight to the batch result type.
                    onInvestSuccess((ProductBatchInvestJsonDataModel) model, responseInfo);
                }

                @Override
                public void onMappFailure(JsonModel model, ResponseInfo responseInfo) {
                    onInvestFailure((ProductBatchInvestJsonDataModel) model, responseInfo);
                }

                private void onInvestSuccess(ProductBatchInvestJsonDataModel model, ResponseInfo responseInfo) {
                    if (loadingView != null) {
                        loadingView.dismiss();
                    }
                    Bundle data = new Bundle();
                    data.putString("productName", groupName);
                    // Passes the summed total as a plain decimal string, which the success page
                    // formats to two decimals; the keys match the ones that page reads.
                    data.putString("amount", totalAmount.toPlainString());
                    JumpRouter.from(ProductOTInvestFragment.this).withBundle(data).startFragment(ProductOTInvestApplySuccessFragment.class);

                }

                private void onInvestFailure(ProductBatchInvestJsonDataModel model, ResponseInfo responseInfo) {
                }

                @Override
                public void afterResponse() {
                    // Pairs with the onFinished call made before the submission.
                    onComplete();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * One row of the batch list: product name, the first three product item values and the
     * formatted amount with "元".
     */
    public static class InvestItem {
        String title;
        String value1;
        String value2;
        String value3;
        String amountText;
    }

    /**
     * Binds InvestItem rows to the list item layout through InvestItemHolder.
     */
    public static class InvestListAdapter extends ArrayListAdapter {

        public InvestListAdapter(Context context, List dataSource) {
            super(context, dataSource);
        }

        @Override
        protected View createView(int index, ViewGroup parent, LayoutInflater inflater) {
            // Inflated without a parent; the holder then looks up its five text views.
            return inflater.inflate(R.layout.fund_product_otinvest_list_item_layout, null);
        }

        @Override
        protected ViewHolder createViewHolder(int index) {
            return new InvestItemHolder(index);
        }

        public class InvestItemHolder extends ViewHolder<InvestItem> {
            TextView titleText;
            TextView item1Text;
            TextView item2Text;
            TextView item3Text;
            TextView item4Text;

            public InvestItemHolder(int currentIndex) {
                super(currentIndex);
            }

            @Override
            protected void initView(View currentView, int viewIndex) {
                titleText = (TextView) currentView.findViewById(R.id.otinvest_list_tv_title);
                item1Text = (TextView) currentView.findViewById(R.id.otinvest_list_tv_item1);
                item2Text = (TextView) currentView.findViewById(R.id.otinvest_list_tv_item2);
                item3Text = (TextView) currentView.findViewById(R.id.otinvest_list_tv_item3);
                item4Text = (TextView) currentView.findViewById(R.id.otinvest_list_tv_item4);
            }

            @Override
            protected void updateView(InvestItem object, boolean isSelected) {
                titleText.setText(object.title);
                item1Text.setText(object.value1);
                item2Text.setText(object.value2);
                item3Text.setText(object.value3);
                item4Text.setText(object.amountText);
            }
        }
    }
}
