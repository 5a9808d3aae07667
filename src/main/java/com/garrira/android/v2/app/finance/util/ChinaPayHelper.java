/*
 * Wraps a payment SDK. startChinaPay packs a PayOrderInfo into an XML request and opens the SDK's
 * Initialize activity. checkPayResult later reads the result string the SDK keeps and reports
 * success through its return value and an optional callback. initChinaPay only forwards to the
 * SDK's global init.
 */
package com.garrira.android.v2.app.finance.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.hxcr.chinapay.activity.Initialize;
import com.hxcr.chinapay.util.CPGlobaInfo;
import com.hxcr.chinapay.util.Utils;
import com.garrira.android.BuildConfig;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.url.xml.XmlElement;

import java.io.Serializable;

import org.xml.sax.SAXException;

public class ChinaPayHelper {
    public static void initChinaPay() {
        CPGlobaInfo.init();
    }

    public static boolean checkPayResult(PayResultCallback callback) {
        String payResult = Utils.getPayResult();
        if (TextUtils.isEmpty(payResult)) {
            if (callback != null) {
                callback.onPayResult(false);
            }
            return false;
        }
        try {
            // The result is wrapped in one <xml> element so that it parses as a single document
            // even when it holds several sibling elements. For example, <respCode>0000</respCode>
            // becomes a root with one child whose text is 0000.
            String xml = "<xml>" + payResult + "</xml>";
            XmlElement root = new XmlElement(xml);
            String respCode = root.getChildText("respCode");
            // Only the exact code "0000" counts as success; a missing or different code calls back
            // false.
            if (TextUtils.isEmpty(respCode) || !"0000".equals(respCode)) { // 获取失败
                if (callback != null) {
                    callback.onPayResult(false);
                }
                return false;
            }
            if (callback != null) {
                callback.onPayResult(true);
            }
            return true;
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean startChinaPay(Activity activity, PayOrderInfo orderInfo) {
        // Nothing is started and false is returned when the order or its sign is null. The other
        // fields are not checked before being written into the request.
        if (orderInfo != null && orderInfo.sign != null) { // 调起ChinaPay支付页
            Utils.setPackageName(GlobalApp.getApp().getPackageName());
            Intent intent = new Intent(activity, Initialize.class);
            StringBuffer sb = new StringBuffer();
            // env is TEST in debug builds and PRODUCT otherwise, so the same call reaches a
            // different SDK environment depending on the build type.
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
                    .append("<CpPay application=\"LunchPay.Req\">")
                    .append("<env>").append(BuildConfig.DEBUG ? "TEST" : "PRODUCT").append("</env>")
                    .append("<merchantId>").append(orderInfo.merchantId).append("</merchantId>")
                    .append("<merchantOrderId>").append(orderInfo.merchantOrderId).append("</merchantOrderId>")
                    .append("<merchantOrderTime>").append(orderInfo.merchantOrderTime).append("</merchantOrderTime>")
                    .append("<orderKey>").append(orderInfo.orderKey).append("</orderKey>")
                    .append("<sign>").append(orderInfo.sign).append("</sign>")
                    .append("</CpPay>");
            intent.putExtra("xml", sb.toString());
            activity.startActivity(intent);
            return true;
        }
        return false;
    }

    public interface PayResultCallback {
        void onPayResult(boolean success);
    }

    /**
     * Serializable, so it can be carried in an Intent or Bundle extra.
     */
    public static class PayOrderInfo implements Serializable {
        public String appName;
        public String merchantId;
        public String merchantOrderId;
        public String merchantOrderTime;
        public String orderKey;
        public String sign;
    }
}
