/*
 * Keeps splash-ad state and the ad image files on external storage. fetchAdConfig requests the
 * config. saveConfig stores it, and then downloadAllAds, on a background task, saves the image of
 * each valid live or upcoming ad under its id. refreshAds reads the stored global switch into
 * adFlag and picks the first valid live ad as currentAd, but only if its image file exists. It
 * then deletes the files of ads whose end time has passed. FullScreanAdActivity reads the result
 * through getCurrentAd and getAdUri.
 */
package com.garrira.android.fullscreanad;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import com.garrira.android.http.HttpError;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.api.entity.fullscreanad.FullScreanAdConfigModel;
import com.garrira.android.v2.app.api.CommonApi;
import com.garrira.android.v2.base.net.FileResponseCallback;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.ResponseCallback;
import com.garrira.android.v2.base.net.model.LoadingOptions;
import com.garrira.android.fullscreanad.request.FullScreanAdRequest;
import com.garrira.android.fullscreanad.cache.FullScreanAdCache;
import com.garrira.android.update.AsyncTaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FullScreanAdManager {
    private static final String TAG = FullScreanAdManager.class.getSimpleName();

    private static FullScreanAdManager instance;

    private String cacheDirName = "garrira_ad";
    private FullScreanAdConfigModel.FullScreanAdBean currentAd;

    private String adFlag = "0";
    private boolean hasCachedAd = false;

    private FullScreanAdManager() {}

    /**
     * Lazily creates one shared instance on the first call; all ad state lives in it.
     */
    public static FullScreanAdManager getInstance() {
        if (instance == null) {
            instance = new FullScreanAdManager();
        }

        return instance;
    }

    /**
     * The order matters. The flag is set first, then the current ad is chosen from the cached
     * config, and expired files are deleted last on a background task.
     */
    public void refreshAds() {
        applyStoredConfig();
        pickCurrentAd();
        removeExpiredAds();
    }

    private void applyStoredConfig() {
        setAdFlag(FullScreanAdCache.getInstance().getGlobalSwitch());
    }

    /**
     * Builds the path under the garrira_ad folder of external storage, creating the folder if it
     * is absent. The canonical path must stay inside that folder, so a name like "../x" yields
     * null. Any exception also yields null, which callers must handle.
     */
    private File getAdFile(String name) {
        File file = null;
        try {
            File dirFile = new File(Environment.getExternalStorageDirectory() + File.separator + cacheDirName + File.separator);
            if (!dirFile.exists()) {
                dirFile.mkdir();
            }
            File candidate = new File(Environment.getExternalStorageDirectory() + File.separator + cacheDirName + File.separator + name);
            String dirPath = dirFile.getCanonicalPath() + File.separator;
            if (candidate.getCanonicalPath().startsWith(dirPath)) {
                file = candidate;
            }
        } catch (Exception e) {
        }
        return file;
    }

    public void downloadAdImage(String uri, final String adId) {
        if (StringUtils.isEmpty(uri)) {
            return;
        }

        if (StringUtils.isEmpty(adId)) {
            return;
        }
        File adFile = getAdFile(adId);
        // Does nothing when the name is rejected or the final file already exists, so an ad is
        // downloaded at most once while its file is kept.
        if (adFile == null || adFile.exists()) {
            return;
        }

        // Downloads into a .tmp file and renames it to the ad id in onFileReady. pickCurrentAd and
        // getAdUri look only for that final name.
        final File tempFile = getAdFile(adId + ".tmp");
        if (tempFile != null && isStorageMounted()) {
            ApiClient.requestAs(CommonApi.class, ApiClient.ResponseType.File).download(uri, new FileResponseCallback(tempFile) {
                @Override
                public void onFileReady(File file) {
                    try {
                        if (file != null && file.exists()) {
                            file.renameTo(getAdFile(adId));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpError httpError) {
                    super.onFailure(httpError);
                }
            });
        }
    }

    private boolean isStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public void setAdFlag(String flag) {
        if (StringUtils.isEmpty(flag)) {
            adFlag = "0";
        }
        adFlag = flag;
    }

    public void setCurrentAd(FullScreanAdConfigModel.FullScreanAdBean ad) {
        currentAd = ad;
    }

    public FullScreanAdConfigModel.FullScreanAdBean getCurrentAd() {
        return currentAd;
    }

    private void removeExpiredAds() {
        final List<FullScreanAdConfigModel.FullScreanAdBean> adBeans = FullScreanAdCache.getInstance().getAdBeans();
        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask<Void>() {
            @Override
            public Void call() {
                // Only valid ads whose end time is at or before now lose their image file; the
                // config entries themselves are not changed here.
                if (adBeans != null && adBeans.size() > 0) {
                    long currentTime = System.currentTimeMillis();
                    List<String> removeIds = new ArrayList<>();
                    for (int i = 0; i < adBeans.size(); i++) {
                        if (isValidAd(adBeans.get(i))) {
                            if (currentTime >= adBeans.get(i).endtime) {
                                deleteAdFile(adBeans.get(i).id);
                                removeIds.add(adBeans.get(i).id);
                            }
                        }
                    }
                }
                return null;
            }
        }, null);
    }

    private void deleteAdFile(String adId) {
        if (StringUtils.isEmpty(adId)) {
            return;
        }

        File file = getAdFile(adId);
        if (file != null) {
            try {
                if (file.exists()) {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Scans in list order and stops at the first valid ad whose window contains now, with both
     * ends inclusive. If that ad's file is missing, the loop still stops, so currentAd stays
     * unchanged even if a later live ad is cached. Example: with now 500 and windows 100 to 600
     * and 200 to 900, the first ad is chosen.
     */
    private void pickCurrentAd() {
        FullScreanAdConfigModel configModel = FullScreanAdCache.getInstance().getCachedModel();
        if (configModel != null && configModel.bean != null && configModel.bean.size() > 0) {
            List<FullScreanAdConfigModel.FullScreanAdBean> adBeans = configModel.bean;
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < adBeans.size(); i++) {
                if (isValidAd(adBeans.get(i))) {
                    if (currentTime >= adBeans.get(i).starttime && currentTime <= adBeans.get(i).endtime) {
                        File file = getAdFile(adBeans.get(i).id);
                        if (file != null && file.exists()) {
                            hasCachedAd = true;
                            setCurrentAd(adBeans.get(i));
                        }
                        break;
                    }
                }
            }
        }
    }

    public void saveConfig(final FullScreanAdConfigModel configModel) {
        FullScreanAdCache.getInstance().saveModel(configModel);
        // The model is saved before the background task starts, so downloadAllAds reads the cache
        // after the save.
        AsyncTaskRunner.execute(new AsyncTaskRunner.BackgroundTask<Void>() {
            @Override
            public Void call() {
                downloadAllAds();
                return null;
            }
        }, null);
    }

    /**
     * An ad is valid when both times are positive and the end is not before the start. Start 1000
     * with end 500 fails; equal times pass.
     */
    private boolean isValidAd(FullScreanAdConfigModel.FullScreanAdBean ad) {
        return ad != null && (ad.starttime > 0L)
                && (ad.endtime > 0L) && (ad.endtime >= ad.starttime);
    }

    public Uri getAdUri() {
        if (getCurrentAd() != null) {
            File file = getAdFile(getCurrentAd().id);
            if (file != null && file.exists()) {
                return Uri.fromFile(file);
            }
        }
        return null;
    }

    public boolean isAdEnabled() {
        // Enabled only when adFlag is exactly "1".
        return "1".equals(adFlag);
    }

    /**
     * Becomes true once pickCurrentAd finds a live ad with its file; nothing shown here resets it.
     */
    public boolean isAdReady() {
        return hasCachedAd;
    }

    public void downloadAllAds() {
        List<FullScreanAdConfigModel.FullScreanAdBean> adBeans = FullScreanAdCache.getInstance().getAdBeans();
        if (adBeans != null && adBeans.size() > 0) {
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < adBeans.size(); i++) {
                if (isValidAd(adBeans.get(i))) {
                    // Live and not-yet-started ads are both downloaded, so upcoming ads are cached
                    // ahead of time; ended ads are skipped.
                    if (currentTime >= adBeans.get(i).starttime && currentTime <= adBeans.get(i).endtime) {
                        downloadAdImage(adBeans.get(i).url, adBeans.get(i).id);
                    } else if (currentTime < adBeans.get(i).starttime) {
                        downloadAdImage(adBeans.get(i).url, adBeans.get(i).id);
                    }
                }
            }
        }
    }

    public void fetchAdConfig() {
        // The loading UI is disabled and no activity is set, so the request runs without a loading
        // indicator. Every failure callback is empty, so a failed request leaves the stored config
        // unchanged.
        LoadingOptions loadingOptions = new LoadingOptions();
        loadingOptions.setEnabled(false);
        loadingOptions.setActivity((Activity) null);
        JSONObject jsonObject = new JSONObject();
        FullScreanAdRequest.requestConfig(jsonObject.toString(), new ResponseCallback<FullScreanAdConfigModel>(loadingOptions) {

            @Override
            public void onMappSuccess(FullScreanAdConfigModel model, ResponseInfo responseInfo) {
                saveConfig(model);
            }

            @Override
            public void onMappFailure(FullScreanAdConfigModel model, ResponseInfo responseInfo) {
            }

            @Override
            public void afterResponse() {
            }

            @Override
            public void onFailure(NetResponse response) {
            }
        });
    }
}
