/*
 * Opens a PDF from a URL, downloading it only when no cached copy exists in a folder on external
 * storage. openPdf derives a file name from a hash of the URL and opens the cached file directly
 * when it is present. Otherwise it calls downloadPdf, whose result goes through
 * openDownloadedFile, and the shared loading indicator is dismissed on both paths. clearCache
 * deletes the folder's files on a background task.
 */
package com.garrira.android.v2.app.common.util;

import android.app.Activity;
import android.os.Environment;

import com.google.image.BitmapDownloadUtil;
import com.garrira.android.common.view.IntentUtils;
import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.update.AsyncTaskRunner;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;
import com.garrira.android.v2.app.api.CommonApi;
import com.garrira.android.v2.base.component.loading.LoadingHelper;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.FileResponseCallback;

import java.io.File;

import retrofit.RetrofitError;

public class PdfDownloadUtil {

    /**
     * Relative folder under the external storage root, shared by getCacheFile and clearCache.
     */
    private static final String cachePath = File.separator + "garrira"
            + File.separator + "cache2" + File.separator;

    public static void openPdf(final Activity activity, final String url) {
        if (activity == null || StringUtils.isEmpty(url)) {
            return;
        }
        // Without mounted external storage nothing is downloaded, and the user gets a no-SD-card
        // toast.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The same URL always gives the same hashed name, which is how a later call finds the
            // cached copy.
            String fileName = getFileName(url);
            LoadingHelper.getInstance().show(activity);
            CommonApi api = ApiClient.requestAs(CommonApi.class, ApiClient.ResponseType.File);
            File cacheFile = getCacheFile(fileName);
            // A null cacheFile, from an exception inside getCacheFile, is passed on to downloadPdf
            // just like a missing one.
            if (cacheFile != null && cacheFile.exists()) {
                LoadingHelper.getInstance().dismiss(activity);
                IntentUtils.openFile(activity, cacheFile);
            } else {
                downloadPdf(activity, url, cacheFile, new DownloadCallback() {
                    @Override public void onResult(File file, HttpError error) {
                        LoadingHelper.getInstance().dismiss(activity);
                        openDownloadedFile(activity, file, error);
                    }
                });
            }

        } else {
            LoadingHelper.getInstance().dismiss(activity);
            Toasts.showText("您没有SD卡，无法下载该文件");
        }
    }

    /**
     * Acts only when error is null: it opens the file if it exists and otherwise shows an
     * open-failed toast. When an error is given, it shows nothing.
     */
    public static void openDownloadedFile(final Activity activity, final File file, final HttpError error) {
        if (null == error) {
            if (null != file && file.exists()) {
                IntentUtils.openFile(activity, file);
            } else {
                Toasts.showText("文件打开失败");
            }
        }

    }

    public static void downloadPdf(final Activity activity, final String url, final File cacheFile, final DownloadCallback callback) {
        CommonApi api = ApiClient.requestAs(CommonApi.class, ApiClient.ResponseType.File);
        // FileResponseCallback is given cacheFile and reports the file through onFileReady;
        // precheck decides whether a response is accepted as a file at all.
        api.getRawPage(url, new FileResponseCallback(cacheFile) {
            @Override
            public void onFileReady(File file) {
                if (callback != null) {
                    callback.onResult(file, null);
                }
            }

            @Override public void onFailure(HttpError httpError) {
                if (callback != null) {
                    // A null error is replaced by a wrapped unexpected error, so the callback
                    // always sees a non-null error on failure and openDownloadedFile then opens
                    // nothing.
                    callback.onResult(cacheFile, httpError == null
                            ? new HttpError(RetrofitError.unexpectedError(url, new Exception("fail with uncaught exception"))) : httpError);
                }
            }

            // Accepts a body whose MIME type contains octet-stream or pdf; a missing response,
            // body or MIME type is rejected.
            @Override public boolean precheck(HttpResponse2 response) {
                return response != null && response.getBody() != null
                        && response.getBody().mimeType() != null
                        && (response != null && response.getBody().mimeType().contains("octet-stream") || response.getBody().mimeType().contains("pdf"));
            }
        });

    }

    public interface DownloadCallback {
        public void onResult(File file, HttpError error);
    }

    /**
     * 根据 url 获取文件名
     */
    private static String getFileName(final String url) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }
        // The hash keeps names stable across calls for the same URL, and the extension is always
        // .pdf; an empty URL gives an empty name instead.
        String fileName = BitmapDownloadUtil.hashKeyForDisk(url) + ".pdf";
        return fileName;
    }

    /**
     * 获取外部存储缓存目录下的缓存文件，目录不存在时先创建
     */
    private static File getCacheFile(final String fileName) {
        File cacheFile = null;
        try {
            // Creates the folder first if needed; any exception in this block leaves cacheFile
            // null.
            File file = new File(Environment.getExternalStorageDirectory() + cachePath);
            if (!file.exists()) {
                // mkdirs creates every missing directory level, and its result is not checked.
                file.mkdirs();
            }
            cacheFile = new File(Environment.getExternalStorageDirectory() + File.separator + cachePath + File.separator + fileName);
        } catch (Exception e) {

        }
        return cacheFile;
    }

    public static void clearCache() {
        // Runs through AsyncTaskRunner. Each entry listed in the folder is deleted, and an
        // exception stops the loop and is printed.
        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask() {
            public Object nextParams() {
                return call();
            }

            public Void call() {

                String sdcardCachePath = Environment.getExternalStorageDirectory() + cachePath;
                File cacheFiles = new File(sdcardCachePath);
                if (cacheFiles != null && cacheFiles.exists()) {
                    File[] files = cacheFiles.listFiles();
                    if (files != null && files.length > 0) {
                        try {
                            for (int i = 0; i < files.length; i++) {
                                File singleFile = files[i];
                                if (singleFile != null && singleFile.exists()) {
                                    singleFile.delete();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                return null;
            }
        }, null);
    }
}
