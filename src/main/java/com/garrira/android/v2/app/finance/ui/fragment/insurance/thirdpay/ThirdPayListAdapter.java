/*
 * Backs a list of third-party payment orders. Each row shows the product name, two dates, the
 * formatted premium and a pay button whose state depends on the order's status fields. The
 * controller fills the adapter through setProposalNos and setEntries, and getView recycles rows
 * through ViewHolder before bindItem fills them. Tapping an enabled button builds an
 * InvestPresenter2 whose callback shows and hides a loading dialog; on response code 66 it opens
 * RootControllerActivity with a bundle naming the purchase fragment. One
 * InsuranceComponent.isInsuranceUrl test on the order's insurance type picks both the request sent
 * and the fragment class opened, so the two branches must change together.
 */
package com.garrira.android.v2.app.finance.ui.fragment.insurance.thirdpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.insurance.R;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.thirdpay.ThirdPayListGson;
import com.garrira.android.v2.app.common.ui.fragment.GarriraBaseUIFragment;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.InvestPresenter2;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.insurance.InsuranceComponent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.common.RootControllerActivity;

public class ThirdPayListAdapter extends BaseAdapter {
    /**
     * Cast to Activity for the loading dialog, the presenter and the jump router, so it must be an
     * Activity context or a tap throws ClassCastException.
     */
    private Context context;
    /**
     * The adapter's own list: setEntries copies the caller's items into it, so later changes to
     * the caller's list do not reach the adapter.
     */
    private List<ThirdPayListGson.BzxOrderListEntity> entries = new ArrayList<ThirdPayListGson.BzxOrderListEntity>();
    /**
     * Comma-joined proposal numbers for the whole request, passed unchanged into every pay jump's
     * bundle as proposalNos; null until set.
     */
    private String proposalNos;
    private GarriraBaseUIFragment fragment;

    public ThirdPayListAdapter(Context context, GarriraBaseUIFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setProposalNos(String proposalNos) {
        this.proposalNos = proposalNos;
    }

    /**
     * The list passed in must not be null, because addAll throws on null; the refresh call then
     * redraws the visible rows.
     */
    public void setEntries(List<ThirdPayListGson.BzxOrderListEntity> entries) {
        this.entries.clear();
        this.entries.addAll(entries);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id, so ids do not follow an order across setEntries
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, so the list does not apply the root layout's
            // params.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_insurance_paylist, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.insurance_thirdpay_name);
            holder.currentDateView = (TextView) convertView.findViewById(R.id.insurance_list_current_date_value);
            holder.effectiveDateView = (TextView) convertView.findViewById(R.id.insurance_effective_date);
            holder.amountView = (TextView) convertView.findViewById(R.id.insurance_pay_amount);
            holder.payButton = (Button) convertView.findViewById(R.id.insurance_pay_btn);
            // The button's original text colors and background are saved once per inflated row, so
            // a recycled row last drawn in the disabled style can be restored when it is bound to
            // a payable order.
            holder.payTextColors = holder.payButton.getTextColors();
            holder.payBackground = holder.payButton.getBackground();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(position, holder);
        return convertView;
    }

    private void bindItem(final int position, ViewHolder holder) {
        // With rows present, the position comes from getView and lies within the list's size.
        if (this.entries.size() != 0) {
            final ThirdPayListGson.BzxOrderListEntity entry = this.entries.get(position);
            holder.nameView.setText(entry.productName);
            holder.currentDateView.setText(entry.currentDateDisplay);
            holder.effectiveDateView.setText(entry.beginDateDisplay);
            holder.amountView.setText(NumberUtils.formatTrimmedString(String.valueOf(entry.totalPremium)));
            // 去支付
            if ("1700".equals(entry.status) && "1".equals(entry.isPayed)) {
                holder.payButton.setEnabled(true);
                holder.payButton.setTextColor(holder.payTextColors);
                holder.payButton.setBackgroundDrawable(holder.payBackground);
                holder.payButton.setText("去支付");
                // Each bind creates a new listener that captures this row's entry, so a recycled
                // row never pays for the order it showed earlier.
                holder.payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // 去支付点击
                        InvestPresenter2 investPresenter2 = new InvestPresenter2(new LoadCallback() {
                            @Override
                            public void onFinished(boolean canCancel, String loadingMsg) {
                                // The presenter asks for the loading dialog through onFinished,
                                // and onComplete closes it.
                                LoadingHelper.getInstance().show((Activity) context, loadingMsg, canCancel);
                            }

                            @Override
                            public void onComplete() {
                                LoadingHelper.getInstance().dismiss((Activity) context);
                            }

                            @Override
                            public void onSuccess(JsonModel resonse) {
                                ProductInvestPreCheckJsonDataModel dataModel = (ProductInvestPreCheckJsonDataModel) resonse;
                                if (dataModel != null) {
                                    // Only code 66 opens the purchase page; other codes and
                                    // onFailure2 leave the screen as it is.
                                    if ("66".equals(dataModel.code)) {
                                        Bundle bundle = new Bundle();
                                        //根据保险类型判断走哪个新旧版本的购买流程
                                        if (InsuranceComponent.isInsuranceUrl(entry.insuranceType)) {
                                            bundle.putString("fragment_instace", new InsuranceThirdPayInvestFragment().getClass().getName());
                                        } else {
                                            bundle.putString("fragment_instace", new InsuranceThirdPayInvestFragmentV2().getClass().getName());
                                        }
                                        bundle.putString("sid", dataModel.sid);
                                        bundle.putString("amount", String.valueOf(entry.totalPremium));
                                        bundle.putString("productId", String.valueOf(entry.productId));
                                        bundle.putString("proposalNo", entry.proposalNo);
                                        bundle.putString("insuranceType", entry.insuranceType);
                                        bundle.putString("proposalNos", proposalNos);
                                        bundle.putString("orderId", entry.orderId);
                                        // CLEAR_TOP with SINGLE_TOP reuses a
                                        // RootControllerActivity already in the task and removes
                                        // the activities above it, instead of stacking a new copy.
                                        JumpRouter.from((Activity) context).setBundle(bundle).
                                                startActivity(RootControllerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    }
                                }
                            }

                            @Override
                            public void onFailure2(JsonModel resonse) {

                            }
                        }, (Activity) context);
                        //根据保险类型判断走哪个新旧版本的购买流程
                        if (InsuranceComponent.isInsuranceUrl(entry.insuranceType)) {
                            // The insurance branch sends only the product, amount and order id;
                            // the other branch builds the full JSON body below.
                            investPresenter2.investPreCheck(entry.productId, String.valueOf(entry.totalPremium), entry.orderId);
                        } else {
                            JSONObject postData = new JSONObject();
                            try {
                                // If a put throws, the exception is only printed and the partly
                                // filled body is still sent.
                                postData.put("ver", "1.0");
                                postData.put("source", "2");
                                postData.put("isCheckSQ", "0");
                                postData.put("productId", entry.productId);
                                postData.put("amount", String.valueOf(entry.totalPremium));
                                postData.put("orderId", entry.orderId);
                                postData.put("productCategory", entry.insuranceType);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            investPresenter2.investWithRiskCheck(postData, null);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                // The disabled style uses a fixed grey and its own drawable; the colors and
                // background saved in getView undo this when the row is reused.
                holder.payButton.setEnabled(false);
                holder.payButton.setText("已支付");
                holder.payButton.setTextColor(Color.parseColor("#697d91"));
                holder.payButton.setBackgroundResource(R.drawable.button_disable_third_pay);
            }
        }
    }

    /**
     * Caches a row's views and the pay button's original styling, and is stored on the row view
     * through setTag.
     */
    static class ViewHolder {
        TextView nameView;
        TextView currentDateView;
        TextView effectiveDateView;
        TextView amountView;
        Button payButton;
        ColorStateList payTextColors;
        Drawable payBackground;
    }
}
