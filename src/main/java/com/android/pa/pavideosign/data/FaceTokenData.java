package com.android.pa.pavideosign.data;

import com.google.gson.JsonElement;

/**
 * Envelope of the get-token answer; result holds the TokenDataModel.
 */
public class FaceTokenData {
    public String code;
    public String subcode;
    public String message;
    public JsonElement result;
}
