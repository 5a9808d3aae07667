/*
 * Shows a full-screen camera preview with a flash toggle and a capture button, and returns the
 * saved JPEG's path to the caller. onCreate builds the views in code and gets the surface, flash
 * and capture handlers from three factory methods, which subclasses override to change how the
 * camera is opened and driven. Those handlers share the camera, size and state fields below with
 * takePicture and getOptimalPreviewSize. On a failed write the screen stays open.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Camera screen of the ID photo upload. Extras: imageType (text), camerasensortype (2 = front).
 * Result (RESULT_OK): imageType, lastOrientation (1 portrait, 2 landscape), filePath of the JPEG.
 * Open and preview are done by the surface callback; the capture button takes the picture.
 */
public class CameraActivity extends Activity
{
  Camera camera;
  SurfaceView mSurfaceview;
  SurfaceHolder mSurfaceHolder;
  int prevWidth;
  int prevHeight;
  int pictureWidth;
  int pictureHeight;
  /**
   * Parsed from a text extra. A missing extra becomes the text "null" through String.valueOf,
   * fails to parse and falls back to 4, as any non-number does.
   */
  int imageType;
  int cameraType;
  boolean isPreview;
  boolean isClicked;
  int displayOrientation;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    try {
      imageType = Integer.parseInt(String.valueOf(intent.getStringExtra("imageType")));
    } catch (NumberFormatException e) {
      imageType = 4;
    }
    cameraType = intent.getIntExtra("camerasensortype", 0);
    FrameLayout root = new FrameLayout(this);
    mSurfaceview = new SurfaceView(this);
    root.addView(mSurfaceview);
    ToggleButton flash = new ToggleButton(this);
    flash.setTextOn("Flash on");
    flash.setTextOff("Flash off");
    flash.setChecked(false);
    flash.setOnCheckedChangeListener(flashListener());
    root.addView(flash, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    Button capture = new Button(this);
    capture.setText("Take photo");
    capture.setOnClickListener(captureListener());
    root.addView(capture, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    setContentView(root);
    mSurfaceHolder = mSurfaceview.getHolder();
    mSurfaceHolder.addCallback(surfaceCallback());
  }

  SurfaceHolder.Callback surfaceCallback()
  {
    return new CameraActivityPreviewCallback(this);
  }

  CompoundButton.OnCheckedChangeListener flashListener()
  {
    return new CameraActivityFlashListener(this);
  }

  View.OnClickListener captureListener()
  {
    return new CameraActivityCaptureClickListener(this);
  }

  /** Takes a JPEG, saves it in the cache folder and returns its path; a failure allows the next click. */
  void takePicture()
  {
    // Only the JPEG callback is given, with shutter and raw null, so data holds the compressed
    // bytes.
    camera.takePicture(null, null, new Camera.PictureCallback() {
      @Override
      public void onPictureTaken(byte[] data, Camera cam)
      {
        try {
          // The millisecond stamp in the name keeps each capture in its own file unless two land
          // in the same millisecond.
          File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
          FileOutputStream out = new FileOutputStream(file);
          out.write(data);
          out.close();
          Intent result = new Intent();
          result.putExtra("imageType", imageType);
          // Orientation is read when the picture arrives, not when the button was pressed.
          // Portrait gives 1; landscape and any other value give 2.
          result.putExtra("lastOrientation",
              getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2);
          result.putExtra("filePath", file.getAbsolutePath());
          setResult(RESULT_OK, result);
          finish();
        } catch (Exception e) {
          // The exception is only logged, so no result is set and the activity keeps running.
          Log.e("CameraActivity", "saving the picture failed", e);
        }
        // Reached on success and on failure alike; on success it runs after finish.
        isClicked = false;
      }
    });
  }

  /**
   * The size whose width/height ratio is nearest to w/h (taken as landscape), among those the
   * nearest in height; null for an empty list.
   */
  Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h)
  {
    if (sizes == null || sizes.isEmpty()) {
      return null;
    }
    // Divides the longer side by the shorter, so portrait and landscape requests give the same
    // target. Math.max(1, ...) keeps a zero side from dividing by zero.
    double target = (double) Math.max(w, h) / Math.max(1, Math.min(w, h));
    int targetHeight = Math.min(w, h);
    Camera.Size best = null;
    double bestRatioDiff = Double.MAX_VALUE;
    int bestHeightDiff = Integer.MAX_VALUE;
    for (Camera.Size size : sizes) {
      double ratioDiff = Math.abs((double) size.width / size.height - target);
      int heightDiff = Math.abs(size.height - targetHeight);
      // Example with w=1080, h=1920: target is 1.778 and targetHeight is 1080. 1920x1080 is taken
      // first, since any finite difference beats MAX_VALUE. 1280x720 has the same ratio but is 360
      // farther in height, and 640x480 is off by 0.44 in ratio, so 1920x1080 wins. The 0.05 band
      // is measured from the current best, which moves with each pick.
      if (ratioDiff < bestRatioDiff - 0.05 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.05 && heightDiff < bestHeightDiff)) {
        best = size;
        bestRatioDiff = ratioDiff;
        bestHeightDiff = heightDiff;
      }
    }
    return best;
  }
}
