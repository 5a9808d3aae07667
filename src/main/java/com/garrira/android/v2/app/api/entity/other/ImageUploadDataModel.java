/*
 * Builds an image upload result by parsing an object's toString() text as JSON. Unlike the other
 * models it does not extend JsonModel, and its fields are filled by hand in the static converter.
 */
package com.garrira.android.v2.app.api.entity.other;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

public class ImageUploadDataModel {

    /**
     * {"id":9885414,"resultMsg":"图片上传成功","filesize":0,"filePath":"","resultId":""}
     */

    public int id;
    public String resultMsg;
    public int filesize;
    public String filePath;
    public String resultId;

    /**
     * Returns a new model on every call, never null. A null argument yields id 0, filesize 0 and
     * null strings. Missing keys read as 0 or "" through optInt and optString, so the input
     * {"id":5} gives id 5, filesize 0 and resultMsg "". Any exception from parsing is printed and
     * swallowed, so the model keeps its default values.
     */
    public static ImageUploadDataModel convertToImageUploadDataModel(Object resultData) {
        ImageUploadDataModel model = new ImageUploadDataModel();
        if (resultData != null) {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(resultData.toString());

                model.id = jsonObject.optInt("id");
                model.resultMsg = jsonObject.optString("resultMsg");
                model.filesize = jsonObject.optInt("filesize");
                model.filePath = jsonObject.optString("filePath");
                model.resultId = jsonObject.optString("resultId");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return model;
    }
}
