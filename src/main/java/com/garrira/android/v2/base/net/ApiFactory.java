package com.garrira.android.v2.base.net;

/**
 * Services under the converter names some callers use, as ApiClient.requestAs.
 */
public class ApiFactory {

    public enum ConverterType {
        String,
        Bitmap,
        File,
        Json
    }

    public static <T> T create(Class<T> clazz, ConverterType converterType) {
        return ApiClient.requestAs(clazz, ApiClient.ResponseType.valueOf(converterType.name()));
    }
}
