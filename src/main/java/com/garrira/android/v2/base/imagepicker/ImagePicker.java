/*
 * Lets a user pick a gallery image or take a photo, launched from a Fragment or an Activity, and
 * reports the outcome to a ResultCallback. pickImage records the mode and decode options, then
 * starts a GET_CONTENT or IMAGE_CAPTURE chooser, or first shows a bottom dialog offering both. The
 * host must forward its activity results to onActivityResult or handleResult, which resolve the
 * returned uri to a file path. With decoding on, an AsyncTask reads, shrinks and JPEG-encodes that
 * file to Base64 off the main thread. notifyResult finally calls back with code 1, 2 or 4.
 */
package com.garrira.android.v2.base.imagepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.webkit.ValueCallback;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.DeviceUtils2;
import com.garrira.android.common.view.IoUtils;
import com.garrira.android.ui.dialog.AlertBuilder;
import com.garrira.android.ui.dialog.AlertHelper;
import com.garrira.android.ui.dialog.BottomPhotoDialog;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.ImageUtils;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImagePicker {

    Fragment fragment;
    Activity activity;
    ResultCallback callback = null;
    Uri photoUri = null;
    /**
     * Set to 1 once a chooser activity is started; the dialog's dismiss listener reads it to tell
     * a cancel from a launch.
     */
    int launched = 0;
    int mode = 0; //0: gallery; 1: camera; 2: chooser dialog
    /**
     * 1 means the picked file is delivered as Base64 JPEG through ImageDecodeTask; 0 means the
     * plain path.
     */
    int asyncDecode = 0;
    /**
     * A value of 0 or less puts no limit on that axis when scaling.
     */
    int targetWidth;
    int targetHeight;

    public ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public ImagePicker(Fragment fragment) {
        this.fragment = fragment;
        // getActivity can be null for a detached fragment, leaving activity null.
        this.activity = (this.fragment != null)? this.fragment.getActivity() : null;
    }

    private void setOptions(int mode, int decodePhoto) {
        // Out-of-range values keep the previous setting, e.g. pickImage(5, 1) reuses the last mode
        // but turns decoding on.
        if(mode >= 0 && mode <= 2) this.mode = mode;
        if(decodePhoto >=0 && decodePhoto <= 1) this.asyncDecode = decodePhoto;
    }

    public ImagePicker setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    public ImagePicker setMaxSize(int width, int height) {
        this.targetWidth = width;
        this.targetHeight = height;
        return this;
    }

    public void pickImage(int mode, int decodePhoto) {
        setOptions(mode, decodePhoto);
        photoUri = null;
        launched = 0;
        if(this.mode == 2) {
            launched = 0;
            showChooserDialog();
        } else if(this.mode == 1) {
            // The camera writes into this uri, which onActivityResult reads back instead of the
            // result intent.
            photoUri = ImageUtils.createImageUri(GlobalApp.getApp());
            startChooser(photoUri);
        } else if(this.mode == 0) {
            startChooser(null);
        }
    }

    private boolean startChooser(Uri photoUri) {
        boolean evts = true;
        int requestCode;
        Intent intent;
        if(photoUri == null) { //选择照片（不可裁剪）
            // Request code 1 means gallery and 2 means camera; onActivityResult accepts only these
            // two.
            requestCode = 1;
            intent = new Intent(Intent.ACTION_GET_CONTENT, null);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        } else { // 拍照
            if(!isCameraAvailable()) {
                // Returns before launched is set, so in dialog mode the later dismiss reports a
                // cancel (4); in camera mode no callback fires.
                showCameraDeniedAlert();
                return false;
            }

            requestCode = 2;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        }

        // If no app can handle the intent, false is returned and launched stays 0, with no
        // callback from this path.
        if(DeviceUtils2.canResolveIntent(activity, intent)) {
            launched = 1;
            if(fragment != null) {
                // The fragment is preferred so the result arrives in the fragment's
                // onActivityResult.
                fragment.startActivityForResult(Intent.createChooser(intent, "选择文件"), requestCode);
            } else if(activity != null) {
                activity.startActivityForResult(Intent.createChooser(intent, "选择文件"), requestCode);
            }
        } else {
            evts = false;
        }

        return evts;
    }

    private void showChooserDialog() {
        final Dialog dialog = new BottomPhotoDialog(activity, new BottomPhotoDialog.PhotoPickCallback() {
            @Override
            public void onCamera() {
                photoUri = ImageUtils.createImageUri(GlobalApp.getApp());
                startChooser(photoUri);
            }

            @Override
            public void onGallery() {
                startChooser(null);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the dialog without a chooser having started is reported as a user
                // cancel.
                if(launched == 0) {
                    notifyResult(4, null); //user canceled
                }
            }
        });
        dialog.show();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean evts = requestCode == 1, evtc = requestCode == 2;
        // Foreign request codes return false so the host can handle them itself.
        if(!evts && !evtc) return false;

        // A camera result needs no data intent because the image is already at photoUri; a gallery
        // result needs data to carry the uri.
        boolean success = (resultCode == Activity.RESULT_OK && (evtc || data != null));
        String imgPath = null;
        if(success) {
            Uri uri = evtc? photoUri : data.getData();
            success = (uri != null);
            if(success) {
                // When set, fileCallback gets the raw uri once and is cleared.
                if(fileCallback != null) {
                    fileCallback.onReceiveValue(uri);
                    fileCallback = null;
                }
                // getRealPath may give null, which makes the synchronous branch report 2 and makes
                // the task encode nothing.
                imgPath = ImageUtils.getRealPath(GlobalApp.getApp(), uri);
            }
        }

        if(success) {
            if(asyncDecode == 0) {
                notifyResult(imgPath != null? 1 : 2, imgPath);
            } else {
                ImageDecodeTask task = new ImageDecodeTask(imgPath);
                NBSAsyncTaskInstrumentation.execute(task, new Void[0]);
            }
        } else {
            // RESULT_CANCELED maps to 4 (cancel); any other failure maps to 2.
            notifyResult(resultCode == Activity.RESULT_CANCELED? 4 : 2, null);
        }

        return true;
    }

    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        return onActivityResult(requestCode, resultCode, data);
    }


    private String encodeImageBase64(String path) {
        if (!StringUtils.isNotEmpty(path)) return null;
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = null;

        try {
            File file = new File(path);
            // Only FileNotFoundException is caught; other decode errors leave the method.
            bitmap = NBSBitmapFactoryInstrumentation.decodeStream(new FileInputStream(file));

            if(bitmap != null) {
                bitmap = scaleBitmap(bitmap, targetWidth, targetHeight);

                baos = new ByteArrayOutputStream();
                // Quality 90 JPEG; NO_WRAP keeps the Base64 text on one line.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                byte[] bytes = baos.toByteArray();
                String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
                Logger.log("dev_k", "photo base64 lenth=" + base64.length());
                return base64;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled even after a successful return, which is harmless because its
            // bytes were already copied into baos.
            if(bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            IoUtils.closeQuietly(baos);
        }

        return null;
    }

    private class ImageDecodeTask extends AsyncTask<Void, Void, String> {

        private String filePath;

        public ImageDecodeTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected String doInBackground(Void... params) {
            return encodeImageBase64(filePath);
        }

        @Override
        protected void onPostExecute(String res) {
            boolean ok = StringUtils.isNotEmpty(res);
            // A null or empty string, including a failed encode, is reported as 2.
            notifyResult((ok? 1 : 2), res);
        }

    }

    private Bitmap scaleBitmap(Bitmap src, int targetWidth, int targetHeight) {
        if(src != null && (targetWidth > 0 || targetHeight > 0)) {

            float scaleX = 0, scaleY = 0;
            if(targetWidth > 0) scaleX = (float)targetWidth/src.getWidth();
            if(targetHeight > 0) scaleY = (float)targetHeight/src.getHeight();
            // A zero factor means that axis is unlimited, so the other one is used; e.g. a
            // 4000x3000 source with a 1000x1000 target gives min(0.25, 0.333) = 0.25, i.e.
            // 1000x750.
            float scale = Math.min(scaleX == 0? scaleY : scaleX, scaleY == 0? scaleX: scaleY);
            // Only shrinks: a scale of 1 or more returns the source unchanged.
            if(scale < 1 && scale > 0) {
                int dw = (int) (src.getWidth() * scale);
                int dh = (int) (src.getHeight() * scale);
                if(dw != src.getWidth() || dh != src.getHeight()) {
                    Bitmap bitmap = Bitmap.createScaledBitmap(src, dw, dh, true);
                    // The source is recycled here, so the caller must switch to the returned
                    // bitmap.
                    src.recycle();
                    return bitmap;
                }
            }
        }

        return src;
    }

    private void notifyResult(int resultCode, Object param) {
        String path = null;
        if(resultCode == 1) {
            // Only success carries a value; for codes 2 and 4 the callback receives a null path.
            path = String.valueOf(param);
        }
        // fileCallback is dropped on every result, so it is never reused for a later pick.
        fileCallback = null;
        if(callback != null) callback.onResult(path, resultCode);
    }

    ValueCallback<Uri> fileCallback;

    public interface ResultCallback {
        /**
         *
         * @param imagePath path of the picked image, or its Base64 JPEG data when decoding is enabled
         * @param resultCode 1:success, 2:failed, 4:user canceled
         */
        void onResult(String imagePath, int resultCode);
    }

    /**
     * Probes the camera by actually opening it and setting its parameters, releasing it in
     * finally. A camera that is in use or not permitted makes this false, and a null from
     * Camera.open also gives false through the caught exception.
     */
    public boolean isCameraAvailable() {
        boolean can;
        Camera camera = null;
        try {
            camera = Camera.open();
            camera.setParameters(camera.getParameters());
            can = true;
        } catch (Exception e) {
            can = false;
        } finally {
            if(camera != null)try {camera.release();} catch (Exception e) {}
        }
        return can;
    }

    private void showCameraDeniedAlert() {
        AlertHelper.newBuilder(activity).setMessage("无法使用摄像头，请检查是否有访问摄像头的权限")
                .setButtonText("确定")
                .setActionListener(new AlertHelper.AlertActionListener() {
                    @Override
                    public void onAlertAction(AlertBuilder builder, int which) {

                    }
                }).show();
    }

}
