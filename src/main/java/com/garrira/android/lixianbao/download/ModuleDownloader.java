/*
 * Makes sure a module's zip file is present locally, downloading it when needed, and reports one
 * of three state codes to a listener. download rejects a module that lacks a domain name, module
 * name or URL. Otherwise realDownload skips the network when zipCheck already passes, and if it
 * does not, it saves the URL to the module's zip path.
 */
package com.garrira.android.lixianbao.download;

import android.text.TextUtils;

import com.garrira.android.http.HttpError;
import com.garrira.android.lixianbao.LiXianBaoLog;
import com.garrira.android.lixianbao.local.Module;
import com.garrira.android.v2.app.common.util.PdfDownloadUtil;

import java.io.File;

/**
 * download the specified module.
 */
public class ModuleDownloader {

    /**
     * Passed to onDownloadFinished when the zip already passes its check or the transfer reported
     * no error.
     */
    public static int STATE_SUCCESS = 1;

    public static int STATE_INVALID = 2;

    public static int STATE_FAILED = 3;

    public interface DownloadListener2 {
        void onDownloadFinished(int state);
    }

    public void download(final Module module, final DownloadListener2 listener) {
        if (TextUtils.isEmpty(module.domain_name) || TextUtils.isEmpty(module.module_name) || TextUtils.isEmpty(module.url)) {
            // The listener is called right away here, before download returns.
            notifyResult(listener, STATE_INVALID);
        } else {
            realDownload(module, listener);
        }
    }

    private void notifyResult(DownloadListener2 listener, int state) {
        if (listener != null) {
            listener.onDownloadFinished(state);
        }
    }

    private void realDownload(final Module module, final DownloadListener2 listener) {
        LiXianBaoLog.log("MoudleDownloader.realDownload module.getUnique()：" + module.getUnique() + " module.url:" + module.url);
        File tmpFile = new File(module.getZipPath());
        if (module.zipCheck()) {
            // An existing file that passes zipCheck counts as success, and no request is made.
            notifyResult(listener, STATE_SUCCESS);
        } else {
            FileDownloader.downloadFile(module.url, tmpFile, new PdfDownloadUtil.DownloadCallback() {
                @Override
                public void onResult(File file, HttpError error) {
                    if (error == null) {
                        // Success only means the transfer reported no error. The file is not
                        // checked again here.
                        notifyResult(listener, STATE_SUCCESS);
                    } else {
                        LiXianBaoLog.log("MoudleDownloader.realDownload onDownloadFinished module.getUnique()：" + module.getUnique() + " module.url:" + module.url + " error:" + error.getMessage());
                        notifyResult(listener, STATE_FAILED);
                    }
                }
            });
        }
    }
}
