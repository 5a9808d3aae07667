/*
 * Stores and reads string data as files under the app's internal files directory, which is
 * resolved once when the singleton is built, and judges cache age from a saved timestamp.
 * writeJsonFile first makes sure the directory exists through ensureFolder, then hands the bytes
 * to writeBytes. readFile checks the file and reads it through readFileContent and readStream.
 * loadAsync runs a CacheLoadThread that reads either an asset or a cached file on a background
 * thread, passes the text to AppConfigLoader.parseCityData and posts the boolean outcome to the
 * main thread. Failures are logged or printed and reported as false, null or an empty string
 * rather than thrown.
 */
package com.garrira.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.config.AppConfigLoader;
import com.garrira.android.util.helper.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileCacheManager {

    /**
     * Absolute path of the app's internal files directory; every file name passed to the instance
     * methods is resolved against it.
     */
    private String cacheDir;
    private static volatile FileCacheManager instance;
    /**
     * Holds the most recently started loader thread; each loadAsync call replaces it without
     * waiting for or stopping the previous one.
     */
    private CacheLoadThread loader;

    private FileCacheManager() {
        cacheDir = FileCacheManager.getDataDir(GlobalApp.getApp());
    }

    /**
     * Synchronized lazy singleton; GlobalApp.getApp() must already return a Context on the first
     * call, because the constructor reads its files directory.
     */
    public synchronized static FileCacheManager getInstance() {
        if (instance == null) {
            instance = new FileCacheManager();
        }
        return instance;
    }

    /**
     * Default cache lifetime in seconds: 30 × 24 × 60 × 60 = 2,592,000, which is 30 days; the
     * value is logged on every call.
     */
    public static long getDefaultTimeout() {
        Logger.log("address", "CACHE_TIMEOUT:" +
                30 * 24 * 60 * 60);
        return 30 * 24 * 60 * 60;
    }

    /**
     * cacheTime is a System.currentTimeMillis() timestamp, but expiredTime is in seconds, and a
     * non-positive expiredTime falls back to the 30-day default. Example: data saved 3,000,000,000
     * ms ago gives 3,000,000 s, which exceeds 2,592,000, so it counts as expired.
     */
    public static boolean isExpired(long cacheTime, long expiredTime) {
        if (cacheTime > 0) {
            long currentTime = System.currentTimeMillis() - cacheTime;
            if (currentTime > 0) {
                Logger.log("address", "CACHE_TIMEOUT:" +  30 * 24 * 60 * 60 + " expiredTime:" + currentTime);
                if (expiredTime <= 0) {
                    expiredTime = getDefaultTimeout();
                }
                return currentTime / 1000 > expiredTime;
            }
        }
        // A cacheTime of zero or less, or one that is not earlier than now, counts as expired.
        return true;
    }


    /**
     * Returns true only when a directory exists at the path afterwards. A plain file in the way is
     * deleted and replaced by a directory, and false is returned if the delete or mkdirs fails.
     */
    public synchronized boolean ensureFolder(String folderPath) {
        boolean result = false;

        File folder = new File(folderPath);
        if (!folder.exists()) {
            if (folder.mkdirs()) {
                result = true;
            }
        } else {
            if (!folder.isDirectory()) {
                if (!folder.delete()) {
                    result = false;
                } else if (folder.mkdirs()) {
                    result = true;
                }
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Replaces the file's contents with the given bytes rather than appending. Returns true only
     * when the write, flush and close all succeed, and false on any IOException.
     */
    public static boolean writeBytes(byte[] bytes, String filePath) {
        boolean writeResult = false;
        FileOutputStream fo = null;
        try {
            fo = new FileOutputStream(filePath);
            fo.write(bytes);
            fo.flush();
            fo.close();
            writeResult = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fo != null) {
                    fo.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return writeResult;
    }

    public static String getDataDir(Context context) {
        return context.getFilesDir().getPath();
    }

    /**
     * Writes the string's bytes, encoded with the platform default charset, to cacheDir/aFileName.
     * Returns false for an empty directory, file name or source, or when the directory can't be
     * created.
     */
    public boolean writeJsonFile(String aFileName, String aSource) {

        Logger.log("", "writeJsonFileToData called aFileName:" + aFileName);
        boolean result = false;
        if (!StringUtils.isEmpty(cacheDir)) {
            if (!StringUtils.isEmpty(aFileName)) {
                if (!StringUtils.isEmpty(aSource)) {
                    if (!ensureFolder(cacheDir)) {
                        Logger.log("address", "createFolder fail");
                    } else {
                        String filePath = cacheDir + File.separator + aFileName;
                        result = writeBytes(aSource.getBytes(), filePath);
                    }
                }
            }
        }
        return result;
    }


    /**
     * True only for an existing regular file; a directory with the same name counts as absent.
     */
    public boolean fileExists(String aFileName) {
        if (StringUtils.isNotEmpty(cacheDir) && StringUtils.isNotEmpty(aFileName)) {
            File file = new File(cacheDir, aFileName);
            if (file != null && file.exists() && file.isFile()) {
                Logger.log("address", "address aFileName:" + aFileName
                        + " is Exist!");
                return true;
            }
        }
        Logger.log("address", "address aFileName:" + aFileName
                + " is not Exist!");
        return false;
    }


    /**
     * Returns false when the name is empty, the file is missing or the deletion fails.
     */
    public boolean deleteFile(String aFileName) {
        Logger.log("", "delete file aFileName:" + aFileName);
        boolean result = false;

        if (StringUtils.isNotEmpty(cacheDir) && StringUtils.isNotEmpty(aFileName)) {
            File file = new File(cacheDir, aFileName);

            if (file != null) {
                if (file.exists() && file.delete()) {
                    result = true;
                }
            }
        }

        return result;
    }


    /**
     * Returns null when the name is empty, the file is missing or not a regular file, or the file
     * is empty or unreadable.
     */
    public String readFile(String aFileName) {
        String result = null;
        if (!StringUtils.isEmpty(cacheDir)) {
            if (!StringUtils.isEmpty(aFileName)) {
                File file = new File(cacheDir, aFileName);
                if (file != null) {
                    if (file.exists() && file.isFile()) {
                        result = readFileContent(GlobalApp.getApp(), file);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Drains the stream in 1,024-byte chunks and decodes the bytes with the platform default
     * charset. A read error partway through is printed, and the text gathered so far is returned.
     * Closing the stream is left to the caller.
     */
    public static String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int count = 0;
        try {
            while ((count = stream.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            baos.close();
        }
        return baos.toString();
    }

    /**
     * An empty file, detected by available() returning zero, is deleted and yields null, so a
     * later fileExists reports it as absent.
     */
    private String readFileContent(Context context, File file) {
        String result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            if (fis.available() > 0) {
                Logger.log("",
                        "in data aFileName exist aFileName:" + file.getName());
                result = readStream(fis);
            } else {
                if (!file.delete()) {
                    Logger.log("", "loadCacheDataFile delete file fail aFileName:" + file.getName());
                }
            }

        } catch (IOException e) {
            Logger.log("", "loadCacheDataFile IOException " + e);
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads a bundled asset into one buffer sized by available(); any exception yields an empty
     * string, not null.
     */
    public static String readAsset(Context context, String aFileName) {
        String returnString = "";
        InputStream in = null;
        try {
            in = context.getAssets().open(aFileName);
            if (in != null) {
                byte[] buffer = new byte[in.available()];
                in.read(buffer);
                String jsontext = new String(buffer);
                returnString = jsontext;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                    in = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return returnString;
    }

    /**
     * Reads and parses off the main thread. The outcome reaches the callback only when a handler
     * was supplied, and the callback then runs on that handler's thread.
     */
    public static class CacheLoadThread extends Thread {
        private String path;
        private ResultCallback callback;
        private boolean fromAssets;
        private Handler handler;

        public CacheLoadThread(boolean fromAssets, String path, ResultCallback callback, Handler handler) {
            this.path = path;
            this.callback = callback;
            this.fromAssets = fromAssets;
            this.handler = handler;
        }

        @Override
        public void run() {
            String json = null;
            final boolean result;
            if (fromAssets) {
                json = readAsset(GlobalApp.getApp(), path);
            } else {
                json = FileCacheManager.getInstance().readFile(path);
            }
            // The text goes to parseCityData even when the read produced null (cached file) or an
            // empty string (asset); the boolean it returns is what the callback receives.
            result = AppConfigLoader.parseCityData(json);
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }
    }

    /**
     * The callback is delivered on the main looper, so it may update UI, while the read and the
     * parse run on the new thread.
     */
    public void loadAsync(boolean fromAssets, String path, ResultCallback callback) {
        loader = new CacheLoadThread(fromAssets, path, callback, new Handler(Looper.getMainLooper()));
        loader.start();
    }

    public interface ResultCallback {
        void onResult(boolean result);
    }
}
