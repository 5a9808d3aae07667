package com.garnonia.hyperion.core.hfcache;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.garnonia.hyperion.core.hfcache.model.HFCachePlugin;
import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadListener;
import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadTask;
import com.garnonia.hyperion.core.hfdownloadmanager.HFDownloadTaskManager;
import com.garnonia.hyperion.core.hflog.HFLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Offline H5 pages: each plugin's package is unpacked into its own folder, and a request for a
 * URL under the plugin's base URL is answered from the file at the same path there.
 */
public class HFCache {

    private static final String TAG = "HFCache";
    private final File root;
    private final Map<String, HFCachePlugin> plugins = new ConcurrentHashMap<String, HFCachePlugin>();

    public HFCache(String appName, Context context) {
        root = context.getDir("hfcache_" + appName, Context.MODE_PRIVATE);
    }

    public void addHFCachePlugin(HFCachePlugin plugin) {
        plugins.put(plugin.getUid(), plugin);
    }

    /** Makes the folders of the added plugins. */
    public void initCache() {
        for (HFCachePlugin plugin : plugins.values()) {
            pluginDir(plugin).mkdirs();
        }
    }

    private File pluginDir(HFCachePlugin plugin) {
        return new File(root, plugin.getUid());
    }

    /**
     * For each plugin of uids with zip download and an update server, fetches its package from
     * updateServer?pluginUid=uid in the background; with unpack, unpacks it into the plugin's folder.
     */
    public void checkUpdate(List<String> uids, boolean download, boolean unpack) {
        if (!download || uids == null) {
            return;
        }
        for (String uid : uids) {
            final HFCachePlugin plugin = plugins.get(uid);
            if (plugin == null || !plugin.isZipDownloadEnable() || plugin.getUpdateServer() == null) {
                continue;
            }
            String url = Uri.parse(plugin.getUpdateServer()).buildUpon().appendQueryParameter("pluginUid", uid).build().toString();
            File zip = new File(root, uid + ".zip");
            final boolean unzip = unpack;
            HFDownloadTaskManager.getInstance().addDownloadTask(new HFDownloadTask(url, url, zip.getPath(), new HFDownloadListener() {
                @Override
                public void onProgress(long downloadSize, long totalSize) {
                }

                @Override
                public void onSuccess(int statusCode, Map<String, List<String>> headers, File file) {
                    if (unzip) {
                        unpack(file, pluginDir(plugin));
                    }
                }

                @Override
                public void onFailure(int statusCode, Map<String, List<String>> headers, Throwable error, File file) {
                    HFLogger.e(TAG, "package of " + plugin.getUid() + ": " + error);
                }
            }));
        }
    }

    /** Unpacks zip into dir; entries that would land outside dir are skipped. */
    static boolean unpack(File zip, File dir) {
        try {
            ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
            try {
                String base = dir.getCanonicalPath() + File.separator;
                ZipEntry entry;
                byte[] buffer = new byte[8192];
                while ((entry = in.getNextEntry()) != null) {
                    File out = new File(dir, entry.getName());
                    if (!out.getCanonicalPath().startsWith(base)) {
                        continue;
                    }
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            os.write(buffer, 0, n);
                        }
                    } finally {
                        os.close();
                    }
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            HFLogger.e(TAG, e.toString());
            return false;
        }
    }

    /** The cached file for url as a response, or null to load it from the network. */
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (url == null) {
            return null;
        }
        String path = url.split("[?#]")[0];
        for (HFCachePlugin plugin : plugins.values()) {
            String base = plugin.getBaseUrl();
            if (base == null || base.length() == 0 || !path.startsWith(base)) {
                continue;
            }
            File file = new File(pluginDir(plugin), path.substring(base.length()));
            if (file.isFile()) {
                try {
                    String ext = MimeTypeMap.getFileExtensionFromUrl(path);
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                    InputStream in = new FileInputStream(file);
                    return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8", in);
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Called when a page using the cache closes. The cache keeps no page or web view in memory
     * (answers are read from disk per request), so nothing is left to drop.
     */
    public void clearWebview() {
    }
}
