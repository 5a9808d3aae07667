/*
 * Reads signing data for the running app and for APK files on disk. getAppSignature asks
 * PackageManager for the first signature of the app's own package. parseApkInfo drives the hidden
 * android.content.pm.PackageParser by reflection, choosing constructor and parsePackage signatures
 * by API level. It then collects certificates and reads the package name, version and signatures
 * from the parsed object. getApkSignature opens the APK as a jar, reads every signed entry to get
 * its certificates, requires all entries to agree and returns the first certificate as hex.
 * Failures are printed, and the methods return an empty string or null.
 */
package com.garrira.android.v2.base.component.loading;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.util.DisplayMetrics;

import com.garrira.android.util.Logger;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 签名工具类
 */
public class SignatureUtil {

    /**
     * 获取本应用程序内置的签名
     */
    public static String getAppSignature(Context context) {
        // The empty string is returned on any failure, including an empty signatures array, whose
        // index error is caught below.
        String sig = "";
        try {
            sig = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).
                    signatures[0].toCharsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sig;
    }

    /**
     * 创建PackageParser实例
     */
    private static Object newPackageParser(Class pkgParserCls) throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {

        Object pkgParser = null;

        // From LOLLIPOP on the no-argument constructor is used; earlier releases need the
        // constructor taking a String.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Constructor constructor1 = pkgParserCls.getConstructor();
            pkgParser = constructor1.newInstance();
        } else {
            Constructor constructor2 = pkgParserCls.getConstructor(String.class);
            pkgParser = constructor2.newInstance("");
        }

        return pkgParser;
    }

    private static Object parsePackage(Class pkgParserCls, Object pkgParser, String apkPath) throws Exception {

        Object pkg = null;

        // From LOLLIPOP on, parsePackage takes (File, int). Earlier releases take (File, String,
        // DisplayMetrics, int), given null and default metrics here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Method method = pkgParserCls.getMethod("parsePackage", File.class, int.class);
            pkg = method.invoke(pkgParser, new File(apkPath), PackageManager.GET_SIGNATURES);

        } else {
            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();

            Method pkgParser_parsePackageMtd = pkgParserCls.getMethod("parsePackage", new Class[]{File.class, String.class, DisplayMetrics.class, int.class});
            pkg = pkgParser_parsePackageMtd.invoke(pkgParser, new File(apkPath), null, metrics, PackageManager.GET_SIGNATURES);
        }

        return pkg;
    }


    public static ApkInfo2 parseApkInfo(String apkPath) {
        File file = new File(apkPath);
        // A missing path or a directory gives null before any reflection.
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }

        try {
            // 这是一个Package 解释器, 是隐藏的
            Class pkgParserCls = Class.forName("android.content.pm.PackageParser");
            Object pkgParser = newPackageParser(pkgParserCls);

            Object pkg = parsePackage(pkgParserCls, pkgParser, apkPath);

            // The order is parse, then collectCertificates on the parsed package with
            // GET_SIGNATURES, then reading the fields.
            Method method = pkgParserCls.getDeclaredMethod("collectCertificates", pkg.getClass(), int.class);
            method.invoke(pkgParser, pkg, PackageManager.GET_SIGNATURES);

            ApkInfo2 apkInfo = new ApkInfo2();
            // A missing field, a null array or an empty array (through value[0]) throws, and the
            // catch turns any of them into a null result.
            Signature[] value = (Signature[]) pkg.getClass().getDeclaredField("mSignatures").get(pkg);
            apkInfo.signatures = value;
            Logger.debug("PackageParser", "size:" + value.length);
            Logger.debug("PackageParser", value[0].toCharsString());

            // 取出包名
            apkInfo.packageName = (String) pkg.getClass().getDeclaredField("packageName").get(pkg);
            // 取出版本号
            apkInfo.versionCode = (Integer) pkg.getClass().getDeclaredField("mVersionCode").get(pkg);
            apkInfo.versionName = (String) pkg.getClass().getDeclaredField("mVersionName").get(pkg);

            return apkInfo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getApkSignature(String apkPath) {
        // One 8 KB buffer is reused for reading every entry.
        byte[] buffer = new byte[8192];
        String sig = null;
        try {

            JarFile jarFile = new JarFile(apkPath);
            Enumeration<JarEntry> entries = jarFile.entries();

            Certificate[] certs = null;

            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();

                // Directories and META-INF entries are skipped. Every other entry must yield
                // certificates or the whole method returns null.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Certificate[] ce = readCertificates(jarFile, entry, buffer);
                if (ce == null) {
                    jarFile.close();
                    return null;
                }
                // 所有条目的签名证书必须一致
                if (certs != null) {
                    for (int i = 0; i < certs.length; i++) {
                        boolean found = false;
                        for (int j = 0; j < ce.length; j++) {
                            if (certs[i] != null && certs[i].equals(ce[j])) {
                                found = true;
                                break;
                            }
                        }

                        if (!found || certs.length != ce.length) {
                            jarFile.close();
                            return null;
                        }
                    }
                    // Keeps the first entry's array as the reference for all later comparisons.
                    ce = certs;
                }
                certs = ce;
            }

            jarFile.close();

            // With no signed entries certs stays null, the dereference throws and the result is
            // null. Each byte becomes two hex digits.
            sig = new String(toHex(certs[0].getEncoded()));

        } catch (Exception e) {
            e.printStackTrace();

        }
        return sig;
    }

    /**
     * 字节数组转16进制字符串
     */
    private static char[] toHex(byte[] b) {
        // Two characters per byte. Example: 0x3C gives v = 60, v >>> 4 = 3 -> '3' and v & 0xF = 12
        // -> 'c', so the output is "3c".
        char[] hexChar = new char[b.length * 2];

        int v;
        for (int i = 0; i < b.length; i++) {
            v = b[i] & 0xFF;
            hexChar[i * 2] = HEX_CHAR_TABLE[v >>> 4];
            hexChar[i * 2 + 1] = HEX_CHAR_TABLE[v & 0xF];
        }

        return hexChar;
    }


    // 16进制char数组
    private final static char[] HEX_CHAR_TABLE = new char[]{'0', '1', '2',
            '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};


    /**
     * 读完条目的全部内容后取得其签名证书
     */
    private static Certificate[] readCertificates(JarFile jarFile, JarEntry entry, byte[] readBuffer) {
        // Returns null when reading throws or when the entry carries no certificates.
        Certificate[] certs = null;

        try {
            InputStream inputStream = jarFile.getInputStream(entry);
            while (inputStream.read(readBuffer, 0, readBuffer.length) != -1) {
                // 必须读完条目内容才能取得证书
            }
            inputStream.close();
            if (entry != null) {
                certs = entry.getCertificates();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return certs;
    }


    /**
     * Plain holder filled by parseApkInfo; the fields stay at defaults only if parsing fails, in
     * which case null is returned instead.
     */
    public static class ApkInfo2 {
        public String packageName;
        public int versionCode;
        public String versionName;
        public Signature[] signatures;

    }
}
