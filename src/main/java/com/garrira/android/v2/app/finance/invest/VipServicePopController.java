/*
 * Shows a loading overlay and requests the VIP service popup content with an empty JSON body. On
 * success it hides the overlay and opens a VipServicePopup built from the returned model.
 */
package com.garrira.android.v2.app.finance.invest;

import android.app.Activity;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.entity.other.VipServicePopJsonDataModel;
import com.garrira.android.v2.app.finance.remote.VipRequests;
import com.garrira.android.v2.app.finance.ui.widget.VipServicePopup;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;

import org.json.JSONObject;

/**
 * 加载并展示VIP服务弹窗
 */
public class VipServicePopController {
    /**
     * Used for the loading overlay, the request's LoadingOptions and the popup.
     */
    private Activity activity;

    public VipServicePopController(Activity activity) {
        this.activity = activity;
    }
    
    /**
     * 请求服务经理弹窗的展示内容，成功后弹出
     */
    public void loadVipPopup() {
        //显示加载蒙层
        LoadingHelper.getInstance().show(activity);
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setActivity(activity);
        // The callback is built from LoadingOptions that carry the activity.
        VipRequests.loadVipServicePop(UrlBuilder.buildJsonParams(new JSONObject()), new ResponseCallback(loadingOptions) {
            
            @Override
            public void onMappSuccess(
                    JsonModel jsonModel, ResponseInfo responseInfo) {
                handleSuccess((VipServicePopJsonDataModel)jsonModel, responseInfo);
            }
            
            public void handleSuccess(VipServicePopJsonDataModel jsonModel, ResponseInfo responseInfo) {
                // The overlay is dismissed before the popup is created, so the two are never shown
                // together.
                LoadingHelper.getInstance().dismiss(activity);
                showVipPopup(activity, jsonModel);
            }

            @Override
            public void onMappFailure(JsonModel jsonModel,
                    ResponseInfo responseInfo) {
                handleFailure((VipServicePopJsonDataModel)jsonModel, responseInfo);
            }
            
            // Mapped failures take no action here, and only handleSuccess calls dismiss on the
            // overlay.
            public void handleFailure(VipServicePopJsonDataModel jsonModel, ResponseInfo responseInfo) {
                
            }
        });
    }
    
    /**
     * A new popup is built from the model on each call and shown at once.
     */
    private void showVipPopup(final Activity activity, VipServicePopJsonDataModel model){
        VipServicePopup popup = new VipServicePopup(activity, model);
        popup.show();
    }
}
