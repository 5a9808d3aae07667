/*
 * Static helpers for the SDK. They collect the uids of plugins flagged as having messages from
 * PluginManager's SDK plugin data, decode a drawable resource at reduced size, and read and
 * decrypt a cursor column. Others check a device/app info object, turn it into request parameters,
 * and look up whether a package is installed. The methods share no state. buildRequestParams
 * copies fields without any validation, so isInfoComplete is the only check for missing values.
 */
package com.pingan.anydoor.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.pingan.anydoor.common.db.AnydoorDbHelper.OprMsgTable;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.module.plugin.PluginManager;
import com.pingan.anydoor.module.plugin.model.PluginData;
import com.pingan.anydoor.module.plugin.model.PluginInfo;

import java.util.ArrayList;
import java.util.List;

public final class AnydoorUtils {

    private static void reset(Context context) {
    }

    /**
     * Walks the top-level plugins in list order. A plugin whose category is "SET" (any case) acts
     * as a group: only its sub-plugins with hasMessage "Y" are added, and the group's own flag is
     * ignored. Any other plugin is added when its own hasMessage is "Y". Returns an empty list,
     * never null, when there is no plugin data.
     */
    public static List<String> getPluginUidsWithMessage() {
        List<String> pluginUids = new ArrayList<String>();
        PluginData pluginData = PluginManager.getInstance().getSdkPluginData();
        List<PluginInfo> infos = pluginData != null ? pluginData.getData() : null;
        if (null != infos) {
            for (PluginInfo info : infos) {
                if (info != null && "SET".equalsIgnoreCase(info.category)) {
                    if (info.subPluginInfos != null && info.subPluginInfos.size() > 0) {
                        for (PluginInfo subInfo : info.subPluginInfos) {
                            if ("Y".equalsIgnoreCase(subInfo.hasMessage)) {
                                pluginUids.add(subInfo.pluginUid);
                            }
                        }
                    }
                } else if (info != null && "Y".equalsIgnoreCase(info.hasMessage)) {
                    pluginUids.add(info.pluginUid);
                }
            }
        }
        return pluginUids;
    }

    /**
     * Decodes twice: first with inJustDecodeBounds to read only the size, then for real. The
     * sample size is the smaller of the two integer ratios, so both decoded sides stay at least as
     * large as their targets. Example: a 1000x600 image for 200x200 gives ratios 5 and 3, so
     * inSampleSize is 3. Both targets must be non-zero or the division throws ArithmeticException.
     * An image smaller than the target gives ratio 0, which the decoder treats as 1.
     */
    public static Bitmap loadScaledBitmap(int resId, int dstWidth, int destHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeResource(JarResources.getResources(), resId, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int widthRatio = width / dstWidth;
        int heightRatio = height / destHeight;
        options.inSampleSize = widthRatio < heightRatio ? widthRatio : heightRatio;
        options.inJustDecodeBounds = false;
        return NBSBitmapFactoryInstrumentation.decodeResource(JarResources.getResources(), resId, options);
    }

    /**
     * Returns "" when the cursor is null or the key is empty, and null when the cursor has no such
     * column. Otherwise it returns the column's string passed through OprMsgTable.decrypt. The
     * method is synchronized on the AnydoorUtils class, so concurrent calls run one at a time.
     */
    private synchronized static String getCursorString(Cursor c, String key) {
        String ret = "";
        if (c != null && !TextUtils.isEmpty(key)) {
            int inx = c.getColumnIndex(key);
            if (inx < 0) {
                ret = null;
            } else {
                ret = OprMsgTable.decrypt(c.getString(inx));
            }
        }
        return ret;
    }

    /**
     * Requires devicedId, deviceType, osVersion, appId, appVersion and sdkVersion to be non-empty.
     * userId is not checked, so an info without a user still counts as complete. A null info is
     * incomplete.
     */
    public static boolean isInfoComplete(AnydoorInfo info) {
        boolean isComplete = true;
        if (info == null) {
            isComplete = false;
        } else if (TextUtils.isEmpty(info.devicedId)) {
            isComplete = false;
        } else if (TextUtils.isEmpty(info.deviceType)) {
            isComplete = false;
        } else if (TextUtils.isEmpty(info.osVersion)) {
            isComplete = false;
        } else if (TextUtils.isEmpty(info.appId)) {
            isComplete = false;
        } else if (TextUtils.isEmpty(info.appVersion)) {
            isComplete = false;
        } else if (TextUtils.isEmpty(info.sdkVersion)) {
            isComplete = false;
        }
        return isComplete;
    }

    /**
     * Adds the seven info fields under their request keys, userId included. A null info yields an
     * empty parameter set rather than null.
     */
    public static HFRequestParam buildRequestParams(AnydoorInfo info) {
        HFRequestParam params = new HFRequestParam();
        if (info != null) {
            params.addParams("userId", info.userId);
            params.addParams("deviceId", info.devicedId);
            params.addParams("deviceType", info.deviceType);
            params.addParams("osVersion", info.osVersion);
            params.addParams("appId", info.appId);
            params.addParams("appVersion", info.appVersion);
            params.addParams("sdkVersion", info.sdkVersion);
        }

        return params;
    }

    /**
     * Returns false for a null context or an empty name without asking the PackageManager.
     * GET_UNINSTALLED_PACKAGES makes the lookup also find packages removed with their data kept,
     * so those count as installed. A missing package surfaces as NameNotFoundException and maps to
     * false.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        if (ctx == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        boolean installed = false;
        try {
            ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } catch (NullPointerException e) {
            installed = false;
        }
        return installed;
    }

}
