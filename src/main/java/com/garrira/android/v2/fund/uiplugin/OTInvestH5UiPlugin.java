/*
 * Handles the H5 page for OT group investment. onCreateView registers OTInvestTaskPlugin, and HTTP
 * code 15 counts as pre-handled. taskGoOTTradeProcess parses the page's parameters and asks
 * InvestActions for the amount assigned to each group member. It then runs a batch pre-check and
 * opens ProductOTInvestFragment. A single LoadCallback receives every stage and tells them apart
 * by the type of model returned.
 */
package com.garrira.android.v2.fund.uiplugin;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrira.android.common.action.ResponseContext;
import com.garrira.android.common.activity.BaseActivity2;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductOTInvestAssignedAmountJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductOTInvestPreCheckJsonDataModel;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.h5.uiplugin.FinanceProductDetailBaseH5UiPlugin;
import com.garrira.android.v2.base.component.jump.JumpRouter;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.fund.biz.InvestActions;
import com.garrira.android.v2.fund.fragment.ProductOTInvestFragment;
import com.garrira.android.v2.fund.taskplugin.OTInvestTaskPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * OT产品 H5页面相应的 UI操作
 */
public class OTInvestH5UiPlugin extends FinanceProductDetailBaseH5UiPlugin {
    /**
     * Recreated on each taskGoOTTradeProcess call; the callback needs it to start the batch
     * pre-check once amounts arrive.
     */
    private InvestActions mFundProductInvestBiz;

    public OTInvestH5UiPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public View onCreateView(View root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(root, inflater, container, savedInstanceState);
        // A new OTInvestTaskPlugin instance is added each time the view is created.
        getTaskVC().getH5TaskPluginManager().addTaskPlugin(new OTInvestTaskPlugin(getTaskVC()));
        return rootView;
    }

    @Override
    public boolean onPreHandleHttpCode(int code, ResponseContext context) {
        // Code 15 returns true without consulting the base class; other codes defer to it.
        return code == 15 || super.onPreHandleHttpCode(code, context);
    }

    public void taskGoOTTradeProcess(JSONObject msg){
        // The "params" value is a JSON string holding productIds, productCategorys, amount, from,
        // groupId, groupName and riskLevels; a JSONException is printed and nothing is requested.
        String params = msg.optString("params");
        try {
            final JSONObject jsonObject = new JSONObject(params);
            JSONArray paramsJSON = jsonObject.optJSONArray("productIds");
            final String[] productIds = new String[paramsJSON.length()];
            for (int i=0;i < paramsJSON.length(); i++){
                productIds[i]=paramsJSON.getString(i);
            }
            JSONArray productCategorysJSON = jsonObject.optJSONArray("productCategorys");
            final String[] productCategorys = new String[productCategorysJSON.length()];
            for (int i=0;i < productCategorysJSON.length(); i++){
                productCategorys[i]=productCategorysJSON.getString(i);
            }
            final String amount = jsonObject.optString("amount");
            final String from = jsonObject.optString("from");
            final String groupId = jsonObject.optString("groupId");
            final String groupName = jsonObject.optString("groupName");
            JSONArray riskLevelsJSON = jsonObject.optJSONArray("riskLevels");
            int riskLevel = 0;
            int riskTypeIndex = 0;
            // Keeps the index of the highest risk level; a tie keeps the earlier one. Example:
            // ["2","4","4"] gives riskLevel 4 and index 1, and all zeros leave index 0.
            for (int i=0;i < riskLevelsJSON.length(); i++){
                int risk=Integer.parseInt(riskLevelsJSON.getString(i));
                if(risk > riskLevel){
                    riskLevel = risk;
                    riskTypeIndex = i;
                }
            }
            final int riskTypeIndexTemp = riskTypeIndex;
            // Sized to the product ids and filled from the assigned-amount response in the same
            // order; the pre-check and the fragment bundle both read it.
            final String[] amounts=new String[productIds.length];
            LoadCallback callback = new LoadCallback(){
                @Override
                public void onFinished(boolean openDefaultNotice,String errorMsg) {
                    // Shows the loading indicator with the error message and notice flag that
                    // InvestActions provides.
                    LoadingHelper.getInstance().show(getTaskVC().getActivity(),errorMsg,openDefaultNotice);
                }

                @Override
                public void onComplete() {
                    LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
                }

                @Override
                public void onSuccess(JsonModel jsonModel) {
                    if(jsonModel != null){
                        // First stage: the assigned amounts for the group have arrived.
                        if(jsonModel instanceof ProductOTInvestAssignedAmountJsonDataModel){
                            ProductOTInvestAssignedAmountJsonDataModel pojo = (ProductOTInvestAssignedAmountJsonDataModel)jsonModel;
                            if(pojo.fundGroupMembersList == null){
                                onComplete();
                            } else {
                                for(int i=0;i < pojo.fundGroupMembersList.length;i++){
                                    amounts[i]=String.valueOf(pojo.fundGroupMembersList[i].investAmount);
                                }
                                // Pre-check runs only when every product id and amount is
                                // non-empty and the two arrays match in length; otherwise loading
                                // is dismissed and the flow stops.
                                if(StringUtils.isAnyEmpty(productIds) || StringUtils.isAnyEmpty(amounts) || (productIds.length != amounts.length)){
                                    onComplete();
                                } else{
                                    mFundProductInvestBiz.batchPreCheck(productIds, amounts, riskTypeIndexTemp);
                                }
                            }
                        } else if(jsonModel instanceof ProductOTInvestPreCheckJsonDataModel) {
                            ProductOTInvestPreCheckJsonDataModel pojo = (ProductOTInvestPreCheckJsonDataModel)jsonModel;
                            JumpRouter.from(getTaskVC().getActivity())
                                    .withBundle(buildInvestBundle(pojo))
                                    .start(ProductOTInvestFragment.class);
                        }

                    }
                }

                @Override
                public void onFailure2(JsonModel jsonModel) {
                    // Loading is dismissed on every failure before the model is inspected.
                    onComplete();

                    if (jsonModel != null && getTaskVC().getActivity() instanceof BaseActivity2) {
                        if(jsonModel instanceof ProductOTInvestPreCheckJsonDataModel) {
                            ProductOTInvestPreCheckJsonDataModel pojo = (ProductOTInvestPreCheckJsonDataModel)jsonModel;
                            // A failed pre-check stores the jump bundle only when risk info is
                            // present and every entry has a sid; an empty list or any missing sid
                            // ends the flow.
                            if(pojo.riskInfos.size() == 0){
                                return;
                            } else {
                                for(int i=0;i < pojo.riskInfos.size();i++){
                                    ProductInvestPreCheckJsonDataModel dataModel = pojo.riskInfos.get(i);
                                    if(dataModel == null || StringUtils.isEmpty(dataModel.sid)){
                                        //BatchPreCheck风控校验中有任意错误
                                        return;
                                    }
                                }
                                setJumpInvestBundle(buildInvestBundle(pojo));
                            }
                        }
                    }
                }

                // The sids keep the order of riskInfos, next to the product ids, categories and
                // amounts from this call.
                private Bundle buildInvestBundle(ProductOTInvestPreCheckJsonDataModel model){
                    Bundle bundle = new Bundle();
                    // Key spelled "fragment_instace" as given; it names the fragment class to
                    // open.
                    bundle.putString("fragment_instace", ProductOTInvestFragment.class.getName());
                    String[] sids = new String[model.riskInfos.size()];
                    for(int i=0;i < model.riskInfos.size();i++){
                        ProductInvestPreCheckJsonDataModel dataModel = model.riskInfos.get(i);
                        sids[i]=dataModel.sid;
                    }
                    bundle.putStringArray("sids",sids);
                    bundle.putStringArray("productIds", productIds);
                    bundle.putStringArray("productCategorys", productCategorys);
                    bundle.putStringArray("amounts", amounts);
                    bundle.putString("from",from);
                    bundle.putString("groupId", groupId);
                    bundle.putString("groupName", groupName);
                    return bundle;
                }
            };
            FragmentActivity activity = getTaskVC().getActivity();
            // The callback is created before this object and receives every stage's result;
            // requestAssignedAmount starts the sequence.
            mFundProductInvestBiz = new InvestActions(callback,activity);
            mFundProductInvestBiz.requestAssignedAmount(groupId,amount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
