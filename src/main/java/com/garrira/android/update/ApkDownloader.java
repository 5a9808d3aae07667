/*
 * Queues an APK download with the system DownloadManager into the public "GARRIRA" folder, using
 * the url and names supplied by a DownloadConfig. It records the returned download id and file
 * name in SharedPrefsHelper so ApkDownloadCompleteReceiver can recognize the finished download.
 * Queuing runs through AsyncTaskRunner, and any error text it returns is shown as a toast.
 */
package com.garrira.android.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.garrira.android.cache2.SharedPrefsHelper;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.util.helper.Toasts;

import java.io.File;

public class ApkDownloader {

	private Context context;
	DownloadManager downloadManager;
	DownloadConfig listener = null;
	
	public void download(final Context context, DownloadConfig listener){
		this.context = context;
		this.listener = listener;
		
		downloadManager = (DownloadManager) context.getSystemService(context.DOWNLOAD_SERVICE);
		// Returns silently when DownloadProviderChecker reports downloads unavailable; with
		// storage unmounted only a toast is shown and nothing is queued.
		if (!DownloadProviderChecker.isDownloadEnabled(context)) {
			return;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toasts.showText("SD卡暂不可用");
		}else{
			
			AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask() {
				public Object call() {
					return runDownload();
				}
				
				
				public String runDownload() {
					return enqueueDownload();
				}
				
			}, new AsyncTaskRunner.ResultCallback<String>() {

				
				public void onResult(String error) {
					if (!StringUtils.isBlank(error)) {
						Toasts.showText(error);
					}
					
				}
			});
		}
		
		
	}

	/**
	 * Returns null on success, or an error text when building or queuing the request throws, for
	 * example for a url that is not http or https.
	 */
	private String enqueueDownload() {
		File cacheRootDir = Environment.getExternalStoragePublicDirectory("GARRIRA");
		if (!cacheRootDir.exists() || !cacheRootDir.isDirectory()) {
			cacheRootDir.mkdirs();
		}
		String errorText = null;
		
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(listener.getUrl()));
			// getDescription is the file name under "GARRIRA"; the same value is saved below and
			// read back by the receiver to rebuild the path.
			request.setDestinationInExternalPublicDir("GARRIRA",listener.getDescription());
			request.setTitle(listener.getFileName());
			request.setDescription(listener.getMimeType());
			request.setVisibleInDownloadsUi(false);
			long downloadId = downloadManager.enqueue(request);
			// The enqueue id is held in the listener through setSize and read back with getSize
			// for storage.
			listener.setSize(downloadId);

            SharedPrefsHelper.getInstance().saveLong("downloadId",listener.getSize());
            SharedPrefsHelper.getInstance().saveString("com.garrira.android.update.downloadfilename",listener.getDescription());
		} catch (Exception e) {
			e.printStackTrace();
			errorText = "非法的下载地址";
		}
    	return errorText;	
	}
	
	
	
}
