/*
 * Opens an investment detail screen from URL parameters. createBundle copies six lowercase query
 * parameters into camel-case bundle keys, and open moves them into the numbered text fields of a
 * TextItemData. showInvestDetail then either skips the network step or asks GroupInvestPresenter
 * for the common invest detail, and both paths end in openInvestDetail. openInvestDetail merges
 * the URL values with the server values into an AccountInvestListBusinessModel item and hands it
 * to BusFacade.goAccountInvestDetail.
 */
package com.garrira.android.common.jump2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.garrira.android.GarriraApplication;
import com.garrira.android.common.constant.JumpHandler;
import com.garrira.android.common.jump.ParsedUrl;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.finance.CommonInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.AccountInvestListBusinessModel;
import com.garrira.android.v2.app.finance.bridge.BusFacade;
import com.garrira.android.v2.app.finance.callback.LoadCallback;
import com.garrira.android.v2.app.finance.invest.GroupInvestPresenter;
import com.garrira.android.v2.app.finance.model.TextItemData;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.HashMap;

public class InvestDetailJump extends JumpHandler
{
    @Override
    public Bundle createBundle(ParsedUrl parsedUrl)
    {
        Bundle bundle = new Bundle();
        HashMap<String, String> parmas = parsedUrl.params;
        // HashMap lookup is case-sensitive, so the URL keys must match these lowercase spellings
        // exactly; for example "productId" instead of "productid" yields null.
        String tradeId = parmas.get("investmentid");
        String productId = parmas.get("productid");
        String productCategory = parmas.get("productcategory");
        String productCode = parmas.get("productcode");
        String productType = parmas.get("producttype");
        String skipRequest = parmas.get("skiprequest");
        bundle.putString("investmentId", tradeId);
        bundle.putString("productId", productId);
        bundle.putString("productCategory", productCategory);
        bundle.putString("productCode", productCode);
        bundle.putString("productType", productType);
        bundle.putString("skipRequest", skipRequest);
        return bundle;
    }

    @Override
    public void open(final Context context, Bundle bundle)
    {
        // The field mapping is first = investmentId, second = productCategory, third = productId,
        // fourth = productCode, fifth = productType, sixth = skipRequest, and openInvestDetail and
        // the presenter read the fields in this same mapping.
        final TextItemData textItemData = new TextItemData();
        textItemData.firstText = bundle.getString("investmentId");
        textItemData.thirdText = bundle.getString("productId");
        textItemData.secondText = bundle.getString("productCategory");
        textItemData.fourthText = bundle.getString("productCode");
        textItemData.fifthText = bundle.getString("productType");
        textItemData.sixthText = bundle.getString("skipRequest");

        // A null context or one that is not an Activity falls back to
        // GarriraApplication.topActivity.
        final Activity activity = context != null && context instanceof Activity ? (Activity)context : GarriraApplication.topActivity;

        showInvestDetail(activity, textItemData);

    }

    private void showInvestDetail(final Activity activity, final TextItemData textItemData)
    {
        // 如果skipRequest为1的话，则不需查询，直接传过去；否则需要去查询
        if ("1".equals(textItemData.sixthText)) {
            // On this path an empty model is passed, so the server-side fields (product name,
            // subcategory, dates, transferSwitch) keep the model's defaults, and productCode is
            // whatever the URL gave.
            openInvestDetail(activity, new CommonInvestDetailJsonDataModel(), textItemData);
        } else {
            GroupInvestPresenter groupPresenter = new GroupInvestPresenter(new LoadCallback()
            {
                @Override
                public void onFinished(boolean success, String error)
                {
                    // Every finished request shows the loading helper's result state with the
                    // error text, whether it succeeded or not.
                    LoadingHelper.getInstance().show(activity, error, success);
                }

                @Override
                public void onComplete() {
                    LoadingHelper.getInstance().dismiss(activity);
                }

                @Override
                public void onSuccess(JsonModel jsonModel)
                {
                    // The cast assumes the presenter delivers a CommonInvestDetailJsonDataModel,
                    // and a null result opens nothing.
                    CommonInvestDetailJsonDataModel acctDetailJsonModel = (CommonInvestDetailJsonDataModel)jsonModel;
                    if(acctDetailJsonModel != null)
                    {
                        openInvestDetail(activity,acctDetailJsonModel,textItemData);
                    }
                }

                // The failure callback is empty, so apart from what onFinished shows, a failed
                // request opens no screen.
                @Override
                public void onFailure2(JsonModel jsonModel)
                {
                }

            }, activity);
            // The presenter gets the same TextItemData that openInvestDetail later reads, so the
            // request and the opened screen use the same ids.
            groupPresenter.getCommonInvestDetail(textItemData);
        }
    }

    private void openInvestDetail(Activity activity,
                                  CommonInvestDetailJsonDataModel acctDetailJsonModel, TextItemData textItemData) {
        if(acctDetailJsonModel != null) {
            AccountInvestListBusinessModel.DataEntityItem item =
                    new AccountInvestListBusinessModel.DataEntityItem();

            AccountInvestListBusinessModel.ProductInfoEntity productInfo =
                    new AccountInvestListBusinessModel.ProductInfoEntity();
            item.productInfo = productInfo;

            // Long.parseLong throws NumberFormatException on text that is not numeric, such as
            // "abc", while an empty or null id skips the assignment and leaves productId at its
            // default.
            if (StringUtils.isNotEmpty(textItemData.thirdText)) {
                productInfo.productId = Long.parseLong(textItemData.thirdText);
            }

            productInfo.productCategory = textItemData.secondText;
            productInfo.productSubCategory = acctDetailJsonModel.subProductCategory;
            productInfo.productName = acctDetailJsonModel.product_name;
            // A non-empty productCode from the URL wins, and the server's product_code is used
            // only when the URL gave none.
            if(StringUtils.isEmpty(textItemData.fourthText)) {
                productInfo.productCode = acctDetailJsonModel.product_code;
            } else {
                productInfo.productCode = textItemData.fourthText;
            }
            productInfo.type = textItemData.fifthText;

            if (StringUtils.isNotEmpty(textItemData.firstText)) {
                item.investmentId = Long.parseLong(textItemData.firstText);
            }

            item.transferSwitch = acctDetailJsonModel.transferSwitch;

            // investForProduct becomes 0 only when both startAt and scheduledEndAt are non-empty;
            // for example, startAt set with scheduledEndAt empty keeps it at 1.
            int investForProduct = 1;
            if(StringUtils.isNotEmpty(acctDetailJsonModel.startAt)
                    && StringUtils.isNotEmpty(acctDetailJsonModel.scheduledEndAt)) {
                investForProduct = 0;
            }

            item.startAt = acctDetailJsonModel.startAt;
            item.scheduledEndAt = acctDetailJsonModel.scheduledEndAt;
            item.interestStartAt = acctDetailJsonModel.interestStartAt;
            item.endTime = acctDetailJsonModel.endTime;
            BusFacade.goAccountInvestDetail(activity, investForProduct, item);
        }
    }
}
