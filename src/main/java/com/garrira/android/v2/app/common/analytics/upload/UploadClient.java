/*
 * Sends event data to the report API. One call gzips a JSON string and base64-encodes it into a
 * text body; the other passes a string field map to the public-config request.
 */
package com.garrira.android.v2.app.common.analytics.upload;

import android.util.Base64;

import com.garrira.android.v2.app.api.DataReportApi;
import com.garrira.android.v2.app.common.analytics.util.GzipUtils;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.StringCallback;
import com.garrira.android.v2.base.net.callback.ResponseCallback;

import java.io.IOException;
import java.util.Map;

import retrofit.http.FieldMap;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedString;

public class UploadClient {

    /**
     * The callback receives the network result. If compression throws an IOException, the error is
     * only printed and no callback method runs.
     */
    public static void uploadCompressed(String json, StringCallback callback) {
        try {
            byte[] compressed = GzipUtils.compress(json);
            // NO_WRAP keeps the base64 text on a single line with no newline characters inside the
            // request body.
            String base64 = Base64.encodeToString(compressed, Base64.NO_WRAP);
            new TypedByteArray("application/octet-stream", compressed);
            ApiClient.request(DataReportApi.class).reportData(new TypedString(base64), callback);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The map is sent as form fields, one entry per field.
     */
    public static void uploadFields(@FieldMap Map<String, String> fields, ResponseCallback callback) {
        ApiClient.request(DataReportApi.class).getPublicConfig(fields, callback);
    }
}
