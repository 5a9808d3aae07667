/*
 * Bridges a game H5 page's JavaScript calls to native title-bar buttons, photo picking, loading
 * dialogs, request signing, a token request and WeChat login. Each call arrives as a JSONObject,
 * and results go back through getTaskVC().callJs as a script string built from the page's callback
 * name. The page registers callbacks that are kept in fields: mLeftCallback is used later by
 * onKeyBack, and mRightCallback and mIsKeep are used later by the right button's click listener.
 * mPhotoPicker has to stay set between pickPhoto and onActivityResult. randomString also has to
 * stay set between wxcd and encryptDES.
 */
package com.garrira.android.v2.app.h5.taskplugin;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.garrira.android.R;
import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.common.GarriraUtils;
import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.NumberUtils;
import com.garrira.android.crypto.DesUtil;
import com.garrira.android.crypto.SignatureUtil;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.h5.uiplugin.GameUiPlugin;
import com.garrira.android.v2.base.component.jump.backtag.BackModel;
import com.garrira.android.v2.base.component.jump.backtag.BackStackManager;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.component.storage.SecurityUtil;
import com.garrira.android.v2.base.h5.AbstractH5TaskPlugin;
import com.garrira.android.v2.base.h5.JsMethodName;
import com.garrira.android.v2.base.imagepicker.ImagePicker;

import extra.view.TitleView;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import jv.framework.model.JVRequestModel;
import jv.framework.view.JVWebView;
import jv.util.JVUtility;

import org.json.JSONException;
import org.json.JSONObject;

import service.garrira.controller.GarriraRootViewController;

public class GameTaskPlugin extends AbstractH5TaskPlugin {
    /**
     * Name of a JS function that onKeyBack calls instead of normal back handling. It is set by
     * showLeftBtn and cleared when that method gets a null tree.
     */
    protected String mLeftCallback;
    /**
     * JS code run by the right button's click listener. resetRightBtn nulls it, so only the latest
     * rightBtn or right_button call's callback survives.
     */
    private String mRightCallback;
    /**
     * The picker from the latest pickPhoto call. It must remain referenced so that
     * onActivityResult can route the camera or gallery result back to it.
     */
    ImagePicker mPhotoPicker = null;

    public GameTaskPlugin(GarriraRootViewController vc) {
        super(vc);
    }

    @Override
    public String getModuleKey() {
        return MODULE;
    }

    /**
     * 展示左侧按钮
     */
    public void showLeftBtn(JSONObject taskTree) {
        // Returns silently without an activity or resources, because the "close" branch needs
        // getString and the typeface helper.
        if (getTaskVC().getActivity() != null && getTaskVC().getActivity().getResources() != null) {
            TitleView titleView = getTaskVC().getTitleView();
            if (null != titleView) {
                if (taskTree != null) {
                    String type = taskTree.optString("type");
                    // Only type "close" changes the label; any other type keeps the current left
                    // text but still stores the callback and shows the button.
                    if (type != null && type.equals("close")) {
                        GarriraUtils.buildIconfontTypeface(titleView.getLeftTextView(), getTaskVC().getResources()).setText(getTaskVC().getString(R.string.alertclose));
                    }
                    mLeftCallback = taskTree.optString("callback");
                } else {
                    mLeftCallback = null;
                }
                // The button is made visible even when taskTree is null; in that case back presses
                // fall through to web history in onKeyBack.
                titleView.setLeftVisible(true);
            }
        }
    }

    /**
     * 拍照或从相册选择照片
     *
     * @param taskTree
     */
    @JsMethodName(value = "pick_photo")
    public void pickPhoto(JSONObject taskTree) {
        int maxWidth = taskTree.optInt("maxWidth");
        int maxHeight = taskTree.optInt("maxHeight");
        String photoFrom = taskTree.optString("photoFrom");
        final String callback = taskTree.optString("callback");
        // Maps photoFrom to the picker's source code: "take" becomes 1, "pick" becomes 0, and
        // anything else, including an empty string, stays 2. The match ignores case.
        int photoFromInt = 2;
        if ("take".equalsIgnoreCase(photoFrom)) {
            photoFromInt = 1;
        } else if ("pick".equalsIgnoreCase(photoFrom)) {
            photoFromInt = 0;
        }
        // Detaching the old picker's callback stops a stale picker from later calling JS with a
        // result for an earlier request.
        if (mPhotoPicker != null) {
            mPhotoPicker.setCallback(null);
        }
        mPhotoPicker = new ImagePicker(getTaskVC()).setMaxSize(maxWidth, maxHeight).setCallback(new ImagePicker.ResultCallback() {

            @Override
            public void onResult(String imagePath, int pickType) {
                int errorCode = 1;
                // Only pickType 1 counts as success. For example, a picked path "/a.jpg" with
                // pickType 1 makes the page receive cb('0','/a.jpg').
                if (pickType == 1) {
                    errorCode = 0;
                }
                getTaskVC().callJs(getResultCallback(callback, imagePath, errorCode));
            }

        });
        mPhotoPicker.pickImage(photoFromInt, 1);
    }

    /**
     * Builds a call of the form callback('errorCode','path'), with an empty string in place of a
     * missing path. It returns null when callback is empty, so no JS is produced for that case.
     */
    public String getResultCallback(String callback, String imagePath, int errorCode) {
        String jscallback = null;
        if (StringUtils.isNotEmpty(callback)) {
            boolean hasImagePath = StringUtils.isNotEmpty(imagePath);
            StringBuilder sb = new StringBuilder();
            sb.append(callback).append('(');
            sb.append('\'').append(errorCode).append('\'');
            sb.append(',');
            if (hasImagePath) {
                sb.append('\'').append(imagePath).append('\'');
            } else {
                sb.append('\'').append("").append('\'');
            }
            sb.append(')');
            jscallback = sb.toString();
        }
        return jscallback;
    }

    /**
     * Forwards the activity result to the current picker and returns false when no pick was ever
     * started, so the caller can handle the result elsewhere.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPhotoPicker != null) {
            return mPhotoPicker.onActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @JsMethodName(value = "backBtn")
    public void backBtn(JSONObject taskTree) {
        showLeftBtn(taskTree);
        Logger.log("survey", "taskBackBtn======" + taskTree.toString());
    }

    /**
     * 展示右侧按钮
     */
    public void showRightBtn(JSONObject taskTree) {
        TitleView titleView = getTaskVC().getTitleView();
        if (null != taskTree) {
            String task = taskTree.optString("task");
            if ("rightBtn".equals(task)) {
                resetRightBtn();
                mRightCallback = taskTree.optString("callback");
                // An empty title hides the button, but the callback has already been stored.
                if (StringUtils.isEmpty(taskTree.optString("title"))) {
                    titleView.setRightVisible(false);
                } else {
                    titleView.setRightText(taskTree.optString("title"));
                    titleView.setRightVisible(true);
                    titleView.setRightOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (StringUtils.isNotEmpty(mRightCallback)) {
                                getTaskVC().callJs(mRightCallback);
                            }
                        }

                    });
                }
            } else if ("right_button".equals(task)) {
                resetRightBtn();
                mRightCallback = taskTree.optString("jsCallBack");
                // "1" keeps this button when a later call passes a null tree, and makes the first
                // click open url instead of running the callback.
                mIsKeep = taskTree.optString("isKeep");
                final String url = taskTree.optString("url");
                String isIcon = taskTree.optString("isIcon");
                String iconSize = taskTree.optString("iconSize");
                String title = taskTree.optString("text");
                String titleColor = taskTree.optString("fontColor");
                if (StringUtils.isEmpty(title)) {
                    titleView.setRightVisible(false);
                } else {
                    if (StringUtils.isNotEmpty(titleColor)) {
                        // A missing '#' is added before parsing, so "ff0000" becomes "#ff0000".
                        titleView.setRightTextColor(Color.parseColor(titleColor.contains("#") ? titleColor : ("#" + titleColor)));
                    }

                    if ("1".equals(isIcon)) {
                        titleView.setRightText(JVUtility.iconFontTransfer(title));
                        titleView.setRightTextTypeface(GlobalApp.iconFont);
                        // Icon text is converted by iconFontTransfer and sized in sp, with 20
                        // passed as the default when iconSize is given.
                        titleView.getRightTv().setTextSize(TypedValue.COMPLEX_UNIT_SP, NumberUtils.parseFloat(iconSize, 20f));

                    } else {
                        // A title that StringUtils.toInt turns into a non-negative number is
                        // treated as a string resource id; any other title is shown as typed.
                        int strId = StringUtils.toInt(title);
                        if (strId > -1) {
                            titleView.setRightText(getTaskVC().getString(strId));
                        } else {
                            titleView.setRightText(title);
                        }
                    }

                    titleView.setRightTvPadding(10,10,10,10);
                    titleView.setRightVisible(true);
                    titleView.setRightOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is used once: mIsKeep is flipped to "0", so later clicks
                            // fall through to mRightCallback.
                            if ("1".equals(mIsKeep) && StringUtils.isNotEmpty(url)) {
                                mIsKeep = "0";
                                GameUiPlugin uiPlugin = (GameUiPlugin) getTaskVC().getH5UiPlugin();
                                uiPlugin.loadWebUrl(url, false);
                            } else {
                                if (StringUtils.isNotEmpty(mRightCallback)) {
                                    getTaskVC().callJs(mRightCallback);
                                }
                            }
                        }
                    });
                }

            }
        } else {
            if (mIsKeep == null || !"1".equals(mIsKeep)) {
                resetRightBtn();
            }
        }
    }

    /**
     * 重置右侧按钮
     */
    private void resetRightBtn() {
        TitleView titleView = getTaskVC().getTitleView();
        if (titleView != null && GarriraUtils.isContextAlive(getTaskVC().getActivity())) {
            mRightCallback = null;
            titleView.setRightVisible(false);
            titleView.setRightTextTypeface(Typeface.DEFAULT);
            titleView.setRightTextSize(TypedValue.COMPLEX_UNIT_PX, getTaskVC().getResources().getDimensionPixelSize(R.dimen.title_right_text_size));
            titleView.setRightTextColor(getTaskVC().getResources().getColor(R.color.color_white));
            titleView.setRightOnClickListener(null);
        }
    }

    @JsMethodName(value = "rightBtn")
    public void rightBtn(JSONObject tree) {
        showRightBtn(tree);
    }

    @JsMethodName(value = "right_button")
    public void rightButton(JSONObject tree) {
        showRightBtn(tree);
    }

    @JsMethodName(value = "title")
    public void title(JSONObject tree) {
        getTaskVC().getTitleView().setTitle(tree.optString("title"));
    }


    @JsMethodName(value = "close")
    public void close(JSONObject tree) {
        Logger.log("survey", "taskClose======" + tree.toString());
        GarriraRootViewController vc = getTaskVC();
        // The "BACK" tag is passed to BackStackManager, which decides what to do with the current
        // activity.
        BackModel model = new BackModel().setBackTag("BACK");
        BackStackManager.handleBack(vc.getActivity(), model);
    }

    @JsMethodName(value = "goBack")
    public void goBack(JSONObject tree) {
        // Steps back in web history first, and closes the page only when there is no history to go
        // back to.
        if (!getTaskVC().webViewGoBack()) {
            close(tree);
        }
    }

    @JsMethodName(value = "titleBar")
    public void titleBar(JSONObject param) {
        if (param != null) {
            String display = param.optString("display");
            TitleView vieww = getTaskVC().getTitleView();
            if (StringUtils.isNotEmpty(display)) {
                // Only the values "hide" and "show" change visibility; any other display value
                // leaves the bar as it is.
                if ("hide".equals(display)) {
                    vieww.setVisibility(View.GONE);
                } else if ("show".equals(display)) {
                    vieww.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @JsMethodName(value = "showParam")
    public void showParam(JSONObject taskTree) {
        // The signature is returned only when param has at least one key. An empty object or a
        // missing param means the callback is never called.
        JSONObject param = taskTree.optJSONObject("param");
        String callback = taskTree.optString("callback");
        if (param != null) {
            TreeMap<String, Object> signParams = dealWithParam(param);
            if (signParams != null && signParams.size() > 0) {
                // The token is added to the sorted map before signing, so it takes part in the
                // signature but is not sent back to the page.
                signParams.put("token", "YOUR_GAME_SIGN_TOKEN");
                String signValue = SignatureUtil.signParams(signParams);
                if (StringUtils.isNotEmpty(callback)) {
                    getTaskVC().callJs(callback + "(\"" + signValue + "\")");
                }
            }
        }
    }

    /**
     * Copies every key of param into a TreeMap, so the signer sees keys in a fixed sorted order.
     * Keys and values are trimmed, and optString turns non-string values into their string form.
     * Two keys that become equal after trimming collapse into one entry, and the one iterated last
     * wins.
     */
    private TreeMap<String, Object> dealWithParam(final JSONObject param) {
        TreeMap<String, Object> signParams = null;
        if (param != null) {
            signParams = new TreeMap<String, Object>();
            Iterator it = param.keys();
            while (it.hasNext()) {
                String keyTmp = (String) it.next();
                String value = param.optString(keyTmp);
                keyTmp = keyTmp == null ? keyTmp : keyTmp.trim();
                value = value == null ? value : value.trim();
                signParams.put(keyTmp, value);
            }
        }
        return signParams;
    }

    @JsMethodName(value = "gto")
    public void gto(JSONObject taskTree) {
        // The same millisecond timestamp goes into the signed map and into the posted body, so the
        // server can rebuild the signature.
        Date nowDate = new Date();
        long startTime = nowDate.getTime();
        JSONObject param = taskTree.optJSONObject("param");
        if (param == null) {
            param = new JSONObject();
        }
        String callBack = taskTree.optString("callback");
        String errorCallBack = taskTree.optString("errorCallback");
        if (param != null) {
            // Only token, timestamp and appId are signed. The page's own param fields are sent,
            // but they are not part of the cks signature.
            TreeMap<String, Object> signParams = new TreeMap<String, Object>();
            if (null != signParams) {
                signParams.put("token", "YOUR_GTO_TOKEN");
                signParams.put("timestamp", String.valueOf(startTime));
                signParams.put("appId", "YOUR_APP_ID");
                String signValues = SignatureUtil.signParams(signParams);
                try {
                    JSONObject reqObject = new JSONObject();
                    param.put("cks", signValues);
                    param.put("appId", "YOUR_APP_ID");
                    param.put("timestamp", startTime);
                    reqObject.put("url", UrlBuilder.gameUrl + "/game/service/auth/get-access-token");
                    reqObject.put("method", "POST");
                    // The request is handed to httpRequest with the page's callback and
                    // errorCallback names, and the loading indicator is turned off.
                    reqObject.put("postData", param);
                    reqObject.put("callback", callBack);
                    reqObject.put("errorCallback", errorCallBack);
                    reqObject.put("isShowLoading", "0");
                    JVRequestModel requestModel = new JVRequestModel();
                    requestModel.modelFromJsonObject(reqObject);
                    getTaskVC().httpRequest().requestByRequestModel(requestModel);
                } catch (JSONException e) {
                }

            }
        }
    }

    /**
     * Value of "st" from the latest wxcd call. encryptDES appends it to the user-info JSON before
     * encryption.
     */
    private String randomString;

    /**
     * Encrypts the given text followed by randomString with the key SecurityUtil gives for index
     * 3, and returns Base64. Any exception yields an empty string, which wxcd still passes to the
     * page.
     */
    private String encryptDES(String ciphertext) {
        String plaintext = ciphertext + randomString;
        String value = "";
        try {
            value = DesUtil.encryptToBase64(plaintext.getBytes(), SecurityUtil.getKey(GlobalApp.getApp(), 3));
        } catch (Exception e) {

        }
        return value;
    }


    @JsMethodName(value = "wxcd")
    public void wxcd(JSONObject param) {
        // Stored before login starts, because the listener's onComplete reads it later through
        // encryptDES.
        randomString = param.optString("st");
        Platform platform = new Wechat(getTaskVC().getActivity());
        platform.setPlatformActionListener(new PlatformActionListener() {

            @Override
            public void onError(Platform errorPlatform, int action, Throwable throwable) {
                // Result codes sent to wxcb: -4 for an error, -2 for a cancel, and 0 for success
                // with "android" and the encrypted user info.
                getTaskVC().callJs("wxcb(-4,null)");
            }

            @Override
            public void onComplete(Platform completePlatform, int action, HashMap<String, Object> userInfo) {
                String json = JVUtility.mapToString(userInfo);
                String value = encryptDES(json);
                getTaskVC().callJs("wxcb(0,\"android\",\"" + value + "\")");
            }

            @Override
            public void onCancel(Platform cancelPlatform, int action) {
                getTaskVC().callJs("wxcb(-2,null)");
            }

        });
        // Any stored WeChat authorization is cleared before showUser, so each call goes through
        // login again instead of reusing an old session.
        platform.removeAccount();
        platform.showUser("");
    }

    /**
     * Start time of the latest non-cancelable loading dialog. It is 0 after any show_loading call
     * that hides the dialog or shows a cancelable one, which tells older timers not to act.
     */
    private long unCancelLoadingShowTime = 0;

    @JsMethodName(value = "show_loading")
    public void showLoading(JSONObject reqTree) {
        if (null != reqTree) {
            GameUiPlugin uiPlugin = (GameUiPlugin) getTaskVC().getH5UiPlugin();
            // Tells the UI plugin that the loading dialog now belongs to JS, even when the request
            // only hides it.
            uiPlugin.setIsJsLoading(true);
            String isHide = reqTree.optString("isHide");
            final String isCancelableStr = reqTree.optString("isCancelable");
            String title = reqTree.optString("title");
            unCancelLoadingShowTime = 0;
            if ("1".equals(isHide))
                LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
            else {
                boolean cancelalbe = true;
                // Only isCancelable "0" makes the dialog non-cancelable; a missing value or any
                // other value leaves it cancelable.
                if (!"0".equals(isCancelableStr)) cancelalbe = true;
                else {
                    cancelalbe = false;
                }
                LoadingHelper.getInstance().showInnerProgress(getTaskVC().getActivity(), DensityUtil.dpToPx(70), 0, title, cancelalbe, true);
                if (!cancelalbe) {
                    unCancelLoadingShowTime = System.currentTimeMillis();
                    Timer timerTask = new Timer();
                    // 不可取消的loading最多展示30秒
                    timerTask.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            long currentTime = System.currentTimeMillis();
                            // Skips the dismiss when the stored time is more than 32 s old. For
                            // example, a dialog shown at time t fires at t+30000, and t+32000 is
                            // not less than that, so the dialog is dismissed. If a cancelable show
                            // reset the time to 0 in between, 0+32000 is below the current time
                            // and the timer returns.
                            if (unCancelLoadingShowTime + 30000 + 2000 < currentTime) return;
                            // The timer runs on a background thread after the page may have
                            // closed, so the activity is checked before dismissing.
                            if (getTaskVC() != null && getTaskVC().getActivity() != null && !getTaskVC().getActivity().isFinishing()) {
                                LoadingHelper.getInstance().dismiss(getTaskVC().getActivity());
                            }
                        }
                    }, 30000L);
                }
            }

        }
    }

    @Override
    public boolean onKeyBack(boolean touchActivity) {
        JVWebView webView = getTaskVC().getJvWebView();
        if (webView != null) {
            if (StringUtils.isNotEmpty(mLeftCallback)) {
                getTaskVC().callJs(mLeftCallback);
                return true;
            } else if (!touchActivity && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return false;
    }

    /**
     * 右侧按钮是否保留
     */
    private String mIsKeep;

    /**
     * Key returned by getModuleKey.
     */
    public static final String MODULE = "Game";

}
