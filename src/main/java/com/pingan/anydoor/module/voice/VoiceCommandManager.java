/*
 * Fetches the server's list of voice commands at most once per calendar day, stores each command
 * encrypted in the t_voice table, and looks a command up by its spoken key. fetchVoiceCommands
 * checks the last request time saved in preferences, then the configured URL, the network and the
 * completeness of the host info, and only then sends the request. The response callback parses the
 * JSON, replaces the table rows and saves the current time, while every failure path resets the
 * saved time to zero so the next call tries again. findCommandByKey reads back what the fetch
 * wrote, using the same encrypt/decrypt pair so that stored and searched keys match.
 */
package com.pingan.anydoor.module.voice;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.garnonia.hyperion.core.hfasynchttp.http.HFRequestParam;
import com.garnonia.hyperion.core.hfdatabase.HFDBResultSet;
import com.garnonia.hyperion.core.hfjson.HFJson;
import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.PAAnydoor;
import com.pingan.anydoor.common.ADConfigManager;
import com.pingan.anydoor.common.http.HttpCallback;
import com.pingan.anydoor.common.model.AnydoorInfo;
import com.pingan.anydoor.common.utils.CommonTools;
import com.pingan.anydoor.common.utils.PreferencesUtils;
import com.pingan.anydoor.module.voice.model.VoiceCommadContent;
import com.pingan.anydoor.module.voice.model.VoiceCommandMapperInfo;
import com.pingan.anydoor.module.voice.model.VoiceData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class VoiceCommandManager {
	private static final String TAG = "VoiceCommandList";
	private static final String SUCCESS_CODE = "0";
	
	/**
	 * Overwritten with the configured command URL on each fetch that gets past the daily check.
	 */
	private String url;
	private static final long DEFAULT_TIME = 0L;
	/**
	 * Preference key under which the millisecond time of the last successful fetch is kept; zero
	 * means fetch again.
	 */
	private static String REQUEST_TIME_PREF_KEY = "voiceCommandRequest";
	private static VoiceCommandManager instance;
	private static final class SingletonHolder{
		private static final VoiceCommandManager instance = new VoiceCommandManager();
	}
	public static VoiceCommandManager getInstance(){
		return SingletonHolder.instance;
	}
	
	private VoiceCommandManager(){
		
	}
	
	/**
	 * Returns early, sending nothing, when today's fetch already succeeded, the URL is empty, the
	 * network type is "INVALID" or the host info is incomplete.
	 */
	public void fetchVoiceCommands() {
		Context context = PAAnydoor.getInstance().getContext();
		long lastRequestTime = DEFAULT_TIME;
		if(context != null){
			// With no context the time stays zero, which the daily check treats as not today, so
			// the request still goes ahead.
			lastRequestTime = context.getSharedPreferences("anyDoor_preferences", Context.MODE_PRIVATE).getLong(REQUEST_TIME_PREF_KEY, DEFAULT_TIME);
		}
		boolean isToady = CommonTools.isToday(lastRequestTime);
		HFLogger.i((new StringBuilder()).append(TAG).append("hxqvoice").toString(), (new StringBuilder()).append("isToady:").append(isToady).toString());
		if(isToady){
			return;
		}
		AnydoorInfo mAnydoorInfo = PAAnydoor.getInstance().getAnydoorInfo();
		url = ADConfigManager.getInstance().getConfigUrl("URL_VOICE_COMMAND");
		if (TextUtils.isEmpty(url)) {
			return;
		}
		
		String networkType = CommonTools.getNetworkType3(PAAnydoor.getInstance().getContext());
		if("INVALID".equals(networkType)){
			return;
		}
		if(!com.pingan.anydoor.common.db.AnydoorDbHelper.InitialConfigTable.isInfoComplete(mAnydoorInfo)){
			return;
		}
		HFRequestParam param = com.pingan.anydoor.common.db.AnydoorDbHelper.InitialConfigTable.buildRequestParam(mAnydoorInfo);
		HFLogger.i((new StringBuilder()).append(TAG).append("hxqvoice").toString(), (new StringBuilder()).append("\u8BED\u97F3\u6307\u4EE4\u63A5\u53E3\u8BF7\u6C42\u7684\u5730\u5740====").append(url).append("?").append(param).toString());
		com.pingan.anydoor.common.http.HttpClient2.getInstance().request(url, param, new HttpCallback() {
            @Override
            public void onSuccess(String content) {
            	HFLogger.i((new StringBuilder()).append(TAG).append("hxqvoice").toString(), (new StringBuilder()).append("request voice command success:").append(content).toString());
            	if(TextUtils.isEmpty(content)){
            		handleRequestFailure();
            		return;
            	}
            	
            	VoiceCommadContent commandContent = null;
				try {
					commandContent = HFJson.parse(content, VoiceCommadContent.class);
				} catch (IOException e) {
					HFLogger.e(TAG, e);
				}
				// A parse failure leaves commandContent null and is handled like a failed request.
				if(commandContent == null){
					handleRequestFailure();
				}else{
					String code = commandContent.getCode();
					// Only code "0" counts as success; a success with a null body or an empty
					// command list is also treated as a failure.
					if(SUCCESS_CODE.equals(code)){
						VoiceData commandMapperInfo = commandContent.getBody();
						if(commandMapperInfo == null){
							handleRequestFailure();
							return;
						}
						List<VoiceCommandMapperInfo> commandList = commandMapperInfo.getData();
						if(commandList != null && commandList.size() > 0){
							List<ContentValues> values = new ArrayList<ContentValues>();
							ContentValues value = null;
							String encKey = null;
							for (VoiceCommandMapperInfo command : commandList) {
								value = new ContentValues();
								value.put("type", com.pingan.anydoor.common.db.AnydoorDbHelper.OprMsgTable.encrypt(command.type));
								value.put("url", com.pingan.anydoor.common.db.AnydoorDbHelper.OprMsgTable.encrypt(command.url));
								// Only the first key of each command is stored, and a command with
								// no keys is stored with an empty key, which findCommandByKey
								// never matches because it ignores empty input.
								encKey = "";
								if(command.keys != null && command.keys.size() > 0){
									encKey = com.pingan.anydoor.common.db.AnydoorDbHelper.OprMsgTable.encrypt(command.keys.get(0));
								}
								value.put("key", encKey);
								value.put("ownerPluginId", com.pingan.anydoor.common.db.AnydoorDbHelper.OprMsgTable.encrypt(command.ownerPluginId));
								values.add(value);
							}
							// The new rows replace the t_voice table data as a whole, so commands
							// missing from this response do not survive.
							com.pingan.anydoor.common.db.DBManager.getInstance().replaceTableData("t_voice", null, values, 1);
							//保存本次请求时间
							long requestTime = System.currentTimeMillis();
							// The time is saved only after the table has been written, so a crash
							// before this point makes the next call fetch again.
							PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), REQUEST_TIME_PREF_KEY, requestTime);
						}else{
							handleRequestFailure();
						}
					}else{
						handleRequestFailure();
					}
				}
            }
            
            @Override
            public void onFailure(Throwable cause, String content) {
            	handleRequestFailure();
            }
        });
	}
	
	/**
	 * 请求失败，重置请求时间
	 */
	private static void handleRequestFailure() {
		HFLogger.i((new StringBuilder()).append(TAG).append("hxqvoice").toString(), (new StringBuilder()).append("request voice command fail").toString());
		PreferencesUtils.putLong(PAAnydoor.getInstance().getContext(), REQUEST_TIME_PREF_KEY, DEFAULT_TIME);
	}

	/**
	 * Puts a slash before each LIKE wildcard, so "a%b_c" becomes "a/%b/_c"; null passes through
	 * unchanged.
	 */
	private static String escapeLikePattern(String pattern){
        if(pattern == null)
            return null;
        else
            return pattern.replace("%", "/%").replace("_", "/_");
    }

	/**
	 * Doubles single quotes and wraps the value, so it's becomes 'it''s'; null becomes the
	 * unquoted SQL literal NULL.
	 */
	private static String quoteSqlString(String value){
		if(value == null)
			return "NULL";
		return "'" + value.replace("'", "''") + "'";
	}
	
	/**
	 * Encrypts the key so it can match the encrypted key column, reads one row and decrypts its
	 * url, type, ownerPluginId and key into a new VoiceCommandMapperInfo. Returns null for an
	 * empty key, a null result set or no rows. The returned key list always holds exactly that one
	 * decrypted key. The database is opened and closed around every lookup.
	 */
	public VoiceCommandMapperInfo findCommandByKey(String key){
		if(!TextUtils.isEmpty(key)){
			String mKey = com.pingan.anydoor.common.db.AnydoorDbHelper.OprMsgTable.encrypt(key);
			String command = "select * from t_voice where key = " + quoteSqlString(escapeLikePattern(mKey));
			com.pingan.anydoor.common.db.DBManager.getInstance().open();
			HFDBResultSet resultSet = com.pingan.anydoor.common.db.DBManager.getInstance().execQuery(command);
			String url = null;
			String type = null;
			String ownerPluginId = null;
			List<String> keys = new ArrayList<String>();
			VoiceCommandMapperInfo commandInfo = null;
			if(resultSet != null){
				if(resultSet.getRowCount() > 0){
					url = com.pingan.anydoor.common.db.AnydoorDbHelper.OprMsgTable.decrypt(resultSet.getStringValue(resultSet.getColumnIndexByKey("url")));
	        		type = com.pingan.anydoor.common.db.AnydoorDbHelper.OprMsgTable.decrypt(resultSet.getStringValue(resultSet.getColumnIndexByKey("type")));
	        		ownerPluginId = com.pingan.anydoor.common.db.AnydoorDbHelper.OprMsgTable.decrypt(resultSet.getStringValue(resultSet.getColumnIndexByKey("ownerPluginId")));
	        		keys.add(com.pingan.anydoor.common.db.AnydoorDbHelper.OprMsgTable.decrypt(resultSet.getStringValue(resultSet.getColumnIndexByKey("key"))));
	        		commandInfo = new VoiceCommandMapperInfo(type, url, keys, ownerPluginId);
				}
				// The result set is closed before the database itself, and only when the query
				// returned one.
				resultSet.close();
			}
			com.pingan.anydoor.common.db.DBManager.getInstance().close();
			return commandInfo;
		}
		return null;
	}
}
