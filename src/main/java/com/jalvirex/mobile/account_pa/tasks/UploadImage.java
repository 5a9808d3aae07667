/*
 * Scales the image at imgOriginPath using the params' img_type, saves it to imgSavePath, keeps a
 * data-URI Base64 copy in the static ImageUploadAlbumActivity.base64Str, and uploads the saved
 * file as part img_data to the params' url. The constructor starts this at once. Results reach
 * mHandler as a message with what = 3 and a Bundle holding the strings "wrapped" and "source". The
 * Params object is shared and changed: startUpload adds img_data, and uploadTo iterates all of its
 * keys.
 */
package com.jalvirex.mobile.account_pa.tasks;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.jalvirex.mobile.account_pa.image.ImageUploadAlbumActivity;
import com.jalvirex.mobile.account_pa.tools.PictureUtils;
import com.jalvirex.mobile.account_pa.utils.Params;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;

/**
 * 上传图片之前保存图片
 *
 */

public class UploadImage {
	private String imgOriginPath;
	private String imgSavePath;
	private Params params=null;
	private final Handler mHandler;
	private int width;
	private int height;
	private String charSet="utf-8";
	private long contentLength;
	private FileBody filebody;
	
	public UploadImage(String imgOriginPath, String imgSavePath,int width,int height,Params params,Handler mHandler) {
		this.imgOriginPath=imgOriginPath;
		this.imgSavePath=imgSavePath;
		this.params=params;
		this.mHandler=mHandler;
		this.width=width;
		this.height=height;
		// Must stay last, since startUpload reads the fields assigned above.
		startUpload();
	}
	/**
	 * 将图片上传到后台服务器
	 */
	private void uploadTo(String url, final Params params){
		//网络框架处理
		final AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();
		try {
			Log.e("shadowfaxghh", "老架构上传图片：-------------"+"url="+url);
			// A fixed success envelope (errorNo "0") sent as "wrapped" whenever the response
			// parses, whatever the server's error_no; the server's status travels in "source".
			final JSONObject json=new JSONObject();
			json.put("errorInfo", "文件上传成功");
			json.put("errorNo", "0");
			mAsyncHttpClient.setConnectTimeout(10000);//设置连接时间
			mAsyncHttpClient.setResponseTimeout(100000);//设置接收时间
			StringBuilder mStrB=new StringBuilder();
			// Builds e.g. "JSESSIONID=abc;clientinfo=x" from jsessionid abc and clientinfo x.
			mStrB.append("JSESSIONID=").append(params.getString("jsessionid"));
			mStrB.append(";");
			mStrB.append("clientinfo=").append(params.getString("clientinfo"));
			mAsyncHttpClient.addHeader("Cookie",mStrB.toString());
			RequestParams mParams=new RequestParams();
			Iterator<String> mIterator=params.keys();
            while(mIterator.hasNext()){
				String key=mIterator.next();
				Object obj=params.getObject(key);
				// String values become form fields; every other value must be a FileBody, whose
				// file is attached as a part.
				if(obj instanceof String){
					mParams.put(key, obj.toString());
				}else{
					FileBody mFileBody=(FileBody)obj;
					File mFile=mFileBody.getFile();
					mParams.put(key,mFile);
				}
			}
			mAsyncHttpClient.post(url, mParams, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, final byte[] responseBody) {
					// Parsing runs on a new thread; the message is posted from there to mHandler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								//包装返回的JSON
								String wrapped=new String(responseBody, "utf-8");
								JSONObject jsontemp=new JSONObject(wrapped);
								Log.e("shadowfaxghh", wrapped);
								json.put("data", jsontemp);
								//组装base64数据
								if("0".equals(jsontemp.getString("error_no"))){
									jsontemp.put("base64", ImageUploadAlbumActivity.base64Str);
								}else {
									jsontemp.put("base64", "");
								}
								//将结果以字符串形式带过去
								Bundle mBundle=new Bundle();
								// json holds the same jsontemp object under "data", so this string
								// also includes the base64 added just above.
								mBundle.putString("wrapped", json.toString());
								mBundle.putString("source",jsontemp.toString());
								//发送更新的消息
								Message msg =mHandler.obtainMessage();
								// The same what value is used on success and failure; the Bundle
								// contents tell them apart.
								msg.what =3;
								msg.obj =mBundle;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								// Parse errors reuse onFailure, so the caller gets the "-119"
								// shape; this call runs on the worker thread.
								onFailure(statusCode, headers, responseBody, e);
							}
						}
					}).start();
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					// JSONObject.quote escapes the stack trace so "wrapped" stays valid JSON;
					// source is empty.
					String wrappedErro="{\"errorInfo\":"+JSONObject.quote(Log.getStackTraceString(error))+",\"errorNo\":\"-119\"}";
					Bundle mBundle=new Bundle();
					mBundle.putString("wrapped", wrappedErro);
					mBundle.putString("source","");
					//发送更新的消息
					Message msg =mHandler.obtainMessage();
					msg.what =3;
					msg.obj =mBundle;
					mHandler.sendMessage(msg);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//开始上传
	public void startUpload(){
		Log.e("shadowfaxghh", "UploadImage上传图片的URL: "+params.getString("url"));
		//获取压缩之后的图片
		byte[] imgByates=PictureUtils.getSmallBitmapBytes(imgOriginPath,width,height,params.getString("img_type"));
		//将缩放好的图片保存到文件中
		saveBitmapFromBytes(imgByates);
		Log.e("shadowfaxghh", "保存图片：-------------" + "最终要上传的图片: " + imgSavePath);
		//获得Base64字符串
		ImageUploadAlbumActivity.base64Str="";
		ImageUploadAlbumActivity.base64Str=Base64.encodeToString(imgByates, Base64.NO_WRAP);
		// Unlike the other uploader, the stored string carries the data-URI prefix. E.g. 30,000
		// bytes encode to 40,000 characters, and the 22-character prefix makes 40,022.
		ImageUploadAlbumActivity.base64Str="data:image/jpg;base64,"+ImageUploadAlbumActivity.base64Str;
		Log.e("shadowfaxghh", "保存图片：-------------"+"上传图片的base64字节数: "+ImageUploadAlbumActivity.base64Str.length());
		File mFile=new File(imgSavePath);
		// The file part reads the saved file, so the uploaded content depends on
		// saveBitmapFromBytes having written it, while the Base64 copy comes from memory.
		FileBody body=new FileBody(mFile);
		// Added before uploadTo so its key loop picks it up as a FileBody.
		params.put("img_data", body);
		uploadTo(params.getString("url"), params);
	}

	/**
	 * 将byte数组保存成文件
	 * @param imgByates
	 */
	public  void saveBitmapFromBytes(byte[] imgByates) {
		// Copies the byte array to imgSavePath in 10 KB chunks; write errors are only printed and
		// the upload still proceeds.
		InputStream inputStream=null;
		FileOutputStream fos=null;
		try {
			Log.e("shadowfaxghh", "保存图片：-------------"+"图片字节数1: "+ imgByates.length);
			inputStream=new ByteArrayInputStream(imgByates);
			File file = new File(imgSavePath);  
			File dir =file.getParentFile();
			// Only the immediate parent is created, not missing ancestors.
			if(!dir.exists()){
				dir.mkdir();
			}
			fos=new FileOutputStream(file);
			byte[] buffer=new byte[1024*10];
			int len=0;
            while((len=inputStream.read(buffer)) != -1){
            	fos.write(buffer,0,len);
            }
            fos.flush();
            // The finally block closes again, covering paths where an exception skips these lines.
            fos.close();
            inputStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Logs the saved size, which is 0 if the file was not created.
		File file = new File(imgSavePath);   
		Log.e("shadowfaxghh", "保存图片：-------------"+"图片字节数2: " + file.length());
	}
	/** 
     * 保存图片 
     */  
    public void saveBitmap(Bitmap bitmap) throws Exception {
    	// Compresses the Bitmap as JPEG at quality 80 into imgSavePath; either I/O exception
    	// becomes a plain Exception with a fixed message and no cause.
    	File file = new File(imgSavePath);  
    	File dir =file.getParentFile();
		if(!dir.exists()){
			dir.mkdir();
		}
        try {
        	if(!file.exists())
        		file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80 , fos);  
			fos.flush();  
			fos.close();  
			Log.e("shadowfaxghh", "-------------"+"保存图片的大小:" + file.length());
		} catch (FileNotFoundException e) {  
			throw new Exception("保存图片异常");
		} catch (IOException e) {
			throw new Exception("保存图片异常");
		}  
    }  
}
