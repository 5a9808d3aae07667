/*
 * Process-wide singleton holding one LocationInfo, updated in place, plus two single-slot
 * listeners. Callers push coordinates through setLocationInfo, which fires the update listener.
 * The request listener is only stored and handed out through its getter and is never called from
 * this class.
 */
package com.pingan.anydoor.module.location;

import com.garnonia.hyperion.core.hflog.HFLogger;
import com.pingan.anydoor.module.location.model.LocationInfo;

/**
 * PAAnydoor定位管理类
 * 
 */
public class PAAnydoorLocationManager {
	
	/**维护了一个定位信息的对象*/
	private final LocationInfo mLocationInfo = new LocationInfo();
	/**定位请求回调*/
	private RequestLocationListener mRequestLocationListener;
	/**定位更新回调*/
	private UpdateLocationListener mUpdateLocationListener;
	/**
	 * 静态内部类单例(获取实例请调用getInstance()方法)
	 * 
	 */
	static class SingletonHolder {
		/** 实例 */
		private static final PAAnydoorLocationManager instance = new PAAnydoorLocationManager();

		private SingletonHolder() {
		}
	}

	/**
	 * 私有化构造函数
	 */
	private PAAnydoorLocationManager() {

	}

	/**
	 * 获取PAAnydoor定位管理类实例对象
	 * 
	 */
	public static PAAnydoorLocationManager getInstance() {
		// SingletonHolder is initialised on first access here, so the JVM's class-initialisation
		// rule creates the instance lazily and exactly once.
		return SingletonHolder.instance;
	}

	/*
	 * ************************API＊START＊***************************************
	 */

	/**
	 *    获取定位信息
	 */
	public LocationInfo getLocationInfo(){
		// Returns the shared mutable object, so later setLocationInfo calls change what earlier
		// callers already hold.
		return mLocationInfo;
	}
	/**
	 *	获取定位请求监听
	 */
	public RequestLocationListener getRequestLocationListener(){
		return mRequestLocationListener;
	}

	/**
	 * 简单定位信息设置
	 */
	public void setLocationInfo(double longitude ,double latitude){
		mLocationInfo.setLongitude(longitude);
		mLocationInfo.setLatitude(latitude);
		// Coordinates are stored before the listener fires, so it can read them back through
		// getLocationInfo; with no listener set, only the log runs.
		if (null != mUpdateLocationListener){
			mUpdateLocationListener.updateLocation();
		}
		HFLogger.i("location", mLocationInfo.getLongitude()+"::"+mLocationInfo.getLatitude());
	}

	/**
	 * 设置定位请求监听
	 */
	public void setRequestLocationListener(RequestLocationListener listener){
		// Replaces any earlier listener; passing null removes it.
		mRequestLocationListener = listener;
	}

	/**
	 * 设置定位更新监听
	 */
	public void setUpdateLocationListener(UpdateLocationListener listener){
		mUpdateLocationListener = listener;
	}
	public interface RequestLocationListener{
		void requestLocation();
	}

	public interface UpdateLocationListener{
		void updateLocation();
	}
	
}
