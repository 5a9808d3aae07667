/*
 * Shows a preview of a photo whose file path arrives in the launching intent, then either uploads
 * it or lets the user retake it. onCreate reads the intent extras, decodes the image on a worker
 * thread and registers a connectivity receiver; buildView posts the layout build to
 * picStateHandler so views are created on the main thread. Tapping upload starts
 * AdvancedUploadImage with picStateHandler, whose MSG_IMG_UPLOAD_DONE case hands msg.obj to
 * dealUploadResut, which shows an error dialog or passes the response to the static mKhWebView
 * through imgState and closes. Tapping the delete control relaunches CameraActivity, whose result
 * re-enters processCameraReturnedData.
 */
package com.jalvirex.mobile.account_pa.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.jalvirex.mobile.account_pa.camera.CameraActivity;
import com.jalvirex.mobile.account_pa.tasks.AdvancedUploadImage;
import com.jalvirex.mobile.account_pa.tools.ImageUtil;
import com.jalvirex.mobile.account_pa.tools.PictureUtils;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;
import com.jalvirex.mobile.account_pa.utils.Params;
import com.jalvirex.mobile.account_pa.views.KHWebView;

import java.io.File;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

public class AdvancedImageUploadCameraActivity extends BaseActivitry implements View.OnClickListener {
	/**
	 * Static web view that receives the imgState JavaScript call; dealUploadResut dereferences it
	 * directly, so it must be assigned before an upload result is handled.
	 */
	public static KHWebView mKhWebView;
	/**
	 * getImageFileName joins this directory with filename to form the upload target path, and
	 * detletPicture deletes that same file.
	 */
	private static final String PATH = Environment.getExternalStorageDirectory() + "/sampleapp";
	
	/**
	 * Read from the CAMERA_TYPE extra; doAction only acts on 8437760, so any other value leaves
	 * the delete control doing nothing.
	 */
	int action;
	private String name;
	String imgType;
	String userId;
	String cameraUrl;
	/**
	 * Built in onCreate as userId, underscore, imgType plus ".jpg"; for example user "u1" and type
	 * "3" give "u1_3.jpg".
	 */
	private String filename;
	/**
	 * Taken from the CK_Key extra and forwarded unchanged to AdvancedUploadImage.
	 */
	private String coockie = "";
	/**
	 * Runs on every connectivity broadcast: it always dismisses the progress dialog, and only when
	 * there is no active connected network does it show a toast and finish the activity.
	 */
	BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			closeImageProcessDialog();
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				Toast.makeText(AdvancedImageUploadCameraActivity.this, "网络已经断开", Toast.LENGTH_LONG).show();
				finish();
			}
		}
	};
	public ProgressDialog progressDialog;

	/**
	 * Message codes for picStateHandler: both failure codes show a toast and finish, while
	 * MSG_IMG_UPLOAD_DONE carries a JSONObject in msg.obj.
	 */
	private final static int MSG_SELECT_FAILED = 1;

	private final static int MSG_TAKE_FAILED = 2;

	public final static int MSG_IMG_UPLOAD_DONE = 3;

	Bitmap optionBitmap;
	private FileBody fileBody = null;
	private Params params = null;
	ImageView img_preview;
	TextView tv_close;
	TextView tvbut_ok;
	/**
	 * Written by the worker threads with the source image path and later passed to the upload task
	 * alongside getImageFileName().
	 */
	String imgOriginPath = "";


	public static String base64Str = null;

	public FileBody getFileBody() {
		return fileBody;
	}

	public String getImageFileName(){
		
		return PATH+"/"+filename;
	}
	/**
	 * Created during construction on the main thread, so it uses the main looper; toasts, finish
	 * and the runnables posted by buildView therefore run on the UI thread.
	 */
	private Handler picStateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SELECT_FAILED:
				try {
					Toast.makeText(AdvancedImageUploadCameraActivity.this, "获取图片失败,请重新从相册选择", Toast.LENGTH_LONG).show();
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case MSG_TAKE_FAILED:
				try {
					Toast.makeText(AdvancedImageUploadCameraActivity.this, "获取图片失败，请重新调用系统相机进行拍摄", Toast.LENGTH_LONG).show();
					finish();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				break;
			case MSG_IMG_UPLOAD_DONE:

				dealUploadResut((JSONObject) msg.obj);

				break;
			}
		}

	};
	/**
	 * Analytics event and labels sent on the upload click; imgType "3" uses 0718, "4" uses 0708
	 * and every other type uses 0713.
	 */
	private String EVENT_ID07 = "07-上传影像页面";
	private String LABEL_0708 = "0708-点击使用照片按钮";
	private String LABEL_0713 = "0713-点击使用照片按钮";
	private String LABEL_0718 = "0718-点击使用照片按钮";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);



		// 8437760 is the default action code, which retakes the photo with the camera
		action = getIntent().getIntExtra("CAMERA_TYPE", 8437760);
		name = getIntent().getStringExtra("PHOTO_TYPE");
		imgType = getIntent().getStringExtra("img_type");
		userId = getIntent().getStringExtra("user_id");
		cameraUrl = getIntent().getStringExtra("url");
		filename = getFileName(userId + "_" + imgType);
		coockie = getIntent().getStringExtra("CK_Key");

		int lastOrientation = getIntent().getIntExtra("lastOrientation", 0);

		String filePath = getIntent().getStringExtra("filePath");

		// Types 4 and 5 are never locked to portrait here, matching builderRootPanel, which always
		// picks the landscape layout for them.
		if (!"4".equals(imgType) && !"5".equals(imgType)) {
			if (lastOrientation == 1) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
		// Integer.parseInt requires img_type to be a numeric string; a null or non-numeric extra
		// throws here in onCreate.
		processCameraReturnedData(Integer.parseInt(imgType), lastOrientation, filePath);

		// Paired with unregisterReceiver in onDestroy.
		regNetStateReceiver();
	}

	protected void regNetStateReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(myReceiver, filter);
	}

	protected void startAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	/**
	 * The preview is cleared before the bitmap is recycled so the ImageView never draws a recycled
	 * bitmap; request code 1 routes the camera result back through onActivityResult.
	 */
	protected void startCamra(String imageType) {
		if (img_preview != null) {
			img_preview.setImageBitmap(null);
		}
		if (optionBitmap != null && !optionBitmap.isRecycled()) {
			optionBitmap.recycle();
		}
		Intent intent = new Intent(this, CameraActivity.class);

		if (imageType.equals("3")) {
			intent.putExtra("camerasensortype", 2);
		}

		intent.putExtra("imageType", imageType);
		startActivityForResult(intent, 1);
	}

	private void TDOnEvent(String eventid,String label){
		CommonUtil.TDOnEvent(AdvancedImageUploadCameraActivity.this,eventid,label);  
	}
	
	/**
	 * Codes -119, -1 and 5 show an error dialog and keep the activity open for another upload
	 * attempt; codes 1 to 4 delete the local file first; then every other code forwards the
	 * response to the web view and finishes. For example, "2" deletes the file, calls imgState
	 * with the response and closes. The finally block dismisses the progress dialog on every path.
	 */
	private void dealUploadResut(JSONObject result) {
		try {
			// optString returns an empty string when responseCode is missing, which matches no
			// code, so such a response is forwarded and the activity finishes.
			String err = result.optString("responseCode");
			
			if(err != null && "-119".equals(err)){
				showAlertDialog("网络异常，请检查网络连接");
				return;
			}
			
			
			if ("-1".equals(err)) {
				showAlertDialog("身份证信息解析异常，需重新上传");
				return;
			}

			if ("5".equals(err)) {
				showAlertDialog("身份证资料上传未成功，需重新上传");
				return;
			}
			
			
			String code = err;
			
			if (!code.equals("0")) {

				if ("1".equals(code) || "2".equals(code) || "3".equals(code) || "4".equals(code)) {
					detletPicture();
				} 

			} else if (code.equals("0")) {

				Log.e("ImageUpload", "上传成功");

			}
			String responseText = "";
			if (!(result instanceof JSONObject)) {
				responseText = result.toString();
			} else {
				responseText = NBSJSONObjectInstrumentation.toString(result);
			}
			// JSONObject.quote turns both values into escaped string literals, so quotes inside
			// the response cannot break the JavaScript expression, e.g.
			// imgState("3","{\"responseCode\":\"0\"}").
			mKhWebView.callJSDirectly("imgState(" + JSONObject.quote(imgType) + "," + JSONObject.quote(responseText) + ")");
			Log.e("ImageUpload", "imgState('" + imgType + "','" + responseText + "')");
			finish();

		} catch (Exception e) {
			// If anything above throws, the raw response is still forwarded when it is non-empty
			// and the activity closes.
			String jsonStr = "";
			if (!(result instanceof JSONObject)) {
				jsonStr = result.toString();
			} else {
				jsonStr = NBSJSONObjectInstrumentation.toString(result);
			}
			
			if (!TextUtils.isEmpty(jsonStr)) {
				mKhWebView.callJSDirectly("imgState(" + JSONObject.quote(imgType) + "," + JSONObject.quote(jsonStr) + ")");
			}
			finish();
		} finally {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	
	public AlertDialog alertDialog;
	/**
	 * Dismisses the upload progress dialog first so only the error dialog remains; the activity
	 * stays open behind it.
	 */
	private void showAlertDialog(String message){
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(alertDialog != null){
			alertDialog = null;
		}
		alertDialog = new AlertDialog.Builder(this).setCancelable(true).setTitle("错误").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						alertDialog = null;
					}
				}).create();
		alertDialog.show();
	}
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
		super.onDestroy();
		unregisterReceiver(myReceiver);
		if (optionBitmap != null && !optionBitmap.isRecycled()) {
			optionBitmap.recycle();
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Runs only on the main thread via buildView. Types 4 and 5 and any orientation other than 1
	 * use the landscape layout; for example type 3 with orientation 1 gets the portrait layout,
	 * type 3 with orientation 0 gets landscape.
	 */
	private void builderRootPanel(Bitmap bitmap, int imageType, int lastOrientation) {

		View root = null;

		if (imageType == 4 || imageType == 5 || lastOrientation != 1) {
			root = LayoutInflater.from(this).inflate(R.layout.uploadcard_land, null);
			this.setContentView(root);
		} else {
			root = LayoutInflater.from(this).inflate(R.layout.uploadcard_port, null);
			this.setContentView(root);
		}

		tvbut_ok = (TextView) root.findViewById(R.id.tv_upload);
		img_preview = (ImageView) root.findViewById(R.id.image_photo);
		tv_close = (TextView) root.findViewById(R.id.image_delete);

		if (bitmap != null) {
			img_preview.setImageBitmap(bitmap);
		}
		tvbut_ok.setOnClickListener(this);
		tv_close.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if (R.id.tv_upload == v.getId()) {

			// Reuses the dialog if one is still showing, then makes it cancelable, unlike the
			// processing dialog.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setTitle("请稍等...");
			progressDialog.setMessage("正在上传您的身份证信息，请您稍等！");
			progressDialog.show();
			
			if(imgType.equals("3")){
				TDOnEvent(EVENT_ID07,LABEL_0718);
			}else if(imgType.equals("4")){
				TDOnEvent(EVENT_ID07,LABEL_0708);
			}else{
				TDOnEvent(EVENT_ID07,LABEL_0713);
			}

			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			Log.e("ImageUpload",imgOriginPath);
			Log.e("ImageUpload",getImageFileName());

			// Receives both paths, the handler whose MSG_IMG_UPLOAD_DONE case processes the
			// result, the image type and the cookie.
			new AdvancedUploadImage(AdvancedImageUploadCameraActivity.this,cameraUrl,userId,imgOriginPath,getImageFileName(), 512, 512, imgType, picStateHandler,coockie);
		} else if (R.id.image_delete == v.getId()) {
			doAction();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("ImageUpload", "ImageUploadAlbumActivity onActivityResult");
		if (resultCode == Activity.RESULT_OK) {
			if (img_preview != null) {
				img_preview.setImageBitmap(null);
			}
			if (optionBitmap != null && !optionBitmap.isRecycled()) {
				optionBitmap.recycle();
			}
			switch (requestCode) {
			case 1:

				// A missing imageType defaults to 4, which forces landscape below.
				int imageType = data.getIntExtra("imageType", 4);
				int lastOrientation = data.getIntExtra("lastOrientation", 0);
				String filePath = data.getStringExtra("filePath");
				// The orientation is requested before decoding so the layout built later matches
				// the requested orientation.
				if (imageType != 4 && imageType != 5) {
					if (lastOrientation == 1) {
						AdvancedImageUploadCameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						AdvancedImageUploadCameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				} else {
					AdvancedImageUploadCameraActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				processCameraReturnedData(imageType, lastOrientation, filePath);
				break;
			default:
				break;

			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			detletPicture();
			finish();
		} else {

			finish();
		}
	}

	/**
	 * Album images are previewed as type 4 with orientation 0, which always selects the landscape
	 * layout.
	 */
	protected void processAlbumReturnedData(final Intent data) {
		try {
			if (data == null) {
				picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
			}
			new Thread() {
				public void run() {
					try {
						Uri uri = data.getData();

						imgOriginPath = "";

						try {
							imgOriginPath = ImageUtil.uri2FilePath(AdvancedImageUploadCameraActivity.this, uri);
						} catch (Exception ex) {
							ex.printStackTrace();
							picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);
							return;
						}

						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(dm);
						optionBitmap = PictureUtils.getSmallBitmap(imgOriginPath, dm.widthPixels, dm.heightPixels, false);
						buildView(optionBitmap, 4, 0);
					} catch (Exception err) {
						picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);

					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
			picStateHandler.sendEmptyMessage(MSG_SELECT_FAILED);

		}
	}

	/**
	 * Decoding happens on a worker thread; imgOriginPath and optionBitmap are written here and
	 * read later on the main thread by the upload click and onDestroy.
	 */
	protected void processCameraReturnedData(final int imageType, final int lastOrientation, final String filePath) {
		new Thread() {
			public void run() {

				imgOriginPath = filePath;

				optionBitmap = null;

				try {
					if (!new File(imgOriginPath).exists()) {
						picStateHandler.sendEmptyMessage(MSG_TAKE_FAILED);
					}

					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);

					// Passes the screen's pixel width and height to PictureUtils.getSmallBitmap.
					optionBitmap = PictureUtils.getSmallBitmap(imgOriginPath, dm.widthPixels, dm.heightPixels, false);
					buildView(optionBitmap, imageType, lastOrientation);
					closeImageProcessDialog();
				} catch (Exception err) {
					err.printStackTrace();
					picStateHandler.sendEmptyMessage(MSG_TAKE_FAILED);
				}
			}
		}.start();
	}

	/**
	 * Cancel settings are applied only when a new dialog is created; an existing dialog is reused
	 * with only its title and message changed.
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

	/**
	 * Posts to the UI thread so worker threads and the receiver can call it; nulling the field
	 * makes the next show create a fresh dialog.
	 */
	protected void closeImageProcessDialog() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			}
		});
	}

	/**
	 * Views may only be touched on the main thread, so the layout build is posted to the
	 * main-looper handler.
	 */
	protected void buildView(final Bitmap toSave, final int imageType, final int lastOrientation) {
		picStateHandler.post(new Runnable() {
			public void run() {
				builderRootPanel(toSave, imageType, lastOrientation);
			}
		});
	}

	/**
	 * Deletes PATH/filename only when it exists as a regular file; a missing file is silently
	 * ignored.
	 */
	public void detletPicture() {
		String filenamePatch = filename;
		File file = new File(PATH, filenamePatch);
		if (file.isFile() && file.exists()) {
			file.delete();
		}
	}

	private String getFileName(String filename) {
		return filename + ".jpg";
	}

	private void doAction() {
		switch (action) {
		case 8437760:
			this.startCamra(imgType);
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
