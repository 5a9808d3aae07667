/*
 * Handles WebView download requests. URLs ending in .pdf are saved to external storage and opened
 * in a viewer, and any other URL is handed to the system as an ACTION_VIEW intent. For a PDF,
 * startDownload builds a hidden file name from the last URL segment and checks that the file stays
 * inside the storage directory. It then reuses an existing copy or starts a cookie-carrying
 * download whose DownloadCallback calls back into openFile. openFile records the file in
 * downloadedFile, which deleteDownloadedFile later removes on a background thread.
 */
package com.pingan.anydoor.hybrid.presentor;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfendecrypt.MD5Coder;
import com.garnonia.hyperion.core.hfeventbus.event.EventBus;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.eventbus.BusEvent;
import com.pingan.anydoor.common.http.HttpClient2;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

public final class DownloadHelper implements DownloadListener {
    private static final String TAG = "DwonloadHelper";
    private static final String KEY = "PARYMPDF";
    private File downloadedFile;

    /**
     * Only the URL argument is used. A PDF needs mounted external storage; otherwise a centered
     * Toast is shown and nothing is fetched.
     */
    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (isPdfUrl(url)) {
            if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                Toast toast = Toast.makeText(PAAnydoor.getInstance().getContext(), "需要SD卡。", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }else{
                startDownload(url);
            }
        } else {
            // NEW_TASK lets startActivity run from a context that may not be an Activity. Any
            // failure, such as no app for the URL, is only logged.
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PAAnydoor.getInstance().getContext().startActivity(intent);
            } catch (Exception e) {
                HFLogger.e(e);
            }

        }


    }

    private void startDownload(String url) {
        if (TextUtils.isEmpty(url))
            showConnectionError();
        // Takes the decoded text after the last slash, e.g. .../docs/a%20b.pdf gives "a b.pdf",
        // stored as ".a b.pdf"; the leading dot makes the file hidden.
        String tempName = URLDecoder.decode(url.substring(url.lastIndexOf("/") + 1));
        String fileName = "." + tempName;
        HFLogger.i(TAG, "fileName=" + fileName);
        File path = getStorageDir();
        File downloadedFile = new File(path, fileName);
        // Decoding can turn %2F..%2F into separators and "..", so the canonical path must stay
        // under the storage directory before anything is written.
        if (!isInsideDir(path, downloadedFile)) {
            showConnectionError();
            return;
        }
        // A file already present under that name is opened directly and not downloaded again.
        if (downloadedFile.exists()) {
            HFLogger.i(TAG, "The file has already exists.");
            openFile(downloadedFile.getAbsolutePath());
            return;
        }
        HFRequestParam requestParam = new HFRequestParam();
        requestParam.addDownloadFile(downloadedFile);
        // Sends the cookies the WebView holds for the URL's host, so the download carries the
        // page's session.
        String cookie = CookieManager.getInstance().getCookie(Uri.parse(url).getHost());
        HttpClient2.getInstance().download(url, requestParam, cookie, new DownloadCallback(this, downloadedFile));
    }

    /**
     * Reached both for an existing file and from DownloadCallback after a download. It remembers
     * the file for deleteDownloadedFile and picks the viewer type with getMimeType. Any failure,
     * including no app for the type, shows a Toast asking the user to install a PDF reader.
     */
    final void openFile(String path) {
        try {
            File file = new File(path);
            downloadedFile = file;
            HFLogger.i("tag", "Path=" + file.getAbsolutePath());
            Uri uri = Uri.fromFile(file);
            String type = getMimeType(file);
            HFLogger.i("tag", "type=" + type);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.DEFAULT");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, type);
            PAAnydoor.getInstance().getContext().startActivity(intent);
        } catch (Exception e) {
            HFLogger.e(e);
            Toast toast = Toast.makeText(PAAnydoor.getInstance().getContext(), "本地没有安装pdf阅读器，请安装！", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private String getCachePath(String url) {
        File path = getStorageDir();
        String cachePath = null;
        try {
            cachePath = new File(path, MD5Coder.encodeToString(url)).getAbsolutePath();
        } catch (Exception e) {
            HFLogger.e(TAG, e.toString());
        }
        return cachePath;
    }

    /**
     * Builds the same VIEW intent that openFile assembles inline, without starting it.
     */
    private Intent buildViewIntent(File file) {
        Uri uri = Uri.fromFile(file);
        String type = getMimeType(file);
        HFLogger.i("tag", "type=" + type);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type);
        return intent;
    }

    /**
     * Case-sensitive suffix check: "x.pdf" matches, "x.PDF" and "x.pdf?v=1" do not, and null is
     * false.
     */
    private static boolean isPdfUrl(String url) {
        return url != null && url.endsWith(".pdf");
    }


    /**
     * Shared by this class and DownloadCallback. It posts bus event 28, the code RymWebViewClient
     * posts when a page finishes, then shows a Toast.
     */
    static void showConnectionError() {
        EventBus.getDefault().post(new BusEvent(28, null));
        Toast toast = Toast.makeText(PAAnydoor.getInstance().getContext(), "连接错误！请稍后再试！", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static File getStorageDir() {
        return Environment.getExternalStorageDirectory();
    }

    /**
     * Appending the separator stops /sdcard-other from passing as inside /sdcard. If canonical
     * resolution throws, the file counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            HFLogger.e(TAG, e.toString());
            return false;
        }
    }

    private static String getMimeType(File file) {
        String type = "";
        if (file != null) {
            String fName = file.getName();
            if (!TextUtils.isEmpty(fName)) {
                String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length());
                if (!TextUtils.isEmpty(end)) {
                    end = end.toLowerCase();
                    if (end.equals("pdf"))
                        type = "application/pdf";
                    else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav"))
                        type = "audio/*";
                    else if (end.equals("3gp") || end.equals("mp4"))
                        type = "video/*";
                    else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp"))
                        type = "image/*";
                    else if (end.equals("apk"))
                        type = "application/vnd.android.package-archive";
                    else
                        type = "*/*";
                }
            }
        }
        return type;
    }

    /**
     * The field is read again inside the thread, so the file deleted is whichever file is stored
     * when the thread runs.
     */
    public final void deleteDownloadedFile() {
        if ((this.downloadedFile != null) && this.downloadedFile.exists())
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    if ((downloadedFile != null) && downloadedFile.exists()) {
                        File file = downloadedFile;
                        file.delete();
                    }
                }
            }).start();
    }
}
