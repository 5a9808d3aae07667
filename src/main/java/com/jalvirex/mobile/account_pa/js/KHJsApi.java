/*
 * Bridges a web page's JavaScript to native Android work. Each @JavascriptInterface method takes
 * callback names and a JSON argument string, then reads or writes the private sp_sp preferences,
 * opens dialogs and popups, dials, launches activities or gathers device details. Results return
 * through execCallback, which builds a JavaScript call from a callback name and an escaped
 * argument and runs it on the KHWebView. The recommender methods share the recommenderName and
 * recommenderNo keys and the single mDialog field. The iAlert, iConfirm, iMsg and iLoading methods
 * each keep their last popup in a field, so a repeat call or iLayerClose can dismiss it.
 */
package com.jalvirex.mobile.account_pa.js;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.solvator.app.sdk.R;
import com.pingan.dialog.AlertView;
import com.pingan.dialog.OnDismissListener;
import com.pingan.dialog.OnItemClickListener;
import com.pingan.dialog.SVProgressHUD;
import com.pingan.paphone.GlobalConstants;
import com.pingan.paphone.utils.NetWorkUtil;
import com.jalvirex.mobile.account_pa.activity.BaseActivitry;
import com.jalvirex.mobile.account_pa.activity.BaseWebActivity;
import com.jalvirex.mobile.account_pa.activity.CommonWebActivity;
import com.jalvirex.mobile.account_pa.activity.MainActivity;
import com.jalvirex.mobile.account_pa.js.impl.SoftKeyBoardPluginImpl;
import com.jalvirex.mobile.account_pa.js.impl.StartThirdAppPluginImpl;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.utils.NetUtils;
import com.jalvirex.mobile.account_pa.utils.StringHelper;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity and web view passed to the constructor go to BaseWebViewJsApi; the methods here
 * reach them as mBaseWebActivity and mKhWebView.
 */
public class KHJsApi extends BaseWebViewJsApi {

	private AlertView alertView;
    /**
     * The recommender dialog now open, or null. inputRecommenderInfo, showRecommenderInfo and
     * recommenderPlugin share it, and every button that dismisses it resets it to null, so the
     * null checks in the click handlers skip a second dismissal.
     */
    private Dialog mDialog = null;
	
	public KHJsApi(BaseWebActivity activity, KHWebView khWebView) {
		super(activity, khWebView);
	}
	
	/**
	 * Every preference read and write in this class uses this one private file, so keys stored by
	 * setSPKeyValue are visible to getSpString and to the recommender getters.
	 */
	public static final String spName = "sp_sp";// SP的文件名
	/**
	 * 获取该应用的SP值
	 * @param key
	 */
	@JavascriptInterface
	public String getSpString(String key) {
		// Returns an empty string, not null, when the key was never stored.
		return mBaseWebActivity.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key,"");
	}
	
	/**
	 * 获取该应用的SP值
	 * @param key
	 */
	@JavascriptInterface
	public String getSpString(String key,String defaul) {
		// Overload that lets the caller choose the default; webViewPlugin uses it with an empty
		// default for ownerId.
		return mBaseWebActivity.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key,defaul);
	}

    /**
     * 获取推荐人姓名
     *
     * @return
     */
    @JavascriptInterface
    public String getRecommenderName() {
        return mBaseWebActivity.getSharedPreferences(spName, Context.MODE_PRIVATE).getString("recommenderName", "");
    }

    /**
     * 设置推荐人姓名
     */
    @JavascriptInterface
    public void setRecommenderName(String recommenderName) {
        // commit writes synchronously, so a following getRecommenderName call sees the new value;
        // its boolean result is dropped here.
        mBaseWebActivity.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString("recommenderName", recommenderName).commit();
    }

    /**
     * 获取推荐人编号
     *
     * @return
     */
    @JavascriptInterface
    public String getRecommenderNo() {
        return mBaseWebActivity.getSharedPreferences(spName, Context.MODE_PRIVATE).getString("recommenderNo", "");
    }

    /**
     * 设置推荐人编号
     */
    @JavascriptInterface
    public void setRecommenderNo(String recommenderNo) {
        mBaseWebActivity.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString("recommenderNo", recommenderNo).commit();
    }
	/**
	 * 存储SP值
	 * @param key
	 * @param value
	 */
	@JavascriptInterface
	public boolean setSPKeyValue(String key, String value) {
		// Returns commit's result, so the page learns whether the values were written to
		// persistent storage.
		SharedPreferences.Editor editor = mBaseWebActivity.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		return editor.commit();
	}
	
	/**
	 * Runs a JavaScript function named by callback: with a null argStr it calls callback(),
	 * otherwise it passes argStr as one single-quoted string argument.
	 */
	@JavascriptInterface
	public void execCallback(String callback, String argStr) {
		// iAlert and iConfirm pass null here to call their callbacks with no arguments.
		if(argStr == null)
			mKhWebView.callJSDirectly(callback+"()");
		else 
			// 转义反斜杠和单引号，使参数原样作为JS字符串传入
			mKhWebView.callJSDirectly(callback+"('"+argStr.replace("\\", "\\\\").replace("'", "\\'")+"')");
		
	}
	
	@JavascriptInterface
	public int getWordCount(String s){
		// Each character outside the range 0x00 to 0xFF is replaced by two asterisks, so it counts
		// as two; for example "ab中" becomes "ab**", length 4.
		s = s.replaceAll("[^\\x00-\\xff]", "**");
		int length = s.length();
		return length;
	}
	
	/**
	 * Shows a full-width dialog that collects the recommender name and number and stores both on
	 * OK. The new dialog overwrites mDialog, so recommenderPlugin dismisses any showing one before
	 * calling this.
	 */
	@JavascriptInterface
    public void inputRecommenderInfo() {
        DisplayMetrics metrics = new DisplayMetrics();
        // The display metrics supply the width used below to stretch the dialog window across the
        // screen.
        mBaseWebActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDialog = new Dialog(mBaseWebActivity, R.style.noTitleDialog);
        mDialog.setContentView(R.layout.recommender_empty);
        mDialog.setTitle("test");
        // With cancel and outside-touch closing both disabled, the dialog's own cancel and OK
        // buttons are its only exits.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setLayout(metrics.widthPixels,LayoutParams.WRAP_CONTENT);

		// Both fields report their analytics event through CommonUtil.TDOnEvent on click and on
		// gaining focus, so focus reached without a tap is also recorded.
		final EditText nameEt = (EditText) mDialog.findViewById(R.id.name);
		final EditText idet = (EditText) mDialog.findViewById(R.id.id);
		nameEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.TDOnEvent(mBaseWebActivity, EVENNT_ID01, LABEL0105);
			}
		});
		nameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					CommonUtil.TDOnEvent(mBaseWebActivity, EVENNT_ID01, LABEL0105);
				}
			}
		});

		idet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.TDOnEvent(mBaseWebActivity, EVENNT_ID01, LABEL0106);
			}
		});
		idet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					CommonUtil.TDOnEvent(mBaseWebActivity, EVENNT_ID01, LABEL0106);
				}
			}
		});

        // Cancel logs its event and closes the dialog without saving anything.
        mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				CommonUtil.TDOnEvent(mBaseWebActivity, EVENNT_ID01, LABEL0107);
                if (mDialog != null) {
					mDialog.dismiss();
					mDialog = null;
				}
            }
        });

        mDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            private String gbk;

            @Override
            public void onClick(View v) {
				CommonUtil.TDOnEvent(mBaseWebActivity, EVENNT_ID01, LABEL0108);
                if (mDialog != null) {
					// The checks run in order: number empty, name empty, name weight over 50,
					// number length over 50. The first failure shows a toast and leaves the dialog
					// open. The name uses getWordCount, so 26 wide characters (weight 52) fail
					// while 50 ASCII letters pass; the number counts plain characters.
					if (TextUtils.isEmpty(idet.getEditableText().toString())) {
						CommonUtil.toast(mBaseWebActivity, "推荐人编号不能为空");
						return;
					}

                    if (TextUtils.isEmpty(nameEt.getEditableText().toString())) {
                        CommonUtil.toast(mBaseWebActivity, "推荐人名称不能为空");
                        return;
                    }
					if (getWordCount(nameEt.getText().toString())>50) {
						CommonUtil.toast(mBaseWebActivity, "请输入正确的推荐人名称");
						return;
					}
					if(idet.getEditableText().toString().length()>50){
						CommonUtil.toast(mBaseWebActivity, "请输入正确的推荐人编号");
						return;
					}
					// Values are stored only after every check passes, so a rejected entry leaves
					// the earlier stored values untouched.
					setRecommenderName(nameEt.getEditableText().toString());
					setRecommenderNo(idet.getEditableText().toString());

					mDialog.dismiss();
					mDialog = null;
				}
            }
        });
        mDialog.show();

		// The listener is attached after show and runs on any dismissal, hiding the soft keyboard
		// that the input fields may have raised.
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				CommonUtil.hideSoftInputFromWindow(mBaseWebActivity);
			}
		});

    }

	/**
	 * Event id and labels passed to CommonUtil.TDOnEvent by the input dialog's fields and buttons.
	 */
	private static String EVENNT_ID01="01-开户须知页面";
	private static String LABEL0105="0105-点击推荐人姓名输入框";
	private static String LABEL0106="0106-点击推荐人编码输入框";
	private static String LABEL0107="0107-点击推荐人信息弹出框取消按钮";
	private static String LABEL0108="0108-点击推荐人信息弹出框确定按钮";
    
    /**
     * Shows the stored recommender name and number in a read-only dialog. Its cancel button clears
     * both stored values before closing, so the next recommenderPlugin call opens the input dialog
     * instead; OK closes without changes.
     */
    @JavascriptInterface
    public void showRecommenderInfo() {
        DisplayMetrics metrics = new DisplayMetrics();
        mBaseWebActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDialog = new Dialog(mBaseWebActivity, R.style.noTitleDialog);
        mDialog.setContentView(R.layout.recommender_noempty);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
		mDialog.getWindow().setLayout(metrics.widthPixels,LayoutParams.WRAP_CONTENT);
        TextView name = (TextView) mDialog.findViewById(R.id.name);
        TextView id = (TextView) mDialog.findViewById(R.id.id);
        name.setText("推荐人姓名：" + getRecommenderName());
        id.setText("推荐人编号：" + getRecommenderNo());
        mDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRecommenderName("");
                setRecommenderNo("");
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        mDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        });
        mDialog.show();
    }
	
	/**
     * @param callbackdo
     * @param errback
     * @param argStr
     */
    @JavascriptInterface
    public void recommenderPlugin(String callbackdo, String errback, String argStr) {
    	// Closes any recommender dialog still on screen, so two never stack and mDialog is not
    	// overwritten while one is visible.
    	if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
    	// The input dialog opens only when both values are empty; if either one is stored, the
    	// display dialog opens.
    	if(TextUtils.isEmpty(getRecommenderNo()) && TextUtils.isEmpty(getRecommenderName())){    		
    		inputRecommenderInfo();
    	}else{
    		showRecommenderInfo();
    	}
    }
    
	/**
     * 获取推荐人信息
     * @param callbackdo
     * @param errback
     * @param argStr
     */
    @JavascriptInterface
    public void getRecommenderPlugin(String callbackdo, String errback, String argStr) {
    	// Sends both stored values, as empty strings when unset, to the callback in one JSON
    	// object with keys recommenderName and recommenderNo; a JSON error is swallowed and no
    	// callback runs.
    	String recommenderName = getRecommenderName();
    	String recommenderNo = getRecommenderNo();
    	try {
    		JSONObject json = new JSONObject();
    		json.put("recommenderName", recommenderName);
			json.put("recommenderNo", recommenderNo);
    		execCallback(callbackdo, json.toString());
		} catch (Exception e) {
		}
    }
    
    @JavascriptInterface
    public void toH5recommenderNoId(String callbackdo, String errback, String argStr) {
    	String aid;
    	String sid;
		String ouid;
		String recommenderNo;
    	// When the stored ownerId equals jybdkh, ignoring case, fixed aid, sid and ouid values and
    	// an empty recommender number are sent. Otherwise all four come from the preferences, with
    	// the number read from the recommenderNoOrigin key.
    	if("jybdkh".equalsIgnoreCase(getSpString("ownerId"))){
    		aid = "AID_PLACEHOLDER";
    		sid = "SID_PLACEHOLDER";
			ouid = "OUID_PLACEHOLDER";
			recommenderNo = "";
    	}else{
    		aid = getSpString("aid");
    		sid = getSpString("sid");
			ouid = getSpString("ouid");
			recommenderNo = getSpString("recommenderNoOrigin");
    	}
    	try {
    		JSONObject json = new JSONObject();
    		// The version is read from the assets properties file on each call. A missing key
    		// gives null, and put with a null value leaves sdkVersion out of the object.
    		json.put("sdkVersion", getSdkProperties("sdkVersionName2"));
    		json.put("aid",aid);
    		json.put("sid",sid);
			json.put("ouid",ouid);
			json.put("recommenderNo", recommenderNo);
    		execCallback(callbackdo, json.toString());
		} catch (Exception e) {
		}

    }
	
	@JavascriptInterface
    public void toH5deviceUniqueId(String callbackdo, String errback, String argStr) {
		// Sends the value from getIMEI to the callback under the key uniqueId.
		String imei = getIMEI();

    	try {
    		JSONObject json = new JSONObject();
	    	json.put("uniqueId", imei);
    		execCallback(callbackdo, json.toString());
		} catch (Exception e) {
		}
    }
	
	/**
	 * 获取imei号
	 * @return
	 */
	@JavascriptInterface
	public String getIMEI(){
		// Returns TelephonyManager.getDeviceId unchanged, which is null when the device has no
		// such id; deviceInfoPlugin also reports this value.
		TelephonyManager telephonyManager = (TelephonyManager) mBaseWebActivity.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = telephonyManager.getDeviceId();
		return deviceId;
	}
	
	/**
     * 电话
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
    public void callPhonePlugin(String callbackdo, String errback, String argStr) {
		// Expects argStr such as {"tel":"..."}. ACTION_DIAL only opens the dialer with the number
		// filled in, so the user still places the call. Invalid JSON is caught and ignored.
		try {
			JSONObject json = new JSONObject(argStr);
			String phone = json.optString("tel");
			if(TextUtils.isEmpty(phone))
				CommonUtil.toast(mBaseWebActivity, "电话号码不能为空");
			else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + phone);
				intent.setData(data);
				mBaseWebActivity.startActivity(intent);
			}
		} catch (Exception e) {
		}
    }
	
	/**
     * 日历
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
    public void calendarPlugin(String callbackdo, String errback, String argStr) {
		// Only checks that selector is present and shows a toast when it is missing.
		try {
			JSONObject json = new JSONObject(argStr);
			String type = json.optString("selector");
            if (StringHelper.isEmpty(type)) {
                CommonUtil.toast(mBaseWebActivity, "参数[0]:类型不能为空");
            }
		} catch (Exception e) {
		}
    }
    
	/**
	 * 拍照
	 * @param callbackdo
     * @param errback
     * @param argStr
	 */
	@JavascriptInterface
	public void carmeraPlugin(String callbackdo, String errback, String argStr) {
		// The cast throws ClassCastException when the host is not a MainActivity, and the catch
		// turns that into a printed stack trace.
		try {
			((MainActivity)mBaseWebActivity).startCamera(argStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@JavascriptInterface
	public void changeDialogInfoPlugin(String callbackdo, String errback, String argStr) {
		try {
			// content is read with getString, so a missing content throws and no dialog appears,
			// while a missing title becomes an empty string.
			JSONObject json = new JSONObject(argStr);
			String title = json.optString("title");
			String content = json.getString("content");
			CommonUtil.showInfoDialog(mBaseWebActivity, content, title, null);
		} catch (Exception e) {
		}
	}
	
	/**
     * 尚未实现，仅提示联系开发人员
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
    public void clearZsPlugin(String callbackdo, String errback, String argStr) {
		CommonUtil.toast(mBaseWebActivity, "clearZsPlugin 还未开发，请联系开发人员");
	}
	
	/**
     * 关闭所有Activity并退出
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
    public void closeAppPlugin(String callbackdo, String errback, String argStr) {
    	// Removes each activity from the shared BaseActivitry.activities list through the
    	// iterator, which allows removal during iteration, and finishes each one not already
    	// finishing. The current activity is finished afterwards, whether or not it was in the
    	// list.
    	List<Activity> activities = BaseActivitry.activities;
    	if(activities != null && activities.size() != 0){
    		Iterator<Activity> iterator = activities.iterator();
    		while(iterator.hasNext()){
    			Activity activity = iterator.next();
    			iterator.remove();
    			if(activity != null && !activity.isFinishing())
    				activity.finish();
    		}
    	}
		mBaseWebActivity.finish();
	}
    
    /**
     * 生成证书plugin
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
    public void createKeyPlugin(String callbackdo, String errback, String argStr) {
		
	}
    
    /**
     * 文件是否存在
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
    public void fileIsExitsPlugin(String callbackdo, String errback, String argStr) {
		
	}
    
    /**
     * 返回MAC地址和ip地址
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
    public void getIpMacPLugin(String callbackdo, String errback, String argStr) {
		try {
			// The callback gets the MAC address and the IP address joined by a vertical bar, as
			// mac|ip; any exception sends a fixed error message to errback instead.
			String ip = NetUtils.getLocalMacAddressFromWifiInfo(mBaseWebActivity) + "|" + NetUtils.getLocalIpAddress();
			execCallback(callbackdo, ip);
		} catch (Exception e) {
			execCallback(errback, "网络有异常，请检查");
		}
	}
	
	/**
	 * 获取手机号码
	 * @param callbackdo
	 * @param errback
	 * @param json
	 */
	@JavascriptInterface
	public void getPhoneNoPlugin(String callbackdo, String errback, String json) {
		try {
            TelephonyManager telephonyManager = (TelephonyManager) mBaseWebActivity.getSystemService(Context.TELEPHONY_SERVICE);		
			String phoneNum = "";
			if (!TextUtils.isEmpty(phoneNum)){
				execCallback(callbackdo, phoneNum);
			}
        } catch (Exception e) {
			e.printStackTrace();
        }
	}

	@JavascriptInterface
	public void toH5deviceSkinColor(String callbackdo, String errback, String argStr) {
		// Always reports SkinColor as an empty string.
		try {
			JSONObject json = new JSONObject();
			json.put("SkinColor", "");
			execCallback(callbackdo, json.toString());
		} catch (Exception e) {
		}
	}

	@JavascriptInterface
	public void initZsPlugin(String callbackdo, String errback, String argStr) {

	}

	/**
	 * 网络是否可用
	 * @param callbackdo
	 * @param errback
	 * @param argStr
	 */
	@JavascriptInterface
	public void isNetAvailablePlugin(String callbackdo, String errback, String argStr) {
		// available is sent as the string "true" or "false", not as a JSON boolean, so page code
		// must compare strings.
		try {
			JSONObject json = new JSONObject();
			if (NetUtils.isNetworkAvailable(mBaseWebActivity)) {
				json.put("available", "true");
			} else {
				json.put("available", "false");
			}
			execCallback(callbackdo, json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
     * 签名
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
    public void signPlugin(String callbackdo, String errback, String argStr) {
		
	}
    
    /**
     * 创建键盘
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
    public void softKeyBoardPlugin(String callbackdo, String errback, String argStr) {
		// The new plugin instance is not stored here.
		new SoftKeyBoardPluginImpl(mBaseWebActivity, mKhWebView, argStr);
	}
	
	/**
     * startThirdAppPlugin
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
	public void startThirdAppPlugin(String callbackdo, String errback, String argStr) {
		new StartThirdAppPluginImpl(mBaseWebActivity, argStr);
	}
	
	/**
     * 更新证书服务
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
    public void updateManagerPlugin(String callbackdo, String errback, String argStr) {
		
	}
	
	/**
     * 获取手机状态信息
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
    public void deviceInfoPlugin(String callbackdo, String errback, String argStr) throws JSONException {
    	// CommonUtil.getScreenInfo is called first, and the display metrics are then read from the
    	// static CommonUtil.metric field.
    	try {
    		CommonUtil.getScreenInfo(mBaseWebActivity);
    		DisplayMetrics metric = CommonUtil.metric;
    		// Screen diagonal in inches: each side in pixels divided by its dots per inch gives
    		// inches, then Pythagoras. For example, 1080 px at 400 xdpi is 2.7 in and 1920 px at
    		// 400 ydpi is 4.8 in, so the diagonal is about 5.51 in.
    		double diagonalPixels = Math.sqrt(Math.pow(metric.widthPixels / metric.xdpi, 2)+ Math.pow(metric.heightPixels / metric.ydpi, 2));
    		int densityDpi = metric.densityDpi;
    		// argStr must be valid JSON; otherwise the exception is printed and no callback runs.
    		JSONObject json = new JSONObject(argStr);
    		JSONObject jobj = new JSONObject();
    		jobj.put("phoneNum", json.optString("phoneNum"));// 手机号码
			// The phone number passed in by the page is echoed back and also stored under the key
			// phoneNum.
			setSPKeyValue("phoneNum",json.optString("phoneNum"));
    		jobj.put("systemName", "Android");//  系统名称
    		jobj.put("browser", "webKit");// 浏览器名称
    		jobj.put("screenSize", diagonalPixels + "");// 屏幕尺寸
    		jobj.put("h5Version", getSdkProperties("sdkVersionName2"));// h5内核版本
    		// Resolution is written height first, for example 1920*1080.
    		jobj.put("px", metric.heightPixels + "*" + metric.widthPixels);// 屏幕分辨率
    		jobj.put("brand", Build.BRAND);// 品牌 三星
    		jobj.put("model", Build.MODEL);// 型号
    		jobj.put("systemVersion", Build.VERSION.RELEASE);// 系统版本
    		jobj.put("appVersion", CommonUtil.getAppVersionName(mBaseWebActivity));// App版本
    		jobj.put("ownerId", getSpString("ownerId"));
    		jobj.put("sdkVersion", getSdkProperties("sdkVersionName2"));
    		jobj.put("deviceId",  getIMEI());//设备物理号
    		jobj.put("networkType", NetWorkUtil.getNetworkClass(mBaseWebActivity));// 网络类型

    			Log.e("KHJSAPI", jobj.toString());
    		execCallback(callbackdo, jobj.toString());
		} catch (Exception e) {
		e.printStackTrace();

    	}

    }
    
    @JavascriptInterface
    public void uploadPhotoPlugin(String callbackdo, String errback, String argStr) {
		// Reads 3.txt, 4.txt and 5.txt, in that order, from kh_temp on external storage. For each
		// file it passes the file number and the file's lines, joined without separators, to the
		// page's imgState function, escaped as in execCallback. The first missing file shows an
		// alert and stops the loop, so later files are not sent.
		String path = Environment.getExternalStorageDirectory()+"/kh_temp";
    	for(int i = 3; i < 6; i ++){
    		String fileName = i+".txt";
    		String front = i+"";
    		File file = new File(path, fileName);
    		if(file.exists()){
    			FileInputStream fileInputStream = null;
    			InputStreamReader inputStreamReader = null;
    			BufferedReader reader = null;
    			try {
    				fileInputStream = new FileInputStream(file);
    				inputStreamReader = new InputStreamReader(fileInputStream);
    				reader = new BufferedReader(inputStreamReader);
    				StringBuilder sb = new StringBuilder();
    				String tempString = "";
					// 读取一行内容
					while ((tempString = reader.readLine()) != null) { 
						sb.append(tempString);
					}
					mKhWebView.callJSDirectly("imgState('"+front+"','"+sb.toString().replace("\\", "\\\\").replace("'", "\\'")+"')");
				} catch (Exception e){
				} finally {
					if(reader != null){
						try {
							// Closing the BufferedReader also closes the reader and stream it
							// wraps.
							reader.close();
						} catch (Exception e) {
						}
					}
					
				}
    		
    		}else{
				CommonUtil.showAlert(mBaseWebActivity, "测试数据不存在，请联系开发人员");
				break;
			}
    	}
    }
    
	/**
	 * 视频认证
	 * @param callbackdo
	 * @param errback
	 * @param argStr
	 */
	@JavascriptInterface
	public void videoPlugin(String callbackdo, String errback, String argStr) {
		// Does nothing unless the host activity is a MainActivity.
		if (mBaseWebActivity instanceof MainActivity)
			((MainActivity)mBaseWebActivity).startVideo(argStr);
	}
	
	@JavascriptInterface
	public void regVideoPlugin(String callbackdo, String errback, String argStr) {
		try {
			// user_id goes into the static GlobalConstants.user_id; invalid JSON leaves the
			// previous value in place and is only printed.
			GlobalConstants.user_id = new JSONObject(argStr).optString("user_id");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e("sh","regVideoPlugin ---user_id="+GlobalConstants.user_id);
	}

	
	/**
	 * 获取sdk唯一性配置文件属性
	 * @param key
	 */
	@JavascriptInterface
	public String getSdkProperties(String key) {
		// Loads pakh.app.sdk.properties from assets on every call and returns the value for key,
		// or null when the key or the file is missing; an IOException is printed, not thrown.
		Properties props = new Properties();
		try {
		      InputStream in=this.mBaseWebActivity.getAssets().open("pakh.app.sdk.properties");
	              props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String value = props.getProperty(key);
		
		return value;
	}

    /**
     * 打开webview
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
	public void webViewPlugin(String callbackdo, String errback, String argStr) {
		// Opens url in a new CommonWebActivity with the given title and header color. A color
		// without a leading hash gets one, so ff0000 becomes #ff0000; with no color, the entry for
		// the stored ownerId in CommonUtil.defaultSkinColor is used.
		try {
			JSONObject json = new JSONObject(argStr);
			String url = json.optString("url");
			String title = json.optString("title");
			String color = json.optString("background-color");
			// An empty url only shows a toast, and no activity starts.
			if(StringHelper.isEmpty(url)){
				CommonUtil.toast(mBaseWebActivity, "参数[0]:地址不能为空");
			}else{
				if(!TextUtils.isEmpty(color)){
					if(!color.startsWith("#"))
						color = "#" + color;
				}
				else{
					color = CommonUtil.defaultSkinColor.get(getSpString("ownerId", ""));
				}
				Context can = mKhWebView.getContext();
				CommonWebActivity.startWebActivity(can, url, title, color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    /**
     * 发送事件统计plugin
     * @param callbackdo
     * @param errback
     * @param argStr
     */
	@JavascriptInterface
	public void TDOnEvent(String callbackdo, String errback, String argStr) {
		// Forwards eventId and label from argStr to CommonUtil.TDOnEvent; missing fields become
		// empty strings.
		try {
			JSONObject json = new JSONObject(argStr);
			String eventId = json.optString("eventId");
			String label = json.optString("label");
            CommonUtil.TDOnEvent(mBaseWebActivity,eventId,label);
		} catch (Exception e) {
		}
	}

	/***
	 * 回收键盘
	 * @param callbackdo
	 * @param errback
	 * @param argStr
     */
	@JavascriptInterface
	public void hide(String callbackdo, String errback, String argStr) {
		InputMethodManager manager = (InputMethodManager) mBaseWebActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = mBaseWebActivity.getCurrentFocus();
		// Nothing happens when no view has focus, because hiding the keyboard needs that view's
		// window token.
		if (focus != null) {
			manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * The popup shown by iMsg; kHandler dismisses it when the DISMISS message arrives.
	 */
	private AlertView alert;
	// 延时关闭iMsg弹出的提示框
	Handler kHandler = new Handler(){
		// Any message closes the iMsg popup if it is still showing. iMsg posts DISMISS with a
		// delay and removes pending ones before each new popup and when a popup is dismissed
		// early.
		@Override
		public void handleMessage(final Message msg) {
			if(alert != null && alert.isShowing()){
				System.out.println("iMsg：2");
				alert.dismiss();
			}
		}
	};
	/**
	 * Popups from iAlert and iConfirm, kept so that a repeat call or iLayerClose can dismiss the
	 * one on screen.
	 */
	private AlertView iAlert;
	private AlertView iConfirmAlert;

   /***
    * iAlert alert提示
    * @param callbackdo
    * @param errback
    * @param argStr
   */
	@JavascriptInterface
	public void iAlert(final String callbackdo, final String errback, String argStr){

		try {
			JSONObject json = new JSONObject(argStr);
			String content = json.optString("content");
			String type = json.optString("type");
			// The button text falls back to 确定 when argStr has no button field.
			String button = json.optString("button", "确定");


			// Dismisses the previous alert, so at most one iAlert popup is on screen.
			if (iAlert != null && iAlert.isShowing()) {
				iAlert.dismiss();
			}

			String[] item = {button};
			Context can = mKhWebView.getContext();
			AlertView.Style alertStyle = AlertView.Style.Alert;
			// Tapping the single button calls callbackdo with no arguments, then closes the alert.
			OnItemClickListener itemListener = new OnItemClickListener(){
				@Override
				public void onItemClick(Object o,int position){
					execCallback(callbackdo, null);
					iAlert.dismiss();
				}
			};

			iAlert = new AlertView("提示信息", content, null, item, null, can, alertStyle, itemListener);
			iAlert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * iConfirm 确认提示
	 * @param callbackdo
	 * @param errback
	 * @param argStr
	 */
	@JavascriptInterface
	public void iConfirm(final String callbackdo, final String errback, String argStr){
		try {
			JSONObject json = new JSONObject(argStr);
			String content = json.optString("content");
			String buttonY = json.optString("buttonY", "确定");
			String buttonN = json.optString("buttonN", "取消");

			if (iConfirmAlert != null && iConfirmAlert.isShowing()) {
				iConfirmAlert.dismiss();
			}

			String[] item = {buttonY,buttonN};
			Context can = mKhWebView.getContext();
			AlertView.Style alertStyle = AlertView.Style.Alert;
			OnItemClickListener itemListener = new OnItemClickListener(){
				@Override
				public void onItemClick(Object o,int position){
					// Position 0 is buttonY and calls callbackdo; any other position is buttonN,
					// which calls errback and then dismisses the popup.
					if(position==0){
						execCallback(callbackdo, null);
					}else{
						execCallback(errback, null);
						iConfirmAlert.dismiss();
					}
				}
			};
			iConfirmAlert = new AlertView("提示信息", content, null, item, null, can, alertStyle, itemListener,true);
			iConfirmAlert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * iMsg 消息提示，2秒后自动关闭
	 * @param callbackdo
	 * @param errback
	 * @param argStr
	 */
	@JavascriptInterface
	public void iMsg(String callbackdo, String errback, String argStr){
		try {

			JSONObject json = new JSONObject(argStr);
			String type = json.optString("type");
			String content = json.optString("content");
			long time = json.optLong("time",2000);

			System.out.println("iMsg：1："+content);
			// Pending DISMISS messages are removed first, so an earlier iMsg's timer cannot close
			// this new popup before its two seconds are up.
			kHandler.removeMessages(DISMISS);
			if(alert != null && alert.isShowing()){
				System.out.println("iMsg：5："+content);
				alert.dismiss();
			}
			System.out.println("iMsg：3");
			Context can = mKhWebView.getContext();
			AlertView.Style alertStyle = AlertView.Style.Alert;
			alert = new AlertView("提示信息", content, null, null, null, can, alertStyle, null);
			alert.setCancelable(true);
			alert.show();

			// If the popup is closed early, its pending timer is dropped, so the timer cannot
			// close a popup shown later.
			alert.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(Object o) {
					kHandler.removeMessages(DISMISS);
				}
			});
			System.out.println("iMsg：4");
			kHandler.sendEmptyMessageDelayed(DISMISS, 2000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * what code of the message that automatically closes the iMsg popup.
	 */
	private static final int DISMISS = 0;
	/**
	 * Static, so one loading indicator is shared by every KHJsApi instance, and any instance's
	 * iLoading or iLayerClose can close an indicator that another instance opened.
	 */
	public static SVProgressHUD svProgressHUD;

	@JavascriptInterface
	public void iLoading(String callbackdo, String errback, String argStr){
		try {
			JSONObject json = new JSONObject(argStr);
			boolean state = json.optBoolean("state");
			String content = json.optString("content","请等待...");
			// A true state replaces any showing indicator with a new one that displays content, by
			// default 请等待...; false, or a missing state, only dismisses.
			if(state){
				if(svProgressHUD != null && svProgressHUD.isShowing()){
					svProgressHUD.dismiss();
				}
				Context can = mKhWebView.getContext();
				svProgressHUD = new SVProgressHUD(can);
				svProgressHUD.showWithStatus(content);
			}else{
				if(svProgressHUD != null && svProgressHUD.isShowing()){
					svProgressHUD.dismiss();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/***
	 * 关闭alert  提示
	 * @param callbackdo
	 * @param errback
	 * @param argStr
	 */
	@JavascriptInterface
	public void iLayerClose(String callbackdo, String errback, String argStr){
		// Dismisses every popup this class tracks that is still showing: the iAlert and iConfirm
		// popups, the iMsg popup and the loading indicator. No callback is run.
		if(iAlert != null && iAlert.isShowing()){
			iAlert.dismiss();
		}
		if(iConfirmAlert != null && iConfirmAlert.isShowing()){
			iConfirmAlert.dismiss();
		}
		if(alert != null && alert.isShowing()){
			alert.dismiss();
		}
		if(svProgressHUD != null && svProgressHUD.isShowing()){
			svProgressHUD.dismiss();
		}
	}


}
