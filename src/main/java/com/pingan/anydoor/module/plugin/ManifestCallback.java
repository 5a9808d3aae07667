/*
 * Handles the response to the manifest request sent by PluginFileUtils.requestManifest, reading
 * the package name, used as a version, and its md5 from JSON. It appends the version to the
 * owner's resourceBaseUrl, then either starts an OperateZipThread to download the package or, when
 * the version matches the stored one and the files are already extracted, only reports the current
 * state. Empty bodies, parse errors and transport failures all call resetOperate on the owner.
 */
package com.pingan.anydoor.module.plugin;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.utils.PreferencesUtils;

import org.json.JSONObject;

final class ManifestCallback implements HttpCallback {
    private PluginFileUtils outer;
    ManifestCallback(PluginFileUtils outer){
        this.outer = outer;
    }
    @Override
    public void onSuccess(final String response) {
        HFLogger.i("OperatePluginManager",
                "request plugin success content=" + response);
        // TextUtils.isEmpty covers both null and the empty string, so either goes to the else
        // branch and resets.
        if (!TextUtils.isEmpty(response)) {
            try {
                final JSONObject json = NBSJSONObjectInstrumentation.init(
                        response);
                // getString throws JSONException when a key is absent, which lands in the catch
                // block below and resets.
                final String version = json.getString("name");
                final String md5 = json.getString("md5");
                if (md5 == null || version == null) {
                    outer.resetOperate();
                    HFLogger.i("OperatePluginManager", "getMainfest md5 or version is null");
                    return;
                }
                // The context used here is the one saved by requestOperateMagnet before the config
                // request.
                final String preVersion = PreferencesUtils
                        .getString3(outer.context,
                                "OperateVersion");
                // requestManifest set resourceBaseUrl to the bare base just before this request,
                // so it now holds one version segment, e.g. base a and name v2 give a/v2; the
                // download thread reads it later.
                outer.resourceBaseUrl = outer.resourceBaseUrl
                        + "/" + version;
                if (!version.equals(preVersion)) {

                    outer.zipThread = outer.new OperateZipThread(
                            version, md5);
                    outer.zipThread.start();
                } else {
                    // Same version: reuse the files only if index.html is present, otherwise
                    // download again.
                    if (outer.isZipExtracted()) {
                        outer.notifyOperateState();
                    } else {
                        outer.zipThread = outer.new OperateZipThread(
                                version, md5);
                        outer.zipThread.start();
                    }
                }
            } catch (final Exception e) {
                outer.resetOperate();
                HFLogger.i("OperatePluginManager", "Exception=" + e.toString());
            }
        } else {
            outer.resetOperate();
            HFLogger.i("OperatePluginManager", "getMainfest return null");
        }

    }

    @Override
    public void onFailure(final Throwable t, final String strMsg) {
        outer.resetOperate();
        HFLogger.i("OperatePluginManager", "getMainfest fail");
    }
}
