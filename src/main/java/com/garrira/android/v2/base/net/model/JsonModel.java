/*
 * Base class whose subclasses round-trip themselves through Gson: getRawJsonString serializes this
 * instance, and getDataModel parses a string into a new object of the caller's runtime class.
 */
package com.garrira.android.v2.base.net.model;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

/**
 * 可以自行添加一些帮助方法，比如返回数据结果的toString等
 */
public class JsonModel {

    /**
     * 返回原始json字符串数据
     * @return 原始json字符串
     */
    public String getRawJsonString() {

        Gson gson = new Gson();
        String json = NBSGsonInstrumentation.toJson(gson, this);
        // A null serialization result becomes an empty string, so callers never receive null here.
        if (json == null) {
            json = "";
        }

        return json;
    }

    /**
     * 得到相应的数据类对象，请继承Json并返回数据类
     */
    public JsonModel getDataModel(String jsonStr) {

        Gson gson = new Gson();
        // getClass() yields the runtime subclass, so each subclass gets its own type back without
        // overriding; a new object is returned and this instance is left unchanged.
        final Class<? extends JsonModel> clazz = getClass();
        return (JsonModel) NBSGsonInstrumentation.fromJson(gson, jsonStr, clazz);
    }
}
