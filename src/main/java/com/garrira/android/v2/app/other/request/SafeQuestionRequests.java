/*
 * Security-question calls on SecurityQuestionApi, in three groups. Five wrappers use requestAt
 * with UrlBuilder.apiBase, two use plain ApiClient.request, and verifySafeQuestion asks for a Json
 * response typed as SafeQuestionDataModel. Only that last one takes credentials directly; the
 * others take a parameter map or nothing.
 */
package com.garrira.android.v2.app.other.request;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.SecurityQuestionApi;
import com.garrira.android.v2.app.api.entity.user.SafeQuestionDataModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.JsonCallback;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.util.Map;

public class SafeQuestionRequests {
    /**
     * The two no-argument wrappers send only the callback, to findSecurityQuestions and
     * findUserQuestions respectively.
     */
    public static void getSafeQuestionsDefault(ResponseCallback callback){
        ApiClient.requestAt(UrlBuilder.apiBase,SecurityQuestionApi.class).findSecurityQuestions(callback);
    }
    public static void postSafeQuestionsDefault(ResponseCallback callback){
        ApiClient.requestAt(UrlBuilder.apiBase,SecurityQuestionApi.class).findUserQuestions(callback);
    }
    public static void getSafeQuestions(Map<String,String> param, ResponseCallback callback){
        ApiClient.requestAt(UrlBuilder.apiBase,SecurityQuestionApi.class).insertSecurityQuestion(param,callback);
    }
    public static void postSafeQuestions(Map<String,String> param, ResponseCallback callback){
        ApiClient.requestAt(UrlBuilder.apiBase,SecurityQuestionApi.class).checkUserAnswers(param,callback);
    }
    public static void putSafeQuestions(Map<String,String> param, ResponseCallback callback){
        ApiClient.requestAt(UrlBuilder.apiBase,SecurityQuestionApi.class).updateUserQuestion(param,callback);
    }
    /**
     * From here the base address is no longer passed, so these two go through ApiClient.request.
     */
    public static void getSecurityQuestion(Map<String,String> param, ResponseCallback callback){
        ApiClient.request(SecurityQuestionApi.class).getSecurityQuestionStatus(param,callback);
    }
    public static void verifySecurityAnswer(Map<String,String> param, ResponseCallback callback){
        ApiClient.request(SecurityQuestionApi.class).verifySecurityQuestions(param,callback);
    }

    /**
     * userName and password go as separate arguments rather than in a map. The callback type is
     * the generic net.ResponseCallback, not the callback-package one imported above.
     */
    public static void verifySafeQuestion(String userName,String password,com.garrira.android.v2.base.net.ResponseCallback<SafeQuestionDataModel> callback){
        ApiClient.requestAs(SecurityQuestionApi.class, ApiClient.ResponseType.Json).getSecurityQuestion(userName,password,callback);
    }
}
