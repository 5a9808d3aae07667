/*
 * Caches SharedPreferences files in memory and writes changes back in the background. Each file
 * name maps to its own key/value map in cache, and loadFile fills that map from the file's getAll
 * the first time a getter or setter touches the name. Setters update the map on the caller's
 * thread, then queue an AsyncTask whose commit runs under LOCK; removals follow the same path.
 * Getters read only the map and fall back to a default when the key is missing or holds another
 * type. getPrefsName picks the default file, and subclasses may override it.
 */
package com.garrira.android.cache2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;

import com.garrira.android.common.component.GlobalApp;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;

/**
 * Share preferences wrapper class, the function of this class is quite like 'SharedPreferences',
 * but values are cached in memory and written to 'SharedPreferences' in background.
 * Save type supports float, int, long, String and boolean.
 */
public class PrefsManagerV2 {
	
	private static final String TAG = PrefsManagerV2.class.getSimpleName();

	/**
	 * Held around every commit, both in commitValues and in the removal task, so no two editors on
	 * these files commit at the same moment.
	 */
	static final Object LOCK = new Object();
	
	private volatile boolean initialized = false;
	
	/**
	 * Maps each file name to that file's entries. Values are never null, because ConcurrentHashMap
	 * rejects null keys and values; that is why loadFile and writeValuesAsync filter nulls out.
	 */
	private ConcurrentMap<String, ConcurrentMap<String, Object>> cache;

	private static PrefsManagerV2 instance = null;
	
	public interface ResultCallback {
		public void onResult(Boolean result);
	}
	
	/**
	 * Only builds the empty cache and logs how long that took. No file is read until first use.
	 */
	protected PrefsManagerV2() {
		long beginTime = SystemClock.uptimeMillis();
		
		cache = new ConcurrentHashMap<String, ConcurrentMap<String, Object>>();

		initialized = true;
		
		long endTime = SystemClock.uptimeMillis();
		Logger.info(TAG, "PrefsManagerV2V2 take " + (endTime - beginTime) + " ms to init");
	}
	
	public synchronized static PrefsManagerV2 getInstance() {
		if (instance == null) {
			instance = new PrefsManagerV2();
		}
		return instance;
	}
	
	/**
	 * Child class may override this function and specify a custom file name.
	 * @return	preferences file name
	 */
	protected String getPrefsName(){
		// use default preferences file when this method is not overriden
		return "garrira";
	}
	
	/**
	 * Opens the named preferences file in MODE_PRIVATE through the application context obtained
	 * from GlobalApp.
	 */
	final SharedPreferences getPrefs(String fileName){
		return GlobalApp.getApp().getSharedPreferences(fileName, Activity.MODE_PRIVATE);
	}
	
	// getters & setters for basic types
	
	public void setInt(String key, int value) {
		setIntInFile(getPrefsName(), key, value);
	}
	
	/**
	 * Wraps the pair in a one-entry map and saves it with no callback. The long, String and
	 * boolean setters follow the same pattern.
	 */
	public void setIntInFile(String prefsName, String key, int value) {
		HashMap<String, Integer> values = new HashMap<String, Integer>();
		values.put(key, value);
		saveValues(null, prefsName, values);
	}
	
	public void setLong(String key, long value) {
		setLongInFile(getPrefsName(), key, value);
	}

	public void setLongInFile(String prefsName, String key, long value) {
		HashMap<String, Long> values = new HashMap<String, Long>();
		values.put(key, value);
		saveValues(null, prefsName, values);
	}
	
	public void setString(String key, String value) {
		setStringInFile(getPrefsName(), key, value);
	}

	public void put(String key, String value) {
		setString(key, value);
	}

	
	public void setStringInFile(String prefsName, String key, String value) {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put(key, value);
		saveValues(null, prefsName, values);		
	}
	
	public void setBoolean(String key, boolean value) {
		setBooleanInFile(getPrefsName(), key, value);
	}
	
	public void setBooleanInFile(String prefsName, String key, boolean value) {
		HashMap<String, Boolean> values = new HashMap<String, Boolean>();
		values.put(key, value);
		saveValues(null, prefsName, values);
	}
	
	/**
	 * Returns once the cache holds the new values, while the disk write finishes later. If a
	 * callback is given, it receives the commit result on the main thread through onPostExecute.
	 */
	public<T> void saveValues(ResultCallback callback, String prefsName, HashMap<String, T> values){
		writeValuesAsync(callback, prefsName, values);
	}

	public int getInt(String key) {
		return getIntInFileOrDefault(getPrefsName(), key, 0);
	}
	
	public int getIntOrDefault(String key, int defaultValue) {
		return getIntInFileOrDefault(getPrefsName(), key, defaultValue);
	}
	
	public int getIntInFile(String prefsName, String key) {
		return getIntInFileOrDefault(prefsName, key, 0);
	}
	
	/**
	 * The cache keeps values in the type they were written with. A key saved with setString("n",
	 * "5") reads as 0 here, because "5" is not an Integer and getValue returns null.
	 */
	public int getIntInFileOrDefault(String prefsName, String key, int defaultValue) {
		Integer result = getValue(prefsName, key, Integer.class);
		
		return result != null ? result : defaultValue;
	}
	
	public long getLong(String key) {
		return getLongInFileOrDefault(getPrefsName(), key, 0L);
	}
	
	public long getLongOrDefault(String key, long defaultValue) {
		return getLongInFileOrDefault(getPrefsName(), key, defaultValue);
	}
	
	public long getLongInFileOrDefault(String prefsName, String key, long defaultValue) {
		Long result = getValue(prefsName, key, Long.class);
		
		return result != null? result : defaultValue;
		
	}
	
	public String getString(String key) {
		// A missing key reads as the empty string, not null.
		return getStringInFileOrDefault(getPrefsName(), key, "");
	}
	
	public String getStringOrDefault(String key, String defaultValue) {
		return getStringInFileOrDefault(getPrefsName(), key, defaultValue);
	}
	
	public String getStringInFile(String prefsName, String key) {
		return getStringInFileOrDefault(prefsName, key, "");
	}
	
	public String getStringInFileOrDefault(String prefsName, String key, String defaultValue) {
		String value = getValue(prefsName, key, String.class);		
		return value == null?defaultValue:value;
	}
	
	/**
	 * Returns a boxed Boolean. With the false default it is never null; it can be null only when a
	 * null default is passed to getBooleanOrDefault.
	 */
	public Boolean getBoolean(String key) {
		return getBooleanInFileOrDefault(getPrefsName(), key, false);
	}
	
	public Boolean getBooleanOrDefault(String key, Boolean defaultValue) {
		return getBooleanInFileOrDefault(getPrefsName(), key, defaultValue);
	}
	
	public Boolean getBooleanInFileOrDefault(String prefsName, String key, Boolean defaultValue) {
		Boolean value = getValue(prefsName, key, Boolean.class);		
		return value == null?defaultValue:value;
	}
	
	public boolean contains(String key) {
		return containsInFile(getPrefsName(), key);
	}
	
	/**
	 * Checks only the in-memory map. If no getter or setter has loaded prefsName yet, the answer
	 * is false whatever the file holds.
	 */
	public boolean containsInFile(String prefsName, String key) {
		ConcurrentMap<String, Object> file = cache.get(prefsName);
		return file != null? file.containsKey(key):false;
	}
	
	
	public void removeKeys(String ... keys){
		removeKeysInFile(null, getPrefsName(), keys);
	}
	
	/**
	 * Keys leave the cache immediately, but the disk removal happens later in the background with a
	 * synchronous commit. The callback always receives true.
	 */
	public void removeKeysInFile(final ResultCallback callback, final String prefsName, final String ... keys){
		// Removal from the map happens now, on the caller's thread, so getters stop seeing the
		// keys before the disk commit. If the file was never loaded, only the disk copy is edited.
		ConcurrentMap<String, Object> file = cache.get(prefsName);
		if(file != null){
			for(String key : keys){
				file.remove(key);
			}
		}
		
		AsyncTask<Object, Void, Boolean> task = new AsyncTask<Object, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Object... params) {
				synchronized (LOCK) {
					SharedPreferences prefs = getPrefs(prefsName);
					SharedPreferences.Editor editor = prefs.edit();
					if(keys != null){
						for(String key : keys){
							editor.remove(key);
						}
					}
					
					editor.commit();
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				
				if(callback != null){
					callback.onResult(true);
				}
			}
			
		};
		
		// From API 11 on, tasks run on the shared SERIAL_EXECUTOR, so writes and removals run one
		// at a time in call order. LOCK keeps their commits from overlapping.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Executor executor = AsyncTask.SERIAL_EXECUTOR;
			Object[] params = new Object[0];
			// task is always an AsyncTask, so the NBSAsyncTaskInstrumentation branch is the one
			// that runs.
			if (!(task instanceof AsyncTask)) {
				task.executeOnExecutor(executor, params);
			} else {
				NBSAsyncTaskInstrumentation.executeOnExecutor((AsyncTask) task, executor, params);
			}
		} else {
			Object[] params = new Object[0];
			if (!(task instanceof AsyncTask)) {
				task.execute(params);
			} else {
				NBSAsyncTaskInstrumentation.execute((AsyncTask) task, params);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private ConcurrentMap<String, Object> loadFile(String prefsName){
		// Copies getAll into a fresh concurrent map, skipping null keys and values, and stores it
		// under prefsName, replacing any map already cached there.
		SharedPreferences prefs = getPrefs(prefsName);
		ConcurrentMap<String, Object> value = new ConcurrentHashMap<String, Object>();
		Map<String, Object> values = (Map<String, Object>)prefs.getAll();
		if (values != null) {
			Set<Map.Entry<String, Object>> entries = values.entrySet();
			if (entries != null) {
				for (Map.Entry<String, Object> entry : entries) {
					if (entry != null && entry.getKey() != null && entry.getValue() != null) {
						value.put(entry.getKey(), entry.getValue());
					}
				}
			}
		}
		cache.put(prefsName, value);
		
		return value;
	}
	
	protected<T extends Object> T getValue(String prefsName, String key, Class<T> clazz){
		
		// The first access to a file name loads it on the calling thread, so this call can wait
		// for the file to be read.
		ConcurrentMap<String, Object> file = cache.get(prefsName);
		if(file == null){
			file = loadFile(prefsName);
			cache.put(prefsName, file);
		}

		Object value = file.get(key);
		// isInstance is false for null, so a missing key and a type mismatch both yield null.
		// Example: a Float stored under the key and read with Long.class returns null.
		return !clazz.isInstance(value)?null:clazz.cast(value);
	}
	
	@SuppressWarnings("unchecked")
	private<T> void writeValuesAsync(final ResultCallback callback, final String prefsName, final HashMap<String, T> values){
		// Loading before writing means the file's other keys are already in the map when getters
		// read it.
		ConcurrentMap<String, Object> file = cache.get(prefsName);
		if(file == null){
			file = loadFile(prefsName);
			cache.put(prefsName, file);
		}
		
		Set<Map.Entry<String, T>> entries = values.entrySet();
		for(Map.Entry<String, T> entry : entries){
			// Entries with an empty key or a null value are left out of the cache only;
			// commitValues still receives the whole values map.
			if(StringUtils.isNotEmpty(entry.getKey()) && entry.getValue() != null){
				file.put(entry.getKey(), entry.getValue());
			}
		}
			
		// do writing operation on another thread
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>(){

			@Override
			@SuppressWarnings("unchecked")
			protected Boolean doInBackground(Void... params) {		
				// Runs on the background thread and reads values there, so the map passed to
				// saveValues is read again after that call has returned.
				return commitValues(prefsName, values);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				if(callback != null){
					callback.onResult(result);
				}
			}
		};
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Executor executor = AsyncTask.SERIAL_EXECUTOR;
			Void[] params = new Void[0];
			if (!(task instanceof AsyncTask)) {
				task.executeOnExecutor(executor, params);
			} else {
				NBSAsyncTaskInstrumentation.executeOnExecutor((AsyncTask) task, executor, params);
			}
		} else {
			Void[] params = new Void[0];
			if (!(task instanceof AsyncTask)) {
				task.execute(params);
			} else {
				NBSAsyncTaskInstrumentation.execute((AsyncTask) task, params);
			}
		}
	}
	
	private<T> Boolean commitValues(String prefsName, HashMap<String, T> values) {
		boolean result = true;

		// commits from different threads are serialized on LOCK
		synchronized (LOCK) {
			SharedPreferences prefs = getPrefs(prefsName);
			SharedPreferences.Editor editor = prefs.edit();
			
			// An empty map skips the loop but still commits an empty edit, and that commit's
			// result is returned.
			if(values != null && values.size() > 0){
				Set<Map.Entry<String, T>> entries = values.entrySet();
				for(Map.Entry<String, T> entry : entries){
					// Once one putValue returns false, && short-circuits: later entries are not
					// put and the commit is skipped. Example: a batch holding a Double alongside
					// valid Integer entries returns false and writes nothing to disk.
					result = result && putValue(editor, entry.getKey(), entry.getValue());
				}
			}
			result = result ? editor.commit():false;
		}

		return result;
	}
	
	private<T> Boolean putValue(SharedPreferences.Editor editor, String key, T value){
		boolean result = true;

		// Float, Integer, Long, String and Boolean map to the matching put method. Null and every
		// other type, such as Double, give false.
		if (value instanceof Float) {
			editor.putFloat(key, (Float)value);
		}else if(value instanceof Integer){
			editor.putInt(key, (Integer)value);
		}else if(value instanceof Long){
			editor.putLong(key, (Long)value);
		}else if(value instanceof String){
			editor.putString(key, (String)value);
		}else if(value instanceof Boolean){
			editor.putBoolean(key, (Boolean)value);
		}else{
			result = false;
		}
		
		return result;
	}

	/**
	 * Returns the live map for prefsName, loading it if absent. Changes made to it alter what
	 * getters return but start no disk write. An empty name gets a new empty map that is not
	 * stored.
	 */
	public ConcurrentMap<String, Object> getCache(String prefsName) {
		if (StringUtils.isEmpty(prefsName)){
			return new ConcurrentHashMap<>();
		}
		if (cache == null) {
			cache = new ConcurrentHashMap<>();
			// After a null cache, the default "garrira" file is loaded as well, even when another
			// name was asked for.
			loadFile("garrira");
		}
		if (cache.get(prefsName) == null) {
				loadFile(prefsName);
		}

		return cache.get(prefsName);
	}
	
	
}
