/*
 * Landscape variant of CameraActivity that keeps its layout, capture and sizing, and only swaps
 * the three handlers onCreate asks for.
 */
package com.jalvirex.mobile.account_pa.camera;

import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CompoundButton;

/** Landscape camera screen: opens the camera on a background thread (CameraFirstHorPreviewThread). */
public class CameraFirstHorActivity extends CameraActivity
{
  /**
   * onCreate registers this on the surface holder.
   */
  @Override
  SurfaceHolder.Callback surfaceCallback()
  {
    return new CameraFirstHorSurfaceCallback(this);
  }

  @Override
  CompoundButton.OnCheckedChangeListener flashListener()
  {
    return new CameraFirstHorFlashListener(this);
  }

  @Override
  View.OnClickListener captureListener()
  {
    return new CameraFirstHorCaptureClickListener(this);
  }
}
