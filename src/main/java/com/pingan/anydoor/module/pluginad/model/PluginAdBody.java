/*
 * Holds the list of ads from the response body; PluginAdBody$$JsonObjectMapper fills it and
 * PluginAdManager reads it through getData.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.garnonia.hyperion.core.hfjson.annotation.HFJsonField;
import com.garnonia.hyperion.core.hfjson.annotation.HFJsonObject;

import java.util.ArrayList;

@HFJsonObject(fieldDetectionPolicy = HFJsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PluginAdBody {
	@HFJsonField
	private ArrayList<PluginAdInfo> data;

	public ArrayList<PluginAdInfo> getData() {
		return data;
	}

	public void setData(ArrayList<PluginAdInfo> data) {
		this.data = data;
	}

}
