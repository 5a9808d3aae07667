/*
 * Wraps the legacy Android Camera API around a single opened camera held in mCamera. Callers
 * choose front or back facing and the display flip with the setters, then call openCamera,
 * setParameters, setPreviewDisplay and startPreview in that order, and closeCamera to release it.
 * Most methods do nothing while mCamera is null; getOptimalPreviewSize needs an opened camera.
 */
package com.pingan.eauthsdk.ctrl;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * 摄像头管理
 * 
 */
public class CameraCtrl {

	private static final String TAG = "ICamera";

	/**
	 * Target preview height that getOptimalPreviewSize measures candidate sizes against.
	 */
	public static final int RECOMMAND_HEIGHT = 480;

	public static final int RECOMMAND_WIDTH = 640;

	/**
	 * Degrees passed to setDisplayOrientation when isUpsideDown is false; the 270 value below is
	 * used when it is true.
	 */
	private static final int DISPLAY_ORIENTATION = 90;

	private static final int DISPLAY_ORIENTATION_FOR_MIUI = 270;

	public static Context ctx;

	private boolean isUpsideDown = false;

	/**
	 * 是否使用后置摄像头
	 */
	private boolean useBackCamera = false;

	private Camera mCamera = null;

	private Camera.CameraInfo mCameraInfo = null;

	 /**
	  * Returns the index of the first back-facing camera, or -1 when there is none; openCamera
	  * treats -1 as failure and returns null.
	  */
	 private int FindBackCamera() {
		 
		 Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		 int cameraCount = Camera.getNumberOfCameras(); //get cameras number
		  for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) {
		 Camera.getCameraInfo( camIdx, cameraInfo ); //get camerainfo
		 if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK ) { 
		 // 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
		 return camIdx;
		  }
		 }
		  return -1;
	}

	 /**
	  * Same scan as FindBackCamera but for the first front-facing camera.
	  */
	 private int FindFrontCamera() {
		 
		 Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		 int cameraCount = Camera.getNumberOfCameras(); //得到摄像头的个数

		  for ( int camIdx = 0; camIdx < cameraCount; camIdx++ ) { 
		 Camera.getCameraInfo( camIdx, cameraInfo ); //得到每一个摄像头的信息
		 if ( cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ) { 
		 // 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
		 return camIdx;
		  }
		 }
		  return -1;
	}

	/**
	 * The callback is cleared before release so no further frames reach it, and nulling mCamera
	 * lets a later openCamera open the device again.
	 */
	public void closeCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Prefers sizes within 0.1 of a 4:3 ratio whose height is nearest 480. For 1280x720, 800x600
	 * and 640x480, 1280x720 is skipped at 1.78 and 640x480 wins with a difference of 0. With no
	 * 4:3 size, 1280x720 beats 1920x1080 (240 versus 600). Ties keep the earlier size, and the
	 * result is null if the list is null or empty.
	 */
	public Camera.Size getOptimalPreviewSize() {
		  final double ASPECT_TOLERANCE = 0.1;  
		  final double ASPECT_SIZE = 4.0 / 3;
		  Camera.Size optimalSize = null;  
		  double minDiff = Double.MAX_VALUE;  
		 
		  final double NEW_HEIGHT = RECOMMAND_HEIGHT;
		  Camera.Parameters parameters = mCamera.getParameters();
		  List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		  if (sizes != null) {  
		    //Find size  
		    for (Camera.Size size : sizes) {  
		      double aspect = (double) size.width / size.height;  
		      if (Math.abs(aspect - ASPECT_SIZE) > ASPECT_TOLERANCE) continue;  
		      if (Math.abs(size.height - NEW_HEIGHT) < minDiff) {  
		        optimalSize = size;  
		        minDiff = Math.abs(size.height - NEW_HEIGHT);  
		      }
		    }
		    //Cannot find the one match the aspect ratio, ignore the requirement  
		    if (optimalSize == null) {  
		      // Reset so the second pass, which ignores the aspect ratio, starts from scratch.
		      minDiff = Double.MAX_VALUE;  
		      for (Camera.Size size : sizes) {  
		        if (Math.abs(size.height - NEW_HEIGHT) < minDiff) {  
		          optimalSize = size;  
		          minDiff = Math.abs(size.height - NEW_HEIGHT);  
		        }
		      }
		    }
		  }
		  return optimalSize; 
	}

	/**
	 * Reuses an already open camera. Returns null when no camera faces the requested way, when
	 * opening throws, or when the parameter probe fails.
	 */
	public Camera openCamera() {
		try {
			
			if (mCamera == null) {
				int id = -1;
				if (!useBackCamera) {
					id = FindFrontCamera();
					if (id == -1) {
						return null;
					}
				} else {
					id = FindBackCamera();
					if (id == -1) {
						return null;
					}
				}
				
				
				mCamera = Camera.open(id); 
				
				mCameraInfo = new Camera.CameraInfo();
				android.hardware.Camera.getCameraInfo(id, mCameraInfo);
				
				try {
					if (mCamera != null) {
						// probe that the opened camera is usable
						mCamera.getParameters();
					}
				} catch (RuntimeException e) {
					// Releases the device that opened but failed the probe, so it is not left
					// held.
					mCamera.release();
					mCamera = null;
					return null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			mCamera = null;
		}
		
		if (mCamera == null) {
			return null;
		}
		
		return mCamera;

	}

	public void setBackCamera(boolean isBackCamera) {

		this.useBackCamera = isBackCamera;

	}
	
	public void setIsUpsideDown(boolean isUpsideDown) {

		this.isUpsideDown = isUpsideDown;
	}

	public void setParameters() {
		if (mCamera != null) {
			// Passing the logged size back through getParameters shows what the driver actually
			// accepted.
			Camera.Size bestPreviewSize = this.getOptimalPreviewSize();
			Log.w(TAG, "bestPreviewSize.width = " + bestPreviewSize.width
					+ ", bestPreviewSize.height = " + bestPreviewSize.height);
			
			
			Camera.Parameters params = mCamera.getParameters();
			params.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height); 
			mCamera.setParameters(params);
		
			Camera.Size previewSize = mCamera.getParameters().getPreviewSize();
			Log.w(TAG, "previewSize.width===" + previewSize.width
					+ ", previewSize.height===" + previewSize.height);

		}

	}

	public void setPreviewDisplay(SurfaceHolder holder) {

		try {

			if (mCamera != null) {
				
				if (isUpsideDown) {
					
					mCamera.setDisplayOrientation(DISPLAY_ORIENTATION_FOR_MIUI);
				} else {
					mCamera.setDisplayOrientation(DISPLAY_ORIENTATION);
				}
				
				// An IOException here is only logged, so the camera stays open without a surface.
				mCamera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			Log.e(TAG, "setPreviewDisplay");
		}
	}

	public void startPreview(Camera.PreviewCallback cb) {

		try {

			if (mCamera != null) {

				mCamera.setPreviewCallback(cb);

				mCamera.startPreview();

			}

		} catch (Exception e) {

			// After a failed start the camera is released, so the caller must call openCamera
			// again before retrying.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}

		}

	}

}
