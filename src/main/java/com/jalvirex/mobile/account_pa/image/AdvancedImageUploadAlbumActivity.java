/*
 * Lets the user pick an image from the gallery, shows a preview, uploads it on confirmation, and
 * passes the server's reply to a web page through a JavaScript call. onCreate reads the intent
 * extras, builds the target file name and calls doAction, which opens the picker only for the
 * album action value. onActivityResult hands the picked image to a background thread, which
 * decodes a screen-sized bitmap and posts the preview layout back through picStateHandler. The OK
 * button starts AdvancedUploadImage with the same handler, and its MSG_IMG_UPLOAD_DONE reply goes
 * to dealUploadResut. The static mKhWebView must be set before a result arrives, and a
 * connectivity receiver closes the screen when the network drops.
 */
package com.jalvirex.mobile.account_pa.image;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.solvator.app.sdk.R;
import com.jalvirex.mobile.account_pa.activity.BaseActivitry;
import com.jalvirex.mobile.account_pa.tasks.AdvancedUploadImage;
import com.jalvirex.mobile.account_pa.tools.ImageUtil;
import com.jalvirex.mobile.account_pa.tools.PictureUtils;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * 从相册选择图片，预览后上传，并将上传结果回调给网页。
 */
public class AdvancedImageUploadAlbumActivity extends BaseActivitry implements View.OnClickListener {
	/**
	 * Comes from the CAMERA_TYPE extra; only 0x0080C001 opens the picker and relabels the close
	 * button.
	 */
	int action;
	String userId;
	String imgType;
	private String filename;
	String url;
	/**
	 * These ids are set on the buttons in builderRootPanel, so onClick can match them as
	 * compile-time case labels.
	 */
	public static final int BACK_BUTTON_ID = 135004162;
	public static final int OK_BUTTON_ID = 135004163;
	ImageView img_preview;
	TextView tvbut_ok;
	TextView tv_close;
	
	/**
	 * Shared by the upload and image-processing flows; it is set to null after each dismiss so
	 * that the next user creates a new one.
	 */
	public ProgressDialog progressDialog;
	public static String base64Str = null;
	public static KHWebView mKhWebView;
	public AlertDialog alertDialog;

	/**
	 * Cookie from the CK_Key extra, passed unchanged to the upload task.
	 */
	private String coockie = "";
	

	private static final int MSG_SELECT_FAILED = 1;
	private static final int MSG_TAKE_FAILED = 2;
	/**
	 * handleMessage casts msg.obj to JSONObject for this code, so whoever posts it must put the
	 * response object there.
	 */
	public static final int MSG_IMG_UPLOAD_DONE = 3;
	
	/**
	 * Computed once when the class loads, from the external storage root.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory() + "/pingan";
	String imgOriginPath = ""; // 原始图片路径
	Bitmap optionBitmap; // 选择好图片后的预览图

	private String EVENT_ID07 = "07-上传影像页面";
	private String LABEL_0708 = "0708-点击使用照片按钮";
	private String LABEL_0713 = "0713-点击使用照片按钮";
	private String LABEL_0718 = "0718-点击使用照片按钮";

	public FileBody getFileBody() {
		return fileBody;
	}

	// 生成的最终照片路径
	public String getImageFileName() {
		// For example, userId "u1" and imgType "3" give PATH + "/u1_3.jpg".
		return PATH + "/" + filename;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		action = intent.getIntExtra("CAMERA_TYPE", 0x0080C000);
		name = intent.getStringExtra("PHOTO_TYPE");
		imgType = intent.getStringExtra("img_type");
		userId = intent.getStringExtra("user_id");
		url = intent.getStringExtra("url");
		coockie = intent.getStringExtra("CK_Key");
		
		// Set before doAction so that detletPicture can find the file in any later result path.
		filename = getFileName(userId + "_" + imgType);
		doAction();
		// Paired with unregisterReceiver in onDestroy; Android throws if a receiver that was never
		// registered is unregistered.
		regNetStateReceiver();
	}

	protected void regNetStateReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(myReceiver, intentFilter);
	}

	protected void startAlbum() {
		// The preview is cleared before recycling so the view never draws a recycled bitmap.
		if (img_preview != null) {
			img_preview.setImageBitmap(null);
		}
		if (optionBitmap != null) {
			if (!optionBitmap.isRecycled()) {
				optionBitmap.recycle();
			}
		}
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// Request code 2 is handled in onActivityResult together with code 1.
			startActivityForResult(intent, 0x00000002);
		} catch (Exception e) {
			// If no app can handle the pick, the failure message shows a toast and closes the
			// screen.
			e.printStackTrace();
			picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
		}
	}

	private void TDOnEvent(String event, String lable){
		CommonUtil.TDOnEvent(this, event, lable);
	}
	
	/**
	 * Three response codes show an error dialog and return early, which leaves the screen open
	 * with no page callback; the finally block still dismisses the progress dialog.
	 */
	private void dealUploadResut(JSONObject responseObj) {
		try {
			String responseCode = responseObj.optString("responseCode");

			if (responseCode != null && "-119".equals(responseCode)) {
				showAlertDialog("网络异常，请检查网络连接");
				return;
			}

			if ("-1".equals(responseCode)) {
				showAlertDialog("身份证信息解析异常，需重新上传");
				return;
			}

			if ("5".equals(responseCode)) {
				showAlertDialog("身份证资料上传未成功，需重新上传");
				return;
			}

			// Code "0" is only logged, and codes "1" to "4" delete the local file; both cases then
			// fall through to the page callback and finish.
			if (responseCode.equals("0")) {
				Log.e("shadowfaxghh", "上传成功");
			} else if ("1".equals(responseCode) || "2".equals(responseCode) || "3".equals(responseCode) || "4".equals(responseCode)) {
				detletPicture();
			}

			String callbackMsg;
			if (!(responseObj instanceof JSONObject)) {
				callbackMsg = responseObj.toString();
			} else {				
				callbackMsg = NBSJSONObjectInstrumentation.toString(responseObj);
			}
			
			String script = buildImgStateScript(callbackMsg);
			mKhWebView.callJSDirectly(script);
			Log.e("shadowfaxghh", script);
			finish();	
		} catch (Exception e) {			
			// On any exception the raw response is still sent to the page when it is non-empty,
			// and the screen closes.
			String callbackMsg;
			if (!(responseObj instanceof JSONObject)) {
				callbackMsg = responseObj.toString();
			} else {
				callbackMsg = NBSJSONObjectInstrumentation.toString(responseObj);
			}
			
			if (!TextUtils.isEmpty(callbackMsg)) {
				mKhWebView.callJSDirectly(buildImgStateScript(callbackMsg));
			}			
			finish();
		} finally {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	private FileBody fileBody = null;

	private String buildImgStateScript(String callbackMsg) {
		// quote makes both values JavaScript string literals; for example, imgType 3 and reply
		// {"a":1} give imgState("3","{\"a\":1}").
		return "imgState(" + JSONObject.quote(imgType) + "," + JSONObject.quote(callbackMsg) + ")";
	}

	private void showAlertDialog(String msg) {
		// The progress dialog is dismissed first so the error dialog is not shown underneath it.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if(alertDialog != null) {
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(this)
				.setCancelable(true)
				.setTitle("错误")
				.setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						alertDialog.dismiss();
						alertDialog = null;
					}
				}).create();
		alertDialog.show();
	}

	private String name;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {		
		unregisterReceiver(myReceiver);
		if (optionBitmap != null) {
			if (!optionBitmap.isRecycled()) {
				optionBitmap.recycle();
			}
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Replaces the whole content view each time it is called; only v and action change what is
	 * shown.
	 */
	private void builderRootPanel(Bitmap v, int imageType,
			int lastOrientation) {
		View root = LayoutInflater.from(this).inflate(
				R.layout.uploadcard_port, null);
		setContentView(root);
		tvbut_ok = (TextView) root.findViewById(R.id.tv_upload);
		img_preview = (ImageView) root.findViewById(R.id.image_photo);
		tv_close = (TextView) root.findViewById(R.id.image_delete);
		tvbut_ok.setId(OK_BUTTON_ID);
		tv_close.setId(BACK_BUTTON_ID);
		// In album mode the close button becomes a reselect button, and onClick's BACK case
		// reopens the picker.
		if (action == 0x0080C001) {
			tv_close.setText("重新选择");
		}
		if (v != null) {
			img_preview.setImageBitmap(v);
		}
		img_preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		tvbut_ok.setOnClickListener(this);
		tv_close.setOnClickListener(this);
	}

	private void doAction() {
		// Any other action value launches nothing.
		switch (action) {
		case 0x0080C001:
			startAlbum();
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		// The progress dialog stays up, and cannot be cancelled, until dealUploadResut's finally
		// or showAlertDialog dismisses it.
		case OK_BUTTON_ID:
			if(progressDialog == null){
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setTitle("请稍等...");
			progressDialog.setMessage("正在上传您的身份证信息，请您稍等！");
			progressDialog.show();
			// uploading
			if(imgType.equals("3")){
				TDOnEvent(EVENT_ID07,LABEL_0718);
			} else if(imgType.equals("4")) {
				TDOnEvent(EVENT_ID07,LABEL_0708);
			} else {
				TDOnEvent(EVENT_ID07, LABEL_0713);
			}
			DisplayMetrics metric = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metric);
			Log.e("shadowfaxghh", imgOriginPath);
			Log.e("shadowfaxghh", getImageFileName());
			// The constructor call alone starts the upload, which reports back through
			// picStateHandler with MSG_IMG_UPLOAD_DONE.
			new AdvancedUploadImage(AdvancedImageUploadAlbumActivity.this, url,
					userId, imgOriginPath, getImageFileName(),
					512, 512,
					imgType, picStateHandler, coockie);
			break;
		case BACK_BUTTON_ID:
			// don't upload;
			doAction();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("shadowfaxghh", "ImageUploadAlbumActivity onActivityResult");
		try {
			if (resultCode == RESULT_OK) {
				if (img_preview != null) {
					// The old preview is cleared and recycled before the new image is decoded, so
					// only one full bitmap is held.
					img_preview.setImageBitmap(null);
				}
				if (optionBitmap != null) {		
					if (!optionBitmap.isRecycled()) {
						optionBitmap.recycle();
					}
				}
				switch (requestCode) {
				case 0x00000001:
				case 0x00000002:
					// select from albums
					// transform bitmap
					processAlbumReturnedData(data);
					break;
				}

			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled pick deletes the target file and closes the screen; any other non-OK
				// result just closes it.
				detletPicture();
				finish();
			} else {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception here is reported as a selection failure.
			picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
		}
	}

	protected void processAlbumReturnedData(Intent data) {
		if (data == null) {
			picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
			return;
		}
		// Path lookup and decoding run off the UI thread; the preview is built through buildView,
		// which posts back to the handler.
		new Thread() {
			@Override
			public void run() {
				try {
					Uri uri = data.getData();
					imgOriginPath = "";

					try {
						imgOriginPath = ImageUtil.uri2FilePath(AdvancedImageUploadAlbumActivity.this, uri);
					} catch (Exception e) {
						e.printStackTrace();
						picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
						return;
					}
					DisplayMetrics metric = new DisplayMetrics();
					AdvancedImageUploadAlbumActivity.this.getWindowManager().getDefaultDisplay()
							.getMetrics(metric);
					// Decoded within the screen's pixel size, which keeps the bitmap from
					// exceeding the display.
					optionBitmap = PictureUtils.getSmallBitmap(imgOriginPath,
							metric.widthPixels, metric.heightPixels, false);
					if (optionBitmap == null) {
						picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
					} else {
						buildView(optionBitmap, 4, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
				}
			}
		}.start();
	}

	/**
	 * Same flow as the album path, but it is fed a camera file path and reports MSG_TAKE_FAILED.
	 */
	protected void processCameraReturnedData(final int imageType,
			final int lastOrientation, final String filePath) {
		new Thread() {
			public void run() {
				imgOriginPath = filePath;
				optionBitmap = null;
				try {
					File file = new File(imgOriginPath);
					if (!file.exists()) {
						picStateHandler.sendEmptyMessage(MSG_TAKE_FAILED);
					}
					DisplayMetrics metric = new DisplayMetrics();
					AdvancedImageUploadAlbumActivity.this.getWindowManager().getDefaultDisplay()
							.getMetrics(metric);
					optionBitmap = PictureUtils.getSmallBitmap(imgOriginPath,
							metric.widthPixels, metric.heightPixels, false);
					buildView(optionBitmap, imageType, lastOrientation);
					// Goes through runOnUiThread, since this runs on the worker thread.
					closeImageProcessDialog();
				} catch (Exception e) {
					e.printStackTrace();
					picStateHandler.sendEmptyMessage(MSG_TAKE_FAILED);
				}
			};
		}.start();
	}

	/**
	 * Must run on the UI thread; the cancel flags are set only when a new dialog is created.
	 */
	protected void showImageProcessDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setTitle("请稍等...");
		progressDialog.setMessage("影像正在处理中");
		progressDialog.show();
	}

	protected void closeImageProcessDialog() {
		// Posted to the UI thread so that worker threads and the receiver can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	protected void buildView(final Bitmap toSave, final int imageType,
			final int lastOrientation) {
		// The handler is created during activity construction on the main thread, so this Runnable
		// runs there.
		picStateHandler.post(new Runnable() {
			@Override
			public void run() {
				builderRootPanel(toSave, imageType, lastOrientation);
			}
		});
	}

	private Handler picStateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both failure messages show a toast and close the screen.
			case MSG_SELECT_FAILED:
				try {
					Toast.makeText(getApplicationContext(), "获取图片失败,请在设置或手机管家或安全中心中允许读写SD卡权限", Toast.LENGTH_LONG)
							.show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_TAKE_FAILED:
				try {
					Toast.makeText(getApplicationContext(), "获取图片失败，请重新调用系统相机进行拍摄",
							Toast.LENGTH_LONG).show();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_IMG_UPLOAD_DONE:
				dealUploadResut((JSONObject) msg.obj);
				break;
			}
		}
	};

	private String getFileName(String pictureName) {
		String fileNamePrefix = pictureName;
		// For example, "u1_3" becomes "u1_3.jpg".
		String fileName = fileNamePrefix + ".jpg";
		return fileName;
	}

	BroadcastReceiver myReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// Any connectivity broadcast closes the processing dialog, even when the network is
			// still up.
			closeImageProcessDialog();
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			// The screen closes only when there is no active network or it is not connected.
			if (activeNetInfo == null || !activeNetInfo.isConnected()) {
				Toast.makeText(AdvancedImageUploadAlbumActivity.this, "网络已经断开",Toast.LENGTH_LONG).show();
				AdvancedImageUploadAlbumActivity.this.finish();
			}
		}
	};


	public void detletPicture() {
		// Removes only the file named by filename under PATH, and only when it is a regular file.
		File file = new File(PATH, filename);
		if (file.isFile()) {
			if (file.exists()) {
				file.delete();
			}
		}
	}

}
