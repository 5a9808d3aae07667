/*
 * Exposes a native library's entry points as Java methods on a lazily created singleton, and
 * passes events to the app through one shared message handler. The static block loads both
 * libraries before any native method can run. initialize resolves the app's files and cache
 * directories, passes them to Construct, and keeps the returned handle in address. setHandler must
 * be called before any posting method, since each targets the static hdlr and tags its message
 * with an integer what code. SendMakeCall and SendReleaseCall build parameter maps and hand them,
 * with the supplied callback, to the MyHttpRequestTool singleton.
 */
package com.mibevo.CallBack;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.mibevo.Util.MessageHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class YXProvider {
	/**
	 * Static, so a handler set through any instance is shared by all and replaced by each later
	 * setHandler call; it is null until that first call.
	 */
	static MessageHandler hdlr;
	public static final String TAG = "YXProvider";
	public Application application = null;
	public Context context;

	private static YXProvider yxprovider = null;
	/**
	 * Handle returned by Construct; initialize treats zero as failure, and it stays zero until
	 * initialize runs.
	 */
	long address = 0;

	static {
		// Runs once when the class initializes, so both libraries are present before any native
		// method below is called; loadLibrary throws if either one cannot be found.
		System.loadLibrary("MibevoClientApp");
		System.loadLibrary("ndkMibevoSample");
	
	}

	/**
	 * Creates the instance on the first call and returns the stored one afterwards.
	 */
	public static YXProvider getInstance() {
		if (yxprovider == null) {
			synchronized (YXProvider.class) {
				yxprovider = new YXProvider();
			}
		}
		return yxprovider;
	}

	// 设置消息分发器
	public void setHandler(MessageHandler hdlr) {
		// The static field has to be qualified with the class name here, because the parameter of
		// the same name hides it.
		YXProvider.hdlr = hdlr;
	}

	/**
	 * Takes the directories resolved in initialize plus the activity; its non-zero result is kept
	 * in address.
	 */
	public native long Construct(String baseDir, String cacheDir,
			String filesDir, Activity activity);

	public native void Dispose();

	public native void TouchEvent(int iDirection, int iXPos, int iYPos,
			int iPressed);
	
	public native void StartConferenceMedia();

	public native void HideToolBar(boolean hide);

	public native void SetPreviewModeON(boolean bset);
	
	public native void MuteCamera(boolean bSet);
	
	public native boolean GetCameraStatus();

	public native void DisableAllVideoStreams();

	public native void EnableAllVideoStreams();

	public native boolean GetMuteMicrophone();
	
	public native boolean GetMuteSpeaker();
	
	public native boolean HoldVideoCallWithMute(boolean bHold);

	public native void SetEchoCancellation(boolean bEnable);
	
	public native void AutoStartCamera(boolean bAutoStart);

	public native void AutoStartSpeaker(boolean bAutoStart);

	public native void AutoStartMicrophone(boolean bAutoStart);

	public native boolean LmiAndroidJniMuteMicrophone(boolean muted);

	public native boolean LmiAndroidJniMuteSpeaker(boolean muted);
	
	public native void SetOrientation(int iOrientation);

	public native void SetSpeakerVolume(int iNewAudioFocus);
	
	public native void SetCameraDevice(int iNum);
	
	public native void SetWindowShare(String windowName);
	
	public native boolean LmiAndroidJniLeave();
	
	public native boolean LmiAndroidJniLogout();

	public native void LmiAndroidJniEnableMenuBar(boolean bEnable);

	public native void LmiAndroidJniEnableShowConfParticipantName(boolean bEnable);

	public native boolean LmiAndroidJniSendGroupChatMsg(String message);
	
	public native boolean LmiAndroidJniHandleGuestLink(final String portal,final String displayName, final String prefixVenue, final String venueUrl);
	
	public native void DisableAutoLogin();

	public native void DisableShareEvents();
	
	public native void Login(String portal, String user, String pwd);

	public native int SendVideoFrame(byte[] i420Frame, String tsStr,
			int deviceid, int rotation, int i420Width, boolean flip);

	public native int SendAudioFrame(byte[] pcmFrame, int pcmLength,
			int channels, int sampleSize, int samplesPerSecond);

	public native int GetAudioFrame(byte[] audioBuffer, int offset,
			int bufferSize, int sampleSize, int samplesPerSecond);

	public native void Render();

	public native void RenderRelease();

	public native void Resize(int width, int height);

	public native void readFromAssets(String filename);
	
	/**
	 * Appends a slash to the app's private files directory so that file names can be concatenated
	 * onto it. When getFilesDir gives null, it logs an error and returns null.
	 */
	public String getAndroidInternalMemDir(Context context) throws IOException {
		String dirPath = null;
		final File filesDir = context.getFilesDir();
		if (filesDir != null) {
			dirPath = filesDir.toString() + "/";
			Log.d("YXProvider", "file directory = " + dirPath);
		} else {
			Log.e(TAG, "Something went wrong, filesDir is null");
		}
		return dirPath;
	}

	/**
	 * Works like the files-directory helper for the cache directory, except that it returns null
	 * without logging when getCacheDir gives null.
	 */
	public String getAndroidCacheDir(Context context) throws IOException {
		String dirPath = null;
		final File cacheDir = context.getCacheDir();
		if (cacheDir != null) {
			dirPath = cacheDir.toString() + "/";
		}
		return dirPath;
	}

	/**
	 * Returns true only when Construct yields a non-zero handle; the activity is also stored as
	 * context.
	 */
	public boolean initialize(String baseDir, Activity activity) {
		Log.i("YXProvider", "-----------activity=" + activity);
		Log.i("YXProvider", "-----------caFileName=" + baseDir);
		// 设置发布启动此程序的Context
		context = activity;
		// These fixed paths are used only if the matching helper throws.
		String filesDir = "/data/data/com.mibevo.vidyosample/app_marina/";
		String cacheDir = "/data/data/com.mibevo.vidyosample/app_marina/";
		// Exceptions are swallowed so that initialization still reaches Construct with whatever
		// path is available.
		try {
			filesDir =  getAndroidInternalMemDir(activity);
		} catch (Exception e) {
			 
		}
		try {
		    cacheDir = getAndroidCacheDir(activity);
		} catch (Exception e) {
			
		}
		 
		address = Construct(baseDir, cacheDir, filesDir, activity);
		if (address != 0) {
			return true;
		}
		return false;
	}

	public void uninitialize() {
		Dispose();
	}

	/**
	 * Packs the call details under fixed lowercase keys and sends them to url through the
	 * three-argument startRequest, which takes no HTTP method.
	 */
	public void SendMakeCall(String url, String ani, String targetQueue,
			String appData, String callId, String autoRoomId, String mibevoExt,
			String time, MyRequestToolCallback callback) {
		// make a map of parameters
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ani", ani);
		map.put("targetqueue", targetQueue);
		map.put("appdata", appData);
		map.put("callid", callId);
		map.put("autoroomid", autoRoomId);
		map.put("vidyoext", mibevoExt);
		map.put("time", time);

		// open the url and get response
		MyHttpRequestTool.getInstance().startRequest(url, map, callback);
	}

	/**
	 * Sends callId under both the callid and roomid keys, together with pin, by the same request
	 * path that SendMakeCall uses.
	 */
	public void SendReleaseCall(String url, String callId, String targetQueue, String pin,
			MyRequestToolCallback callback) {
		// make a map of parameters
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("callid", callId);
		map.put("roomid", callId);
		map.put("pin", pin);

		// open the url and get response
		MyHttpRequestTool.getInstance().startRequest(url, map, callback);
	}

	/**
	 * Passes the name as msg.obj with what code 4. sendToTarget throws if setHandler has not run
	 * yet, because the target is then null.
	 */
	public void cameraSwitchCallback(final String name) {
		Log.i("YXProvider", "--------name----------" + name);
		final Message msg = Message.obtain();// 获取Message对象，这样可以节省内存
		msg.obj = name;
		msg.setTarget(hdlr);
		msg.what = 4;
		msg.sendToTarget();
	}
	
	/**
	 * Only logs; nothing is sent to the handler.
	 */
	public void GetRecordID() {
		Log.d(TAG, "GetRecordID Successful received!");
	}
	
	/**
	 * Carries the text in a Bundle under the key text rather than in obj, with what code 1, so the
	 * handler reads it through getData.
	 */
	public void messageBox(String info) {
		Bundle bundle = new Bundle();
		bundle.putString("text", info);
		Message msg = Message.obtain();
		msg.what = 1;
		msg.setData(bundle);
		msg.setTarget(hdlr);
		msg.sendToTarget();

	}

	/**
	 * Posts an empty message with what code 0. The next methods follow the same pattern with codes
	 * 3, 5, 6 and 11, and the handler can tell them apart only by that code.
	 */
	public void callEndedCallback() {
		Log.d(TAG, "Call ended received!");
 
		final Message msg = Message.obtain();// 获取Message对象，这样可以节省内存
		 
		msg.setTarget(hdlr);
		msg.what = 0;
		msg.sendToTarget();
	}

	public void callStartedCallback() {
		Log.d(TAG, "Call started received!");

		final Message msg = Message.obtain();// 获取Message对象，这样可以节省内存
 
		msg.setTarget(hdlr);
		msg.what = 3;
		msg.sendToTarget();
	}
	
	public void loginSuccessfulCallback() {
		Log.d(TAG, "Login Successful received!");
		
		final Message msg = Message.obtain();// 获取Message对象，这样可以节省内存
		msg.setTarget(hdlr);
		msg.what = 5;
		msg.sendToTarget();
	}

	public void libraryStartedCallback() {
		Log.d(TAG, "Library started received!");		
		final Message msg = Message.obtain();// 获取Message对象，这样可以节省内存		
		msg.setTarget(hdlr);
		msg.what = 6;
		msg.sendToTarget();
	}
	
	/**
	 * Sends the display name under the key signedOut with what code 7.
	 */
	public void LoginOutSuccessful(String displayName) {
		Log.i(TAG, "---------LoginOut成功！------name="+displayName);
		Bundle bundle = new Bundle();
		bundle.putString("signedOut", displayName);
		Message msg = Message.obtain();
		msg.what = 7;
		msg.setData(bundle);
		msg.setTarget(hdlr);
		msg.sendToTarget();
	}
	
	/**
	 * Only the message text reaches the handler, under chatmessage with code 9; uri and
	 * displayName are logged but not forwarded.
	 */
	public void  GroupMessageCallback(String uri, String displayName, String message){
		Log.i(TAG, "---------接收群聊信息成功！--uri="+uri);
		Log.i(TAG, "-------接收群聊信息成功------uri------"+uri);
		Log.i(TAG, "-------接收群聊信息成功------displayName------"+displayName);
		Log.i(TAG, "-------接收群聊信息成功------message------"+message);

		Bundle bundle = new Bundle();
		bundle.putString("chatmessage", message);
		Message msg =Message.obtain();
		msg.setData(bundle);
		msg.setTarget(hdlr);
		msg.what=9;
		msg.sendToTarget();
	} 
	
	/**
	 * Logs event and param only; nothing is posted to the handler.
	 */
	public void OnOutEventCallback1(int event , int param)
	{
		Log.i(TAG, "--------------------event="+event);
		Log.i(TAG, "--------------------param="+param);
	}
 
	public void ReadAssets() {
		final Message msg = Message.obtain();// 获取Message对象，这样可以节省内存
		msg.setTarget(hdlr);
		msg.what = 11;
		msg.sendToTarget();
	}

	/**
	 * The count travels as a string, so 3 becomes "3" under participantscount with code 12; a
	 * reader that needs a number has to parse it.
	 */
	public void ParticipantsChanged(int num) {
		Bundle bundle = new Bundle();
		bundle.putString("participantscount", num + "");
		final Message msg = Message.obtain();// 获取Message对象，这样可以节省内存
		msg.setTarget(hdlr);
		msg.setData(bundle);
		msg.what = 12;
		msg.sendToTarget();
	}

}
