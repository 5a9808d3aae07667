/*
 * Constants for the operate magnet: the manifest file name, JSON key names and a size value.
 */
package com.pingan.anydoor.module.plugin.model;

public class CenterPluginConstants {

	/**
	 * 运营磁贴相关
	 */
	public final static String OPERATE_MANIFAST = "/manifest.json";
	/**
	 * These match the literal keys that ManifestCallback and requestOperateMagnet read from their
	 * responses.
	 */
	public final static String OPERATE_MD5 = "md5";
	public final static String OPERATE_NAME = "name";
	public final static String OPERATE_BODY = "body";
	public final static String OPERATE_START_TIME = "startTime";
	public final static String OPERATE_END_TIME = "endTime";
	public final static String OPERATE_BASE_URL = "resourceBaseURL";

	public static final int OPERATE_SIZE = 256;
}
