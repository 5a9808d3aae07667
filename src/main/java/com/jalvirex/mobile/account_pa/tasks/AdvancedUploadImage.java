/*
 * Scales the image at imgOriginPath, writes the scaled bytes to imgSavePath, Base64-encodes them
 * into the shared static AdvancedImageUploadCameraActivity.base64Str, and posts that string as a
 * form field to cameraUrl. The constructor starts the whole chain: startUpload saves and encodes,
 * then uploadTo sends the request asynchronously. Every response reaches the caller as a Handler
 * message with what = MSG_IMG_UPLOAD_DONE and a JSONObject holding responseCode, wrapped and
 * base64. The static string is written on each upload and read again when the response arrives.
 */
package com.jalvirex.mobile.account_pa.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.jalvirex.mobile.account_pa.image.AdvancedImageUploadCameraActivity;
import com.jalvirex.mobile.account_pa.tools.PictureUtils;
import com.jalvirex.mobile.account_pa.utils.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;

/**
 * 客户拍摄或者选取图片之后进行上传
 */

public class AdvancedUploadImage {
	private Context context;
	private String cameraUrl;
	private String userId;
	/**
	 * Sent as the value after the fixed cookie name in the Cookie header; the constructor replaces
	 * the empty default with its cookie argument.
	 */
	private String mcoockie = ""; //认证的cookie信息
	private String imgOriginPath;
	private String imgSavePath;
	private int width;
	private int height;
	private String fileType;
	private Handler mHandler;

	public AdvancedUploadImage(Context context, String cameraUrl,
			String userId, String imgOriginPath, String imgSavePath, int width,
			int height, String fileType, Handler mHandler,String cookie) {
		this.context = context;
		this.cameraUrl = cameraUrl;
		this.userId = userId;
		this.imgOriginPath = imgOriginPath;
		this.imgSavePath = imgSavePath;
		this.width = width;
		this.height = height;
		this.fileType = fileType;
		this.mHandler = mHandler;
		this.mcoockie=cookie;
		// Must stay last, since startUpload reads every field assigned above.
		startUpload();
	}

	/**
	 * 保存完成后上传到后台服务器,使用网络框架
	 */
	private void uploadTo() {
		// 网络框架处理
		AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		try {
			Log.e("shadowfaxghh", "上传图片：-------------" + "url=" + cameraUrl);
			// Values are milliseconds: 10 s to connect, 100 s to wait for the response.
			mAsyncHttpClient.setConnectTimeout(10000);
			mAsyncHttpClient.setResponseTimeout(100000);
			//加入cookie头信息
			mAsyncHttpClient.addHeader("Cookie", "sis_oas_user_ticket_$="
					+ mcoockie);

			RequestParams mParams = new RequestParams();
			mParams.put("flist[0].fileType", fileType);
			// The image travels as a Base64 text field, not a file part, read from the static
			// string that startUpload set just before calling this method.
			mParams.put("flist[0].base64Data",AdvancedImageUploadCameraActivity.base64Str.toString());
			// Read from shared preferences under "ownerId", with "jykh" used when no value is
			// stored.
			mParams.put("channel", CommonUtil.getSpString(context, "ownerId", "jykh"));
			mParams.put("userId", userId);

			mAsyncHttpClient.post(cameraUrl, mParams,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,final byte[] responseBody) {
							// Filled by the worker thread below and sent from its finally block,
							// so a message goes out even when parsing fails part way.
							final JSONObject jsJson = new JSONObject();
							// Parsing runs on a new thread; mHandler delivers the message on its
							// own looper thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// 包装返回的JSON
										String wrapped = new String(responseBody,"utf-8");
										JSONObject jsontemp = new JSONObject(
												wrapped);
										Log.e("shadowfaxghh", wrapped);
										jsJson.put("wrapped", jsontemp);
										// 组装base64数据
										if ("0".equals(jsontemp.getString("responseCode"))) {
											jsJson.put("base64",
													"data:image/jpg;base64,"
													+ AdvancedImageUploadCameraActivity.base64Str);
										} else {
											jsJson.put("base64","");
										}
										// getString throws if responseCode is missing, which sends
										// control to the catch below and yields code "-119".
										jsJson.put("responseCode",jsontemp.getString("responseCode"));
									} catch (Exception e) {
										e.printStackTrace();
										Log.e("shadowfaxghh", "保存图片：-------------"+ "异常信息: " + e.getMessage());
										try {
											// On this path wrapped is stored as a String, while
											// the success path stores a JSONObject, so readers of
											// "wrapped" can get either type.
											String wrappedErro = "{\"responseMsg\":\""
													+ Log.getStackTraceString(e)
													+ "\",\"responseCode\":\"-119\"}";
											jsJson.put("responseCode","-119");
											jsJson.put("wrapped", wrappedErro);
											jsJson.put("base64", "");
										} catch (Exception e1) {
											e1.printStackTrace();
											Log.e("shadowfaxghh","保存图片：-------------"+ "异常信息: "+ e1.getMessage());
										}

									} finally {
										// The finally block sends the message whether jsJson was
										// fully filled, partly filled or rebuilt by the catch.
										Message msg = mHandler.obtainMessage();
										msg.what = AdvancedImageUploadCameraActivity.MSG_IMG_UPLOAD_DONE;
										msg.obj = jsJson;
										mHandler.sendMessage(msg);
									}
								}
							}).start();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							// Failed requests, HTTP error statuses included, get the same "-119"
							// shape, built directly on the callback thread.
							try {
								String wrappedErro = "{\"responseMsg\":\""
										+ Log.getStackTraceString(error)
										+ "\",\"responseCode\":\"-119\"}";
								JSONObject js = new JSONObject();
								js.put("responseCode", "-119");
								js.put("wrapped", wrappedErro);
								js.put("base64", "");
								Message msg = mHandler.obtainMessage();
								msg.what = AdvancedImageUploadCameraActivity.MSG_IMG_UPLOAD_DONE;
								msg.obj = js;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								Log.e("shadowfaxghh", "保存图片：-------------"
										+ "异常信息: " + e.getMessage());
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 开始上传
	public void startUpload() {
		// 缩放图片
		byte[] imgByates = PictureUtils.getSmallBitmapBytes(imgOriginPath,
				width, height, fileType);
		// 将缩放好的图片保存到文件中
		saveBitmapFromBytes(imgByates);
		Log.e("shadowfaxghh", "保存图片：-------------" + "最终要上传的图片: "
				+ imgSavePath);
		// 获得Base64字符串
		AdvancedImageUploadCameraActivity.base64Str = "";
		AdvancedImageUploadCameraActivity.base64Str = Base64.encodeToString(imgByates, Base64.NO_WRAP);
		Log.e("shadowfaxghh", "保存图片：-------------" + "上传图片的base64字节数:  "+ AdvancedImageUploadCameraActivity.base64Str.toString().length());
		uploadTo();
	}
	
	/**
	 * 将byte数组保存成文件
	 * 
	 * @param imgByates
	 */
	public void saveBitmapFromBytes(byte[] imgByates) {
		// Copies the byte array to imgSavePath in 10240-byte chunks; e.g. 25,000 bytes are written
		// as 10240 + 10240 + 4520.
		InputStream inputStream = null;
		FileOutputStream fos = null;
		try {
			Log.e("shadowfaxghh", "保存图片：-------------" + "图片字节数1: "
					+ imgByates.length);
			inputStream = new ByteArrayInputStream(imgByates);
			File file = new File(imgSavePath);
			File dir = file.getParentFile();
			// Only the immediate parent is created with mkdir, not missing ancestors.
			if (!dir.exists()) {
				dir.mkdir();
			}
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[10240];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			// The finally block closes the streams again, covering paths where an exception skips
			// these lines.
			fos.close();
			inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// File.length gives 0 if the file was not created.
		File file = new File(imgSavePath);
		Log.e("shadowfaxghh", "保存图片：-------------" + "图片字节数2: "
				+ file.length());
	}

	/**
	 * Compresses the Bitmap as JPEG at quality 80 into imgSavePath, creating the parent directory
	 * first; either I/O exception becomes a plain Exception with a fixed message and no cause.
	 */
	public void saveBitmap(Bitmap bitmap) throws Exception {
		File file = new File(imgSavePath);
		File dir = file.getParentFile();
		if (!dir.exists()) {  
            dir.mkdir();  
        } 
		try {
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
			fos.close();
			Log.e("shadowfaxghh", "--------" + "保存的图片大小:" + file.length());
		} catch (FileNotFoundException e) {
			throw new Exception("保存图片异常");
		} catch (IOException e) {
			throw new Exception("保存图片异常");
		}
	}
}
