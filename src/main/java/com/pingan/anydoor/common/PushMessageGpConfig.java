/*
 * Fetches push-notification content for installing or upgrading a fixed app package, saves it to
 * shared preferences, and decides whether to show a local notification now. requestConfig sends
 * the installed version. On success, saveConfig writes the fields, and requestIfDue checks the
 * push switch, the content, and the time since the last push, which is recorded in a file on
 * external storage. A failed request is retried once; after that, pushing is switched off in the
 * saved push config.
 */
package com.pingan.anydoor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.http.HttpClient2;
import com.pingan.anydoor.common.model.FileSave;
import com.pingan.anydoor.common.model.MessagePushContent;
import com.pingan.anydoor.common.model.SdkPushMessageConfig;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.common.utils.SerializeUtils;
import com.pingan.anydoor.module.app.AppManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

final public class PushMessageGpConfig {
    /**
     * Set on the first failure and never cleared, so the singleton makes at most one retry over
     * its whole lifetime.
     */
    private boolean retried = false;
    private static final String TAG = "ADMessagePushGPConfig";

    private static final class InstanceHolder {
        static final PushMessageGpConfig INSTANCE = new PushMessageGpConfig();
    }

    private PushMessageGpConfig() {
    }

    public static final PushMessageGpConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Writes six string fields into the "anyDoor_preference_message" preferences. A response that
     * does not parse returns early and leaves the earlier values in place.
     */
    private static void saveConfig(String configCon) {

        HFLogger.json("ADMessagePushGPConfig", configCon);

        MessagePushContent messagePushContent = null;
        try {
            messagePushContent = HFJson.parse(configCon, MessagePushContent.class);
        } catch (IOException e) {
            HFLogger.e(TAG, e);
        }
        if (messagePushContent == null) {
            return;
        }

        if (messagePushContent != null) {
            Context context = PAAnydoor.getInstance().getContext();
            if (context == null) {
                return;
            }
            SharedPreferences sp = context.getSharedPreferences("anyDoor_preference_message",
                    Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sp.edit();


            //版本号，手机的版本号
            String versionName = messagePushContent.getAppVersion();

            String str_address = messagePushContent.getDownloadAddress();
            String needUpdateVersion = messagePushContent.getNeedUpdateVersion();
            String simpleURL = messagePushContent.getSimpleURL();
            String simpleVersionDesc = messagePushContent.getSimpleVersionDesc();
            //app的版本的描述
            String versionName_desc = messagePushContent.getVersionDescription();

            // All six values go through one editor and are committed together in a single call.
            editor.putString("appVersion", versionName);
            editor.putString("downloadAddress", str_address);
            editor.putString("needUpdateVersion", needUpdateVersion);
            editor.putString("simpleURL", simpleURL);
            editor.putString("simpleVersionDesc", simpleVersionDesc);
            editor.putString("versionDescription", versionName_desc);
            //确认数据写入
            editor.commit();
        }

    }

    /**
     * Shows the notification only when every condition holds: a saved push config with switch "Y";
     * content flagged "y" for update, in any case; non-empty short and long descriptions and
     * download address; and a full cycle elapsed since the last saved push time.
     */
    public static void requestIfDue() {
        SdkPushMessageConfig config = PreferencesUtils.getPushConfig(PAAnydoor.getInstance().getContext());
        if (config == null) {
            return;
        }
        String pushSwitch = config.getPushSwitch();
        long cycleTime = config.getCycleTime();

        if (!"Y".equals(pushSwitch)) {
            return;
        }

        MessagePushContent messagePushContent = PreferencesUtils.getMessagePushContent(PAAnydoor.getInstance().getContext());
        messagePushContent.getAppVersion();

        String simpleVersionDesc = messagePushContent.getSimpleVersionDesc();
        String versionName_desc = messagePushContent.getVersionDescription();
        String str_address = messagePushContent.getDownloadAddress();
        boolean needUpdateVersion = "y".equalsIgnoreCase(messagePushContent.getNeedUpdateVersion());

        if (!needUpdateVersion
                || TextUtils.isEmpty(simpleVersionDesc)
                || TextUtils.isEmpty(versionName_desc)
                || TextUtils.isEmpty(str_address)
                ) {
            return;
        }
        // The last push time comes from a serialized FileSave at a fixed path on external storage.
        // A missing or unreadable file counts as never pushed.
        FileSave mStudent = readFileSave(Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + "/anydoorNTime" + "/anydoorPush.txt");
        long nowTime = System.currentTimeMillis();
        long savaTime = 0;
        if (null != mStudent) {
            savaTime = mStudent.getPushTime();
        }

        // cycleTime is in hours, and the elapsed time is truncated to whole hours. Example: pushed
        // 5.9 hours ago with a cycle of 6 gives 5 < 6, so nothing is shown; at 6 full hours the
        // notification is shown.
        if (savaTime > 0 && (nowTime - savaTime) / 3600000L < cycleTime
                ) {
            //保存的时间大于0则累计时间，没有到保存时间就不发推送
            return;
        }
        LocalNotification localNotification = new LocalNotification();
        localNotification.showPushNotification();
        return;
    }

    /**
     * Deserializes only when the stream names FileSave as its class. Any other class raises
     * InvalidClassException, which, like any read error, is logged and yields null. The stream is
     * closed on every path.
     */
    private static FileSave readFileSave(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!FileSave.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object obj = in.readObject();
            return obj instanceof FileSave ? (FileSave) obj : null;
        } catch (Exception e) {
            HFLogger.e(TAG, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    HFLogger.e(TAG, e);
                }
            }
        }
    }

    /**
     * Returns the installed version name of the fixed package, or "0" when the app is missing or
     * the name is empty. The click receiver relies on "0" to choose install over launch.
     */
    public static String getVersion() {
        String versionName = "0";
        String pckName = "com.pingan.yzt";
        if (AppManager.getInstance().isInstalled(pckName)) {
            versionName = AppManager.getInstance().getVersionName(pckName);
        }
        if (TextUtils.isEmpty(versionName)) {
            return "0";
        } else {
            return versionName;
        }
    }

    public final void requestConfig() {
        final HFRequestParam params = new HFRequestParam();
        String version = getVersion();
        params.addParams("appVersion", version);
        String url = ADConfigManager.getInstance().getConfigUrl(
                "URL_GP_PUSHMESSAGE");
        // Without a network nothing is sent, and no failure is counted toward the retry.
        if (!"INVALID".equals(CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext()))) {
            if (url != null) {
                // The callback is a separate object, so the outer instance is captured in order to
                // re-issue the same request on retry.
                final PushMessageGpConfig self = this;
                HttpCallback httpCallback = new HttpCallback() {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        HFLogger.i(TAG, "eret请求失败－－－－－" + error);
                        // 失败后只重试一次
                        if (!retried) {
                            retried = true;

                            self.requestConfig();

                        } else {
                            // After the retry also fails, a config with switch "N" and cycle -1 is
                            // saved. This makes requestIfDue return at its switch check.
                            SdkPushMessageConfig config = new SdkPushMessageConfig();
                            config.setPushSwitch("N");
                            config.setCycleTime(-1L);
                            PreferencesUtils.savePushConfig(PAAnydoor.getInstance().getContext(), config);

                        }

                    }

                    @Override
                    public void onSuccess(String content) {
                        // saveConfig runs first; requestIfDue then decides on a notification from
                        // the stored settings.
                        saveConfig(content);
                        requestIfDue();
                    }
                };
                HttpClient2.getInstance().get(url, params, httpCallback);
            }

        }
    }


}
