/*
 * Builds the SuccessViewModel for a result page from the caller's texts and an optional server
 * result.
 */
package com.garrira.android.v2.fund.model;

import android.text.TextUtils;

import com.garrira.android.v2.app.api.entity.fund.ResultSuccessModel;

public class FundSuccessFactory {
    public static FundSuccessModels.SuccessViewModel createViewModel(ResultSuccessModel successModel, int type, String title, String subtitle, String remark) {
        FundSuccessModels.SuccessViewModel viewModel = new FundSuccessModels.SuccessViewModel();
        viewModel.setType(type);
        // types 2 and 3 get the 货基宝 prefix
        if (type == 2 || type == 3) {
            viewModel.setTitle("货基宝-" + title);
        } else {
            viewModel.setTitle(title);
        }

        viewModel.setSubtitle(subtitle);
        viewModel.setRemark(remark);
        // The time list, amount and tip are set only when the result and its step list are
        // present.
        if (successModel != null && successModel.step != null) {
            viewModel.setTimeList(successModel.step);
            // The amount gets the 份 unit unless it already ends with it: 100 becomes 100份, and
            // 100份 stays as it is.
            if (successModel.amount.endsWith("份")) {
                viewModel.setAmount(successModel.amount);
            } else {
                viewModel.setAmount(successModel.amount + "份");
            }

            // An empty tip leaves tipMsg null, so FundSuccessBuilder makes no text section.
            if (!TextUtils.isEmpty(successModel.tipMsg)) viewModel.setTipMsg(successModel.tipMsg);

        }
        return viewModel;
    }
}
