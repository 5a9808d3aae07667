/*
 * Fetches a URL into a given file through the shared API client and reports the result to one
 * callback. A null error means success.
 */
package com.garrira.android.lixianbao.download;

import com.garrira.android.http.HttpError;
import com.garrira.android.http.HttpResponse2;
import com.garrira.android.v2.app.api.CommonApi;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.FileResponseCallback;

import java.io.File;

import retrofit.RetrofitError;

public class FileDownloader {

    /**
     * The callback may be null, and then the result is dropped.
     */
    public static void downloadFile(String url, final File file, final PdfDownloadUtil.DownloadCallback callback) {
        ApiClient.requestAs(CommonApi.class, ApiClient.ResponseType.File).getRawPage(url, new FileResponseCallback(file) {
            @Override
            public void onFileReady(File file) {
                if (callback != null) {
                    callback.onResult(file, null);
                }
            }

            @Override
            public void onFailure(HttpError err) {
                if (callback != null) {
                    if (err == null) {
                        // A missing error is replaced by a made-up HttpError that wraps an
                        // unexpected RetrofitError, so the callback can treat any non-null error
                        // as a failure.
                        callback.onResult(file, new HttpError(RetrofitError.unexpectedError(url, new Exception("fail with uncaught exception"))));
                    } else {
                        callback.onResult(file, err);
                    }
                }
            }

            @Override
            public boolean precheck(HttpResponse2 response) {
                // Accepts every response without looking at it.
                return true;
            }
        });
    }
}
