/*
 * Loads the discovery screen's data, the user's sign-in badge state and mission rewards through
 * DiscoveryRequest, and hands each result to the owning DiscoveryFragment. Discovery data is
 * stored in the public discoveryData field. It comes from the network on success, and is then also
 * saved to the file cache and flagged in preferences. On a mapped failure it comes from
 * DiscoveryDataCache's default. loadDefaultDiscovery fills it from built-in JSON. Static helpers
 * map redirect URLs to analytics events and build and send tracking parameter maps.
 */
package com.garrira.android.v2.app.discovery.data;

import android.content.Context;

import com.google.gson.Gson;
import com.garrira.android.cache2.PrefsManagerV2;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.analytics.EventReporter;
import com.garrira.android.v2.app.api.entity.discovery.DiscoveryJsonDataModel;
import com.garrira.android.v2.app.api.entity.discovery.DiscoveryMissionRewardDataModel;
import com.garrira.android.v2.app.api.entity.discovery.LumiSignInStatusJsonDataModel;
import com.garrira.android.v2.app.common.analytics.EventTracker;
import com.garrira.android.v2.app.discovery.network.DiscoveryRequest;
import com.garrira.android.v2.app.discovery.ui.fragment.DiscoveryFragment;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.util.HashMap;
import java.util.Map;

public class DiscoveryDataManager {
    /**
     * Owning fragment; every callback uses it for its activity and for rendering.
     */
    private DiscoveryFragment fragment;

    /**
     * Public and read from outside; null until a load callback or loadDefaultDiscovery assigns it.
     */
    public DiscoveryJsonDataModel discoveryData;

    /**
     * Built-in discovery payload: a firstLevelMenu tree of nested subComponents, a sessionTwo list
     * of tool entries that each carry a status, a luTouSheConfig block and updatedBy. Gson maps it
     * onto DiscoveryJsonDataModel, so its shape must match that class; keys the class lacks are
     * ignored by Gson.
     */
    private static String defaultDiscoveryJson = "{\n" +
            "\t\t\"firstLevelMenu\": {\n" +
            "\t\t\t\"code\": \"discovery20160630\",\n" +
            "\t\t\t\"componentType\": \"1\",\n" +
            "\t\t\t\"subComponents\": [{\n" +
            "\t\t\t\t\"componentType\": \"2\",\n" +
            "\t\t\t\t\"subComponents\": [{\n" +
            "\t\t\t\t\t\"componentType\": \"1\",\n" +
            "\t\t\t\t\t\"subComponents\": [{\n" +
            "\t\t\t\t\t\t\"code\": \"SFYYW\",\n" +
            "\t\t\t\t\t\t\"componentType\": \"2\",\n" +
            "\t\t\t\t\t\t\"visible\": \"1\",\n" +
            "\t\t\t\t\t\t\"layoutTemplate\": \"1\",\n" +
            "\t\t\t\t\t\t\"subComponents\": [{\n" +
            "\t\t\t\t\t\t\t\"code\": \"0\",\n" +
            "\t\t\t\t\t\t\t\"componentType\": \"1\",\n" +
            "\t\t\t\t\t\t\t\"title\": \"陆投社\",\n" +
            "\t\t\t\t\t\t\t\"subTitle\": \"趣味画金融\",\n" +
            "\t\t\t\t\t\t\t\"pictureUrl\": \"https://static.cdn.example/mobile/advertise/images/20167419170424428.png\",\n" +
            "\t\t\t\t\t\t\t\"redirectUrl\": \"garrira://webpage?url=https://www.readfun.example/yuedu\",\n" +
            "\t\t\t\t\t\t\t\"subComponents\": []\n" +
            "\t\t\t\t\t\t}, {\n" +
            "\t\t\t\t\t\t\t\"code\": \"1\",\n" +
            "\t\t\t\t\t\t\t\"componentType\": \"1\",\n" +
            "\t\t\t\t\t\t\t\"title\": \"会员俱乐部\",\n" +
            "\t\t\t\t\t\t\t\"subTitle\": \"玩赚积分\",\n" +
            "\t\t\t\t\t\t\t\"pictureUrl\": \"https://static.cdn.example/mobile/advertise/images/20167419170444440.png\",\n" +
            "\t\t\t\t\t\t\t\"redirectUrl\": \"garrira://lumihome\",\n" +
            "\t\t\t\t\t\t\t\"subComponents\": []\n" +
            "\t\t\t\t\t\t}]\n" +
            "\t\t\t\t\t}, {\n" +
            "\t\t\t\t\t\t\"code\": \"HYYQZ\",\n" +
            "\t\t\t\t\t\t\"componentType\": \"2\",\n" +
            "\t\t\t\t\t\t\"visible\": \"1\",\n" +
            "\t\t\t\t\t\t\"title\": \"大家一起赚\",\n" +
            "\t\t\t\t\t\t\"layoutTemplate\": \"6\",\n" +
            "\t\t\t\t\t\t\"subComponents\": [{\n" +
            "\t\t\t\t\t\t\t\"code\": \"0\",\n" +
            "\t\t\t\t\t\t\t\"componentType\": \"1\",\n" +
            "\t\t\t\t\t\t\t\"title\": \"邀请好友\",\n" +
            "\t\t\t\t\t\t\t\"subTitle\": \"奖现金\",\n" +
            "\t\t\t\t\t\t\t\"pictureUrl\": \"https://static.cdn.example/mobile/advertise/images/20167519170502443.png\",\n" +
            "\t\t\t\t\t\t\t\"redirectUrl\": \"garrira://invitefriend?needlogin=1\",\n" +
            "\t\t\t\t\t\t\t\"subComponents\": []\n" +
            "\t\t\t\t\t\t}, {\n" +
            "\t\t\t\t\t\t\t\"code\": \"1\",\n" +
            "\t\t\t\t\t\t\t\"componentType\": \"1\",\n" +
            "\t\t\t\t\t\t\t\"title\": \"果汁活动\",\n" +
            "\t\t\t\t\t\t\t\"subTitle\": \"同享投资券\",\n" +
            "\t\t\t\t\t\t\t\"pictureUrl\": \"https://static.cdn.example/mobile/advertise/images/20167519170523492.png\",\n" +
            "\t\t\t\t\t\t\t\"redirectUrl\": \"garrira://webpage?url=https://www.readfun.example/juice/show\",\n" +
            "\t\t\t\t\t\t\t\"subComponents\": []\n" +
            "\t\t\t\t\t\t}, {\n" +
            "\t\t\t\t\t\t\t\"code\": \"2\",\n" +
            "\t\t\t\t\t\t\t\"componentType\": \"1\",\n" +
            "\t\t\t\t\t\t\t\"title\": \"发礼包\",\n" +
            "\t\t\t\t\t\t\t\"subTitle\": \"天天变土豪\",\n" +
            "\t\t\t\t\t\t\t\"pictureUrl\": \"https://static.cdn.example/mobile/advertise/images/20167519170537048.png\",\n" +
            "\t\t\t\t\t\t\t\"redirectUrl\": \"garrira://giftgrant?needlogin=1\",\n" +
            "\t\t\t\t\t\t\t\"subComponents\": []\n" +
            "\t\t\t\t\t\t}]\n" +
            "\t\t\t\t\t}]\n" +
            "\t\t\t\t}]\n" +
            "\t\t\t}]\n" +
            "\t\t},\n" +
            "\t\t\"sessionTwo\": {\n" +
            "\t\t\t\"title\": \"理财小助手\",\n" +
            "\t\t\t\"subComponents\": [{\n" +
            "\t\t\t\t\"title\": \"存工资、还贷款\",\n" +
            "\t\t\t\t\"subTitle\": \"灵活省心赚收益\",\n" +
            "\t\t\t\t\"pictureUrl\": \"https://static.cdn.example/config/images/p2p_index/mobile/salary.png\",\n" +
            "\t\t\t\t\"redirectUrl\": \"garrira://salaryinvesthome?needlogin=1\",\n" +
            "\t\t\t\t\"status\": \"off\",\n" +
            "\t\t\t\t\"subComponents\": []\n" +
            "\t\t\t}, {\n" +
            "\t\t\t\t\"title\": \"梦想理财\",\n" +
            "\t\t\t\t\"pictureUrl\": \"https://static.cdn.example/config/images/p2p_index/mobile/dream.png\",\n" +
            "\t\t\t\t\"redirectUrl\": \"garrira://dreamfinance\",\n" +
            "\t\t\t\t\"status\": \"off\",\n" +
            "\t\t\t\t\"subComponents\": []\n" +
            "\t\t\t}, {\n" +
            "\t\t\t\t\"title\": \"理财计算器\",\n" +
            "\t\t\t\t\"pictureUrl\": \"https://static.cdn.example/config/images/p2p_index/mobile/cal.png\",\n" +
            "\t\t\t\t\"redirectUrl\": \"http://m.tools.example/chaoshi/tool/calclist.shtml\",\n" +
            "\t\t\t\t\"status\": \"on\",\n" +
            "\t\t\t\t\"subComponents\": []\n" +
            "\t\t\t},{\n" +
            "\t\t\t\t\"title\": \"手机令牌\",\n" +
            "\t\t\t\t\"pictureUrl\": \"https://static.assets.example/config/images/p2p_index/mobile/mobile-token.png\",\n" +
            "\t\t\t\t\"redirectUrl\": \"garrira://mobiletoken\",\n" +
            "\t\t\t\t\"status\": \"on\",\n" +
            "\t\t\t\t\"subComponents\": []\n" +
            "\t\t\t}]\n" +
            "\t\t},\n" +
            "\t\t\"luTouSheConfig\": {\n" +
            "\t\t\t\"res_code\": \"00\",\n" +
            "\t\t\t\"data\": {\n" +
            "\t\t\t\t\"name\": \"今日词条\",\n" +
            "\t\t\t\t\"url\": \"garrira://webpage?url=https://www.readfun.example/yuedu/show/2688\",\n" +
            "\t\t\t\t\"title\": \"沉没成本：遭遇烂片怎样才划算？\"\n" +
            "\t\t\t}\n" +
            "\t\t},\n" +
            "\t\t\"updatedBy\": \"7347\"\n" +
            "\t}";
    /**
     * Assigned only by loadDefaultDiscovery.
     */
    public DiscoveryJsonDataModel defaultData;

    public DiscoveryDataManager(DiscoveryFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 发现页数据
     */
    public void loadDiscovery(final boolean refresh) {
        // Turns on the loading indicator for the fragment's activity; afterResponse hides it
        // again.
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setEnabled(true);
        loadingOptions.setActivity(fragment.getActivity());
        DiscoveryRequest.fetchDiscovery("", new ResponseCallback(loadingOptions) {
            @Override
            protected boolean beforeOnFailure(NetResponse netResponse) {
                fragment.renderData();
                return true;
            }

            @Override
            public void afterResponse() {
                if (refresh) {
                    fragment.finishRefresh2();
                }
                LoadingHelper.getInstance().dismiss(fragment.getActivity());
            }

            @Override
            public void onMappSuccess(JsonModel response, ResponseInfo responseInfo) {
                // Casts the response to DiscoveryJsonDataModel, so the request must be set up to
                // parse into that model.
                handleSuccess((DiscoveryJsonDataModel) response, responseInfo);
            }

            // The preference flag and discoveryData are set before rendering, and only then is the
            // same model written to the file cache.
            public void handleSuccess(DiscoveryJsonDataModel response, ResponseInfo responseInfo) {
                PrefsManagerV2.getInstance().setString("hasDiscoveryCache", "true");
                discoveryData = response;
                fragment.renderData();
                cacheDiscoveryData(response);
            }

            @Override
            public void onMappFailure(JsonModel response, ResponseInfo responseInfo) {
                handleFailure((DiscoveryJsonDataModel) response, responseInfo);
            }

            public void handleFailure(DiscoveryJsonDataModel response, ResponseInfo responseInfo) {
                // Falls back to DiscoveryDataCache's default. discoveryData is assigned even when
                // the callback's model is null, but only a non-null model is passed to
                // setDataModel. renderData runs in both cases.
                DiscoveryDataCache.getInstance().loadDefault(new DiscoveryDataCache.DataCallback() {

                    @Override
                    public void onResult(boolean hasDefaultDataJsonCache, DiscoveryJsonDataModel dataModel) {
                        discoveryData = dataModel;
                        if (dataModel != null) {
                            DiscoveryDataCache.getInstance().setDataModel(dataModel);
                        }
                        fragment.renderData();
                    }
                });
            }
        });
    }

    /**
     * 用户签到状态
     */
    public void loadSignInStatus() {
        // Same loading setup as the discovery request, but this callback does not dismiss the
        // indicator itself.
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setEnabled(true);
        loadingOptions.setActivity(fragment.getActivity());
        DiscoveryRequest.fetchSignInStatus("", new ResponseCallback(loadingOptions) {
            @Override
            protected boolean beforeOnFailure(NetResponse netResponse) {
                // Returns true only when the status code is 401; every other failed response
                // returns false.
                return netResponse.getStatusCode() == 401;
            }

            @Override
            public void onMappSuccess(JsonModel response, ResponseInfo responseInfo) {
                handleSuccess((LumiSignInStatusJsonDataModel) response, responseInfo);
            }

            public void handleSuccess(LumiSignInStatusJsonDataModel response, ResponseInfo responseInfo) {
                // The corner badge is on only when isUserSignIn equals the string "00". A null
                // response or any other value turns it off.
                if (response != null && "00".equals(response.isUserSignIn)) {
                    fragment.setTitleCorner(true);
                } else {
                    fragment.setTitleCorner(false);
                }
            }

            @Override
            public void onMappFailure(JsonModel response, ResponseInfo responseInfo) {
                handleFailure((LumiSignInStatusJsonDataModel) response, responseInfo);
            }

            public void handleFailure(LumiSignInStatusJsonDataModel response, ResponseInfo responseInfo) {
                // Any mapped failure turns the badge off.
                fragment.setTitleCorner(false);
            }
        });
    }

    /**
     * Network results and the built-in default are both written under this same file name.
     */
    private void cacheDiscoveryData(DiscoveryJsonDataModel response) {
        DiscoveryDataCache.getInstance().saveToFile("new_discovery_page_info.dat", response);
    }

    /**
     * 解析内置的默认数据并缓存
     */
    public void loadDefaultDiscovery() {
        Gson gson = new Gson();
        defaultData = NBSGsonInstrumentation.fromJson(gson, defaultDiscoveryJson, DiscoveryJsonDataModel.class);
        cacheDiscoveryData(defaultData);
        discoveryData = defaultData;
    }

    /**
     * 发现页任务奖励数据
     */
    public void loadMissionReward() {
        // Loading setup for the mission reward request; unlike loadDiscovery, no afterResponse
        // override dismisses the indicator here.
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setEnabled(true);
        loadingOptions.setActivity(fragment.getActivity());
        DiscoveryRequest.fetchMissionReward("", new ResponseCallback(loadingOptions) {

            @Override
            public void onMappSuccess(JsonModel response, ResponseInfo responseInfo) {
                handleSuccess((DiscoveryMissionRewardDataModel) response, responseInfo);
            }

            public void handleSuccess(DiscoveryMissionRewardDataModel response, ResponseInfo responseInfo) {
                // Renders only a non-null reward model.
                if (response != null) {
                    fragment.renderMissionReward(response);
                }
            }

            @Override
            public void onMappFailure(JsonModel response, ResponseInfo responseInfo) {
                handleFailure((DiscoveryMissionRewardDataModel) response, responseInfo);
            }

            // Failures are ignored here; nothing is rendered.
            public void handleFailure(DiscoveryMissionRewardDataModel response, ResponseInfo responseInfo) {
            }
        });
    }

    /**
     * Only reports an analytics event for the URL; it opens nothing. The checks run in order and
     * the first match wins, so a readfun URL containing both yuedu and juice reports only event
     * 402. The calculator URL needs an exact match, a URL matching nothing reports nothing, and
     * url must be non-null because contains is called on it.
     */
    public static void openRedirectUrl(String url, Context context) {
        if (url.contains("dreamfinance")) {
            EventReporter.reportEvent410(context);
        } else if (url.equals("http://m.tools.example/chaoshi/tool/calclist.shtml")) {
            EventReporter.reportEvent408(context);
        } else if (url.contains("lumihome")) {
            EventReporter.reportEvent403(context);
        } else if (url.contains("lumicheckin")) {
            EventReporter.reportEvent401(context);
        } else if (url.contains("readfun") && url.contains("yuedu")) {
            EventReporter.reportEvent402(context);
        } else if (url.contains("invitefriend")) {
            EventReporter.reportEvent404(context);
        } else if (url.contains("readfun") && url.contains("juice")) {
            EventReporter.reportEvent405(context);
        } else if (url.contains("giftgrant")) {
            EventReporter.reportEvent406(context);
        } else if (url.contains("salaryinvesthome")) {
            EventReporter.reportEvent407(context);
        }
    }

    /**
     * Stores the eight arguments under keys of the same names, nulls included, in the shape
     * trackEvent reads.
     */
    public static HashMap<String, Object> buildEventParams(String category, String title, String address, String url_point, String url_local, String style, String model, String model_address) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("category", category);
        extras.put("title", title);
        extras.put("address", address);
        extras.put("url_point", url_point);
        extras.put("url_local", url_local);
        extras.put("style", style);
        extras.put("model", model);
        extras.put("model_address", model_address);
        return extras;
    }

    public static void trackEvent(Map<String, ?> extras) {
        // Copies only the eight known keys; any other key in extras is dropped. A value that
        // StringUtils.isEmpty reports as empty becomes "". Each value is cast to String first, so
        // a non-String value under one of these keys throws ClassCastException.
        Map loginExtras = new HashMap<>();
        loginExtras.put("category", StringUtils.isEmpty((String) extras.get("category")) ? "" : extras.get("category"));
        loginExtras.put("title", StringUtils.isEmpty((String) extras.get("title")) ? "" : extras.get("title"));
        loginExtras.put("address", StringUtils.isEmpty((String) extras.get("address")) ? "" : extras.get("address"));
        loginExtras.put("url_point", StringUtils.isEmpty((String) extras.get("url_point")) ? "" : extras.get("url_point"));
        loginExtras.put("url_local", StringUtils.isEmpty((String) extras.get("url_local")) ? "" : extras.get("url_local"));
        loginExtras.put("style", StringUtils.isEmpty((String) extras.get("style")) ? "" : extras.get("style"));
        loginExtras.put("model", StringUtils.isEmpty((String) extras.get("model")) ? "" : extras.get("model"));
        loginExtras.put("model_address", StringUtils.isEmpty((String) extras.get("model_address")) ? "" : extras.get("model_address"));
        // Sends the normalised map, with the literal strings "category" and "title" as the first
        // two arguments and null for the next two.
        EventTracker.trackEvent("category", "title", null, null, loginExtras);
    }
}
