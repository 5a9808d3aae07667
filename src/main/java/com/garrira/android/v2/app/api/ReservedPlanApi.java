/*
 * Declares the scheduled saving plan calls: plan info and the next random notice date; creating,
 * updating and cancelling a plan; single products, product lists, invest details and invest
 * records. Each call form-POSTs the caller's fields to the private service path with its own
 * requestCode and parses into its own model. Create returns ReservedCrudSidJsonModel, while update
 * and cancel share ReservedCrudResultJsonModel. The create response therefore has a different
 * shape from the other two writes.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudResultJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedCrudSidJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedInvestDetail;
import com.garrira.android.v2.app.api.entity.finance.ReservedInvestRecordModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedNextFireDate;
import com.garrira.android.v2.app.api.entity.finance.ReservedPlanInfoJsonModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedProductsListModel;
import com.garrira.android.v2.app.api.entity.finance.ReservedSingleProductResultJsonModel;
import com.garrira.android.v2.base.net.ModelCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Update is declared before cancel even though its requestCode, M3062, is higher than cancel's
 * M3061. Declaration order has no effect on the requests sent.
 */
public interface ReservedPlanApi {
    /**
     * Reads plan info into ReservedPlanInfoJsonModel. Like every call here it declares no fixed
     * fields, so the caller's map must carry whatever identifies the plan or user.
     */
    @CustomAnnotation(key = "requestCode", value = "M3057")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getReservedPlanInfo(@FieldMap Map<String, String> fieldMap, ModelCallback<ReservedPlanInfoJsonModel> callback);

    //定期存钱罐首页随机通知日
    @CustomAnnotation(key = "requestCode", value = "M3058")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getReservedNextFireDate(@FieldMap Map<String, String> fieldMap, ModelCallback<ReservedNextFireDate> callback);

    //定期存钱罐创建定存计划
    @CustomAnnotation(key = "requestCode", value = "M3059")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void createReservedPlan(@FieldMap Map<String, String> fieldMap, ModelCallback<ReservedCrudSidJsonModel> callback);

    /**
     * 更新定期存钱罐计划
     */
    @CustomAnnotation(key = "requestCode", value = "M3062")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void updateReservedPlan(@FieldMap Map<String, String> fieldMap, ModelCallback<ReservedCrudResultJsonModel> callback);

    //定期存钱罐取消计划
    @CustomAnnotation(key = "requestCode", value = "M3061")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void cancelReservedPlan(@FieldMap Map<String, String> fieldMap, ModelCallback<ReservedCrudResultJsonModel> callback);


    //定期存钱罐查询单个产品详细信息（添加产品、添加成功、修改产品）
    @CustomAnnotation(key = "requestCode", value = "M3060")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getReservedSingleProduct(@FieldMap Map<String, String> fieldMap, ModelCallback<ReservedSingleProductResultJsonModel> callback);


    //我的定期存钱罐-获取项目列表
    @CustomAnnotation(key = "requestCode", value = "M3065")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getReservedProductsList(@FieldMap Map<String, String> fieldMap, ModelCallback<ReservedProductsListModel> callback);

    //我的定期存钱罐-获取项目详情
    @CustomAnnotation(key = "requestCode", value = "M3066")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getReservedInvestDetail(@FieldMap Map<String, String> fieldMap, ModelCallback<ReservedInvestDetail> callback);

    //我的定期存钱罐-获取项目记录详情
    @CustomAnnotation(key = "requestCode", value = "M3068")
    @FormUrlEncoded
    @POST("/mapp/service/private")
    void getReservedInvestRecord(@FieldMap Map<String, String> fieldMap, ModelCallback<ReservedInvestRecordModel> callback);
}
