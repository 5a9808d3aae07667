/*
 * Downloads a zip over HTTP into app-specific external storage, checks its MD5 against the
 * expected value, and extracts it into a temp folder that then replaces the live "operateZip"
 * folder. The one public entry point, downloadOperateZip, calls unzipOperateZip, which calls
 * deleteFile, renameFile and listHtmlFiles in that order. deleteFile and deleteDirContents call
 * each other to remove directory trees. The given version is saved to preferences only when the
 * new folder holds a top-level index.html, and every failure is logged and reported as false.
 */
package com.pingan.anydoor.common.utils;

import android.content.Context;
import android.os.StatFs;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.garnonia.hyperion.core.hfendecrypt.MD5Coder;
import com.garnonia.hyperion.core.hflog.HFLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Only static helpers; no state is shared between calls, and every path is rebuilt from the
 * external files directory on each download.
 */
public final class OperateZipUtil {

    /**
     * Description：下载运营通
     */
    public static boolean downloadOperateZip(Context contexts, String currentVersion,
                                             String urlStr, String md5) {
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection conn;
        HFLogger.i("context", "context=" + currentVersion + urlStr+md5);
        File filesDir = new File("" + contexts.getExternalFilesDir(null));
        String path = filesDir.toString();
        StatFs sf = new StatFs(filesDir.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        // Free space in KB is block size times free blocks divided by 1024, e.g. 4096 bytes times
        // 100 blocks gives 400 KB, which passes the check below.
        long availSpace = blockSize * availCount / 1024;
        // At 256 KB or less the method returns false without opening a connection.
        if (availSpace > 256) {
            String pathDown = path + "/" + "DownLoad";
            // The download always goes to the same temp file name, so each run overwrites the
            // previous zip.
            String pathTemp = pathDown + "/" + "operate_temp";
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                File file = new File(pathTemp);
                is = conn.getInputStream();
                File filePath = new File(pathDown);
                // mkdir makes only the last level, which works because the external files
                // directory already exists; the FileOutputStream below truncates any file left
                // over from an earlier run.
                filePath.mkdir();
                file.createNewFile();
                HFLogger.i("outFile", "file_temp=" + file);
                os = new FileOutputStream(file);


            // The response body is copied in 1024-byte chunks until read returns -1 at end of
            // stream.
            byte[] buf = new byte[1024];
            int ch;
            while ((ch = is.read(buf)) != -1) {
                os.write(buf, 0, ch);
            }
            os.flush();
            String pathUnzip = path + "/" + "OutPutLoad" + "/";
            String operatePathUnzip = path + "/" + "OutPutLoad" + "/" + "operateZip" + "/";
            // The archive is extracted into operateZip_temp and only becomes operateZip after the
            // old folder is deleted.
            String operatePathTempUnzip = path + "/" + "OutPutLoad" + "/" + "operateZip_temp" + "/";
            String strZipPaths = file.getAbsolutePath();
            String strFileMd5 = MD5Coder.getMd5ByFile(file, 16);
            // On a match the unzip result is returned directly; the finally block still closes
            // both streams afterwards.
            if(md5.equals(strFileMd5)){
                //解压文件
                return unzipOperateZip(contexts,currentVersion,strZipPaths,operatePathTempUnzip,pathUnzip,operatePathUnzip, "operateZip/", "operateZip_temp/");
            }else {
                // On a mismatch only the zip is removed and the method falls through to return
                // false.
                deleteFile(strZipPaths);
            }

        } catch (MalformedURLException e) {
            HFLogger.i("MalformedURLException", e.toString());
        } catch (IOException e) {
            HFLogger.i("IOException1", e.toString());
        } finally {
            try {
                if (os != null)
                    os.close();
                if (is != null)
                    is.close();
            } catch (IOException e) {
                HFLogger.i("IOException2", e.toString());
            }
        }
        return false;
    }else {
            return false;
        }
    }

    /**
     * Returns true only when the unpacked folder's top-level .html files include index.html; only
     * then is the version stored.
     */
    private static boolean unzipOperateZip(Context context,String currentVersion,String strZipPath, String strUnzipTemp, String strUnzip,String operatePathUnzip,
                                           String orginName, String destianation) {
        FileInputStream fis_refresh = null;
        ZipInputStream zis_refresh = null;
        try {
            fis_refresh = new FileInputStream(strZipPath);
            zis_refresh = new ZipInputStream(new BufferedInputStream(fis_refresh));
            ZipEntry ze_refresh;
            // Each entry is written under strUnzipTemp using its own relative name as the
            // sub-path.
            while ((ze_refresh = zis_refresh.getNextEntry()) != null) {
                byte[] buf = new byte[1024];
                FileOutputStream fos_refresh = null;
                BufferedOutputStream bos_refresh = null;

                try {
                    String fileName = ze_refresh.getName();
                    File file = new File(strUnzipTemp + fileName);
                    // reject entries that would be written outside the unzip directory
                    if (!file.getCanonicalPath().startsWith(new File(strUnzipTemp).getCanonicalPath() + File.separator)) {
                        // This exception is caught by the inner catch below, so extraction stops
                        // with false and leaves the zip and any files already written in place.
                        throw new IOException("illegal zip entry: " + fileName);
                    }
                    if (ze_refresh.isDirectory()) {
                        // continue still runs the finally block, which has no streams to close for
                        // a directory entry.
                        file.mkdirs();
                        continue;
                    }
                    // Parent folders are made here because an archive need not list directory
                    // entries before their files.
                    File file_Temp = new File(file.getParent());
                    if (!file_Temp.exists()) {
                        file_Temp.mkdirs();
                    }
                    fos_refresh = new FileOutputStream(file);
                    bos_refresh = new BufferedOutputStream(fos_refresh, 1024);
                    int readCount = 0;
                    while ((readCount = zis_refresh.read(buf, 0, 1024)) != -1) {
                        bos_refresh.write(buf, 0, readCount);
                    }

                } catch (Exception e) {
                    HFLogger.e("ZipUtil", "unZip()-1-Exception");
                    return false;
                } finally {
                    try {
                        if (bos_refresh != null) {
                            bos_refresh.flush();
                            bos_refresh.close();
                        }
                        if (fos_refresh != null) {
                            fos_refresh.close();
                        }
                    } catch (IOException e1) {
                        HFLogger.e("ZipUtil", e1);
                    }
                }

            }
            //解压完成 删除zip文件
            deleteFile(strZipPath);
            // The old live folder is removed first, since renameFile leaves the temp folder where
            // it is if the target already exists.
            deleteFile(operatePathUnzip);
            // With the names passed from downloadOperateZip the two differ, so the rename branch
            // is always taken.
            if(!orginName.equals(destianation)){
                // move the unzipped temp folder into the place of the old one
                renameFile(strUnzip,destianation,orginName);
            }else {
                HFLogger.i("新文件名和旧文件名","新文件名和旧文件名相同...");
            }

            try {
                //遍历解压后的文件组
                Vector<String> vector = listHtmlFiles(operatePathUnzip);
                // If the folder has no top-level .html files, elementAt(0) throws, the catch below
                // logs it and false is returned with the folder kept.
                String element = vector.elementAt(0);
                //判断是否存在运营web
                if (vector.contains("index.html")) {
                    // The stored version records which package is installed once the folder is
                    // known to hold index.html.
                    PreferencesUtils.putString(context, "OperateVersion", currentVersion);
                    return true;
                }else {
                    deleteFile(operatePathUnzip);
                }
            }catch (Exception e){
                HFLogger.i("Exception","Exception="+e);
            }

            return false;

        } catch (Exception e2) {
            HFLogger.e("ZipUtil", "unZip()-2-Exception" + e2);
            return false;
        } finally {
            try {
                if (fis_refresh != null) {
                    fis_refresh.close();
                }
                if (zis_refresh != null) {
                    zis_refresh.close();
                }
            } catch (IOException e) {
                HFLogger.e("ZipUtil", e);
            }
        }
    }


    /**
     * 删除文件
     */
    private static void deleteFile(String delpath) {
        try {
            // Children go first because File.delete fails on a directory that is not empty; for a
            // plain file this call does nothing and the delete below removes it.
            deleteDirContents(delpath);
            File file = new File(delpath);
            file.delete();
        } catch (Exception e) {
            HFLogger.e("ZipUtil", "delFolder-Exception");
        }
    }

    /**
     * Returns true when at least one child file or subdirectory was handled, and false for a
     * missing path, a plain file or an empty directory.
     */
    public static boolean deleteDirContents(String delpath) {
        boolean flag = false;
        File file = new File(delpath);
        if (file.exists() && file.isDirectory()) {
            String[] tempList = file.list();
            File temp = null;
            for (int i = 0; i < tempList.length; i++) {
                // Both branches give one separator, e.g. "a/" + "x" and "a" + "/" + "x" both
                // become "a/x".
                if (delpath.endsWith(File.separator)) {
                    temp = new File(delpath + tempList[i].toString());
                } else {
                    temp = new File(delpath + File.separator + tempList[i].toString());
                }
                if (temp.isFile()) {
                    temp.delete();
                    flag = true;
                }
                if (temp.isDirectory()) {
                    // Subfolders are emptied recursively, then deleteFile removes the emptied
                    // folder itself.
                    deleteDirContents(delpath + "/" + tempList[i]);
                    deleteFile(delpath + "/" + tempList[i]);
                    flag = true;
                }
            }
        }
        return flag;
    }


    /**
     * 解压文件夹遍历
     */
    private static Vector<String> listHtmlFiles(String dir) {
        Vector<String> vector = new Vector<String>();
        File file = new File(dir);
        File[] listFiles = file.listFiles();
        // listFiles returns null for a missing directory, so the loop throws and the caller's
        // catch turns that into false.
        for (int index = 0; index < listFiles.length; index++) {
            File f = listFiles[index];
            if (!f.isDirectory()) {
                String fileName = f.getName();
                // Only regular files directly in dir are counted; HTML files in subfolders are
                // ignored.
                if (fileName.trim().toLowerCase().endsWith(".html")) {
                    vector.add(fileName);
                }
            }
        }
        return vector;
    }


    /**
     * Uses the same KB formula as the space check in downloadOperateZip.
     */
    private static long getAvailableSizeKb(File path) {
        StatFs sf = new StatFs(path.getPath());
        long blockSize = sf.getBlockSize();
        long availCount = sf.getAvailableBlocks();
        return blockSize * availCount / 1024;
    }

    /**
     * 重命名
     *
     * @param filePath 待重命名文件路径
     * @param oldName  原 名字
     * @param newName  新名字
     * @return 重命名后文件
     */
    private static File renameFile(final String filePath, final String oldName, final String newName) {
        File destFile;

        // Returns null when the names are equal or the source is missing; otherwise it returns the
        // target path even if no rename happened.
        if (!oldName.equals(newName)) {//新的文件名和以前文件名不同时,才有必要进行重命名
            File oldFile = new File(filePath + '/' + oldName);
            destFile = new File(filePath + '/' + newName);

            if (oldFile.exists()) {//若在该目录下已经有一个文件和新文件名相同，则不允许重命名

                // An existing target blocks the rename, so callers must delete it first, as
                // unzipOperateZip does.
                if (destFile.exists()) {
                    HFLogger.i("已经存在", newName + "已经存在！");

                } else {
                    oldFile.renameTo(destFile);

                }
            } else {
                destFile = null;
            }

        } else {
            HFLogger.i("新文件名和旧文件名", "新文件名和旧文件名相同...");
            destFile = null;
        }
        return destFile;
    }

}
