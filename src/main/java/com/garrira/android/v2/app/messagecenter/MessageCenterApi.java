/*
 * Static entry points for the message-center requests. Each one builds a JSON-typed request proxy
 * for MessageCenterService through ApiClient and forwards the parameter map and callback
 * unchanged. No state is kept, and results and errors arrive only through the given
 * ResponseCallback, typed to the expected model.
 */
package com.garrira.android.v2.app.messagecenter;

import com.garrira.android.v2.app.api.MessageCenterService;
import com.garrira.android.v2.app.api.entity.myaccount.MessageCenterCategoryModel;
import com.garrira.android.v2.app.api.entity.myaccount.MessageCenterModel;
import com.garrira.android.v2.app.api.entity.myaccount.MessageUnReadModel;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.Map;

public class MessageCenterApi {
    public static void fetchUnReadMessages(Map<String, String> params, ResponseCallback<MessageUnReadModel> callback) {
        ApiClient.requestAs(MessageCenterService.class, ApiClient.ResponseType.Json).fetchUnreadMessageCount(params, callback);
    }

    public static void fetchMessageCenter(Map<String, String> params, ResponseCallback<MessageCenterModel> callback) {
        ApiClient.requestAs(MessageCenterService.class, ApiClient.ResponseType.Json).fetchMessageCenter(params, callback);
    }

    public static void fetchMessageCategories(Map<String, String> params, ResponseCallback<MessageCenterCategoryModel> callback) {
            ApiClient.requestAs(MessageCenterService.class, ApiClient.ResponseType.Json).fetchMessageCategories(params, callback);
    }

    /**
     * Goes through the service's fetchMessageDetail method and maps the reply to a plain
     * JsonModel; the presenter uses it to mark a category read.
     */
    public static void postMessageAction(Map<String, String> params, ResponseCallback<JsonModel> callback) {
        ApiClient.requestAs(MessageCenterService.class, ApiClient.ResponseType.Json).fetchMessageDetail(params, callback);
    }
}
