/*
 * Loads image files as downsampled bitmaps, re-encodes them as JPEG at falling quality until they
 * fit under a kilobyte limit, and converts, saves, deletes or names image files. The loaders share
 * one path: a bounds-only decode fills the image size, calculateInSampleSize turns that into a
 * power-of-two step, and a second full decode applies it. The two quality loops both read the
 * limit from GlobalConstants.picompressionMin. The only other shared value is the fixed quality
 * used for Base64 text and saved files.
 */
package com.jalvirex.mobile.account_pa.tools;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.pingan.paphone.GlobalConstants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class PictureUtils {

    /**
     * JPEG quality used by bitmapToString and saveBitmap; the size-driven loops start at 100
     * instead.
     */
    private static final int compressVal = 75;

    // 转换图片成string
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The pixels are encoded as JPEG at quality 75, so alpha is lost. Base64.DEFAULT then
        // inserts line breaks into the returned text.
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressVal, outputStream);
        byte[] bytes = outputStream.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 根据文件路径和新图片文件的大小压缩文件，并返回压缩后的byte.
     * @param srcImage
     * @param width
     * @param height
     * @param otherOpts
     * @return
     */
    public static byte[] getSmallBitmapBytes(String srcImage, int width, int height, String otherOpts) {
        Bitmap bitmap = null;
        Bitmap tempBitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;// 表示只查询图片的大小，而不读取图片资源
            // With inJustDecodeBounds set, this decode allocates no pixels and only fills outWidth
            // and outHeight for the sample-size step.
            NBSBitmapFactoryInstrumentation.decodeFile(srcImage, opts);
            opts.inSampleSize = calculateInSampleSize(opts, width, height);

            // The flag must be cleared before the second decode, or no bitmap would be returned.
            opts.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel with no alpha, halving memory against ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(srcImage, opts);

            // A null bitmap from a failed decode makes this call throw. The catch below then turns
            // that into a null return.
            byte[] bitmapCompressedBytes = getBitmapCompressedBytes(bitmap);

            // The byte array is taken before the finally block recycles the bitmap, so the
            // returned bytes stay valid.
            return bitmapCompressedBytes;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (tempBitmap != null && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
            }
        }
        return null;
    }

    /**
     * 根据路径获得缩放图片
     * @param srcImage
     * @param width
     * @param height
     * @param isCompress
     * @return
     */
    public static Bitmap getSmallBitmap(String srcImage, int width, int height, boolean isCompress) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;// 表示只查询图片的大小，而不读取图片资源
            NBSBitmapFactoryInstrumentation.decodeFile(srcImage, opts);

            // 计算缩放比
            opts.inSampleSize = calculateInSampleSize(opts, width, height);
            opts.inJustDecodeBounds = false;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            // 根据计算的缩放比重新获取Bitmap
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(srcImage, opts);
            
            // The decoded bitmap is recycled and replaced by the re-decoded compressed copy. It
            // has the same dimensions but lower JPEG quality.
            if (isCompress) {
                Bitmap compressPhotoSize = compressPhotoSize(bitmap);
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = compressPhotoSize;
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;

    }
    /**
     * This method has no try block, so decode or compression failures reach the caller.
     */
    public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 仅解析图片边框大小
        NBSBitmapFactoryInstrumentation.decodeFile(pathName, options);
        int sampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap source = NBSBitmapFactoryInstrumentation.decodeFile(pathName, options);
        // The sampled bitmap is only resized to the exact requested size when sampleSize is 1.
        Bitmap newBitmap = createScaleBitmap(source, reqWidth, reqHeight, sampleSize);
        Bitmap compressPhotoSize = compressPhotoSize(newBitmap);
        return compressPhotoSize;
    }

    /**
     * The loop returns the largest power of two that keeps both halved dimensions above the
     * request. For 4000x3000 against 800x600, the halves are 2000x1500. The step goes 1→2
     * (2000>800, 1500>600), then 2→4 (1000>800, 750>600), then stops because 500 is not above 800.
     * The image is decoded at 1000x750. Images already within the request get 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            
            // 计算inSampleSize值,该值始终是2的次幂
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;                
            }
        }
        return inSampleSize;
    }

    private static Bitmap createScaleBitmap(Bitmap source, int reqWidth, int reqHeight,
            int outSize) {
        //如果二次采样不能整除,那么就用缩放将其变成正确的尺寸
        if (outSize % 2 != 0) {
            Bitmap newBitmap = Bitmap.createScaledBitmap(source, reqWidth, reqHeight, false);

            // Recycling happens only when createScaledBitmap built a new object, since it may
            // return the source itself.
            if (source != newBitmap) {
                source.recycle();
                source = newBitmap;
            }
            return newBitmap;
        }
        return source;
    }

    /**
     * 根据大小压缩图片方法
     */
    public static byte[] getBitmapCompressedBytes(Bitmap imageStrTemp) {
        ByteArrayOutputStream imageStr = new ByteArrayOutputStream();
        int options = 100;
        imageStrTemp.compress(Bitmap.CompressFormat.JPEG, options, imageStr);
        Log.e("photo_dev","   ---GlobalConstants.picompressionMin: "+GlobalConstants.picompressionMin);
        // The size is compared in whole kilobytes, so integer division ignores any remainder.
        // Quality steps 100, 90, …, 10, then 7, 4, 1. At 1 the loop encodes once more and stops,
        // even if the result is still over the limit.
        while (imageStr.toByteArray().length / 1024 > GlobalConstants.picompressionMin) {
            imageStr.reset();
            Log.e("photo_dev","option="+options);
            if (options > 10) {
                options -= 10;
                imageStrTemp.compress(Bitmap.CompressFormat.JPEG, options, imageStr);
            }else if(options<=1){
            	  imageStrTemp.compress(Bitmap.CompressFormat.JPEG, 1, imageStr);
            	  break;
            } else {
                options -= 3;
                imageStrTemp.compress(Bitmap.CompressFormat.JPEG, options, imageStr);
            }
        }
        return imageStr.toByteArray();
    }
    /**
     * Runs the same quality loop as getBitmapCompressedBytes, then decodes the final JPEG bytes
     * back into a new bitmap. The input bitmap is not recycled and stays owned by the caller.
     */
    public static Bitmap compressPhotoSize(Bitmap imageStrTemp) {
        ByteArrayOutputStream imageStr = new ByteArrayOutputStream();
        int options = 100;
        imageStrTemp.compress(Bitmap.CompressFormat.JPEG, options, imageStr);
        Log.e("photo_dev", "   ---GlobalConstants.picompressionMin: "+GlobalConstants.picompressionMin);
        int picompressionMin = GlobalConstants.picompressionMin;
        while (imageStr.toByteArray().length / 1024 > picompressionMin) {
            imageStr.reset();
            Log.e("photo_dev","option="+options);
            if (options > 10) {
                options -= 10;
                imageStrTemp.compress(Bitmap.CompressFormat.JPEG, options, imageStr);
            }else if(options<=1){
                imageStrTemp.compress(Bitmap.CompressFormat.JPEG, 1, imageStr);
                break;
            } else {
                options -= 3;
                imageStrTemp.compress(Bitmap.CompressFormat.JPEG, options, imageStr);
            }
        }
        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeStream(new ByteArrayInputStream(imageStr.toByteArray()));
        try {
            imageStr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as JPEG at compressVal to the given path. The finally block recycles the
     * bitmap whether or not the write succeeds, so callers must not use it afterwards. An
     * IOException is only logged.
     */
    public static void saveBitmap(Bitmap mBitmap, String bitName)  {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        File f = new File(bitName);
        try {
            f.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));
            
            mBitmap.compress(Bitmap.CompressFormat.JPEG, compressVal, b);
            
            bos.write(b.toByteArray());
            bos.flush();
            bos.close();
        } catch (IOException e) {
        	 Log.d("BITMAP", e.getMessage());
        } finally{
            if(mBitmap != null){
                  mBitmap.recycle();
            }
        }
    }
    // 根据路径删除图片
    public static boolean deleteTempFile(String path) throws IOException {
        File file = new File(path);

        // Returns true when the file was absent or was deleted, and false only when an existing
        // file could not be deleted.
        return file == null || !file.exists() || file.delete();
    }

    /**
     * 获取文件扩展名
     *
     * @param cameraPath
     * @return
     */
    public static String getExtensionName(String cameraPath) {
        if ((cameraPath != null) && (cameraPath.length() > 0)) {
            int dot = cameraPath.lastIndexOf('.');
            // Returns the text after the last dot, for example "a.jpg" gives "jpg". A path with no
            // dot, or one ending in a dot such as "a.", falls through and comes back unchanged.
            // Null and empty input also come back as given.
            if (dot > -1 && (dot < (cameraPath.length() - 1))) {
                return cameraPath.substring(dot + 1);
            }
        }
        return cameraPath;
    }
}
