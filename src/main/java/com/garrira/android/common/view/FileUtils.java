package com.garrira.android.common.view;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;

public class FileUtils {
    public static final String SEPARATOR = File.separator;

    /**
     * 根据文件路径获取文件的物理大小
     * 
     * @param path
     *            文件的路径， path不可以为null
     * 
     * @return 目录的大小[path是目录]或者文件的大小[path是文件]
     */
    public static long sizeOf(String path) throws Exception {
        return sizeOf(new File(path));
    }

    /**
     * 根据文件solt(文件的句柄)获取文件的物理大小
     * 
     * @param solt
     *            文件的句柄， path不可以为null
     * 
     * @return 目录的大小[path是目录]或者文件的大小[path是文件]
     */
    public static long sizeOf(File solt) throws Exception {
        // A missing path is not a directory, and File.length() returns 0 for it.
        if (solt.isDirectory()) {
            return sizeOfDirectory(solt);
        } else {
            return solt.length();
        }
    }

    private static long sizeOfDirectory(File directory) throws Exception {
        long size = 0;

        // listFiles() returns null for unreadable or vanished directories, which then count as 0
        // bytes.
        File[] files = directory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size += sizeOfDirectory(files[i]);
                } else {
                    size += files[i].length();
                }
            }
        }

        return size;
    }

    /**
     * Below 1 GB the value is truncated by integer division: 1536 gives "1KB" and 1048575 gives
     * "1023KB". From 1 GB on, two decimals are kept, including trailing zeros: 1610612736 gives
     * "1.50GB" and 1073741824 gives "1.00GB".
     */
    public static String formatSize(long size) {
        String result = null;
        // 0-1KB (Excluding 1KB) Retention Units is Byte
        if (size >= 0 && size < 1024) {
            result = size + "B";
        }
        // 1KB-1M (Excluding 1M) Retention Units is kilobyte
        else if (size >= 1024 && size < 1024 * 1024) {
            result = (size / 1024) + "KB";
        }
        // 1-1G (Excluding 1G) Retention unit is mb
        else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            result = (size / (1024 * 1024)) + "MB";
        }
        // 1G-1T (Excluding 1T) Retention unit is GB (two decimal places, rounded half up)
        else if (size >= 1024 * 1024 * 1024 && size < 1024 * 1024 * 1024 * 1024l) {
            BigDecimal _size = new BigDecimal(Double.valueOf(String.valueOf(size)).toString());
            result = _size.divide(new BigDecimal(Double.valueOf(1024 * 1024 * 1024 + "").toString()),
                    2,
                    BigDecimal.ROUND_HALF_UP).toString()
                    + "GB";
        }
        // Beyond 1T (and negative sizes), unit is TB (two decimal places, rounded half up)
        else {
            BigDecimal _size = new BigDecimal(Double.valueOf(String.valueOf(size)).toString());
            result = _size.divide(new BigDecimal(Double.valueOf(1024 * 1024 * 1024 * 1024l + "").toString()), 2, BigDecimal.ROUND_HALF_UP)
                    .toString()
                    + "TB";
        }
        return result;
    }

    /**
     * 删除文件
     * 
     * @param path
     *            文件的路径 path是null或者文件不存在,或者文件被占用或者item不是文件
     * @return 文件存在时返回true
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    /**
     * 删除文件
     * 
     * @param file
     *            文件的句柄 file是null或者文件不存在,或者文件被占用或者item不是文件
     * @return 文件存在时返回true
     */
    public static boolean delete(File file) {
        // Reports whether the file existed, not whether deletion succeeded.
        boolean needDele = false;
        if (file != null && file.exists()) {
            needDele = true;
            if (file.isFile()) {
                file.delete();
            } else {
                // Children are deleted first because File.delete() fails on a non-empty directory.
                File[] files = file.listFiles();
                if (files != null) {
                    int leng = files.length;
                    for (int i = 0; i < leng; i++) {
                        delete(files[i]);
                    }
                }
                file.delete();
            }
        }
        return needDele;
    }

    /**
     * Method "copyToFile"
     * 
     * 字节流写入文件
     * 
     * @param inputStream
     *            字节输入流
     * @param path
     *            文件路径
     * @param append
     *            写文件时是否续写，true,续写，false，覆盖写
     * @return void
     */
    public static void copyToFile(InputStream inputStream, String path, boolean append) throws Exception {
        copyToFile(inputStream, new File(path), append);
    }

    /**
     * Method "copyToFile"
     * 
     * 字节流写入文件
     * 
     * @param inputStream
     *            字节输入流
     * @param file
     *            文件
     * @param append
     *            写文件时是否续写，true,续写，false，覆盖写
     * @return void
     */
    public static void copyToFile(InputStream inputStream, File file, boolean append) throws Exception {
        // IoUtils.copy closes both the input stream and the new output stream, even on failure.
        IoUtils.copy(inputStream, openOutputStream(file, append), null);
    }

    /**
     * Method "write"
     * 
     * 写字节数组到文件
     * 
     * @param data
     *            字节数组
     * @param file
     *            文件
     * @param append
     *            写文件时是否续写，true,续写，false，覆盖写
     * @return void
     */
    public static void writeBytes(byte[] data, File file, boolean append) throws Exception {

        OutputStream out = null;
        try {
            // With append false, an existing file is truncated.
            out = openOutputStream(file, append);
            out.write(data);
            out.flush();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Method "write"
     * 
     * 写字符串到文件
     * 
     * @param data
     *            字符串
     * @param file
     *            文件
     * @param append
     *            写文件时是否续写，true,续写，false，覆盖写
     * @return void
     */
    public static void writeString(String data, File file, boolean append) throws Exception {
        // getBytes() encodes with the platform default charset.
        writeBytes(data.getBytes(), file, append);
    }

    /** Appends the text as one line to the file at path; a failed write is only logged. */
    public static void writeToFile(String line, String path) {
        try {
            writeString(line + "\n", new File(path), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据文件打开字节输入流
     * 
     * @param file
     * @return 文件流,null 文件不存在,或者文件和其父目录不允许读写
     */
    public static InputStream openInputStream(File file) {
        try {
            // Returns null for a null or missing file instead of throwing; readString then throws
            // NullPointerException.
            return (file == null || !file.exists()) ? null : new BufferedInputStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据文件打开字节输出流
     * 
     * @param file
     *            文件
     * @param append
     *            写文件时是否续写，true,续写，false，覆盖写
     * @return 文件流,null 文件为null,或者文件和其父目录不允许读写
     */
    public static OutputStream openOutputStream(File file, boolean append) {
        try {
            if (file != null) {
                // Creates missing parent directories so writes to new nested paths succeed. The
                // mkdirs result is ignored because the directories may already exist.
                file.getParentFile().mkdirs();
                return new BufferedOutputStream(new FileOutputStream(file, append));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 读文件返回字符串
     * 
     * @param file
     *            文件
     * @return 文件内容
     */
    public static String readString(File file) throws Exception {
        return IoUtils.readString(openInputStream(file));
    }

    /**
     * 拼接路径
     * 
     * @param parentPath
     *            父目录路径
     * @param childPath
     *            子目录路径
     * @return String 新的路径
     */
    public static String joinPath(String parentPath, String childPath) {

        // Exactly one separator joins the parts: ("a/", "/b"), ("a", "/b"), ("a/", "b") and ("a",
        // "b") all give "a/b". If either argument is null, the result is null.
        if (parentPath != null && childPath != null) {
            if (parentPath.endsWith(SEPARATOR)) {
                if (childPath.startsWith(SEPARATOR)) {
                    String _path = parentPath.substring(0, parentPath.lastIndexOf(SEPARATOR));
                    return _path + childPath;
                } else {
                    return parentPath + childPath;
                }
            } else {
                if (childPath.startsWith(SEPARATOR)) {
                    return parentPath + childPath;
                } else {
                    return parentPath + SEPARATOR + childPath;
                }
            }
        } else {
            return null;
        }
    }
}
