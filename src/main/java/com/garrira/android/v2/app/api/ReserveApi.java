/*
 * Declares the reservation and product investment calls. Each one form-POSTs the caller's field
 * map to the private service path, is distinguished by its requestCode, and is typed by the model
 * its ModelCallback expects. The names describe a sequence: check, confirm and create a
 * reservation, pay, then read the invest result. The interface imposes no order, so callers must
 * sequence the calls and put whatever each step needs into its field map.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.LJBOpenDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.LJBOpenJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestPaymentJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ProductInvestSuccessJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.RecentDealInfoJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.RecentReserveListJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveCheckJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveCloudDataJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveConfirmJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveCreateJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveDetailJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveFeeComputeJsonDataModel;
import com.garrira.android.v2.app.api.entity.finance.ReserveMsgSchemaJumpModel;
import com.garrira.android.v2.base.net.ModelCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The three calls at the end differ from the rest. queryReserve returns the generic JsonModel
 * instead of a specific model. Its two neighbours use requestCodes M7788 and M7787, for fee
 * computation and for reading the push message schema config.
 */
public interface ReserveApi {

    /**
     * The parameter is named params here rather than fieldMap, but it is sent as form fields just
     * the same.
     */
    @CustomAnnotation(key = "requestCode", value = "M6125")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getReserveDetail(
            @FieldMap Map<String, String> params,
            ModelCallback<ReserveDetailJsonDataModel> callback
    );

    @CustomAnnotation(key = "requestCode", value = "M6150")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getReserveCloudData(@FieldMap Map<String, String> params,
                             ModelCallback<ReserveCloudDataJsonDataModel> callback);

    /**
     * getRecentDealInfo and getRecentReserveList each parse into their own model and take only the
     * field map. Any ids or filters the server expects must therefore be put in the map by the
     * caller.
     */
    @CustomAnnotation(key = "requestCode", value = "M6152")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getRecentDealInfo(
            @FieldMap Map<String, String> params,
            ModelCallback<RecentDealInfoJsonDataModel> callback
    );

    @CustomAnnotation(key = "requestCode", value = "M6153")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getRecentReserveList(
            @FieldMap Map<String, String> params,
            ModelCallback<RecentReserveListJsonDataModel> callback
    );

    /**
     * checkReserve, confirmReserve and createReserve each have their own requestCode and result
     * model. Changing one call's model type does not affect the others.
     */
    @CustomAnnotation(key = "requestCode", value = "M8071")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void checkReserve(
            @FieldMap Map<String, String> params,
            ModelCallback<ReserveCheckJsonDataModel> callback
    );

    @CustomAnnotation(key = "requestCode", value = "M8074")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void confirmReserve(
            @FieldMap Map<String, String> params,
            ModelCallback<ReserveConfirmJsonDataModel> callback
    );

    @CustomAnnotation(key = "requestCode", value = "M8089")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void createReserve(
            @FieldMap Map<String, String> params,
            ModelCallback<ReserveCreateJsonDataModel> callback
    );

    @CustomAnnotation(key = "requestCode", value = "M8110")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void payProductInvest(@FieldMap Map<String, String> params,
                          ModelCallback<ProductInvestPaymentJsonDataModel> callback);

    /**
     * getInvestSuccessInfo and getInvestSuccessStatus share ProductInvestSuccessJsonDataModel but
     * send different requestCodes, M8085 and M8078. That one model must fit both responses, so a
     * field added for one call will simply be absent in the other.
     */
    @CustomAnnotation(key = "requestCode", value = "M8085")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getInvestSuccessInfo(@FieldMap Map<String, String> params,
                              ModelCallback<ProductInvestSuccessJsonDataModel> callback);

    @CustomAnnotation(key = "requestCode", value = "M8077")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getProductInvestDetail(@FieldMap Map<String, String> params,
                                ModelCallback<ProductInvestDetailJsonDataModel> callback);

    @CustomAnnotation(key = "requestCode", value = "M8078")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getInvestSuccessStatus(@FieldMap Map<String, String> params,
                                ModelCallback<ProductInvestSuccessJsonDataModel> callback);

    /**
     * The two LJB calls pair up. getLjbOpenDetail reads details into LJBOpenDetailJsonDataModel,
     * while openLjb returns LJBOpenJsonDataModel as the result of opening.
     */
    @CustomAnnotation(key = "requestCode", value = "M2165")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getLjbOpenDetail(@FieldMap Map<String, String> params,
                          ModelCallback<LJBOpenDetailJsonDataModel> callback);

    @CustomAnnotation(key = "requestCode", value = "M2166")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void openLjb(@FieldMap Map<String, String> params,
                 ModelCallback<LJBOpenJsonDataModel> callback);

    /**
     * 投前验证
     */
    @CustomAnnotation(key= "requestCode", value = "M8088")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void queryReserve(@FieldMap Map<String, String> fieldMap,
                      ModelCallback<JsonModel> callback);

    /**
     * 保留费测试计算
     */
    @CustomAnnotation(key= "requestCode", value = "M7788")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void computeReserveFee(@FieldMap Map<String, String> fieldMap,
                      ModelCallback<ReserveFeeComputeJsonDataModel> callback);

    /**
     * 消息推送Schema配置读取Api
     */
    @CustomAnnotation(key= "requestCode", value = "M7787")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getReserveMsgSchemaJump(@FieldMap Map<String, String> fieldMap,
                            ModelCallback<ReserveMsgSchemaJumpModel> callback);
}
