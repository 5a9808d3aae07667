/*
 * Static helpers that each read one device attribute. Sources include /proc and /sys files, StatFs
 * on the data and external storage paths, locale and time zone defaults, and system services
 * reached through a caller's Context. Most helpers fall back to an empty string or a default when
 * a source cannot be read. The helpers keep no state, and any of them can be called on its own.
 */
package com.pingan.sparta;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceProfile {

	// 获取CPU信息
	public static String[] getCpuInfo() {
		// All five slots start as "", so a field with no match comes back empty rather than null.
		String[] info = new String[5];
		for (int i = 0; i < 5; i++)
			info[i] = "";

		List<String> mLines = new ArrayList<String>();
		// The flag turns true only when the whole file was read, so the regex pass is skipped
		// after a missing file or a read error.
		boolean done = false;
		try {
			FileReader fileReader = new FileReader("/proc/cpuinfo");
			final int BUFF_LEN = 1024;
			BufferedReader br = new BufferedReader(fileReader, BUFF_LEN);
			try {
				String line = null;
				while ((line = br.readLine()) != null) {
					mLines.add(line);
				}
				done = true;
			} catch (IOException e) {
				done = false;
			} finally {
				try {
					br.close();
					fileReader.close();
				} catch (IOException e) {
				}
			}
		} catch (FileNotFoundException e) {
			done = false;
		}
		String[] patern = new String[] { "Processor\\s*:\\s*(.*)",
				"Hardware\\s*:\\s*(.*)", "Serial\\s*:\\s*(.*)" };

		if (done) {
			int linesCount = mLines.size();
			// Each pattern is matched against every line and overwrites on each hit, so when
			// several lines match, the last one wins.
			for (int j = 0; j < 3; j++) {
				Pattern pt = Pattern.compile(patern[j]);
				for (int i = 0; i < linesCount; i++) {
					Matcher mc = pt.matcher(mLines.get(i));
					if (mc.find()) {
						info[j] = mc.toMatchResult().group(1).trim();
					}
				}
			}
		}
		String coreinfo = getSpecifiedFileContent("/sys/devices/system/cpu/kernel_max");
		// kernel_max holds the highest CPU index, so one is added. For example, "7\n" trims to 7
		// and becomes "8", while empty content gives 0 + 1 = "1".
		info[3] = Integer.toString((!TextUtils.isEmpty(coreinfo) ? Integer
				.parseInt(coreinfo.trim()) : 0) + 1);
		String mclock = getSpecifiedFileContent("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
		// An unreadable frequency file yields "" here.
		info[4] = mclock.trim();
		return info;
	}

	/**
	 * Reads the file in chunks of 1024 characters. A missing file returns "", and a read error
	 * returns whatever text was gathered before it.
	 */
	private static String getSpecifiedFileContent(String filePath) {
		String text = "";
		try {
			FileReader fileReader = new FileReader(filePath);

			final int BUFF_LEN = 1024;
			char[] buf = new char[BUFF_LEN];
			int rd_size = 0;
			BufferedReader br = new BufferedReader(fileReader, BUFF_LEN);
			try {
				while ((rd_size = br.read(buf, 0, BUFF_LEN)) != -1) {
					text += new String(buf, 0, rd_size);
				}
				br.close();
				fileReader.close();
			} catch (IOException e) {
			}
		} catch (FileNotFoundException e) {
		}
		return text;
	}

	// 获取屏幕信息
		public static String getScreenRes(Context context) {
			String res = "";
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			if (dm != null) {
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				// The smaller side goes first, so the string does not depend on orientation. For
				// example, 1920x1080 at 480 dpi gives "1080*1920*480".
				res = Math.min(width, height) + "*" + Math.max(width, height) + "*"
						+ dm.densityDpi;
			}
			return res;
		}

		// 获得手机内部及外部空间
		public static int[] getSpaceInfo() {
			int[] info = new int[4];
			File base = Environment.getDataDirectory();
			StatFs fs = new StatFs(base.getAbsolutePath());
			// The block count times the block size divided by 512 gives 512-byte units, and
			// halving that gives KiB. For example, 1,000,000 blocks of 4096 bytes gives 8,000,000
			// units, or 4,000,000 KiB.
			long bSize = fs.getBlockCount() * (fs.getBlockSize() / 512);
			info[0] = (int) (bSize / 2);
			long bSizef = fs.getAvailableBlocks()
					* (fs.getBlockSize() / 512);
			info[1] = (int) (bSizef / 2);

			// The external figures follow the same unit arithmetic as the internal ones.
			File baseExternal = Environment.getExternalStorageDirectory();
			StatFs efs = new StatFs(baseExternal.getAbsolutePath());
			long bSizee = efs.getBlockCount()
					* (efs.getBlockSize() / 512);
			info[2] = (int) (bSizee / 2);
			long bSizeef = efs.getAvailableBlocks()
					* (efs.getBlockSize() / 512);
			info[3] = (int) (bSizeef / 2);
			return info;
		}

		// 时区
		public static int getTimeZone() {
			TimeZone mTimezone = TimeZone.getDefault();
			// Integer division of the raw offset in milliseconds gives whole hours, truncated
			// toward zero, and daylight saving time is not included. For example, +5:30 is
			// 19,800,000 ms, giving 5, and -3:30 gives -3.
			return mTimezone.getRawOffset() / 3600000;
		}
		
		// 系统语言
		public static String getLanguage() {
			String res = "";
			Locale locc = Locale.getDefault();
			String languagec = locc.getLanguage();
			res = languagec;
			return res;
		}

		public static String getCarrier(Context context) {
			TelephonyManager Tel = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Returns the name of the operator of the inserted SIM, as reported by
			// TelephonyManager.
			String oper = Tel.getSimOperatorName();
			return oper;
		}
		
		public static String getCountryISO() {
			Locale locale = Locale.getDefault();
			return locale.getCountry();
		}
		
		public static long getBootTime(){
			// Milliseconds since boot, including time spent in deep sleep. It is an elapsed time,
			// not a boot timestamp.
			return SystemClock.elapsedRealtime();
		}
		
		//设备当前配置
		public static String getDeviceConfig(Context context){
			Configuration mConfiguration = context.getResources().getConfiguration();
			return mConfiguration.toString();
		}
		
		//获取当前网关
		public static String getGateway(Context context){
			String gateway = "";
			try {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
				// The gateway is held as an int and is formatted as a dotted IPv4 string. Any
				// exception along the way leaves "".
				gateway = Formatter.formatIpAddress(dhcpInfo.gateway);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return gateway;
		}
		
		//获取设备HOST
		public static String getHost() {
			String ret = "unknown";
			try {
				// Reflection reaches Build's private static getString to read the "net.hostname"
				// system property. The invoke passes null because that method is static, and any
				// failure keeps "unknown".
				Method getString = Build.class.getDeclaredMethod("getString",
						String.class);
				getString.setAccessible(true);
				ret = getString.invoke(null, "net.hostname").toString();
			} catch (Exception ex) {
			}
			return ret;
		}
		
		// 获取硬件传感器数量
		public static int getSensorsNum(Context context) {
			SensorManager manager = (SensorManager) context
					.getSystemService(Context.SENSOR_SERVICE);
			// TYPE_ALL makes the list cover every sensor the manager reports.
			List<Sensor> list = manager.getSensorList(Sensor.TYPE_ALL);
			return list.size();
		}
		
		//设备代理
		@SuppressWarnings("deprecation")
		public static String getProxyInfo() {
			return TextUtils.isEmpty(Proxy.getDefaultHost()) ? "" : new StringBuilder(
					String.valueOf(Proxy.getDefaultHost())).append(":")
					.append(Proxy.getDefaultPort()).toString();
		}
		
}
