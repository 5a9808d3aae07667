/*
 * Holds the string keys shared with the configuration code, fixed application IDs, and three
 * tables of URL names. OnlineURL gives names only: each constant's value is its own field name.
 * getConfigUrl passes such a name to reflection on OnlineURL_STG or OnlineURL_PRD, which by this
 * file both define a field for each of the 21 names. Renaming a field in any one table, or moving
 * or renaming the nested classes, makes those lookups return null with no compile-time error.
 */
package com.pingan.anydoor.common;

public class AnydoorConfigConstants {


	/**
	 * These two keys are both map keys set by the caller's arguments and tag keys matched in the
	 * parsed config file, so they must match the file's tag names.
	 */
	public static final String COMMON_CONFIG_ENVIRONMENT = "environment";
	public static final String COMMON_CONFIG_LOG_SWITCH = "logSwitch";
	/**
	 * Values stored from the file's common section are read with getConfig, which returns null
	 * when the file lacks the key.
	 */
	public static final String COMMON_CONFIG_VERSION = "version";
	public static final String COMMON_CONFIG_DATE = "date";
	public static final String URL_ONLINE_CONFIG = "AnyDoorRequestConfig";
	public static final String URL_PCENTER_MESSAGE = "pcenter_message_url_default";
	public static final String URL_PCENTER_ASSETS = "pcenter_assert_url_default";
	public static final String ANY_DOOR_RYM_GRZX = "PA01100000000_02_RYMGRZX";
	public static final String ANY_DOOR_GRZX = "PA01100000000_02_GRZX";
	public static final String ANY_DOOR_F_GRZX = "PA01100000000_02_GRZX_F";
	public static final String ANY_DOOR_AD = "PA01100000000_02_AD";
	public static final String ANY_DOOR_FUBIAO = "PA01100000000_02_FUBIAO";

	public static final String YZT_KEY = "yztkey";

	public static final String ANY_DOOR_CACHE_APPID = "PA01100000000_01_SDK";
	
	/**
	 * Pass these to getConfigUrl; each value must stay equal to the field name in both environment
	 * tables because it is looked up by name through reflection.
	 */
	public static class OnlineURL {

		//安卓端统一网络配置文件
		public static final String URL_ANYDOOR_SWITCH_XML_ANDROID = "URL_ANYDOOR_SWITCH_XML_ANDROID";
		//TEST和生产都是这一个地址
		public static final String URL_ANYDOOR_SWITCH_XML_IOS = "URL_ANYDOOR_SWITCH_XML_IOS";
		public static final String URL_ANYDOOR_SWITCH_MAAM = "URL_ANYDOOR_SWITCH_MAAM";
		//获取插件列表
		public static final String URL_PLUGIN_LIST = "URL_PLUGIN_LIST";
		public static final String URL_PULL_MSG = "URL_PULL_MSG";
		/**
		 * Field lookup is case-sensitive, so this mixed-case name must be spelled the same way in
		 * all three tables.
		 */
		public static final String Url_PULL_MSG_V2 = "Url_PULL_MSG_V2";
		public static final String CHECK_LOGIN_STATUS = "CHECK_LOGIN_STATUS";
		public static final String URL_APP_LOADING_LIST = "URL_APP_LOADING_LIST";
		public static final String URL_GENERICCFG = "URL_GENERICCFG";
		/**
		 * 个人中心信息
		 */
		public static final String URL_PERSON_CENTER_INFO = "URL_PERSON_CENTER_INFO";
		public static final String URL_PLUGIN_AD = "URL_PLUGIN_AD";
		/**
		 * banner
		 */
		public static final String URL_BANNER = "URL_BANNER";
		public static final String URL_H5_LOGIN = "URL_H5_LOGIN";
		public static final String URL_H5_LOGIN_BY_PHONENUMBER = "URL_H5_LOGIN_BY_PHONENUMBER";
		public static final String URL_OPERATE_MAGNET = "URL_OPERATE_MAGNET";
		public static final String URL_VOICE_COMMAND = "URL_VOICE_COMMAND";
		public static final String URL_VOICE_PLATEFORM = "URL_VOICE_PLATEFORM";
		/**
		 * 离线缓存
		 */
		public static final String URL_OFFLINE_CACHE = "URL_OFFLINE_CACHE";
		/**
		 * 插件吐槽
		 */
		public static final String URL_PLUGIN_TUCAO = "URL_PLUGIN_TUCAO";
		public static final String URL_BULE_OPERATE_MSG = "URL_BULE_OPERATE_MSG";


		public static final String URL_GP_PUSHMESSAGE = "URL_GP_PUSHMESSAGE";
	}
	
	/**
	 * 测试环境url
	 */
	public static class OnlineURL_STG {

		public static final String URL_ANYDOOR_SWITCH_XML_ANDROID = "https://config-stg.example:9041/maam/sdkcfg/config/anydoor_config_android.xml";
		public static final String URL_GP_PUSHMESSAGE = "https://gateway-stg.example:58443/toa-mgw/rest/Simple/AppVersion/getSimpleAppVersion";
		/**
		 * Not a URL; getConfigUrl returns whatever string the field holds without checking its
		 * form.
		 */
		public static final String URL_ANYDOOR_SWITCH_XML_IOS = "anydoor_config_ios";
		public static final String URL_ANYDOOR_SWITCH_MAAM = "https://config-stg.example:9041/maam/isOpen.do";
		public static final String URL_APP_LOADING_LIST = "https://config-stg.example:9041/maam/getAppLoadingList.do";
		public static final String URL_GENERICCFG = "https://config-stg.example:9041/maam/getGenericCfg.do";
		public static final String URL_PLUGIN_LIST = "https://config-stg.example:9041/maam/getPluginList.do";
		/**
		 * 个人中心信息
		 */
		public static final String URL_PERSON_CENTER_INFO = "https://config-stg3.example:56443/pcenter/getuserInfo_center.do";
		public static final String URL_H5_LOGIN = "https://member-stg.example:43443/login/toaLogin.html";
		/**
		 * H5手机动态登录
		 */
		public static final String URL_H5_LOGIN_BY_PHONENUMBER = "https://member-stg.example:43443/upgrade/toaUpgrade.html";
		public static final String URL_PLUGIN_AD = "https://config-stg.example:9041/lottery/api/v2/getBannerListByAppId.do";

		public static final String URL_BANNER = "https://config-stg.example:9041/maam/banneropr/getSdkOperateBanner.do";

		public static final String URL_BULE_OPERATE_MSG = "https://config-stg.example:9041/maam/blueopr/getBlueOperationMsg.do";
		public static final String CHECK_LOGIN_STATUS = "https://auth-stg.example:40443/oauth2/v2/user/getuserprincipalbysign";
		public static final String URL_OPERATE_MAGNET = "https://config-stg.example:9041/maam/plugin/magnet/getOperationMagnet.do";

		public static final String URL_VOICE_COMMAND = "https://config-stg.example:9041/maam/config/getVoiceCommandMapperList.do";
		public static final String URL_VOICE_PLATEFORM = "https://voice-stg.example:48005/msp.do";
		/**
		 * 离线缓存
		 */
		public static final String URL_OFFLINE_CACHE = "http://203.0.113.10:13080/dmz/aopcore_dmz/manifest.mf";
		/**
		 * 插件吐槽
		 */
		public static final String URL_PLUGIN_TUCAO = "https://config-stg.example:9041/maam/buoy/getBuoyList.do";

		/**
		 * Same plain value as in the production table, so either environment gives this string.
		 */
		public static final String URL_PULL_MSG = "pullMsg";
		public static final String Url_PULL_MSG_V2 = "https://chat-stg.example:47843/pamip/v2/pullMsg.do";

	}

	/**
	 * 生产环境url
	 */
	public static class OnlineURL_PRD {


		public static final String URL_ANYDOOR_SWITCH_XML_ANDROID = "https://config.example/maam/sdkcfg/config/anydoor_config_android.xml";
		//TEST和生产都是这一个地址
		public static final String URL_ANYDOOR_SWITCH_XML_IOS = "anydoor_config_ios";
		public static final String URL_ANYDOOR_SWITCH_MAAM = "https://config.example/maam/isOpen.do";
		public static final String URL_PLUGIN_LIST = "https://config.example/maam/getPluginList.do";
		public static final String URL_GP_PUSHMESSAGE = "https://gateway.example/toa-mgw/rest/Simple/AppVersion/getSimpleAppVersion";
		/**
		 * 个人中心信息
		 */
		public static final String URL_PERSON_CENTER_INFO = "https://config.example/pcenter/getuserInfo_center.do";
		
		public static final String URL_APP_LOADING_LIST = "https://config.example/maam/getAppLoadingList.do";
		public static final String URL_GENERICCFG = "https://config.example/maam/getGenericCfg.do";
		public static final String URL_H5_LOGIN = "https://member.example/login/toaLogin.html";
		/**
		 * H5手机动态登录
		 */
		public static final String URL_H5_LOGIN_BY_PHONENUMBER = "https://member.example/upgrade/toaUpgrade.html";

		public static final String URL_PLUGIN_AD = "https://config.example/lottery/api/v2/getBannerListByAppId.do";

		public static final String URL_BANNER = "https://config.example/maam/banneropr/getSdkOperateBanner.do";

		public static final String URL_BULE_OPERATE_MSG = "https://config.example/maam/blueopr/getBlueOperationMsg.do";

		public static final String CHECK_LOGIN_STATUS = "https://member.example/oauth2/v2/user/getuserprincipalbysign";
		public static final String URL_OPERATE_MAGNET = "https://config.example/maam/plugin/magnet/getOperationMagnet.do";
		public static final String URL_VOICE_COMMAND = "https://config.example/maam/config/getVoiceCommandMapperList.do";
		public static final String URL_VOICE_PLATEFORM = "https://voice.example/msp.do";
		/**
		 * 离线缓存
		 */
		public static final String URL_OFFLINE_CACHE = "https://cache.example/dmz/aopcore_dmz/manifest.mf";
		/**
		 * 插件吐槽
		 */
		public static final String URL_PLUGIN_TUCAO = "https://config.example/maam/buoy/getBuoyList.do";


		public static final String URL_PULL_MSG = "pullMsg";
		public static final String Url_PULL_MSG_V2 = "https://chat.example:47843/pamip/v2/pullMsg.do";
	}
	
	/**
	 * All members are static, so instances carry no state of their own.
	 */
	public AnydoorConfigConstants(){
		
	}
}
