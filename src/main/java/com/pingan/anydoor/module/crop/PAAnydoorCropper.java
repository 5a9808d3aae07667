/*
 * Crops a user-chosen image and hands it back to a web page as a Base64 data string.
 * showAddProfilePicDialog parses and checks the JSON crop settings, saves them to a file, and
 * opens the camera or gallery crop screen, either directly or through a mode dialog. Later,
 * cropAndUpdateLoading decodes only the requested region at a reduced sample size and applies the
 * EXIF rotation plus any extra rotation. It then saves a copy to the public pictures folder on a
 * background thread and reports the encoded image or an error through H5Callback. The single
 * instance holds the crop settings, callback handle, quality and compress flag, so the setup call
 * must come before the crop.
 */
package com.pingan.anydoor.module.crop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hfhybird.HFJsCallbackParam;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ActivityStack;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.utils.SerializeUtils;
import com.pingan.anydoor.hybrid.bridge.ADH5IfCrop;
import com.pingan.anydoor.nativeui.crop.ImageCropActivity;
import com.pingan.anydoor.nativeui.crop.PicModeSelectDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * 裁剪模块入口类
 */
public class PAAnydoorCropper implements PicModeSelectDialogFragment.PicModeListener {

    private static final String TAG = "PAAnydoorCropper";
    /**
     * Request code passed to startActivityForResult when the crop screen is launched.
     */
    private static final int REQUEST_CODE_UPDATE_PIC = 1;
    private static final String LOADING_MESSAGE = "Cropping";    //默认Loading文本
    private static final int H5CALLBACK_FAILED = 0;
    public static final int H5CALLBACK_SUCCESS = 1;
    /**
     * The same path is built in showAddProfilePicDialog and, when still null, in
     * cropAndUpdateLoading, so the saved settings can be read back under either entry point.
     */
    String pathObject;  //本地保存 CropInfo对象文件的路径，一般data/data目录
    // 常量
    private final String RETURN_IMAGE_NOT_FOUND = "image not found"; //上传图片不存在异常信息
    private final String RETURN_OINFO_NOT_FOUND = "oinfo not found"; //裁剪参数解析异常信息
    private final String RETURN_BASE64_FAILED = "turn into base64 failed"; //图片转base64信息
    private final String PARAM_ILLEGAL = "Param_illegal";// 参数异常错误信息
    /**
     * Pixel length of the longer side above which decoding is subsampled by a power of two.
     */
    private final int IMAGE_MAX_SIZE = 1000; //最大图片尺寸，处理大图使用
    private final int ORIGIN_QUALITY = 100;
    /**
     * The ptype value 1 selects the PNG prefix and 2 selects the JPEG prefix; any other ptype gets
     * no prefix, only bare Base64.
     */
    private final String IMAGE_PNG_FORMAT_BASE64_HEAD = "data:image/png;base64,";
    private final String IMAGE_JPEG_FORMAT_BASE64_HEAD = "data:image/jpeg;base64,";
    private final int IMAGE_PNG_FORMAT_PTYPE = 1;
    private final int IMAGE_JPEG_FORMAT_PTYPE = 2;
    public final String INTENT_CHOOSE_ACTION = "ACTION";
    public final String INTENT_ACCEPT_X = "ASPECTX";
    public final String INTENT_ACCEPT_Y = "ASPECTY";
    public final String INTENT_CROP_ACTION = "CROPACTION";

    // 变量
    private final Bitmap.CompressFormat mOutputFormat = Bitmap.CompressFormat.JPEG; // 裁剪完成输出图片格式
    /**
     * Overwritten by setmQuality on each crop from the source size, so the initial 60 is used only
     * if no band matches.
     */
    private int mQuality = 60; //裁剪头像图片压缩率,初始默认60%
    /**
     * Callback handle and page uuid stored by showAddProfilePicDialog; every H5Callback passes
     * both, so they stay null until that setup has run.
     */
    private HFJsCallbackParam mParam;
    private String mReturnTypeString;
    private ContentResolver mContentResolver;
    private int actionParam = 0;

    private CropInfo mCropInfo;

    /**
     * Set to true at the start of each crop; decodeRegionCrop clears it when the source is already
     * within the size limit, and then encoding uses quality 100.
     */
    private boolean mNeedCompress;//是否需要再次压缩

    private PAAnydoorCropper() {
    }

    /**
     * The holder class is loaded only on first access, so the instance is created lazily and once,
     * with thread safety given by class initialisation.
     */
    public static final PAAnydoorCropper getInstance() {
        return SingletonHolder.ourInstance;
    }

    /**
     * Close errors are ignored so that cleanup in finally blocks cannot replace the method's
     * result or exception.
     */
    private static void closeSilently(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception t) {
        }
    }

    /**
     * 裁剪开始提供对页面 loading，调用方法，如有需要可替换为自己的loading，可注释
     *
     * @param oinfo
     */
    public void cropAndUpdateLoading(OppositeInfo oinfo) {
        // When the settings are not in memory, they are read back from the file written by
        // showAddProfilePicDialog.
        if (mCropInfo == null) {
            if (pathObject == null) {
                pathObject = PAAnydoor.getInstance().getContext().getFilesDir().getAbsolutePath() + "/ImCropInfo";
            }
            mCropInfo = (CropInfo) SerializeUtils.readObject(pathObject);
        }
        mNeedCompress = true;
        String loadingText;
        if (mCropInfo.getLoadingText() != null) {
            loadingText = mCropInfo.getLoadingText();
        } else {
            loadingText = LOADING_MESSAGE;
        }
        // The loading event goes out before the synchronous crop and the empty event goes out
        // after it returns, so the two events bracket the whole crop, encode and callback.
        EventBus.getDefault().post(new BusEvent(80,
                loadingText));
        cropAndUpdate(oinfo);
        EventBus.getDefault().post(new BusEvent(81,
                null));
    }

    /**
     * 图片裁剪
     *
     * @param oinfo
     */
    private boolean cropAndUpdate(OppositeInfo oinfo) { // 裁剪+压缩+上传
        // Flow: decode the cropped region, save a copy, delete the source file, then encode and
        // report only when utype is 1.
        if (oinfo != null) {
            Bitmap croppedImage = decodeRegionCrop(oinfo);//裁剪
            if (croppedImage != null) {
                // A separate copy goes to the saving thread because croppedImage is recycled later
                // in this method, while the thread may still be writing.
                saveImage2Picture(croppedImage.copy(Bitmap.Config.ARGB_8888, false));
                File f = new File(oinfo.getFilename().getPath());
                // The source Uri is deleted after decoding, so a second crop of the same
                // OppositeInfo would fail to open it.
                if (f.exists()) {//删除临时文件
                    f.delete();
                }
                // With any other utype, the method returns false and sends no callback even though
                // the crop succeeded.
                if (mCropInfo.getUtype() == 1) {//上传到H5
                    long start = System.currentTimeMillis();
                    String base64;
                    if (mNeedCompress) {
                        base64 = imgToBase64(croppedImage, mCropInfo.getPtype(), mQuality);
                    } else {
                        base64 = imgToBase64(croppedImage, mCropInfo.getPtype(), ORIGIN_QUALITY); //不再次压缩
                    }
                    long end = System.currentTimeMillis();
                    HFLogger.i(PAAnydoorCropper.TAG, "压缩耗时" + (end - start));
                    // Recycled only after encoding; the copy given to the saving thread is
                    // unaffected.
                    croppedImage.recycle();
                    if (base64 != null) {
                        HFLogger.i(PAAnydoorCropper.TAG, "base64大小" + base64.getBytes().length);
                        ReturnInfo returnInfo = new ReturnInfo();
                        returnInfo.setImgBase64(base64);
                        returnInfo.setImgUrl("");
                        String result;
                        try {
                            // The result carries the Base64 string and an empty image URL; a
                            // serialisation error is reported as a failure instead.
                            result = HFJson.serialize(returnInfo);
                        } catch (IOException e) {
                            H5Callback(false, Utils.getErrorJson(e.toString()));
                            return false;
                        }
                        H5Callback(true, result);
                        return true;
                    } else {
                        H5Callback(false, Utils.getErrorJson(RETURN_BASE64_FAILED));
                    }
                }
            }
        } else {
            H5Callback(false, Utils.getErrorJson(RETURN_OINFO_NOT_FOUND));
        }
        // A null bitmap occurs only after decodeRegionCrop caught an exception, and that exception
        // has already been sent as a failure.
        return false;
    }

    /**
     * 处理大图，避免OOM
     *
     * @param mOppositeInfo
     * @return bitmap
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    private Bitmap decodeRegionCrop(OppositeInfo mOppositeInfo) {
        // Decodes only the crop rectangle through BitmapRegionDecoder, so the full-size image
        // never has to fit in memory; the region is then rotated upright.
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            if (mContentResolver == null) {
                mContentResolver = PAAnydoor.getInstance().getContext().getContentResolver();
            }
            is = mContentResolver.openInputStream(mOppositeInfo.getFilename());
            HFLogger.i(PAAnydoorCropper.TAG, "原图片大小" + ((is != null ? is.available() : 0) / 1024f) + "kb");
            assert is != null;
            // available() is used as the file size in bytes, both for picking the JPEG quality and
            // for the skip-compression test.
            setmQuality(is.available());
            // getMax is scaled by 1000. For example, a max of 300 means any source up to 300000
            // bytes is re-encoded at quality 100.
            if (is.available() <= mCropInfo.getMax() * 1000) {
                mNeedCompress = false;
            }
            // The angle is needed before the rectangle is built, because getRealRect maps
            // rotated-view fractions back to the stored pixel layout.
            int angle = getAngle(mOppositeInfo); //获取图片旋转角度
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(is, true);
            Rect rect = getRealRect(mOppositeInfo, decoder.getWidth(), decoder.getHeight(), angle);
            int dstHW = rect.width() > rect.height() ? rect.width() : rect.height();
            int sample = 1;
            if (dstHW > IMAGE_MAX_SIZE) {
                // The sample is 2 to the rounded base-0.5 log of 1000 over the longer side. For a
                // 3000x2000 rect, log(1/3)/log(0.5) is about 1.585, which rounds to 2, so the
                // sample is 4 and the decoded region is about 750x500.
                sample = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(rect.width(), rect.height())) / Math.log(0.5)));//计算压缩比例
            }
            HFLogger.i(TAG, "scale :" + sample);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample; //压缩比例
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            long start = System.currentTimeMillis();
            Bitmap regionBmp = decoder.decodeRegion(rect, options);
            long end = System.currentTimeMillis();
            HFLogger.i(PAAnydoorCropper.TAG, "裁剪耗时" + (end - start));
            // Rotation is applied after the region decode, so it works on the already subsampled,
            // smaller bitmap.
            bitmap = rotateImage(regionBmp, angle);
        } catch (Exception e) {
            // Any failure, including a null stream or a bad rectangle, is reported to the page
            // with a "1!" suffix, and the method returns null.
            H5Callback(false, Utils.getErrorJson(e.toString() + "1!"));
        } finally {
            closeSilently(is);
        }
        return bitmap;
    }

    /**
     * 获取实际要剪切的区域
     *
     * @param crop
     * @param width
     * @param height
     * @param angle
     * @return 剪切区域
     */
    private Rect getRealRect(OppositeInfo crop, int width, int height, int angle) {
        // The crop box arrives as fractions of the image as the user saw it (rotated); this method
        // converts it to pixel edges in the stored, unrotated image.
        int x = (int) (width * crop.getX());
        int y = (int) (height * crop.getY());
        int x2 = (int) (width * crop.getWidth());
        int y2 = (int) (height * crop.getHeight());
        // For 90 and 270 degrees, the visible width is the stored height, so the fractions are
        // scaled by the swapped dimensions.
        if (angle % 180 != 0) {
            x = (int) (height * crop.getX());
            y = (int) (width * crop.getY());
            x2 = (int) (height * crop.getWidth());
            y2 = (int) (width * crop.getHeight());
        }
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        // Example: stored 4000x3000, angle 90, fractions x=0.1, y=0.2, w=0.5, h=0.5. This gives
        // x=300, y=800, x2=1500, y2=2000, so the rect is left 800, top 3000-1800=1200, right 2800,
        // bottom 2700.
        switch (angle) {
            case 0:
                left = x;
                top = y;
                right = x + x2;
                bottom = y + y2;
                break;
            case 90:
                left = y;
                top = height - (x + x2);
                right = y + y2;
                bottom = height - x;
                break;
            case 180:
                left = width - (x + x2);
                top = height - (y + y2);
                right = width - x;
                bottom = height - y;
                break;
            case 270:
                left = width - (y + y2);
                top = x;
                right = width - y;
                bottom = x + x2;
                break;
            // Any angle that is not 0, 90, 180 or 270 leaves all four edges at zero, which is an
            // empty rectangle.
            default:
                break;
        }

        return new Rect(left, top, right, bottom);
    }

    /**
     * 获取图片旋转角度
     *
     * @param oInfo
     * @return
     * @throws IOException
     * @throws NullPointerException
     */
    private int getAngle(OppositeInfo oInfo) throws IOException, NullPointerException {
        int rotation = 0;
        //ExifInterface 获取图片旋转角度
        ExifInterface exif = new ExifInterface(oInfo.getFilename().getPath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
        }
        // The caller's extra angle is added to the EXIF rotation, and the sum is brought back
        // into the range 0 to 359.
        rotation += (int) oInfo.getAngle();
        // The caller's angle can be negative or larger than 360. For example, EXIF 90 plus -180
        // gives -90, and (-90 % 360 + 360) % 360 = 270.
        rotation = (rotation % 360 + 360) % 360;
        return rotation;
    }

    /**
     * bitmap直接转base64
     *
     * @param bitmap
     * @param ptype
     * @return
     */
    private String imgToBase64(Bitmap bitmap, int ptype, int quality) {
        // Encodes the bitmap as JPEG at the given quality and prefixes it with the data header
        // chosen by ptype; returns null if the bitmap is null or encoding throws.
        String result = null;
        ByteArrayOutputStream outputStream = null;
        if (bitmap != null) {
            try {
                outputStream = new ByteArrayOutputStream();
                // The bytes are JPEG whatever ptype is; ptype only decides which header text is
                // put in front.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();
                HFLogger.i(PAAnydoorCropper.TAG, "压缩后图片大小：" + outputStream.size() / 1024f + "kb");
                byte[] bytes = outputStream.toByteArray();
                StringBuilder sb = new StringBuilder();
                if (ptype == IMAGE_PNG_FORMAT_PTYPE) {
                    sb.append(IMAGE_PNG_FORMAT_BASE64_HEAD);
                } else if (ptype == IMAGE_JPEG_FORMAT_PTYPE) {
                    sb.append(IMAGE_JPEG_FORMAT_BASE64_HEAD);
                }
                sb.append(Base64.encodeToString(bytes, Base64.DEFAULT));
                result = sb.toString();
            } catch (Exception e) {
            } finally {
                // Closing a ByteArrayOutputStream has no effect, so the repeated flush and close
                // do not disturb the bytes already taken.
                try {
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e) {
                    HFLogger.e(e.toString());
                }
                closeSilently(outputStream);
            }
        }
        return result;
    }

    /**
     * 通过Matrix旋转图片
     *
     * @param bitmap
     * @param angle
     * @return
     */
    private Bitmap rotateImage(Bitmap bitmap, float angle) {
        // Rotation about the origin with filtering; createBitmap shifts the result into view, and
        // for 90 or 270 degrees the width and height swap.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle); //顺时针旋转angle度
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotateBitmap;
    }

    /**
     * 直接解析文件为base64码
     *
     * @param uri   image uri
     * @param ptype format png or jpg
     */
    public String fileToBase64(Uri uri, int ptype) {
        // Encodes the file's raw bytes without decoding or recompressing; the buffer is sized from
        // File.length and filled by a single read call.
        File f = new File(uri.getPath());
        int size = (int) f.length();
        byte[] contents = new byte[size];
        FileInputStream inputStream = null;
        String result = null;
        try {
            inputStream = new FileInputStream(f);
            inputStream.read(contents);
            inputStream.close();
        } catch (Exception e) {
            return result;
        } finally {
            closeSilently(inputStream);
        }

        StringBuilder sb = new StringBuilder();
        if (ptype == IMAGE_PNG_FORMAT_PTYPE) {
            sb.append(IMAGE_PNG_FORMAT_BASE64_HEAD);
        } else if (ptype == IMAGE_JPEG_FORMAT_PTYPE) {
            sb.append(IMAGE_JPEG_FORMAT_BASE64_HEAD);
        }
        sb.append(Base64.encodeToString(contents, Base64.DEFAULT));
        result = sb.toString();
        return result;

    }

    /**
     * Alternative crop path: decodes the whole image subsampled and rotated through getBitmap,
     * then cuts the box out using fractions of the rotated bitmap's own size.
     */
    private Bitmap getCroppedImage(OppositeInfo mOppositeInfo) {
        Bitmap bitmap = null;
        if (mOppositeInfo != null && mOppositeInfo.getFilename() != null) {
            bitmap = getBitmap(mOppositeInfo.getFilename(), mOppositeInfo.getAngle());
            if (bitmap != null) {
                HFLogger.i(TAG, mOppositeInfo.toString());
                double mDisplayHeight = bitmap.getHeight();
                double mDisplayWidth = bitmap.getWidth();

                Bitmap cropImage = Bitmap.createBitmap(bitmap, (int) (mOppositeInfo.getX() * mDisplayWidth),
                        (int) (mOppositeInfo.getY() * mDisplayHeight),
                        (int) (mOppositeInfo.getWidth() * mDisplayWidth),
                        (int) (mOppositeInfo.getHeight() * mDisplayHeight)
                );
                return cropImage;
            }
        }
        return null;
    }

    /**
     * Two passes: the first reads only the bounds to choose a power-of-two sample size, with the
     * same formula as decodeRegionCrop; the second opens a fresh stream and decodes the pixels.
     */
    private Bitmap getBitmap(Uri filename, float angle) {

        InputStream is = null;
        Bitmap result = null;
        if (mContentResolver == null) {
            mContentResolver = PAAnydoor.getInstance().getContext().getContentResolver();
        }
        try {
            is = mContentResolver.openInputStream(filename);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // 解析图片
            NBSBitmapFactoryInstrumentation.decodeStream(is, null, opts);
            if (is != null) {
                is.close();
            }

            //计算压缩比例
            int sampleSize = 1;
            int dstHW = opts.outHeight > opts.outWidth ? opts.outHeight : opts.outWidth;
            if (dstHW > IMAGE_MAX_SIZE) {
                sampleSize = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / (double) Math.max(opts.outHeight, opts.outWidth)) / Math.log(0.5)));
            }
            // A fresh Options object is created so that inJustDecodeBounds is false for the real
            // decode.
            opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inSampleSize = sampleSize;
            is = mContentResolver.openInputStream(filename);
            final Bitmap map = NBSBitmapFactoryInstrumentation.decodeStream(is, null, opts);
            if (is != null) {
                is.close();
            }

            ExifInterface mExif = new ExifInterface(filename.getPath());
            int orientation = mExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // The EXIF rotation and the caller's angle are summed here without normalising; Matrix
            // accepts any float angle.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = rotateImage(map, 90 + angle);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = rotateImage(map, 180 + angle);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = rotateImage(map, 270 + angle);
                    break;
                default:
                    result = rotateImage(map, 0 + angle);
                    break;
            }

        } catch (IOException e) {
            HFLogger.e(e);
        }
        return result;
    }

    /**
     * @param activity ：Activity
     * @param mJSParam ：js解析参数
     * @param jsonStr  ：js传递的参数（json解析）
     * @param uuid     :  H5的唯一标识
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void showAddProfilePicDialog(Activity activity,
                                        HFJsCallbackParam mJSParam, String jsonStr, String uuid) {
        // Stores the callback handle and uuid, parses and persists the settings, validates them,
        // and then chooses how to pick the picture.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        mParam = mJSParam;
        mReturnTypeString = uuid;
        pathObject = activity.getFilesDir().getAbsolutePath() + "/ImCropInfo";
        try {
            mCropInfo = HFJson.parse(jsonStr, CropInfo.class);
            // Persisted so that cropAndUpdateLoading can restore the settings when the in-memory
            // field is null.
            SerializeUtils.saveObject(mCropInfo, pathObject);    //本地保存mCropInfo对象文件
        } catch (IOException e) {
            H5Callback(false, Utils.getErrorJson(e.toString()));
            return;
        }
        // The requested quality must lie in 1..80; 0 and 81 are both rejected with Param_illegal.
        if (mCropInfo.getQuality() <= 0 || mCropInfo.getQuality() > 80) {
            H5Callback(false, Utils.getErrorJson(PARAM_ILLEGAL));
            return;
        }
        // A positive width and height are required unless the action is 2.
        if (mCropInfo.getWidth() <= 0 || mCropInfo.getHeight() <= 0) {
            if (mCropInfo.getAction() != 2) {
                H5Callback(false, Utils.getErrorJson(PARAM_ILLEGAL));
                return;
            }
        }

        // With no exparam, nothing is launched and no callback is sent. Action type 1 opens the
        // camera, 2 opens the gallery, and any other value shows the mode dialog.
        Exparam exparam = mCropInfo.getExparam();
        if (exparam != null) {
            actionParam = exparam.getActionType();
            if (1 == actionParam) {
                actionProfilePic("action-camera");
            } else if (2 == actionParam) {
                actionProfilePic("action-gallery");
            } else {
                PicModeSelectDialogFragment selectPicFrament = new PicModeSelectDialogFragment();
                selectPicFrament.setListener(this);
                selectPicFrament.show(activity.getFragmentManager(), null);
            }
        }
    }

    /**
     * @param action action-camera: 相机; action-gallery: 相册
     */
    public void actionProfilePic(String action) {
        // The crop screen is started from the topmost tracked activity, not from the one passed to
        // showAddProfilePicDialog, and it reuses the stored crop settings.
        Activity activity = ActivityStack.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, ImageCropActivity.class);
        intent.putExtra(INTENT_CHOOSE_ACTION, action); //camera:相机; gallery:相册
        intent.putExtra(INTENT_ACCEPT_X, mCropInfo.getWidth()); //裁剪区宽
        intent.putExtra(INTENT_ACCEPT_Y, mCropInfo.getHeight());  //裁剪区高
        intent.putExtra(INTENT_CROP_ACTION, mCropInfo.getAction());
        activity.startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
    }

    /**
     * Every outcome goes back through the same handle and uuid stored at setup, with code 1 for
     * success and 0 for failure.
     */
    public void H5Callback(boolean flag, String json) {
        if (flag) {
            ADH5IfCrop.updataDone(mParam, H5CALLBACK_SUCCESS, json, mReturnTypeString);
        } else {
            ADH5IfCrop.updataDone(mParam, H5CALLBACK_FAILED, json, mReturnTypeString);
        }
    }


    /**
     * @param bitmap ：压缩的图
     */
    public void saveImage2Picture(Bitmap bitmap) {
        // The save runs on a new thread, so the crop and callback do not wait for disk or
        // media-scan work.
        I2PThread thread = new I2PThread(PAAnydoor.getInstance().getContext(), bitmap);
        thread.start();

    }

    @Override
    public void onPicModeSelected(String mode) {
        // The comparison ignores case, and any mode other than "Camera" opens the gallery.
        if (mode.equalsIgnoreCase("Camera")) {
            actionProfilePic("action-camera");
        } else {
            actionProfilePic("action-gallery");
        }
    }

    /**
     * Maps the source size to a JPEG quality. For example, 600 KB falls in the 500..1023 band,
     * giving 70. Exactly 2048 KB matches no band, so the previous value stays.
     */
    private void setmQuality(int b) {
        int kb = b / 1024;
        if (kb < 200) {
            mQuality = 98;
        } else if (kb < 500 && kb >= 200) {
            mQuality = 80;
        } else if (kb >= 500 && kb < 1024) {
            mQuality = 70;
        } else if (kb >= 1024 && kb < 1500) {
            mQuality = 60;
        } else if (kb >= 1500 && kb < 2048) {
            mQuality = 50;
        } else if (kb > 2048) {
            mQuality = 40;
        }
    }

    private static void savePicture2SD(Context context, Bitmap bitmap, int quality) {
        // The file name is the current time in milliseconds under the public Pictures directory;
        // the content is JPEG even though the name ends in .png.
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/" + System.currentTimeMillis() + ".png";
        File file = new File(filePath);
        FileOutputStream out = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            out = new FileOutputStream(filePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            HFLogger.e(e.toString());
        } finally {
            closeSilently(out);
            // 通知媒体库更新，在相册中能查看到存储的文件
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, null);
        }
    }

    /**
     * Holds the context weakly so that the pending save does not keep it alive; a cleared
     * reference is passed on as null.
     */
    static class I2PThread extends Thread {
        WeakReference<Context> mWeakContext;
        Bitmap bitmap;

        public I2PThread(Context context, Bitmap bitmap) {
            mWeakContext = new WeakReference<Context>(context);
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            try {
                // Saved copies always use quality 80, independent of mQuality.
                PAAnydoorCropper.savePicture2SD(mWeakContext.get(), bitmap, 80);
            } catch (Exception e) {
                HFLogger.e(TAG, e.toString());
            }
        }
    }

    static class SingletonHolder {
        private static final PAAnydoorCropper ourInstance = new PAAnydoorCropper();

        private SingletonHolder() {
        }
    }


}
