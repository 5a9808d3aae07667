/*
 * Uploads a JPEG image as a raw octet-stream body, with its metadata carried in the query string
 * that buildUrl assembles onto the media upload URL.
 */
package com.garrira.android.v2.app.common.request;

import com.garrira.android.codec.UrlBuilder;
import com.garrira.android.v2.app.api.RawBodyUrlApi;
import com.garrira.android.v2.base.net.ApiClient;
import com.garrira.android.v2.base.net.StringCallback;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import retrofit.mime.TypedByteArray;

public class MediaUploader {

    public static void uploadImage(byte[] data, StringCallback callback) {
        // Null or empty data returns without sending anything and without calling the callback.
        if (data == null || data.length == 0) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("mediaType", "image");
        params.put("type", "private");
        params.put("fileType", "jpeg");
        params.put("duration", "0");
        params.put("source", "ANDROID");
        // fileSize is the byte count as text; for example, 2048 bytes gives "2048".
        params.put("fileSize", String.valueOf(data.length));
        String url = buildUrl(UrlBuilder.buildMediaUrl("media/m-upload"), params);

        // The image bytes travel as the raw body while all metadata stays in the URL.
        ApiClient.request(RawBodyUrlApi.class)
                .postRawByUrl(url, new TypedByteArray("application/octet-stream", data), callback);
    }

    private static String buildUrl(String baseUrl, Map<String, String> params) {
        StringBuffer sb = new StringBuffer();
        sb.append(baseUrl);
        // With null params the base URL is returned without a "?".
        if (params == null) {
            return sb.toString();
        }
        try {
            sb.append("?");

            // Entries follow HashMap iteration order, so parameter order in the URL varies; {a=1}
            // yields base?a=1& and then base?a=1 after the trim, and an empty map leaves a lone
            // "?" that the trim removes.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                // Only values are URL-encoded as UTF-8, while keys are appended as given; a null
                // value would throw here and leave wrapped below.
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                sb.append("&");
            }
            // 去掉末尾多余的分隔符
            sb.setLength(sb.length() - 1);
        } catch (Exception e) {
            // Any failure while building the query becomes an unchecked RuntimeException.
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

}
