package com.jalvirex.mobile.account_pa.camera;

import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CompoundButton;

/** Portrait camera screen: opens the camera on a background thread (CameraOpenThread), sizes under the "Vir" keys. */
public class CameraFirstVirActivity extends CameraActivity
{
  int prevWidthVir;
  int prevHeightVir;
  int pictureWidthVir;
  int pictureHeightVir;

  @Override
  SurfaceHolder.Callback surfaceCallback()
  {
    return new PreviewSurfaceCallback(this);
  }

  @Override
  CompoundButton.OnCheckedChangeListener flashListener()
  {
    return new FlashCheckedListener(this);
  }

  @Override
  View.OnClickListener captureListener()
  {
    return new TakePictureClickListener(this);
  }
}
