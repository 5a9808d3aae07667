/*
 * Top-level response holder whose three properties are set and read by
 * TuchaoInfoJsonContent$$JsonObjectMapper. body is the only nested object, and it stays null when
 * the JSON omits it or gives a non-object value.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.garnonia.hyperion.core.hfjson.annotation.HFJsonField;
import com.garnonia.hyperion.core.hfjson.annotation.HFJsonObject;

/**
 * Misstion: 返回消息最外层
 *
 */
@HFJsonObject(fieldDetectionPolicy = HFJsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS_AND_ACCESSORS)
public class TuchaoInfoJsonContent {
    @HFJsonField
    private TucaoBody body;
    @HFJsonField
    private String code;
    @HFJsonField
    private String message;

    /**
     * Returns the stored TucaoBody itself, so changes made to its list show up in later
     * serialization.
     */
    public com.pingan.anydoor.module.pluginad.model.TucaoBody getBody() {
        return body;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setBody(com.pingan.anydoor.module.pluginad.model.TucaoBody body) {
        this.body = body;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
