package com.android.pa.pavideosign.plugin;

import com.android.pa.pavideosign.data.VideoData;
import com.android.pa.pavideosign.model.VideoSignChecker;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.google.gson.Gson;

import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

/**
 * JS calls of the face-sign page (module "VideoSign"): start_video_sign checks the device and
 * starts the video call with the page's token and call parameters.
 */
public class VideoSignTaskPlugin extends AbstractH5TaskPlugin {

    public VideoSignTaskPlugin(GarriraRootViewController rootVC) {
        super(rootVC);
    }

    @Override
    public String getModuleKey() {
        return "VideoSign";
    }

    /** data: {"token": ..., "videoData": {sdkKey, sdkChannel, sdkAndroidUrl, sdkMcpCoreUrl, routeNo}}. */
    @JsMethodName(value = "start_video_sign")
    public void startVideoSign(JSONObject data) {
        if (getActivity() == null || data == null) return;
        JSONObject args = data.optJSONObject("videoData");
        VideoData videoData = new Gson().fromJson(args == null ? "{}" : args.toString(), VideoData.class);
        new VideoSignChecker(getActivity()).checkArgs(data.optString("token"), videoData);
    }
}
