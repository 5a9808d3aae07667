/*
 * Collects user operation entries in a file and uploads them. A background thread with its own
 * Looper owns a Handler, and postLog and uploadCache post their work to it, so file appends and
 * the pre-upload read run one at a time on that thread. Entries built by writeLog are appended
 * through enqueueLog and postLog. uploadCache either clears an oversized file or sends its content
 * through uploadLog on a separate thread, and the file is cleared after a successful reply. The
 * uploading flag pauses both new entries and further uploads until the reply arrives.
 */
package com.garrira.android.util;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.common.view.FileUtils;
import com.garrira.android.util.helper.DensityUtil;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.app.common.request.CommonApi;
import com.garrira.android.v2.base.net.NetResponse;
import com.garrira.android.v2.base.net.callback.ResponseCallback;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOpLogger {
    private static UserOpLogger instance;
    private Handler handler;
    /**
     * Fixed path, used only when the SDK check in uploadCache and getCacheFile falls below
     * JELLY_BEAN.
     */
    public static String legacyPath = "/data/data/com.garrira.android/GarriraUserOperation";
    /**
     * Set on the handler thread before an upload starts and cleared in the upload callback; while
     * it is true, postLog drops entries and uploadCache posts nothing.
     */
    boolean uploading = false;

    /**
     * handler is assigned on the new thread after the constructor returns, so for a short time it
     * is null, and postLog and uploadCache then do nothing.
     */
    public UserOpLogger() {
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler = new Handler(Looper.myLooper());
                Looper.loop();
            }
        }.start();
    }

    public synchronized static UserOpLogger getInstance() {
        if (instance == null) {
            instance = new UserOpLogger();
        }
        return instance;
    }

    private void uploadLog(final String content) {
        Map<String, String> params = new HashMap<>();
        params.put("log", content);
        CommonApi.deleteForm(params, new ResponseCallback() {
            @Override
            public void callback(String method, String response, NetResponse info) {
                // For code -101 the uploading flag stays set, so later entries and uploads remain
                // paused. For any other code the flag is cleared, whether or not the reply parsed.
                if (info.getCode() != -101) {
                    try {
                        JSONObject obj = NBSJSONObjectInstrumentation.init(response);
                        if (obj != null && "00".equals(obj.optString("result"))) {
                            // A "result" of "00" clears the file by overwriting it with an empty
                            // string; any other reply keeps the entries for the next upload.
                            writeCache("", false);
                        }
                    } catch (JSONException e) {
                    }
                    uploading = false;
                }
            }
        });
    }

    public void uploadCache() {
        if (handler != null && !uploading) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!uploading) {
                        File file;
                        // This path choice must match getCacheFile; otherwise the length checked
                        // here would belong to a different file than the content read below.
                        if (DensityUtil.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                            file = new File(GlobalApp.getApp().getFilesDir().getParentFile()
                                    .getAbsolutePath()
                                    + File.separator
                                    + "GarriraUserOperation");
                        } else {
                            file = new File(legacyPath);
                        }
                        if (!file.exists()) {
                            boolean result = false;
                            try {
                                result = file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (!result) {
                                return;
                            }
                        }
                        long length = file.length();
                        final String content = readCache();
                        // readCache never returns null, so this branch depends only on size: above
                        // 100 × 1024 = 102,400 bytes, the log is discarded without being uploaded.
                        if (content != null && length > 100 * 1024) {
                            writeCache("", false);
                        } else if (StringUtils.isNotEmpty(content)) {
                            // The flag is set before the thread starts, so a second queued
                            // uploadCache run sees it and skips.
                            uploading = true;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    uploadLog(content);
                                }
                            }).start();
                        }
                    }
                }
            });
        }
    }

    public void writeLog(String content) {
        StringBuilder logSB = new StringBuilder();
        // Each entry has the form timestamp (yyyyMMddHHmmss), operation code 3, user id, content,
        // and ends with ``` as the separator between entries; GlobalApp.user must be non-null
        // here.
        appendHeader(logSB, 3);
        sendEntry(logSB.append(",").append(content));
    }

    private void appendHeader(StringBuilder entry, int op) {
        if (entry != null) {
            entry.append(new SimpleDateFormat("yyyyMMddHHmmss")
                    .format(new Date(System.currentTimeMillis())));
            entry.append(",");
            entry.append(op);
            entry.append(",");
            entry.append(GlobalApp.user.getUserId());
        }
    }

    private void sendEntry(StringBuilder entry) {
        if (entry != null) {
            entry.append("```");
            UserOpLogger.getInstance().enqueueLog(entry.toString());
        }
    }

    /**
     * Empty strings are skipped; anything else is posted to the handler thread to be appended.
     */
    public synchronized void enqueueLog(final String sb) {
        if (!StringUtils.isEmpty(sb)) {
            postLog(sb);
        }
    }

    public void postLog(final String content) {
        if (!StringUtils.isEmpty(content) && handler != null && !uploading) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    writeCache(content, true);
                }
            });
        }
    }

    /**
     * Returns an empty string in place of null, and also when the read throws.
     */
    public String readCache() {
        String ret = null;
        try {
            ret = FileUtils.readString(getCacheFile());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret == null ? "" : ret;
    }

    /**
     * Callers pass append true for new entries and false with an empty string to clear the file;
     * null content is ignored.
     */
    private void writeCache(final String content, final boolean append) {
        if (content != null) {
            try {
                FileUtils.writeString(content, getCacheFile(), append);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On JELLY_BEAN and later, the path is the app data directory (the parent of the files
     * directory) plus GarriraUserOperation; on earlier versions it is legacyPath.
     */
    private File getCacheFile() {
        String path = null;
        if (DensityUtil.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
            path = GlobalApp.getApp().getFilesDir().getParentFile().getAbsolutePath()
                    + File.separator
                    + "GarriraUserOperation";
        } else {
            path = legacyPath;
        }
        return new File(path);
    }
}
