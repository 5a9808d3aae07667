/*
 * Top-level shape of the ad response. PluginAdManager reads only body.data; code and message are
 * filled in when parsed, but nothing in PluginAdManager checks them before the list is used.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.garnonia.hyperion.core.hfjson.annotation.HFJsonField;
import com.garnonia.hyperion.core.hfjson.annotation.HFJsonObject;

@HFJsonObject(fieldDetectionPolicy=HFJsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PluginAdJsonContent {
	@HFJsonField
	private String code;

	@HFJsonField
	private String message;

	@HFJsonField
	private PluginAdBody body;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public PluginAdBody getBody() {
		return body;
	}

	public void setBody(PluginAdBody body) {
		this.body = body;
	}

}
