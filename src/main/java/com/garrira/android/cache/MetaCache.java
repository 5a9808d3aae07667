/*
 * Stores values on disk in a DiskLruCache where each entry has two slots: slot 0 holds a parcelled
 * MetaInfo and slot 1 holds the value. Instances are shared per cache directory through
 * getNamedInstance and are dropped from that registry on close. putInfo resolves a storage type,
 * writes both slots with MetaInfo.writeValue and then commits. A read first decodes the MetaInfo
 * from slot 0, then uses its type to decode slot 1 with readValue for parcelables or readValueOf
 * for the other types. Keys pass through toKey, and failures come back as false or null after
 * being printed.
 */
package com.garrira.android.cache;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import com.google.gson.Gson;
import com.garrira.android.DebugConfig;
import com.garrira.android.common.view.IoUtils;
import com.garrira.android.common.component.ByteArrayPool;
import com.garrira.android.util.Logger;
import com.garrira.android.util.helper.StringUtils;
import com.garrira.android.v2.base.net.model.JsonModel;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.internal.DiskLruCache;
import okhttp3.internal.DiskLruCache.Editor;
import okhttp3.internal.DiskLruCache.Snapshot;
import okhttp3.internal.io.FileSystem;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * 基于 DiskLruCache 实现的缓存设备.
 * <ul>
 *   <li> 支持大内容的缓存存储，比如多个 MB的图片 </li>
 *   <li> 支持 remove 和 增加 </li>
 *   <li> 可以定制缓存的大小. </li>
 *   <li> 每个缓存条目有2个value: 元数据和数据. </li>
 * </ul>
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MetaCache implements Closeable, Flushable {

	private final DiskLruCache diskCache;
	// Logging is on only when DebugConfig.devOverride is set; every log call checks TAG for null
	// first.
	private static final String TAG = DebugConfig.devOverride ? "rexy_cache" : null;
	// Created on first use by getGson and then reused for all JSON reads and writes.
	private static Gson gson = null;
	// Holds each Parcelable class's CREATOR once readValue has found it by reflection. Weak keys
	// keep this map from holding a class in memory.
	private static final WeakHashMap<Class, Parcelable.Creator> creators = new WeakHashMap<Class, Parcelable.Creator>(16);
	// Keyed by the absolute cache directory path, so every caller naming the same directory shares
	// one instance. Only touched while holding the MetaCache class lock.
	private static final Map<String, MetaCache> instances = new HashMap<String, MetaCache>(4);

	// 缓存数据类型
	private static final int METATYPE_DEFAULT = 0;
	// Type codes kept in MetaInfo.metaType. putInfo stores one code per entry, and 0 means the
	// value has no supported encoding.
	private static final int METATYPE_INPUTSTREAM = 1;
	private static final int METATYPE_STRING = 2;
	private static final int METATYPE_BYTES = 4;
	private static final int METATYPE_PARCELABLE = 8;
	private static final int METATYPE_SERIALIZABLE = 16;
	private static final int METATYPE_JSON = 32;

	/**
	 * 获取name=META-CACHE私有内置MetaCache实例。
	 * 
	 * @param context
	 * @return
	 */
	public static MetaCache getInstance(Context context) {
		// Passing null and 0 selects the META-CACHE directory and the 10 MB default.
		return MetaCache.getNamedInstance(context, null, 0);
	}

	/**
	 * 获取命名的按容量大小限制的MetaCache实例。
	 * 
	 * @param context
	 * @param name
	 *            缓存目录名，为空时使用META-CACHE
	 * @param maxSize
	 *            最大容量，不大于0时按10M处理
	 * @return
	 */
	public synchronized static MetaCache getNamedInstance(Context context, String name, long maxSize) {
		final File cacheFile = MetaCache.getCacheFile(context, StringUtils.isBlank(name) ? "META-CACHE" : name);
		final String key = cacheFile.getAbsolutePath();

		MetaCache instance = instances.get(key);

		// maxSize only matters when the instance is first created. A later call for the same
		// directory asking for 50 MB gets the existing instance with its original limit; the
		// default 10485760 is 10 × 1024 × 1024 bytes.
		if (instance == null) {
			if (maxSize <= 0) {
				maxSize = 10485760L; // 10M
			}

			instance = new MetaCache(cacheFile, maxSize);

			instances.put(key, instance);
		}

		return instance;
	}

	/**
	 * 元数据对象
	 */
	public static class MetaInfo implements Parcelable {
		/**
		 * Times are epoch milliseconds. They are equal when the entry was made with lifetime 0,
		 * which isExpired treats as never expiring.
		 */
		private long createTime = 0;
		private long expirationTime = 0;
		private int metaType = 0;
		private String key = null;

		/**
		 * readValue looks up this field by reflection. A subclass read through getInfoOfType must
		 * declare its own CREATOR, because getDeclaredField does not search superclasses.
		 */
		public static final Parcelable.Creator<MetaInfo> CREATOR = new Parcelable.Creator<MetaInfo>() {
			public MetaInfo createFromParcel(Parcel in) {
				return new MetaInfo(in);
			}

			public MetaInfo[] newArray(int size) {
				return new MetaInfo[size];
			}
		};

		public MetaInfo(Parcel in) {
			super();
			readFromParcel(in);
		}

		/**
		 * lifetime is added in milliseconds; created at 1000 with lifetime 500, the entry gets
		 * expirationTime 1500.
		 */
		public MetaInfo(String key, long lifetime) {
			this.key = key;
			this.createTime = System.currentTimeMillis();
			this.expirationTime = createTime + lifetime;
		}

		public MetaInfo(String key) {
			this(key, 0);
		}

		/**
		 * 
		 * @param metaType
		 *            缓存数据类型
		 * @return
		 */
		public MetaInfo setMetaType(int metaType) {
			this.metaType = metaType;
			return this;
		}

		public String getKey() {
			return key;
		}

		public long getCreateTime() {
			return createTime;
		}

		public boolean isExpired(long millis) {
			// With createTime 1000 and expirationTime 1500, isExpired(1500) is false and
			// isExpired(1501) is true. With lifetime 0 the two times are equal, and the result is
			// always false.
			return expirationTime != createTime && millis > expirationTime;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public void readFromParcel(Parcel in) {
			// The read order must mirror writeToParcel exactly, because a Parcel carries no field
			// names; adding a field means changing both methods.
			metaType = in.readInt();
			createTime = in.readLong();
			expirationTime = in.readLong();
			key = in.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flag) {
			dest.writeInt(metaType);
			dest.writeLong(createTime);
			dest.writeLong(expirationTime);
			dest.writeString(key);
		}

		protected boolean closeSink(BufferedSink sink, boolean result) {
			// Closing the buffered sink also closes the editor sink beneath it. The passed result
			// is returned so that each branch of writeValue can close and return in one statement.
			if (sink != null) {// 会自动关闭底层fd
				try {
					sink.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		protected <T> boolean writeValue(Sink sink, T value, int metaType) throws IOException,
				ClassNotFoundException {
			boolean result = false;

			// Each branch writes its own encoding and then closes the sink. An unrecognised code
			// only closes the sink and returns false, so putInfo never commits the entry.
			BufferedSink bsink = Okio.buffer(sink);
			if (METATYPE_PARCELABLE == metaType) {
				// putInfo also uses this branch to write the MetaInfo itself into slot 0.
				bsink.write(IoUtils.marshall((Parcelable) value));
				return closeSink(bsink, true);
			}
			if (METATYPE_STRING == metaType) {
				bsink.writeUtf8(String.valueOf(value));
				return closeSink(bsink, true);
			}
			if (METATYPE_SERIALIZABLE == metaType) {
				bsink.write(IoUtils.serialize(value));
				return closeSink(bsink, true);
			}
			if (METATYPE_JSON == metaType) {
				Gson gson =getGson();
				String json = null;
				if (!(gson instanceof Gson)){
					json = gson.toJson(value);
				}else{
					json =  NBSGsonInstrumentation.toJson(gson,value);
				}
               // A null JSON result is written as an empty string.
               bsink.writeUtf8(json == null ?  "" : json);
				return closeSink(bsink, true);
			}
			if (METATYPE_BYTES == metaType) {
				bsink.write((byte[]) value);
				return closeSink(bsink, true);
			}
			if (METATYPE_INPUTSTREAM == metaType) {
				final InputStream inputStream = (InputStream) value;
				// Copies the stream in chunks of the pooled buffer's length until read returns -1.
				// The caller's stream is closed even when copying fails.
				final byte[] buffer = ByteArrayPool.getInstance().getBuffer(8192);

				try {
					final int size = buffer.length;
					int readed = 0;
					while (-1 != (readed = inputStream.read(buffer, 0, size))) {
						bsink.write(buffer, 0, readed);
					}
				} finally {
					IoUtils.closeQuietly(inputStream);
				}

				return closeSink(bsink, true);
			}

			return closeSink(bsink, result);
		}

		protected <T> T finishRead(BufferedSource bsource, Object result, int metaType) {
			// 对于inputstream，需要在其读取结束后进行资源关闭
			if (METATYPE_INPUTSTREAM != metaType && bsource != null) {
				try {
					bsource.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return (T) result;
		}

		protected <T> T readValueOf(Source source, Class<T> datatype, int metaType) throws IOException,
				ClassNotFoundException {
			Object result = null;

			// PARCELABLE is not handled here and falls to the last branch, which yields null;
			// getData sends parcelable data to readValue instead.
			BufferedSource bsource = Okio.buffer(source);
			if (METATYPE_STRING == metaType) {
				result = finishRead(bsource, bsource.readByteString().utf8(), metaType);
			} else if (METATYPE_BYTES == metaType) {
				result = finishRead(bsource, bsource.readByteArray(), metaType);
			} else if (METATYPE_SERIALIZABLE == metaType) {
				result = finishRead(bsource, IoUtils.readObject(bsource.inputStream()), metaType);
			} else if (METATYPE_JSON == metaType) {
				// The whole slot is read as UTF-8 and parsed into datatype with the shared Gson.
				final String jsonstr = bsource.readByteString().utf8();
				if (jsonstr != null) {
					Gson gson = getGson();
					result = !(gson instanceof Gson) ? gson.fromJson(jsonstr, datatype)
							: NBSGsonInstrumentation.fromJson(gson,jsonstr, datatype);
				}

				result = finishRead(bsource, result, metaType);
			} else if (METATYPE_INPUTSTREAM == metaType) {
				result = finishRead(bsource, bsource.inputStream(), metaType);
			} else {
				result = finishRead(bsource, result, metaType);
			}

			return (T) result;
		}

		@Override
		public String toString() {
			return "MetaInfo{" + "key=" + key + ", metaType=" + metaType + ", createTime=" + createTime
					+ ", expirationTime=" + expirationTime + '}';
		}
	}

	/**
	 * 创建一个 缓存实例
	 * 
	 * @param dir
	 * @param size
	 */
	public MetaCache(File dir, long size) {
		// 每个条目2个value: 0为元数据，1为数据
		diskCache = DiskLruCache.create(FileSystem.SYSTEM, dir, 1, 2, size);
	}

	public boolean put(String key, Object value) {
		// A lifetime of 0 means the entry never expires, and with metaType 0, typeOf picks the
		// type from the value.
		return putInfo(new MetaInfo(key), value);
	}

	public boolean putInfo(MetaInfo info, Object value) {
		// A null info or value, or a blank key, returns false without touching the disk.
		if (info != null && value != null && !StringUtils.isBlank(info.getKey())) {
			Editor editor = null;

			try {
				final String key = toKey(info.getKey());
				// edit returns null while another edit of this key is open, and the method then
				// falls through to false.
				editor = diskCache.edit(key);
				if (editor != null) {
					int metaType = info.metaType;
					// A preset type is kept only when the value matches it. SERIALIZABLE never
					// matches in matchesType, so a String tagged SERIALIZABLE is stored as STRING.
					if (metaType <= 0 || !matchesType(value, metaType)) {
						metaType = typeOf(value);
					}

					if (metaType > 0) {
						// This is set before slot 0 is written, so the stored metadata records the
						// type that slot 1 really uses; every later read depends on that.
						info.metaType = metaType;

						if (info.writeValue(editor.newSink(0), info, METATYPE_PARCELABLE)
								&& info.writeValue(editor.newSink(1), value, info.metaType)) {
							// Commit happens only after both slots are written. Any exception
							// aborts the editor, so the disk keeps whatever entry was there
							// before.
							diskCache.flush();
							editor.commit();

							if (TAG != null) {
								Logger.log(TAG,
										String.format("success put data=[%s:%s]", info.getKey(), String.valueOf(value)));
							}

							return true;//成功
						}
					} else {
						// typeOf returned 0, so the value's class has no encoding. The editor is
						// aborted and the method returns false.
						final IllegalArgumentException e = new IllegalArgumentException(String.format(
								"not support cache data type %d for class %s", info.metaType, value.getClass()));

						abortEditor(editor, e, false);
					}
				}
			} catch (IOException ex) {
				abortEditor(editor, ex, false);
			} catch (ClassNotFoundException e1) {
				abortEditor(editor, e1, false);
			} catch (Exception e2) {
				abortEditor(editor, e2, false);
			}
		}

		return false;//失败
	}

	/**
	 * 读取元数据以判定数据所有读取时的数据对象的正确类型
	 * 
	 * @param key
	 * @return
	 */
	public MetaInfo getInfo(String key) {
		return getInfoOfType(key, MetaInfo.class);
	}

	public <T extends MetaInfo> T getInfoOfType(String key, Class<T> metatype) {
		// Slot 0 is decoded through readValue with metatype's CREATOR, so metatype must be the
		// class the entry was written with. An absent key or a decoding failure gives null.
		if (key == null || metatype == null)
			return null;

		T result = null;//结果对象
		Snapshot snapshot = null;//快照
		Source source = null;//输入源

		try {
			final String dkey = toKey(key);
			snapshot = diskCache.get(dkey);
			if (snapshot != null) {
				source = snapshot.getSource(0);
				if (source != null) {
					result = readValue(source, metatype);
				}
			}
		} catch (IOException ex) {
			closeSnapshot(snapshot, source, ex, false);
		} catch (Exception e1) {
			closeSnapshot(snapshot, source, e1, false);
		} finally {
			closeSnapshot(snapshot, source, null, false);
		}

		if (result != null && TAG != null) {
			Logger.log(TAG, String.format("success get info=[%s:%s]", key, String.valueOf(result)));
		}

		return result;
	}

	/**
	 * 读取缓存的数据
	 * 
	 * @param info
	 * @param datatype
	 *            缓存的数据的类型，如果info.metaType={@value #METATYPE_PARCELABLE}
	 *            则必须指定
	 * @return
	 */
	public <T> T getData(MetaInfo info, Class<T> datatype) {
		// A type of 0 or below means there is nothing readable. Parcelable data also needs
		// datatype to find its CREATOR.
		if (info == null || info.metaType <= 0 || (datatype == null && info.metaType == METATYPE_PARCELABLE)) {
			return null;
		}

		final String key = info.getKey();
		if (StringUtils.isBlank(key)) {
			return null;
		}

		T result = null; //结果对象
		Snapshot snapshot = null; //快照
		Source source = null; //输入源

		try {
			final String dkey = toKey(key);
			snapshot = diskCache.get(dkey);
			if (snapshot != null) {
				// The entry is looked up again by key rather than reusing the snapshot from
				// getInfoOfType, so this reads whatever slot 1 holds now.
				source = snapshot.getSource(1);
				if (source != null) {
					result = (info.metaType == METATYPE_PARCELABLE) ? readValue(source, datatype) : info.readValueOf(
							source, datatype, info.metaType);
				}
			}
		} catch (IOException ex) {
			closeSnapshot(snapshot, source, ex, false);
		} catch (ClassNotFoundException e1) {
			closeSnapshot(snapshot, source, e1, false);
		} catch (Exception e2) {
			closeSnapshot(snapshot, source, e2, false);
		} finally {
			// For a returned InputStream only the unused metadata source is closed. The data
			// source and snapshot stay open behind the stream, so the caller must close it.
			if (info.metaType == METATYPE_INPUTSTREAM && result != null) {
				// 返回的流由调用方关闭，这里只关闭未使用的元数据源
				closeSnapshot(null, snapshot.getSource(0), null, false);
			} else {
				closeSnapshot(snapshot, source, null, false);
			}
		}

		if (result != null && TAG != null) {
			Logger.log(TAG, String.format("success get data=[%s:%s]", info.getKey(), String.valueOf(result)));
		}

		return result;
	}

	/**
	 * 读取缓存的数据
	 * 
	 * @param key
	 * @param datatype
	 *            缓存的数据的类型
	 * @return
	 */
	public <T> T get(String key, Class<T> datatype) {
		return getValueWithInfoType(key, MetaInfo.class, datatype);
	}

	/**
	 * 读取缓存的数据
	 * 
	 * @param key
	 * @param infotype
	 * @param datatype
	 * @return
	 */
	public <T> T getValueWithInfoType(String key, Class<? extends MetaInfo> infotype, Class<T> datatype) {
		// Makes two disk lookups, metadata first, and returns null as soon as the metadata is
		// missing.
		Class<? extends MetaInfo> type = infotype == null ? MetaInfo.class : infotype;
		final MetaInfo info = getInfoOfType(key, type);
		return info != null ? getData(info, datatype) : null;
	}

	/**
	 * 按key删除缓存
	 * 
	 * @param key
	 * @return
	 */
	public boolean remove(String key) {
		boolean result = false;

		try {
			// Any failure is swallowed and reported as false, the same as an absent key.
			result = diskCache.remove(toKey(key));
			if (TAG != null && result) {
				Logger.log(TAG, "remove key " + key);
			}
		} catch (Exception e) {}

		return result;
	}

	/**
	 * 关闭此Cache的支持资源
	 */
	@Override
	public synchronized void close() throws IOException {
		if (TAG != null) {
			Logger.log(TAG, "close");
		}

		synchronized (MetaCache.class) {
			// Dropping this registry entry makes the next getNamedInstance call for the directory
			// build a new instance. The class lock is the one getNamedInstance holds.
			instances.values().remove(this);
		}

		diskCache.close();
	}

	/**
	 * 立即flush缓存，只有当前日志文件需要flush中日志，否则无影响
	 */
	@Override
	public void flush() throws IOException {
		diskCache.flush();
	}

	protected <T> T readValue(Source source, Class<T> datatype) throws IOException {
		T result = null;

		// Only Parcelable classes get a creator. Any other datatype leaves creator null, and the
		// method returns null.
		Creator creator = creators.get(datatype);
		if (creator == null && Parcelable.class.isAssignableFrom(datatype)) {
			try {
				// Reads the declared static CREATOR field. Failures are ignored, so a class
				// without one reads back as null.
				Field field = datatype.getDeclaredField("CREATOR");
				field.setAccessible(true);

				creator = (Creator) field.get(null);

				creators.put(datatype, creator);
			} catch (NoSuchFieldException e) {// ig
			} catch (IllegalAccessException e) {// ig
			} catch (Exception e) {// ig
			}
		}

		if (creator != null) {
			BufferedSource bsource = Okio.buffer(source);
			if (bsource != null) {
				// Reads the rest of the slot as bytes and rebuilds the object from a Parcel,
				// reversing IoUtils.marshall in writeValue.
				Parcel parcel = IoUtils.unmarshall(bsource.readByteArray());
				result = (T) creator.createFromParcel(parcel);
			}
		}

		return result;
	}

	/**
	 * 构造key
	 * 
	 * @param key
	 * @return
	 */
	protected String toKey(String key) {
		String result = null;
		try {
			// Hashes the key with MD5 and hex-encodes the digest into 32 lowercase characters, so
			// any key becomes a fixed-length name that DiskLruCache accepts.
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(key.getBytes("UTF-8"));
			byte[] messageDigest = digest.digest();
			StringBuilder builder = new StringBuilder();
			for (int idx = 0; idx < messageDigest.length; idx++) {
				// The mask removes sign extension. Byte 0xA3 is -93, -93 >> 4 is -6, and -6 & 0xf
				// is 10, which gives 'a'; the low nibble gives '3', so the pair is "a3".
				int high = (messageDigest[idx] >> 4) & 0xf;
				int low = messageDigest[idx] & 0xf;
				builder.append(Character.forDigit(high, 16)).append(Character.forDigit(low, 16));
			}
			result = builder.toString().toLowerCase();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (StringUtils.isBlank(result)) {// 摘要失败时退回原始key
			// A null key fails the digest and becomes "null", so every null key maps to one entry.
			result = key == null ? "null" : key.toLowerCase();
		}

		return result;
	}

	/**
	 * 根据对象类型决定缓存的类型
	 * 
	 * @param value
	 * @return
	 */
	protected int typeOf(Object value) {
		// The order settles overlaps. A String is both CharSequence and Serializable and is stored
		// as STRING, and a byte[] is Serializable too but is stored as BYTES because that test
		// comes first.
		return value instanceof CharSequence ? METATYPE_STRING
				: value instanceof byte[] ? METATYPE_BYTES : value instanceof Parcelable ? METATYPE_PARCELABLE
						: value instanceof JsonModel ? METATYPE_JSON
								: value instanceof Serializable ? METATYPE_SERIALIZABLE
										: value instanceof InputStream ? METATYPE_INPUTSTREAM
												: METATYPE_DEFAULT;
	}
	
	private boolean matchesType(Object value, int metaType) {
		// Returns false for SERIALIZABLE and DEFAULT, because no class is chosen for them, and
		// also for a null value.
		final Class objclass = value == null ? null : value.getClass();

		Class clazz = null;
		if (metaType == METATYPE_STRING) {
			clazz = CharSequence.class;
		} else if (metaType == METATYPE_BYTES) {
			return value instanceof byte[];
		} else if (metaType == METATYPE_PARCELABLE) {
			clazz = Parcelable.class;
		} else if (metaType == METATYPE_JSON) {
			clazz = JsonModel.class;
		} else if (metaType == METATYPE_INPUTSTREAM) {
			clazz = InputStream.class;
		}

		return clazz != null && objclass != null && clazz.isAssignableFrom(objclass);
	}

	/**
	 * 关闭 Editor
	 * 
	 * @param editor
	 * @param throwable
	 * @param throwable2
	 *            是否将异常包装为IllegalStateException抛出
	 */
	private void abortEditor(Editor editor, Throwable throwable, boolean throwable2) {
		// When the last argument is true, the error is rethrown as an IllegalStateException; every
		// caller here passes false, so errors are only printed.
		if (editor != null) {
			try {
				editor.abort();
				if (TAG != null) {
					Logger.log(TAG, "fail put key and abort success,for " + throwable);
				}
			} catch (Exception t) {
				if (TAG != null) {
					Logger.log(TAG, "fail put key for " + throwable + " and abort fail for " + t);
				}

				t.printStackTrace();
			}
		}

		if (throwable != null) {
			if (throwable2) {
				throw new IllegalStateException(throwable);
			}

			throwable.printStackTrace();
		}
	}

	private void closeSnapshot(Snapshot snapshot, Source source, Throwable throwable, boolean throwable2) {
		// Closes the source before the snapshot that owns it and ignores close errors.
		if (source != null) {
			try {
				source.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (snapshot != null) {
			try {
				snapshot.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (throwable != null) {
			if (throwable2) {
				throw new IllegalStateException(throwable);
			}

			throwable.printStackTrace();
		}
	}

	private static Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}

		return gson;
	}

	/**
	 * 获取磁盘缓存文件。
	 * <p>
	 * 
	 * @param context
	 * @param name
	 * @return
	 */
	private static File getCacheFile(Context context, String name) {
		File dir = null;
		// Uses the external cache when storage is mounted, being checked or not removable.
		// getExternalCacheDir can still return null, and in that case the internal cache directory
		// is used.
		String state = Environment.getExternalStorageState();

		// 外部存储可用或不可移除时使用外部缓存目录
		if (Environment.MEDIA_CHECKING.equals(state) || Environment.MEDIA_MOUNTED.equals(state)
				|| !Environment.isExternalStorageRemovable()) {
			dir = context.getExternalCacheDir();
		}

		if (dir == null) {
			dir = context.getCacheDir();
		}

		return new File(dir, name);
	}

}
