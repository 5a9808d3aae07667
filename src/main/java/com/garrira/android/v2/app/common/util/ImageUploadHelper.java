/*
 * Lets a screen pick an image, shrink it and upload it. pickImage starts an ImagePicker. After a
 * successful pick, a background task decodes the file, scales it down to fit the size limits,
 * encodes it as JPEG and hands the bitmap to the PickerCallback, and uploadBytes then sends the
 * bytes. Upload outcomes go both to that PickerCallback and to the optional UploadCallback
 * listener, which identifies the image by its layout tag. Scaled bitmaps are kept in a
 * soft-reference cache until recycleBitmaps frees them.
 */
package com.garrira.android.v2.app.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import com.garrira.android.component.R;
import com.garrira.android.common.view.IoUtils;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.other.ImageUploadDataModel;
import com.garrira.android.v2.app.common.request.MediaUploader;
import com.garrira.android.v2.app.common.ui.fragment.widget.UploadImageView;
import com.garrira.android.v2.base.imagepicker.ImagePicker;
import com.garrira.android.v2.base.net.StringCallback;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ImageUploadHelper {

    /**
     * Host for the picker and for the upload step when set; otherwise the fragment, or its
     * activity, is used.
     */
    Activity activity;
    Fragment fragment;

    /**
     * Optional receiver of upload outcomes keyed by the image index read from the layout tag; set
     * through setListener.
     */
    UploadCallback listener;

    private ImagePicker imageSelector;
    /**
     * Path of the last image the picker returned with result 1; null until then.
     */
    private String currentPath = null;
    /**
     * Scaled bitmaps keyed by source path and held softly, so memory pressure may drop them;
     * recycleBitmaps recycles whatever is still held.
     */
    private Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();


    /**
     * Returns the picker made by the latest pickImage call, or null before the first call.
     */
    public ImagePicker getSelector() {
        return imageSelector;
    }


    public ImageUploadHelper(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Through the overloads this becomes crop -1/-1 and limits 0/0, so compression falls back to
     * 640x640.
     */
    public void pickImage(final RelativeLayout layout, final UploadImageView.PickerCallback callback) {
        pickImage(layout, callback, -1, -1);
    }

    public void pickImage(final RelativeLayout layout, final int widthLimit,final int heightLimit, final UploadImageView.PickerCallback callback) {
        pickImage(layout, callback, -1, -1, widthLimit, heightLimit);
    }

    /**
     * Passes limits of 0, which compressImage treats as the 640-pixel default.
     */
    public void pickImage(final RelativeLayout layout, final UploadImageView.PickerCallback callback, final int cropWidth, final int cropHeight) {
        pickImage(layout, callback, cropWidth, cropHeight, 0, 0);
    }

    public void pickImage(final RelativeLayout layout, final UploadImageView.PickerCallback callback, final int cropWidth, final int cropHeight, final int widthLimit, final int heightLimit) {
        // A new picker is built on each call, replacing the one getSelector returns; the activity
        // wins over the fragment when both exist.
        this.imageSelector = (activity != null) ? new ImagePicker(activity) : new ImagePicker(fragment);
        imageSelector.setCallback(new ImagePicker.ResultCallback() {
            @Override
            public void onResult(String path, int result) {
                // Only result 1 counts as a pick; any other result reports a failure with an empty
                // message, and nothing is compressed or uploaded.
                if (result == 1) {
                    currentPath = path;
                    compressInBackground(path, layout, widthLimit, heightLimit, callback);
                } else {
                    if (callback != null) {
                        callback.onUploadFailed(layout, "");
                    }
                }
            }
        });
        // Negative crop values are replaced by 2 and 0 before reaching the picker; other values
        // pass through unchanged.
        int crop = cropWidth < 0 ? 2 : cropWidth;
        int size = cropHeight < 0 ? 0 : cropHeight;

        imageSelector.pickImage(crop, size);
    }

    private void compressInBackground(final String path, final RelativeLayout layout, final int widthLimit,
                                      final int heightLimit, final UploadImageView.PickerCallback callback) {
        // Decoding and compression run off the main thread, and onPostExecute starts the upload on
        // the main thread. The bytes it passes on are null when the path was empty, the file was
        // missing or decoding failed.
        AsyncTask<Void, Void, byte[]> task = new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... params) {
                return compressImage(path, layout, widthLimit, heightLimit, callback);
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                uploadBytes(activity != null ? activity : fragment.getActivity(), bytes, layout, callback);
            }
        };
        NBSAsyncTaskInstrumentation.execute(task, new Void[0]);
    }


    /**
     * Reads the file, scales it to fit the limits, encodes it as JPEG at quality 90 and returns
     * the bytes. The scaled bitmap is cached and handed to the callback before the bytes are
     * returned. Returns null for an empty path, a missing file or an undecodable image.
     */
    final byte[] compressImage(String path, final RelativeLayout layout, final int widthLimit,
                               final int heightLimit, final UploadImageView.PickerCallback callback) {
        byte[] bytes = null;
        if (StringUtils.isNotEmpty(path)) {
            File file = new File(path);
            FileInputStream inputStream = null;
            ByteArrayOutputStream compressOs = null;
            try {
                inputStream = new FileInputStream(file);
                Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(inputStream);
                if (bitmap != null) {
                    //压缩请求的图片规格 宽X高=640(单位:像素,下同)X640
                    int halfWidth = widthLimit <= 0 ? 640 : widthLimit;
                    int halfHeight = heightLimit <= 0 ? 640 : heightLimit;
                    bitmap = scaleBitmap(bitmap, halfWidth, halfHeight);
                    compressOs = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, compressOs);
                    //缓存压缩后的图片
                    bitmapCache.put(path, new SoftReference<Bitmap>(bitmap));
                    if (callback != null) {
                        callback.onUploadSucceeded(layout, bitmap);
                    }
                    bytes = compressOs.toByteArray();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                IoUtils.closeQuietly(compressOs);
            }
        }
        return bytes;
    }

    /**
     * Shows a local image without uploading it. It decodes and scales the file like compressImage,
     * hands the bitmap to onUploadSucceeded, then posts onImageCleared to the layout so it runs
     * after the current message. Returns at once for a blank path, a null layout or a null
     * callback, and does nothing when the file is missing or cannot be decoded.
     */
    public void displayImage(String path, final RelativeLayout layout, final int widthLimit,
                             final int heightLimit, final UploadImageView.PickerCallback callback) {
        if (StringUtils.isBlank(path) || layout == null || callback == null) {
            return;
        }
        File file = new File(path);
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);
            Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(inputStream);
            if (bitmap != null) {
                //压缩请求的图片规格 宽X高=640(单位:像素,下同)X640
                int halfWidth = widthLimit <= 0 ? 640 : widthLimit;
                int halfHeight = heightLimit <= 0 ? 640 : heightLimit;
                bitmap = scaleBitmap(bitmap, halfWidth, halfHeight);
                if (callback != null) {
                    callback.onUploadSucceeded(layout, bitmap);
                    layout.post(new Runnable() {
                        @Override public void run() {
                            callback.onImageCleared(layout);
                        }
                    });
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * 按最大宽高等比缩小图片
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int requestMaxWidth, int requestMaxHeight) {

        // Only ever shrinks. A limit of zero or less leaves its ratio at 0, which is then replaced
        // by the other ratio, and resizing happens only when the smaller ratio lies strictly
        // between 0 and 1. When both limits are zero or less, the bitmap comes back unchanged.
        if (null != bitmap && (0 < requestMaxWidth || 0 < requestMaxHeight)) {
            Logger.debug("getScaledBitmap", "uploadFileUtil getScaledBitmap requestMaxWidth:" + requestMaxWidth + " requestMaxHeight:" + requestMaxHeight);
            Logger.debug("getScaledBitmap", "uploadFileUtil getScaledBitmap bitmap.getWidth():" + bitmap.getWidth() + " bitmap.getHeight():" + bitmap.getHeight());
            float ratioWidth = 0;
            float ratioHeight = 0;

            if (0 < requestMaxWidth) {
                ratioWidth = (float) requestMaxWidth / bitmap.getWidth();
            }

            if (0 < requestMaxHeight) {
                ratioHeight = (float) requestMaxHeight / bitmap.getHeight();
            }
            if (ratioWidth == 0)
                ratioWidth = ratioHeight;

            if (ratioHeight == 0)
                ratioHeight = ratioWidth;

            // Example: 600x400 with limits 640x640 gives ratios above 1, so the original is
            // returned. 2560x1280 with limits 640x0 gives 0.25 for both ratios, producing 640x320.
            float minRatio = Math.min(ratioWidth, ratioHeight);
            if (minRatio < 1 && minRatio > 0) {
                int requestHalfWidth = (int) (bitmap.getWidth() * minRatio);
                int requestHalfHeight = (int) (bitmap.getHeight() * minRatio);
                if (requestHalfWidth != bitmap.getWidth() || requestHalfHeight != bitmap.getHeight()) {
                    Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, requestHalfWidth, requestHalfHeight, true);
                    // The original is recycled once the scaled copy exists, so callers must use
                    // only the returned bitmap.
                    bitmap.recycle();
                    bitmap = scaledBitmap;
                }
            }
        }
        return bitmap;
    }

    /**
     * Uploads the JPEG bytes and reports the outcome twice: to the per-call PickerCallback with a
     * display message, and to the shared listener with the index taken from the layout tag. The
     * activity is used only to read the warning prefix for failure messages.
     */
    public void uploadBytes(final Activity activity, final byte[] bytes, final RelativeLayout layout, final UploadImageView.PickerCallback callback) {
        MediaUploader.uploadImage(bytes, new com.garrira.android.v2.base.net.StringCallback() {
            @Override protected void onSuccess(Object result, HttpResponse2 response) {
                Logger.debug("UploadFileUtil", "uploadFile>>>" + result);

                ImageUploadDataModel imageUploadDataModel = ImageUploadDataModel.convertToImageUploadDataModel(result);

                // Only result id 0000 counts as success; a null model from the conversion is
                // handled as a failure with the generic message.
                if (imageUploadDataModel != null && "0000".equals(imageUploadDataModel.resultId)) {
                    if (listener != null) {
                        String imageTag = (String) layout.getTag();
                        if (StringUtils.isNotEmpty(imageTag)) {
                            // A tag such as imageView3 yields index 3; a layout with a null or
                            // empty tag notifies no listener.
                            String imageIndex = imageTag.replace("imageView", "");
                            listener.onUploadSuccess(imageIndex, imageUploadDataModel);
                        }
                    }
                    if (callback != null) {
                        callback.onImageCleared(layout);
                    }
                } else {
                    String errorMsg = "";
                    String msgCode = "";
                    if (imageUploadDataModel != null) {
                        msgCode = imageUploadDataModel.resultId;
                    }
                    // 8011 maps to a wrong-image-type message and 8031 to an image-too-large
                    // message; any other code, and a missing model, gets the generic upload-failed
                    // text.
                    if ("8011".equals(msgCode)) {
                        errorMsg = "图片类型不对";

                    } else if ("8031".equals(msgCode)) {
                        errorMsg = "图片尺寸过大";

                    } else {
                        errorMsg = "上传失败";
                    }

                    if (callback != null) {
                        callback.onUploadFailed(layout, activity.getResources().getString(R.string.warn) + " " + errorMsg);
                    }
                    if (listener != null) {
                        String imageIndexTag = (String) layout.getTag();
                        if (StringUtils.isNotEmpty(imageIndexTag)) {
                            String imageIndex = imageIndexTag.replace("imageView", "");
                            listener.onUploadFailed(imageIndex);
                        }
                    }
                }
            }

            // Transport failures skip the result-code mapping and use the generic upload-failed
            // text.
            @Override protected void onFailure(HttpError httpError) {
                Logger.debug("UploadFileUtil", "uploadFile>>>" + httpError.getMessage());
                if (callback != null) {
                    callback.onUploadFailed(layout, activity.getResources().getString(R.string.warn) + " 上传失败");
                }
                if (listener != null) {
                    String imageIndexTag = (String) layout.getTag();
                    if (StringUtils.isNotEmpty(imageIndexTag)) {
                        String imageIndex = imageIndexTag.replace("imageView", "");
                        listener.onUploadFailed(imageIndex);
                    }
                }
            }

            @Override public void afterResponse() {

            }
        });
    }

    /**
     * 释放图片资源
     */
    public void recycleBitmaps() {
        // Recycles the cached bitmaps, which are the same objects compressImage passed to
        // onUploadSucceeded, so views still showing them must be updated first. Entries already
        // cleared or recycled are skipped, then the map is emptied and a garbage collection is
        // requested.
        if (bitmapCache != null && bitmapCache.size() > 0) {
            Collection<SoftReference<Bitmap>> collection = bitmapCache.values();
            for (SoftReference<Bitmap> softReference : collection) {
                if (softReference != null && softReference.get() != null && !softReference.get().isRecycled()) {
                    softReference.get().recycle();
                }
            }
            bitmapCache.clear();
            System.gc();
        }
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public void setListener(UploadCallback listener) {
        this.listener = listener;
    }

    /**
     * Receives upload outcomes per image slot; index is the layout tag with imageView removed.
     */
    public interface UploadCallback {
        void onUploadSuccess(String index, ImageUploadDataModel responseDataModel);

        void onUploadFailed(String index);
    }
}
