/*
 * Manages security questions through three kinds of endpoint. /service/security-question paths GET
 * lists or form-POST answers and updates. Two private mapp calls are keyed by requestCode. One GET
 * under /api/m-my takes businessSource and nQid as query parameters. Only that last call gets a
 * typed SafeQuestionDataModel; every other call delivers raw JSON to a JsonCallback.
 */
package com.garrira.android.v2.app.api;

import com.garrira.android.http.annotation.CustomAnnotation;
import com.garrira.android.v2.app.api.entity.user.SafeQuestionDataModel;
import com.garrira.android.v2.base.net.ModelCallback;
import com.garrira.android.v2.base.net.callback.JsonCallback;

import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface SecurityQuestionApi {

	@GET("/service/security-question/find-questions")
	void findSecurityQuestions(JsonCallback callback);

	@FormUrlEncoded
	@POST("/service/security-question/insert-question")
	void insertSecurityQuestion(@FieldMap Map<String, String> fieldMap,
			JsonCallback callback);

	/**
	 * Unlike findSecurityQuestions, this reads the user's own questions. Neither GET sends any
	 * parameters.
	 */
	@GET("/service/security-question/find-user-questions")
	void findUserQuestions(JsonCallback callback);

	/**
	 * Answers go as form fields whose names are set entirely by the caller's map.
	 */
	@FormUrlEncoded
	@POST("/service/security-question/check-user-answers")
	void checkUserAnswers(@FieldMap Map<String, String> fieldMap,
			JsonCallback callback);

	@FormUrlEncoded
	@POST("/service/security-question/update-user-question")
	void updateUserQuestion(@FieldMap Map<String, String> fieldMap,
			JsonCallback callback);

	/**
	 * 获取安全问题状态
	 */
	@CustomAnnotation(key = "requestCode", value = "M2107")
	@FormUrlEncoded
	@POST("/mapp/service/private")
	void getSecurityQuestionStatus(@FieldMap Map<String, String> fieldMap,
							  JsonCallback callback);
	/**
	 * 校验安全问题
	 */
	@CustomAnnotation(key = "requestCode", value = "M2109")
	@FormUrlEncoded
	@POST("/mapp/service/private")
	void verifySecurityQuestions(@FieldMap Map<String, String> fieldMap,
								JsonCallback callback);

	/**
	 * 获取安全问题列表
	 */
	@GET("/api/m-my/service/security/getSecurityQuestion")
	void getSecurityQuestion(@Query("businessSource") String querySource,@Query("nQid") String objId,
							 ModelCallback<SafeQuestionDataModel> callback);
}
