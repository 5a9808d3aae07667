/*
 * Holds the list that TucaoBody$$JsonObjectMapper reads from and writes to the "data" key; a null
 * list means the key is omitted on write.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.garnonia.hyperion.core.hfjson.annotation.HFJsonField;
import com.garnonia.hyperion.core.hfjson.annotation.HFJsonObject;

import java.util.ArrayList;

/**
 * Misstion: 返回消息BODY
 *
 */
@HFJsonObject(fieldDetectionPolicy = HFJsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class TucaoBody {
    @HFJsonField
    private ArrayList<TuchaoInfo> data;

    public ArrayList<TuchaoInfo> getData() {
        return data;
    }

    public void setData(ArrayList<TuchaoInfo> data) {
        this.data = data;
    }
}
