/*
 * Holds string-coded settings and JSON objects for a view controller, such as refresh type,
 * navigation bar style and web view margins. setDefaultValue seeds them, and
 * modelDidCreateFromJsonObject adds nothing after creation.
 */
package saber.model;

import archer.model.ArcherEngineModel;

import jv.framework.model.JVRequestModel;
import jv.framework.model.JVViewControllerModel;
import jv.util.JVUtility;

import org.json.JSONObject;

public class SaberRootVCModel extends JVViewControllerModel {
    public String refreshType; //刷新类型 默认1
    public String webUrl; //默认的webview url
    public String pushViewClass;
    public String naviBarBackBtn;
    public String naviBarBackBtnType;
    public JSONObject backBtnDic;
    public String naviBarStyle; //默认1
    public String naviBarTitle;
    public JSONObject naviBarTitleDict;
    public String pullDownCallBack; //下拉回调 js名
    public String jsCallbackWhenNoRequest; //无请求时 调用js的方法名


    public JSONObject lastPageData;

    public String jvWebviewMarginTop;
    public String jvWebviewMarginBottom;
    public String webViewLoadType;//默认0

    public JVRequestModel requestModel;

    @Override
    public void setDefaultValue() {
        // Both nested models are created fresh here, so each instance starts with its own request
        // model and engine model instead of sharing one.
        requestModel = new JVRequestModel();
        archerEngineModel = new ArcherEngineModel();
        refreshType = "1";
        jsCallbackWhenNoRequest = "render";
        naviBarStyle = "1";
        naviBarBackBtn = "1";
        naviBarBackBtnType = "0";
        jvWebviewMarginBottom="0";
        jvWebviewMarginTop="0";
        webViewLoadType = "0";
        // The back button settings are parsed from a fixed JSON string each time defaults are
        // applied.
        backBtnDic = JVUtility.STRING_TO_JSON_OBJECT("{\"frameString\":\"0,0,40,44\",\"jvActionModel\":{\"actionId\":\"0\"},\"bindAction\":\"1\"}");
    }
    @Override
    protected void modelDidCreateFromJsonObject() {

    }

    public String popCallbackJS;


    public ArcherEngineModel archerEngineModel;
}
