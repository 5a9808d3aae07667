/*
 * A product tag with name, type and description, Serializable so product lists can carry it.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.io.Serializable;

public class InsuranceProductTagModel extends JsonModel implements Serializable{
	public String desc;
	public String type;
	public String name;
}
