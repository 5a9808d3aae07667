/*
 * Bottom sheet offering camera, gallery and cancel choices; each tap is forwarded to the
 * PhotoPickCallback and the dialog is then cancelled.
 */
package com.garrira.android.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.garrira.android.component.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class BottomPhotoDialog extends BottomDialog implements View.OnClickListener {

  private PhotoPickCallback callback;
  
  public static abstract class PhotoPickCallback {
    public abstract void onCamera();
    public abstract void onGallery();
    /**
     * Optional; the default does nothing.
     */
    public void onCancel() {}
  }
  
  public BottomPhotoDialog(Context context, PhotoPickCallback callback) {
    super(context);
    this.callback = callback;
  }

  @Override
  protected View createContentView(LayoutInflater inflater) {
    // Runs from the BottomDialog constructor while callback is still unset, so only click
    // listeners are attached here; callback is read later in onClick.
    View view = inflater.inflate(R.layout.view_popupwindow_bottom_photo, null);
    view.findViewById(R.id.tv_camera).setOnClickListener(this);
    view.findViewById(R.id.tv_gallery).setOnClickListener(this);
    view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    return view;
  }

  @Override
  public void onClick(View view) {
    NBSEventTraceEngine.onClickEventEnter(view, this);
    
    int id = view.getId();
    if (id == R.id.tv_camera) {
      callback.onCamera();
    } else if (id == R.id.tv_gallery) {
      callback.onGallery();
    } else if (id == R.id.tv_cancel) {
      callback.onCancel();
    }
    // Runs after every handled tap, so the sheet closes whichever choice was made.
    cancel();
    NBSEventTraceEngine.onClickEventExit();
  }
}
