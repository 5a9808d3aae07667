package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CancelUnbindingModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.ChangeCardWayModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.CurBankCardModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.LoginPwdModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UnbindCardModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UploadDocDataModel;
import com.garrira.android.v2.app.api.entity.myaccount.changebankcard.UploadResultModel;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Every card-change step posts to the same private path and is told apart only by its requestCode,
 * from M7301 to M7313. Each code must stay paired with the model that its response is parsed into.
 * CurBankCardModel is also filled by FaceCheckApi.loadCurrentCard under M7315, so a field change
 * there affects both calls. getCardChangeResult returns a plain JsonModel, so callers get no typed
 * payload from it.
 */
public interface ChangeBankCardApi {

    /**
     * 获取更换银行卡方式
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7302") void getChangeCardWay(@FieldMap Map<String, String> params, ResponseCallback<ChangeCardWayModel> callback);

    /**
     * 更换银行卡的条件检查
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7301") void getCardChangeResult(@FieldMap Map<String, String> params, ResponseCallback<JsonModel> callback);

    /**
     * 获取当前绑定卡信息
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7312") void getCurBankCard(@FieldMap Map<String, String> params, ResponseCallback<CurBankCardModel> callback);

    /**
     * 解绑银行卡
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7303") void getUnbindCard(@FieldMap Map<String, String> params, ResponseCallback<UnbindCardModel> callback);

    /**
     * 获取上传资料数据
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7304") void uploadDocData(@FieldMap Map<String, String> params, ResponseCallback<UploadDocDataModel> callback);

    /**
     * 获取上传结果
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7305") void getUploadResult(@FieldMap Map<String, String> params, ResponseCallback<UploadResultModel> callback);

    /**
    * 撤销换卡方式
    */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7307") void cancelUnbinding(@FieldMap Map<String, String> params, ResponseCallback<CancelUnbindingModel> callback);

   /**
     * 登录密码验证
     */
    @FormUrlEncoded @POST("/mapp/service/private")
    @CustomAnnotation(key = "requestCode", value = "M7313") void getLoginPwd(@FieldMap Map<String, String> params, ResponseCallback<LoginPwdModel> callback);
}
