/*
 * Holds one ad entry as filled in by PluginAdInfo$$JsonObjectMapper. It is Serializable so that
 * PluginAdManager can save the whole list to a file and load it back. The nested AdLocation and
 * AdType classes hold the string values the location and type fields are compared against. The
 * mapper does not check incoming values against these constants, so any string the server sends is
 * stored as it is.
 */
package com.pingan.anydoor.module.pluginad.model;

import com.garnonia.hyperion.core.hfjson.annotation.HFJsonField;
import com.garnonia.hyperion.core.hfjson.annotation.HFJsonObject;

import java.io.Serializable;

@HFJsonObject(fieldDetectionPolicy = HFJsonObject.FieldDetectionPolicy.NONPRIVATE_FIELDS)
public class PluginAdInfo implements Serializable{
	
	/**
	 * Plain strings compared with getLocation(); the server value is stored without a check.
	 */
	public static class AdLocation {
		// 一账通展示广告位
		public static final String AD_LOCATION_YZT = "toa_show";
		
		// 任意门sdk展示广告位
		public static final String AD_LOCAIONT_TOP = "plugin_up";
		
		// 底部悬浮
		public static final String AD_LOCATION_BOTTOM = "plugin_down";
		
		/**
		 * Used alongside AD_LOCATION_YZT for the second placement, under its own string value.
		 */
		public static final String AD_LOCATION_YZT_ANYDOOR = "toa_sdk_show";
	}
	
	/**
	 * Plain strings to compare with getType().
	 */
	public static class AdType {
		// IMG类型
		public static final String AD_TYPE_IMG = "img";
		// HTML类型
		public static final String AD_TYPE_HTML = "html";
		// TXT类型
		public static final String AD_TYPE_TXT = "txt";
	}
	

	@HFJsonField
	private String adCode;

	@HFJsonField
	private String context;

	/**
	 * Kept in the same order as url so that index i of each array belongs to the same ad image.
	 */
	@HFJsonField
	private String[] imgUrl;

	@HFJsonField
	private String location;

	@HFJsonField
	private String pluginId;

	/**
	 * Kept as a string, so any numeric order has to be parsed by the caller.
	 */
	@HFJsonField
	private String position;

	@HFJsonField
	private String targetPluginId;

	@HFJsonField
	private String type;

	@HFJsonField
	private String[] url;

	@HFJsonField
	private String userState;

	/**
	 * 广告代码
	 */
	public String getAdCode() {
		return adCode;
	}

	/**
	 * 广告文本内容
	 */
	public String getContext() {
		return context;
	}

	/**
	 * 多张图片Url,顺序对应点击URL对应的顺序
	 */
	public String[] getImgUrl() {
		return imgUrl;
	}

	/**
	 * 广告位【plugin_up：主页顶部、plugin_down：插件下面都有】
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * 插件id
	 */
	public String getPluginId() {
		return pluginId;
	}

	/**
	 * 广告顺序,倒序展示
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * 目标插件ID
	 */
	public String getTargetPluginId() {
		return targetPluginId;
	}

	/**
	 * 广告类型【img，txt，html】
	 */
	public String getType() {
		return type;
	}

	/**
	 * 点击跳转URL
	 */
	public String[] getUrl() {
		return url;
	}

	/**
	 * 用户状态
	 */
	public String getUserState() {
		return userState;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public void setContext(String context) {
		this.context = context;
	}

	/**
	 * The setters store the array as given, without copying it, so later changes by the caller
	 * show through the getters.
	 */
	public void setImgUrl(String[] imgUrl) {
		this.imgUrl = imgUrl;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setTargetPluginId(String targetPluginId) {
		this.targetPluginId = targetPluginId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String[] url) {
		this.url = url;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}

}
