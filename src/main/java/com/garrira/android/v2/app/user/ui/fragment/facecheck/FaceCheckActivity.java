/*
 * Hosts a face check. Launch extras choose the flow: the bank-update and asset-control types go to
 * their own face pages through NavigationFacade, and any other type, including null, starts
 * FaceCheckFragment. The outcome returns through FaceCheckResultListener. Only the exchange type
 * with resultId "00" either returns card flags to the caller or opens a success page; every other
 * outcome just finishes the activity.
 */
package com.garrira.android.v2.app.user.ui.fragment.facecheck;

import android.content.Intent;
import android.os.Bundle;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CurBankCardModel;
import com.garrira.android.v2.app.user.util.FaceCheckType;
import com.garrira.android.v2.app.user.navigation2.NavigationFacade;
import com.garrira.android.v2.base.component.GarriraBaseActivityV2;
import com.garrira.android.v2.base.net.model.JsonModel;

public class FaceCheckActivity extends GarriraBaseActivityV2 implements FaceCheckFragment.FaceCheckResultListener{
    private boolean needGoActivityResult;
    private String faceCheckType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle args = new Bundle();
        boolean isPCTask = false;
        if (intent != null) {
            args = intent.getExtras();
            if (args != null) {
                isPCTask = args.getBoolean("is_pc_task", false);
                faceCheckType = args.getString("face_check_type");
                // Decides later whether an exchange result is returned to the caller with
                // setResult or shown on a success page.
                needGoActivityResult = args.getBoolean("isNeedGoActivityResult", false);
            }
        }
        // Calling equals on the constant's code keeps a null faceCheckType safe; null falls
        // through to the default fragment.
        if (FaceCheckType.FACE_CHECK_FOR_BANK_UPDATE.getCode().equals(faceCheckType)) {
            NavigationFacade.gotoQuickBindFacePage(args, this, isPCTask, false, false);
        } else if (FaceCheckType.FACE_CHECK_FOR_ASSET_CONTROL.getCode().equals(faceCheckType)) {
            NavigationFacade.gotoAssetControlFacePage(args, this, isPCTask, false, false);
        } else {
            FaceCheckBaseFragment.start(args, this, FaceCheckFragment.class);
        }
    }

    @Override
    public void onFaceCheckResult(JsonModel jsonModel, String errorMsg) {
        // Only the exchange type is handled, and the cast assumes the model for that type is a
        // CurBankCardModel.
        if (jsonModel!=null && FaceCheckType.FACE_CHECK_FOR_EXCHANGE.getCode().equals(faceCheckType)) {

            CurBankCardModel curBankCardModel = (CurBankCardModel) jsonModel;
            if ("00".equals(curBankCardModel.resultId)) {
                if(needGoActivityResult){
                    Intent intent = new Intent();
                    intent.putExtra("isSuccess", true);
                    intent.putExtra("isFinanceCardExist", curBankCardModel.isFinanceCardExist);
                    intent.putExtra("isSalaryCardExist", curBankCardModel.isSalaryCardExist);
                    intent.putExtra("isLoanCardExist", curBankCardModel.isLoanCardExist);
                    intent.putExtra("successTips", curBankCardModel.successTips);
                    // The result code 0x103 and these extras are what the caller receives when
                    // isNeedGoActivityResult was set.
                    this.setResult(0x103,intent);
                    finish();
                }else{
                    // The success page is opened from GlobalApp.topActivity, not from this
                    // activity.
                    NavigationFacade.gotoFaceCheckSuccessPage(GlobalApp.topActivity,curBankCardModel,false);
                }
                // Skips the final finish: the result branch has already finished, and the
                // success-page branch leaves this activity open.
                return;
            }
        }
        // A null model, a non-exchange type or any resultId other than "00" closes the activity
        // without setting a result.
        finish();
    }

}
