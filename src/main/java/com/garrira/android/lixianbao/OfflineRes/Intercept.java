/*
 * Maps a WebView request URL to a file from a downloaded module and returns it as a
 * WebResourceResponse, or returns null so the request goes to the network. Only .js, .css and
 * .woff paths are considered. The host picks a domain folder and the first path segment picks the
 * module. A response is built only when the flag is 1, LocalModuleManager knows the module, the
 * file exists and the module's verifyFile accepts it.
 */
package com.garrira.android.lixianbao.OfflineRes;

import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.garrira.android.lixianbao.LiXianBaoLog;
import com.garrira.android.lixianbao.LiXianBaoPrefs;
import com.garrira.android.lixianbao.local.LocalModuleManager;
import com.garrira.android.lixianbao.local.Module;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Intercept {
    /**
     * Parsed pieces of one request URL, filled in by getFilePath.
     */
    public static class LocalResInfo {
        public String domain_name;
        public String module_name;
        public String path;
        public String mime;

        /**
         * For example, domain "h", module "app" and path "js/a.js" give WEB_DIR followed by
         * "/h/app/js/a.js".
         */
        public String getLocalPath(){
            StringBuilder builder = new StringBuilder();
            builder.append(LiXianBaoLog.WEB_DIR)
                    .append("/")
                    .append(domain_name)
                    .append("/")
                    .append(module_name)
                    .append("/")
                    .append(path);
            return builder.toString();
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(domain_name)
                    .append("_")
                    .append(module_name)
                    .append("_")
                    .append(path)
                    .append("_")
                    .append(mime);
            return builder.toString();
        }
    }

    public static WebResourceResponse getResponse(String url){
        WebResourceResponse response = null;
        if(isEnableLixianbao()) {
            LocalResInfo info = getFilePath(url);
            if(null != info) {
                LiXianBaoLog.log("Intercept getResponse LocalResInfo : " + info.toString());
                Module module = LocalModuleManager.get().getLocalMoudle(info.domain_name, info.module_name);
                if(null != module) {
                    LiXianBaoLog.log("Intercept getResponse Module : " + module.getUniqueModuleName());
                    String filePath = info.getLocalPath();
                    File file = new File(filePath);
                    if (file.exists()) {
                        // verifyFile receives the module-relative path, not the full file path.
                        boolean verifyFile = module.verifyFile(info.path);
                        if (verifyFile) {
                            InputStream fileInputStream = null;
                            try {
                                fileInputStream = new BufferedInputStream(new FileInputStream(filePath));
                                if (null != fileInputStream) {
                                    LiXianBaoLog.log("Intercept getResponse succ : " + filePath);
                                    // The stream is handed to the WebView response without being
                                    // closed here, and the charset is always utf-8.
                                    response = new WebResourceResponse(info.mime, "utf-8", fileInputStream);
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else {
                            LiXianBaoLog.log("Intercept getResponse verifyFile fail : " + filePath);
                            // A file that fails verification is deleted, so later requests for it
                            // return null.
                            file.delete();
                        }
                    }
                }
            }
        }
        return response;
    }

    /**
     * Returns null for empty, malformed or host-less URLs and for unsupported extensions. A
     * malformed URL leaves host and path empty, which ends in null.
     */
    private static LocalResInfo getFilePath(String url) {
        if(!TextUtils.isEmpty(url)) {
            String path = "";
            String host = "";
            try {
                URL u = new URL(url);
                host = u.getHost();
                path = u.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            String mime = "";
            if(!TextUtils.isEmpty(path)) {
                if(path.endsWith(".js")) {
                    mime = "application/x-javascript";
                }
                else if(path.endsWith(".css")) {
                    mime = "text/css";
                }
                else if(path.endsWith(".woff")) {
                    mime = "application/x-font-woff";
                }
            }

            if(!TextUtils.isEmpty(mime) && !TextUtils.isEmpty(host)) {
                LocalResInfo info = new LocalResInfo();
                // Both static hosts, and any subdomain of them, share one domain folder.
                if(host.endsWith("static.assets-cdn.example") || host.endsWith("static.main-site.example")) {
                    info.domain_name = "static.assets-cdn.example";
                } else {
                    info.domain_name = host;
                }
                info.mime = mime;
                // Example: path "/app/js/a.js" loses its leading slash to become "app/js/a.js".
                // The first segment "app" becomes module_name, and "js/a.js" becomes path.
                if(path.startsWith("/")) {
                    path = path.replaceFirst("/", "");
                }
                String[] arr = path.split("/");
                // A path such as "//x.js" leaves an empty first segment and yields null.
                if(arr.length > 0 && !TextUtils.isEmpty(arr[0])) {
                    info.module_name = arr[0];
                    info.path = path.replaceFirst(info.module_name + "/", "");
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * The flag is read on every call, so a setFlag change takes effect at once.
     */
    public static boolean isEnableLixianbao() {
        if(1 == LiXianBaoPrefs.getInstance().getFlag()) {
            return true;
        }
        return false;
    }
}
