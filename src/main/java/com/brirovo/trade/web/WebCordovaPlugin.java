/*
 * Decides, for a Cordova web view, which URLs may load, which may be fetched, which open outside
 * the app and which pages reach the native bridge, using three whitelists filled from the app's
 * config XML. It also answers the trade SDK's host callbacks: JS calls go first to
 * KwlOpenCordovaPlugin and then to the superclass, and screen requests open CordovaWebActivity or
 * PositionH5Activity. State is shared through the QHTConfig singleton: the current company entity,
 * signInfoList, secuUrlMap and tradeH5Map. The whitelists must exist before any should* check, so
 * they are built either in a constructor or in pluginInitialize.
 */
package com.brirovo.trade.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.brirovo.sdk.KwlOpenCordovaPlugin;
import com.brirovo.trade.QHTConfig;
import com.brirovo.trade.R;
import com.brirovo.trade.plugin.QHTCordovaPlugin;
import com.brirovo.trade.activity.CordovaWebActivity;
import com.brirovo.trade.activity.PositionH5Activity;
import com.brirovo.trade.entity.SecuUrlEntity;
import com.brirovo.trade.entity.SignInfoEntity;
import com.brirovo.trade.entity.UserInfoEtity;
import com.brirovo.trade.interfaces.KingWelanInterfaceManager;
import com.brirovo.trade.url.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.Whitelist;
import org.json.JSONArray;
import org.xmlpull.v1.XmlPullParser;

/**
 * Cordova creates this class through the no-arg constructor, which leaves all three whitelists
 * null until pluginInitialize runs.
 */
public class WebCordovaPlugin  extends QHTCordovaPlugin{

    /**
     * Navigation entries also grant bridge access and request access; intent entries decide
     * external opening; request entries only widen resource loading.
     */
    private Whitelist allowedNavigations;
    private Whitelist allowedIntents;
    private Whitelist allowedRequests;

    public WebCordovaPlugin() {
    }

    /**
     * Both lists are created before parsing because CustomConfigXmlParser writes straight into
     * these fields; a null list would fail on the first matching tag.
     */
    public WebCordovaPlugin(Context ctx) {
        this(new Whitelist(), new Whitelist(), null);
        new CustomConfigXmlParser().parse(ctx);
    }

    public WebCordovaPlugin(XmlPullParser xmlParser) {
        this(new Whitelist(), new Whitelist(), null);
        new CustomConfigXmlParser().parse(xmlParser);
    }

    /**
     * With a null request list, file and data URLs are allowed by default; the parsing
     * constructors pass null, so they get these two entries before the config adds more.
     */
    public WebCordovaPlugin(Whitelist allowedNavigations, Whitelist allowedIntents, Whitelist allowedRequests) {
        if (allowedRequests == null) {
            allowedRequests = new Whitelist();
            allowedRequests.addWhiteListEntry("file:///*", false);
            allowedRequests.addWhiteListEntry("data:*", false);
        }
        this.allowedNavigations = allowedNavigations;
        this.allowedIntents = allowedIntents;
        this.allowedRequests = allowedRequests;
    }

    @Override
    public void pluginInitialize() {
        // A null navigation list means the no-arg constructor ran; any other constructor has
        // already parsed, so parsing is skipped. The request list built here starts empty, without
        // the file and data defaults.
        if (allowedNavigations == null) {
            allowedNavigations = new Whitelist();
            allowedIntents = new Whitelist();
            allowedRequests = new Whitelist();
            new CustomConfigXmlParser().parse(webView.getContext());
        }
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        if (allowedNavigations.isUrlWhiteListed(url)) {
            return true;
        }
        // Returning null rather than false expresses no opinion, leaving the decision to other
        // plugins or Cordova's default.
        return null; // Default policy
    }


    @Override
    public Boolean shouldAllowRequest(String url) {
        if (Boolean.TRUE == shouldAllowNavigation(url)) {
            return true;
        }
        if (allowedRequests.isUrlWhiteListed(url)) {
            return true;
        }
        return null; // Default policy
    }

    @Override
    public Boolean shouldOpenExternalUrl(String url) {
        if (allowedIntents.isUrlWhiteListed(url)) {
            return true;
        }
        return null; // Default policy
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        // A page gets the native bridge exactly when it could be navigated to, so request-only or
        // intent-only entries never grant bridge access.
        return shouldAllowNavigation(url);
    }

    @Override
    public boolean execute(String service, JSONArray arguments, CallbackContext callbackContext) {
        boolean retMsg =false;

        try {
            // If the SDK plugin claims the action it returns true; on false, or on any Throwable
            // including errors, the superclass gets the same action.
            retMsg = KwlOpenCordovaPlugin.getInstance().execute(cordova, this, service,
                    arguments, callbackContext);

            if (retMsg) {
                return retMsg;
            }

            retMsg = super.execute(service, arguments, callbackContext);

        }catch (Throwable e) {
            retMsg = super.execute(service, arguments, callbackContext);
        }
        return retMsg;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            // Both the SDK and the superclass receive every result, and the superclass still
            // receives it when the SDK call throws.
            KwlOpenCordovaPlugin.getInstance().onActivityResult(
                    requestCode,  resultCode, intent);
            super.onActivityResult(requestCode, resultCode, intent);
        } catch (Throwable e) {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void initUserInfo(UserInfoEtity etity) {

        etity.setUserId(QHTConfig.getInstance().USER_ID);

        initSystemInfo(etity);
    }

    /**
     * If the package lookup fails, appVersion remains the empty string and is still stored; the
     * app name is always the fixed value "android".
     */
    private void initSystemInfo(UserInfoEtity etity) {

        TelephonyManager telephonyManager = (TelephonyManager)cordova.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

        String appVersion = "";
        try {
            appVersion = cordova.getActivity().getPackageManager().getPackageInfo(cordova.getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        etity.setIp(QHTConfig.ip);
        etity.setDeviceId(telephonyManager.getDeviceId());
        etity.setOsVer(Build.VERSION.RELEASE);
        etity.setAppName("android");
        etity.setAppVer(appVersion);
        etity.setChannelNo(QHTConfig.getInstance().Channel);
        etity.setPhone(QHTConfig.getInstance().phone);
    }

    @Override
    public void startWebActivity(Context context, String title, String url, int operr, int secuid) {
        // Code 1 opens nothing; 2 opens by the given secuid and finishes the caller, so the
        // context must then be an Activity; 3 to 6 use the current company and open nothing
        // without one; other codes, such as 7, open the given title and url.
        switch (operr) {
            case 1:

                break;
            case 2:
                CordovaWebActivity.show(context, operr, secuid);
                ((Activity) context).finish();
                break;
            case 3:
                SignInfoEntity entity = QHTConfig.getInstance().getCurCompanyEntity();
                if (entity != null) {
                    // The trade screen here gets empty company and security names; only the
                    // operation code and company id are passed.
                    CordovaWebActivity.showTrade(context, "", "", operr, entity.getCompanyId());
                }
                break;
            case 4:
                SignInfoEntity entity1 = QHTConfig.getInstance().getCurCompanyEntity();

                if (entity1 != null) {
                    CordovaWebActivity.show(context, operr, entity1.getCompanyId());
                }
                break;
            case 5:
                SignInfoEntity entity2 = QHTConfig.getInstance().getCurCompanyEntity();
                if (entity2 != null) {
                    CordovaWebActivity.show(context, operr, entity2.getCompanyId());
                }
                break;
            case 6:
                SignInfoEntity entity3 = QHTConfig.getInstance().getCurCompanyEntity();
                if (entity3 != null) {
                    CordovaWebActivity.show(context, operr, entity3.getCompanyId());
                }
                break;
            default:

                CordovaWebActivity.show(context,  title, url);
                break;

        }

    }

    @Override
    public void startBuySellActivity(Context context,  String securityType, String securityName, String companyName, int operr) {
        SignInfoEntity entity = QHTConfig.getInstance().getCurCompanyEntity();
        if (entity != null) {
            CordovaWebActivity.showTrade(context, companyName, securityName, operr, entity.getCompanyId());
        }
    }

    @Override
    public void startTransActivity(Context context, int secuid) {

        SignInfoEntity entity = QHTConfig.getInstance().getCurCompanyEntity();
        if (entity != null) {
            CordovaWebActivity.showTrans(context, secuid, entity.getCompanyId());
        }
    }

    @Override
    public void startRecordActivity(Context context, int secuid) {
        // A current company is required here, though only secuid reaches the record screen.
        SignInfoEntity entity = QHTConfig.getInstance().getCurCompanyEntity();
        if (entity != null) {
            CordovaWebActivity.showRecord(context, secuid);
        }
    }

    @Override
    public void orderFinish(Activity ava) {
        ava.finish();
    }

    @Override
    public void checkLogin(CordovaInterface cordova, CallbackContext cbc, boolean checkOnly) {
        Log.d("tag1", "checklogin");
        checkLoginSuccess(cbc,0);
    }

    public void  checkLoginSuccess(CallbackContext cbc, int flag) {

        // The map is serialized to text, so the page receives a string such as {"FLAG":0} rather
        // than a JSON object.
        Map map = new HashMap();
        map.put("FLAG", flag);
        cbc.success(JSON.toJSONString(map));
    }

    @Override
    public void customerSigned(CordovaInterface cordova, int flag, int secuid, String companyid) {
        // Only flag 0 counts as a successful signing; any other value leaves state unchanged.
        if (flag == 0)
            signedSuccess(cordova.getActivity(), secuid, companyid);
    }

    @Override
    public void customerUnsigned(CordovaInterface cordova, int flag, int secuid, String companyid, CallbackContext cbc) {

    }


    /**
     * Signings are appended without a duplicate check, so signing the same secuid twice stores two
     * entries; the company name comes from secuUrlMap, and the finished signing screen closes
     * last.
     */
    private void signedSuccess(Activity activity,int secuid, String companyId) {

        if (QHTConfig.getInstance().signInfoList == null)
            QHTConfig.getInstance().signInfoList = new ArrayList<SignInfoEntity>();

        QHTConfig.getInstance().signInfoList.add(new SignInfoEntity(secuid, companyId));
        SecuUrlEntity entity = QHTConfig.getInstance().secuUrlMap.get(secuid);
        KingWelanInterfaceManager.getInstance().signSuccess(secuid, companyId, entity.COMPANY_NAME);

        activity.finish();
    }


    /**
     * Both a URL entry for this secuid and a PHONE_VER_URL page in tradeH5Map are required; if
     * either is missing, nothing opens.
     */
    @Override
    public void startCustomerSign(Context context,  int secuid) {
        SecuUrlEntity entity = QHTConfig.getInstance().secuUrlMap.get(secuid);
        if (entity != null) {
            String url = QHTConfig.getInstance().tradeH5Map.get("PHONE_VER_URL");
            if (url != null) {
                CordovaWebActivity.show(context, R.string.brirovo_demo_title_phone_ver,
                        UrlBuilder.buildBaseUrl(entity.TRADE_URL, url, secuid));
            }

        }
    }

    @Override
    public void showPosition(Context context, int operr) {
        // Opens the positions of the signed broker the page names, as the current company.
        for (SignInfoEntity entity : QHTConfig.getInstance().signInfoList) {
            // Each matching entry becomes current and opens its own screen, so with two matches
            // two screens open and the later entry stays current.
            if (entity.getCompanyId() == operr) {
                QHTConfig.getInstance().setCurCompanyEntity(entity);
                PositionH5Activity.show(context);
            }
        }
    }

    @Override
    public void startMarketDetailActivity(Context context,  String securityType, String securityId, String securityName) {

    }

    @Override
    public void quitToOpenList(Context context) {

    }

    @Override
    public void quitToTradeList(Context context) {

    }

    @Override
    public void LoadUid(CordovaInterface cordova, CallbackContext cbc) {

    }

    /**
     * Parses the config as an inner class so it can write into the enclosing plugin's three
     * whitelists; each opening tag is handled on its own.
     */
    private class CustomConfigXmlParser extends ConfigXmlParser {
        @Override
        public void handleStartTag(XmlPullParser xml) {
            String strNode = xml.getName();
            // The start page from content src is always navigable.
            if (strNode.equals("content")) {
                String startPage = xml.getAttributeValue(null, "src");
                allowedNavigations.addWhiteListEntry(startPage, false);
            } else if (strNode.equals("allow-navigation")) {
                String origin = xml.getAttributeValue(null, "href");
                // A wildcard navigation expands to http, https and data URLs.
                if ("*".equals(origin)) {
                    allowedNavigations.addWhiteListEntry("http://*/*", false);
                    allowedNavigations.addWhiteListEntry("https://*/*", false);
                    allowedNavigations.addWhiteListEntry("data:*", false);
                } else {
                    allowedNavigations.addWhiteListEntry(origin, false);
                }
            } else if (strNode.equals("allow-intent")) {
                String origin = xml.getAttributeValue(null, "href");
                allowedIntents.addWhiteListEntry(origin, false);
            } else if (strNode.equals("access")) {
                String origin = xml.getAttributeValue(null, "origin");
                String subdomains = xml.getAttributeValue(null, "subdomains");
                // Any launch-external value, even "false", routes the origin to the intent list,
                // because only the attribute's presence is tested.
                boolean external = xml.getAttributeValue(null, "launch-external") != null;
                // Access tags without an origin are ignored.
                if (origin != null) {
                    if (external) {
                        allowedIntents.addWhiteListEntry(origin, (subdomains != null) && (subdomains.compareToIgnoreCase("true") == 0));
                    } else {
                        // A wildcard access covers http and https only, unlike allow-navigation,
                        // which adds data URLs too.
                        if ("*".equals(origin)) {
                            allowedRequests.addWhiteListEntry("http://*/*", false);
                            allowedRequests.addWhiteListEntry("https://*/*", false);
                        } else {
                            // Subdomains are matched only when the attribute equals "true"
                            // ignoring case; a missing or other value gives an exact host match.
                            allowedRequests.addWhiteListEntry(origin, (subdomains != null) && (subdomains.compareToIgnoreCase("true") == 0));
                        }
                    }
                }
            }
        }

        @Override
        public void handleEndTag(XmlPullParser xml) {
        }
    }
}
