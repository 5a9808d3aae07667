/*
 * Holds the content of one share and prepares its image bytes. The Bundle constructor reads string
 * extras and clamps the message type to 1 through 4. It strips the data-URI prefix from the
 * "shareThumbImage" extra, Base64-decodes it into mImageData and derives mThumbImageData,
 * compressing through compressImage and bmpToByteArray when the bytes number 32000 or more. The
 * four-argument constructor and update set only the text fields and clear mLoadingImgUrl. They
 * leave the type and image fields as they are, which is 0 and null for a new object.
 */
package com.garnonia.hyperion.core.hfshare.model;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.garnonia.hyperion.core.hflog.HFLogger;

import java.io.ByteArrayOutputStream;

/**
 * 分享实体
 */
public class ShareEntity {
	public static final int SHARE_MSG_TYPE_TEXT = 1;
	public static final int SHARE_MSG_TYPE_IMAGE = 2;
	public static final int SHARE_MSG_TYPE_IMG_TXT = 3;
	public static final int SHARE_MSG_TYPE_URL = 4;
	/**
	 * The fallback type equals SHARE_MSG_TYPE_URL, so a missing or bad type becomes a web page
	 * share.
	 */
	public static final int SHARE_MSG_TYPE_DEFUALT = 4;
	public static final int SHARE_MSG_TYPE_MAX = 4;
	
	private static final String TAG = "ShareEntity";
	/**
	 * Pixel budget for a compressed thumbnail; compressImage scales width and height so that their
	 * product lands at or below it.
	 */
	private static final int MAX_PIXELS_THUMB_IMG = 28000;
	private static final int MAX_BYTES_THUMB_IMG = 32000;  // 最大字节数缩略图(byte)
	/**
	 * Matches the length of BASE64_IMAGE_HEADER, so skipping this many characters lands on the
	 * first encoded character.
	 */
	private static final int BASE64_STRING_LENGTH = 7;  // Base 64 String length
	private static final String BASE64_IMAGE_HEADER = "base64,";
    public Bitmap mBitmap;
    public String mUrl;
    public String mTitle;
    public String mImgUrl;
    public String mDescription;
    public byte[] mThumbImageData;
    /**
     * Stays 0 when built from the four-argument constructor; only the Bundle constructor sets it.
     */
    public int mMsgType = 0;
    public byte[] mImageData;
    private String mSuccessCallback;
    private String mErrorCallback;
    public boolean mLoadingImgUrl;

    public ShareEntity(Bundle extra) {
		String typeStr = extra.getString("messageType");
		// A null or non-numeric "messageType" makes parseInt throw, which falls back to the
		// default type.
		try {
			mMsgType = Integer.parseInt(typeStr);
		} catch (Exception e) {
			HFLogger.d(TAG, "SHARE_MSG_TYPE is null");
			mMsgType = SHARE_MSG_TYPE_DEFUALT;
		}
		
		HFLogger.d(TAG, "mMsgType = " + mMsgType);
		
		// Numbers outside the range are clamped too, so "0" or "7" become 4.
		if (mMsgType <= 0 || mMsgType > SHARE_MSG_TYPE_MAX) {
			mMsgType = SHARE_MSG_TYPE_DEFUALT;
		}
		
		mUrl = extra.getString("url");
		mTitle = extra.getString("title");
		mImgUrl = extra.getString("imageUrl");
		mDescription = extra.getString("content");
		String base64 = extra.getString("shareThumbImage");
		String temp = filterImageBase64(base64);
		try
		{
			// If decoding throws, the failure is logged and mImageData stays null, so no thumbnail
			// is made either.
			mImageData = Base64.decode(temp, Base64.DEFAULT);
		}
		catch(Exception e)
		{
			HFLogger.d(TAG, "Base64.decode failed! Exception " + e.toString());
		}
		
		if (mImageData != null) {
			int imgBytes = mImageData.length;
			HFLogger.d(TAG, "mImageData length = " + mImageData.length);
			// Small images serve directly as their own thumbnail; only images of 32000 bytes or
			// more are decoded and rescaled.
			if (imgBytes < MAX_BYTES_THUMB_IMG) {
				mThumbImageData = mImageData;
			} else {
				// compressImage returns null when decoding fails, leaving the share without a
				// thumbnail.
				mThumbImageData = compressImage(mImageData);
			}
		}
		
		mSuccessCallback = extra.getString("successCallback");
		mErrorCallback = extra.getString("errorCallback");

		HFLogger.d(TAG, "mUrl = " + mUrl + ", mTitle = " + mTitle
				+ ", mImgUrl = " + mImgUrl + ", mDescription = " + mDescription
				+ ", mBase64 = " + temp + ", mSuccessCallback = " + mSuccessCallback
				+ ", mErrorCallback = " + mErrorCallback);
	}

    public ShareEntity(String title, String content, String url, String imageUrl) {
        mTitle = title;
        mDescription = content;
        mUrl = url;
        mImgUrl = imageUrl;
        mLoadingImgUrl = false;
    }
    
    /**
     * Returns the text after the first "base64," marker, so "data:image/png;base64,XYZ" gives
     * "XYZ"; null input, or input without the marker, gives null.
     */
    private String filterImageBase64(String base64) {
    	String temp = null;
    	if (base64 == null) {
    		return null;
    	}
    	int index = base64.indexOf(BASE64_IMAGE_HEADER);
    	
    	if (index < 0) {
			return null;
		}
    	
    	temp = base64.substring(index + BASE64_STRING_LENGTH);
    	return temp;
    }
    
    /**
     * Returns null when the bytes are null or cannot be decoded to a bitmap.
     */
    private byte[] compressImage(byte[] imageBytes) {
  		double compressionRatio;
  		double primitiveWidth;
  		double primitiveHeight;
  		int compressWidth;
  		int compressHeight;
  		double realSquarePixels;
  		Bitmap primitiveBp;
  		byte[] tempBytes = null;
  		
  		if (null == imageBytes) {
			HFLogger.d(TAG, "No image, and can not compress!");
			return tempBytes;
		}
  		
  		try {
  			primitiveBp = NBSBitmapFactoryInstrumentation.decodeByteArray(imageBytes, 0, imageBytes.length);
		} catch (Exception e) {
			HFLogger.d(TAG, "Failed to get primitiveBp");
			return tempBytes;
		}
  		if (null == primitiveBp) {
  			HFLogger.d(TAG, "Failed to get primitiveBp");
  			return tempBytes;
  		}
  		
  		primitiveHeight = primitiveBp.getHeight();
  		primitiveWidth = primitiveBp.getWidth();
  		HFLogger.d(TAG, "compressImage(), primitiveWidth = " + primitiveWidth
  				+ ", primitiveHeight = " + primitiveHeight);
  		
  		realSquarePixels = primitiveWidth * primitiveHeight;
  		// Ratio of actual pixels to the budget; at or below 1 the image is only re-encoded as
  		// JPEG, not scaled.
  		compressionRatio  = realSquarePixels / MAX_PIXELS_THUMB_IMG;
  		if (compressionRatio <= 1) {
  			tempBytes = bmpToByteArray(primitiveBp);
  			
  			if(!primitiveBp.isRecycled()){
  				primitiveBp.recycle();
  	  		}
			return tempBytes;
		}
  		
  		// The square root is applied to each side so the area shrinks by the full ratio: a 400 by
  		// 280 image has 112000 pixels, giving ratio 4 and side factor 2, so the result is 200 by
  		// 140, or 28000 pixels.
  		compressionRatio = Math.sqrt(compressionRatio);
  		HFLogger.d(TAG, "compressImage(), the compressionRatio = " + compressionRatio);
  		
  		// Casting to int rounds each side down, keeping the area at or below the budget.
  		compressHeight = (int) (primitiveHeight / compressionRatio);  // regress to int
  		compressWidth = (int) (primitiveWidth / compressionRatio);
  		HFLogger.d(TAG, "compressImage(), compressWidth = " + compressWidth
  				+ ", compressHeight = " + compressHeight);
  		
  		Bitmap compressBp = Bitmap.createScaledBitmap(primitiveBp, compressWidth, compressHeight, true);
  		tempBytes = bmpToByteArray(compressBp);
  		
  		if (null != tempBytes) {
			HFLogger.d(TAG, "compressImage(), compressBytes length = " + tempBytes.length);
		}
  		
  		// Both bitmaps are recycled once their JPEG bytes are taken, freeing their pixel memory
  		// early; the returned array does not depend on them.
  		if(!primitiveBp.isRecycled()){
  			primitiveBp.recycle();
  		}
  		
  		if(!compressBp.isRecycled()){
  			compressBp.recycle();
  		}
  		
  		return tempBytes;
  	}

    private byte[] bmpToByteArray(final Bitmap bmp) {
    	byte[] bytes = null;
    	
    	if (null == bmp) {
			HFLogger.d(TAG, "Bitmap is null, and can not get byte array!");
			return bytes;
		}
    	
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail; the resulting byte count depends on the image content
        // and is returned as is.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        bytes = output.toByteArray();
        
        return bytes;
    }

    /**
     * Resets the text fields in place like the four-argument constructor; the type and image data
     * keep their current values.
     */
    public void update(String title, String content, String url, String imageUrl) {
        mTitle = title;
        mDescription = content;
        mUrl = url;
        mImgUrl = imageUrl;
        mLoadingImgUrl = false;
    }

}
