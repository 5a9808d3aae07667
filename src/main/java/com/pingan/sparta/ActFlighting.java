/*
 * Gathers device attributes from DeviceProfile into one JSONObject under short keys, hands it to
 * the native active method from the Sparta library, and returns that method's string. Several
 * readings take the static Context, so setStaff must run before actflighting, or those calls
 * dereference null. CPU and storage values are read once into arrays and then spread across
 * several keys.
 */
package com.pingan.sparta;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

//acv因子
public class ActFlighting {

	// 声明上线文环境
	private static Context staff;

	static {
		try {
			System.loadLibrary("Sparta");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 调用So获取ACV因子
	public static String actflighting() {

		JSONObject object = new JSONObject();
		// Index layout: 0 processor, 1 hardware, 2 serial, 3 core count, 4 maximum clock.
		String[] cpuinfo = DeviceProfile.getCpuInfo();
		// Index layout: 0 internal total, 1 internal free, 2 external total, 3 external free, in
		// KiB.
		int[] sinfo = DeviceProfile.getSpaceInfo();

		// Each put has its own try block, so a JSONException on one key still lets the remaining
		// keys be added.
		try {
			// Slot 3 always comes from Integer.toString, so this parse gets a numeric string, such
			// as "8" becoming 8.
			object.put("g8", Integer.parseInt(cpuinfo[3]));
		} catch (JSONException e) {
			e.printStackTrace();
		} // 核数
		try {
			object.put("g9", cpuinfo[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		} // 设备cpu类型
		try {
			object.put("h1", cpuinfo[1]);
		} catch (JSONException e) {
			e.printStackTrace();
		} // 系统芯片型号
		try {
			// The screen, carrier, config, gateway and sensor readings below use the stored
			// Context.
			object.put("h2", DeviceProfile.getScreenRes(staff));
		} catch (JSONException e) {
			e.printStackTrace();
		} // 屏幕信息
		try {
			object.put("h3", sinfo[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		} // 手机总空间
		try {
			object.put("h4", sinfo[1]);
		} catch (JSONException e) {
			e.printStackTrace();
		} // 手机可用空间
		try {
			object.put("h5", DeviceProfile.getTimeZone());
		} catch (JSONException e) {
			e.printStackTrace();
		} // 时区
		try {
			object.put("h6", DeviceProfile.getLanguage());
		} catch (JSONException e) {
			e.printStackTrace();
		} // 系统语言
		try {
			object.put("h9", DeviceProfile.getCarrier(staff));
		} catch (JSONException e) {
			e.printStackTrace();
		} // 运营商
		try {
			object.put("i1", DeviceProfile.getCountryISO());
		} catch (JSONException e) {
			e.printStackTrace();
		} // 国家
		try {
			object.put("i2", DeviceProfile.getBootTime());
		} catch (JSONException e) {
			e.printStackTrace();
		} // 设备启动时间
		try {
			object.put("i4", cpuinfo[2]);
		} catch (JSONException e) {
			e.printStackTrace();
		} // 系统序列号
		try {
			object.put("i5", cpuinfo[4]);
		} catch (JSONException e) {
			e.printStackTrace();
		} // cpu clock
		try {
			object.put("i6", DeviceProfile.getDeviceConfig(staff));
		} catch (JSONException e) {
			e.printStackTrace();
		} // 设备当前配置
		try {
			object.put("i7", DeviceProfile.getGateway(staff));
		} catch (JSONException e) {
			e.printStackTrace();
		} // 网关
		try {
			object.put("i8", DeviceProfile.getHost());
		} catch (JSONException e) {
			e.printStackTrace();
		} // 设备host
		try {
			object.put("i9", DeviceProfile.getSensorsNum(staff));
		} catch (JSONException e) {
			e.printStackTrace();
		} // 硬件传感器数量

		try {
			object.put("j1", DeviceProfile.getProxyInfo());
		} catch (JSONException e) {
			e.printStackTrace();
		} // 设备代理

		try {
			object.put("j3", sinfo[2]);
		} catch (JSONException e) {
			e.printStackTrace();
		} // 手机外部总空间

		try {
			object.put("j4", sinfo[3]);
		} catch (JSONException e) {
			e.printStackTrace();
		} // 外部手机可用空间

		// The native call gets the whole object and produces the returned string.
		return active(object);
	}

	// 设置上线文环境
	public static void setStaff(Context mess) {
		// The Context is held statically, so it stays in place for every later actflighting call
		// until it is replaced.
		staff = mess;
	}

	// 获取上下文环境
	public static Context getStaff() {
		return staff;
	}

	private static native String active(JSONObject object);

}
