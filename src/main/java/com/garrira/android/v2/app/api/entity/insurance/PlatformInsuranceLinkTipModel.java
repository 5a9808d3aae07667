/*
 * Link tip data: a replacement link, a common description and a list of named links.
 */
package com.garrira.android.v2.app.api.entity.insurance;

import com.garrira.android.v2.base.net.model.JsonModel;

import java.util.List;

public class PlatformInsuranceLinkTipModel extends JsonModel {
	public String replaceLink;
	public List<Link> linkList;
	public String commonDesc;

	public static class Link {
		public String link;
		public String name;
	}
}
