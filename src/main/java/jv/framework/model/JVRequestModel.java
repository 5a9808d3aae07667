package jv.framework.model;

import org.json.JSONObject;

/**
 * One HTTP request a page asks for: where and how to send it, how to show its loading state, and
 * which JS functions receive its result.
 */
public class JVRequestModel extends JVModel {
    public String url;
    public String method;
    public JSONObject postData;
    public JSONObject headers;
    /** "0" none, "1" progress bar, "2" loading dialog. */
    public String isShowLoading;
    /** "2" shows loadingContent over a mask. */
    public String isLoadingMask;
    public String loadingContent;
    /** "1" shows the error tips of the reply. */
    public String isShowTip;
    public String withTokenCode;
    public String callback;
    public String errorCallback;
    public String finishCallback;
    public Object userInfo;
    public JSONObject taskJson;

    @Override
    public void setDefaultValue() {
        method = "POST";
        postData = new JSONObject();
        isShowLoading = "0";
        isLoadingMask = "1";
        loadingContent = "";
        isShowTip = "1";
        withTokenCode = "0";
    }

    public JSONObject getPostData() {
        return postData;
    }

    public boolean isShowLoading() {
        return !"0".equals(isShowLoading);
    }

    public boolean isShowTip() {
        return "1".equals(isShowTip);
    }
}
