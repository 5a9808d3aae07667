/*
 * Cordova plugin that connects JavaScript to a certificate SDK for three jobs. It creates a
 * PKCS#10 certificate request, imports an issued certificate under an alias, and signs each value
 * of a key-message map with the key stored under an alias. execute saves the callback context and
 * dispatches by action name, and only the request action initialises the SDK first. Each job
 * copies the context into a local, reads its parameters from the first element of args and runs on
 * the Cordova thread pool. Replies go through success, normally carrying errorCode 0 or -1,
 * errorMessage and data, so JavaScript checks errorCode rather than the error callback.
 */
package com.brirovo.sdk;

import cn.com.infosec.mobile.android.IMSSdk;
import cn.com.infosec.mobile.android.cert.InfosecCert;
import cn.com.infosec.mobile.android.sign.InfosecSign;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KwlInfosecCert extends CordovaPlugin {

    private static String tag = "KwlInfosecCert";

    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        LogUtils.i(tag, "action->" + action + "&&args-->" + NBSJSONArrayInstrumentation.toString(args));
        this.callbackContext = callbackContext;
        if (action.equals("getPKCS10")) {
            // The SDK is initialised with the activity and three empty strings before every
            // request creation.
            IMSSdk.initialization(cordova.getActivity(),"","","");
            getPKCS10(args);
        } else if (action.equals("installCert")) {
            installCert(args);
        } else if (action.equals("signMessageWithArr")) {
            signMessageWithArr(args);
        } else {
            // Unknown actions return false so Cordova reports them; accepted ones return true at
            // once while the work continues on the pool.
            return false;
        }
        return true;

    }

    /**
     * 获取CSR请求
     */
    private void getPKCS10(final JSONArray args) {
        // Copied into a final local so the pool task answers this call even if a later execute
        // replaces the field.
        final CallbackContext callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                String errorMessage = "成功";
                int errorCode = 0;
                String pck = "";
                String cn = null;
                String o = null;
                String ou = null;
                String alg = null;
                String keyLength = null;
                String certPin = null;
                try {
                    // Expects args[0] to hold CN, O, OU, alg, keyLength and certPin as strings; a
                    // missing key throws and ends as an empty result with errorCode -1.
                    JSONObject json = args.getJSONObject(0);
                    cn = json.getString("CN");
                    o = json.getString("O");
                    ou = json.getString("OU");
                    alg = json.getString("alg");
                    keyLength = json.getString("keyLength");
                    certPin = json.getString("certPin");
                    // The country is fixed to CN; for CN x, OU y and O z the subject is
                    // CN=x,OU=y,O=z,C=CN.
                    String dn = "CN=" + cn + ",OU=" + ou + ",O=" + o + ",C=CN";

                    String signatureAlg = "";
                    // alg codes 0 to 4 pick MD5, SHA1, SHA256, SHA384 or SHA512 with RSA; any
                    // other code leaves the algorithm as an empty string.
                    if (alg.equals("0")) {
                        signatureAlg = "MD5WithRSA";
                    } else if (alg.equals("1")) {
                        signatureAlg = "SHA1WithRSA";
                    } else if (alg.equals("2")) {
                        signatureAlg = "SHA256WithRSA";
                    } else if (alg.equals("3")) {
                        signatureAlg = "SHA384WithRSA";
                    } else if (alg.equals("4")) {
                        signatureAlg = "SHA512WithRSA";
                    }
                    LogUtils.i(tag, "dn==" + dn);
                    // keyLength is parsed here, so a non-numeric value throws
                    // NumberFormatException, which the catch-all below turns into a failure.
                    pck =  new InfosecCert().createP10(dn, certPin, signatureAlg, Integer.valueOf(keyLength));
                    if(!pck.equals("")){
                        // 去掉PEM头尾
                        pck = pck.substring(35,pck.length()-34);
                        // replaceBlank strips the line breaks left inside the body, giving one
                        // continuous string.
                        pck = replaceBlank(pck);
                    }
                    LogUtils.i(tag, "pck==" + pck);
                } catch (Exception e) {
                    e.printStackTrace();
                    pck = "";
                }
                // A null or empty request counts as failure, and data is then an empty string.
                if (null == pck || "".equals(pck)) {
                    errorCode = -1;
                    errorMessage = "失败";
                    pck = "";
                }
                LogUtils.i(tag, "errorCode-->" + errorCode);
                JSONObject resultJson = new JSONObject();
                try {
                    resultJson.put("errorMessage", errorMessage);
                    resultJson.put("errorCode", errorCode);
                    resultJson.put("data", pck);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.i(tag, "resultJson-->" + NBSJSONObjectInstrumentation.toString(resultJson));
                callbackContext.success(resultJson);
            }
        });

    }

    /**
     * 安装证书
     */
    private void installCert(final JSONArray args) {
        final CallbackContext callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                String errorMessage = "成功";
                int errorCode = 0;
                String cert = null;
                String alias = null;
                String certPin = null;
                boolean isInstall = false;
                JSONObject resultJson = new JSONObject();
                try {
                    // Needs alias, cert and certPin in args[0]; certPin is read, but only cert and
                    // alias go to importCert.
                    JSONObject json = args.getJSONObject(0);
                    alias = json.getString("alias");
                    cert = json.getString("cert");
                    certPin = json.getString("certPin");

                    isInstall = new InfosecCert().importCert(cert, alias);
                    // A false import is reported as errorCode -1 with an empty data string.
                    if (!isInstall) {
                        errorCode = -1;
                        errorMessage = "失败";
                    }
                    LogUtils.i(tag, "" + errorCode);
                    resultJson.put("errorMessage", errorMessage);
                    resultJson.put("errorCode", errorCode);
                    resultJson.put("data", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtils.i(tag, "resultJson install-->" + NBSJSONObjectInstrumentation.toString(resultJson));
                callbackContext.success(resultJson);
            }
        });

    }

    /**
     * 数字签名
     */
    private void signMessageWithArr(final JSONArray args) {
        final CallbackContext callbackContext = this.callbackContext;
        cordova.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                JSONObject resultJson = new JSONObject();
                String errorMessage = "成功";
                int errorCode = 0;
                String alias = "";
                String certPin = "";
                String signFormat = "";
                JSONObject keyMessage = null;
                try {
                    JSONObject json = args.getJSONObject(0);
                    alias = json.getString("alias");
                    // keyMessage must be a JSON object; each of its values is signed separately
                    // and its signature stored under the same key.
                    keyMessage = json.getJSONObject("keyMessage");
                    certPin = json.getString("certPin");
                    signFormat = json.getString("signFormat");

                    String strMsg = "";
                    JSONObject sigedMessage = new JSONObject();
                    Iterator<String> sIterator = keyMessage.keys();
                    while (sIterator.hasNext()) {
                        String key = sIterator.next();
                        String value = keyMessage.getString(key);
                        strMsg = "";

                        LogUtils.i(tag, "value -->" + value);
                        // signFormat 1 makes an attached signature carrying the text, and 2 makes
                        // a detached one holding only the signature; value.getBytes() uses the
                        // platform default charset.
                        if (signFormat.equals("1")) {
                            // 对字符串数字签名(原文+签名值/附加签名)
                            strMsg = new InfosecSign().attachSign(value.getBytes(), alias, certPin);
                        } else if (signFormat.equals("2")) {
                            // 对字符串数字签名(仅签名值/分离式签名)
                            strMsg = new InfosecSign().detachSign(value.getBytes(), alias, certPin);
                        }

                        LogUtils.i(tag, "signMsg -->" + strMsg);

                        // An empty signature stops the loop at that key and sets errorCode -1, and
                        // data then holds only the keys signed before it. Any signFormat other
                        // than 1 or 2 leaves every signature empty, so the first key fails. For
                        // keyMessage {a, b} with format 2 and both signatures made, data is {a:
                        // sigA, b: sigB}; an empty keyMessage gives errorCode 0 and data {}.
                        if (strMsg.equals("")) {
                            errorCode = -1;
                            errorMessage = "失败";
                            break;
                        } else {
                            sigedMessage.put(key, strMsg);
                        }
                    }

                    resultJson.put("errorMessage", errorMessage);
                    resultJson.put("errorCode", errorCode);
                    resultJson.put("data", sigedMessage);
                } catch (JSONException e) {

                    e.printStackTrace();
                }
                LogUtils.i(tag, "resultJson sign-->" + NBSJSONObjectInstrumentation.toString(resultJson));
                callbackContext.success(resultJson);
            }
        });

    }


    /**
     * Removes every whitespace character, including tabs, carriage returns and line feeds; null
     * input gives an empty string rather than null.
     */
    public static String replaceBlank(String str) {
        String dest = "";
        if (str!=null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }


    /**
     * Returning null from these four overrides leaves each URL decision to Cordova's other plugins
     * and defaults.
     */
    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        return null;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return null;
    }

    @Override
    public Boolean shouldOpenExternalUrl(String url) {
        return null;
    }

    @Override
    public Boolean shouldAllowNavigation(String url) {
        return null;
    }
}
