/*
 * Collects log and crash files from a fixed external-storage directory into zip archives, unpacks
 * archives, and deletes old logs by age. zipAllFileUpload scans LOG_DIR and adds matching files to
 * the shared static fileList. It then calls zipFile, which creates a timestamped archive in the
 * same directory through createZipFile and fills it with zipFiles. Nothing in this class clears
 * fileList, so files added by addFile or by earlier scans stay in every later archive. zip and
 * zipFileOrDirectory archive a file or a directory tree with relative paths, and unzip passes each
 * entry path through resolveEntryFile so nothing is written outside the target directory.
 */
package com.pingan.pavideo.crash.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class FileZipUtil {

	/**
	 * Used only to timestamp the messages written to standard error.
	 */
	private static SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ssss");

	/**
	 * Computed once when the class loads, and ends with a separator. Both the scan and the archive
	 * output use this directory.
	 */
	public static final String LOG_DIR = Environment.getExternalStorageDirectory().getPath() + File.separator + "DemoVendorSDK" + File.separator;

	private static String TAG = "FileZipUtil";

	/**
	 * Holds the directory listing from the most recent zipAllFileUpload call.
	 */
	private static File[] dirFile;

	public static String getTodayDate(){
		SimpleDateFormat fmtDate =new SimpleDateFormat("yyyy-MM-dd");
		String date = fmtDate.format(new Date());
		return date;

	}
	/**
	 * Creates missing ancestors first by recursion, then this directory. For example, for /a/b/c
	 * where only /a exists, it creates /a/b and then /a/b/c. It throws RuntimeException if mkdir
	 * fails.
	 */
	public static File createDir(String dirPath)
	{
		File destDir = new File(dirPath);
		if (!destDir.exists())
		{
			if (!destDir.getParentFile().exists())
			{
				createDir(destDir.getParent());
			}
			if (!destDir.mkdir())
				throw new RuntimeException("create dir failed");
		}
		return destDir;
	}

	/**
	 * If the archive file already exists it is returned as is; zipFiles later truncates it by
	 * opening a FileOutputStream on it. If createNewFile throws IOException, the error is printed
	 * and the File is still returned.
	 */
	public static File createZipFile(String dirPath, String zipName)
	{
		File destDir = new File(dirPath);
		if (!destDir.exists())
		{
			createDir(dirPath);
		}

		File zipFile = new File(dirPath + File.separator + zipName);
		if (!zipFile.exists()){
			try {
				boolean isCreateSuccess = zipFile.createNewFile();

				if (!isCreateSuccess)
				{
					throw new RuntimeException("create zipfile failed!");
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return zipFile;
	}

	/**
	 * Deletes children before their parent, because File.delete fails on a non-empty directory.
	 * The result reflects only the delete of the top-level path.
	 */
	public static boolean deleteDir(String path)
	{
		File tempFile = new File(path);
		if (tempFile.isDirectory())
		{
			String[] fileList = tempFile.list();
			for (int i = 0; i < fileList.length; i++)
			{
				String fileSelected = tempFile.getPath() + File.separator + fileList[i];
				deleteDir(fileSelected);
			}
		}
		return tempFile.delete();
	}

	/**
	 * The shared input list for zipFile; zipAllFileUpload and addFile append to it.
	 */
	public static List<File> fileList = new ArrayList<File>();

	/**
	 * Returns false, without deleting anything, for directories and for paths that do not exist.
	 */
	public static boolean deleteFile(File file) {
		System.out.println("delete--" + file.getName());
		boolean rtn = false;
		if (file.exists() && file.isFile()) {
			rtn = file.delete();
		} else {
			System.err.println(FileZipUtil.class.getSimpleName() + " "
					+ sFormat.format(new Date()) + "system error"
					+ " file not exit ");
		}
		return rtn;
	}

	public static boolean zipFiles(List<File> fileList, File targetFile)
	{
		// An empty list deletes the empty placeholder created by createZipFile, so no zero-entry
		// archive is left behind.
		if (fileList.size() == 0)
		{
			FileZipUtil.deleteFile(targetFile);
			System.err
					.println(FileZipUtil.class.getSimpleName()
							+ " "
							+ sFormat.format(new Date())
							+ " Error： Has not files to need list because the fileList is empty");
			return false;
		}
		System.out.println(" zipfile path " + targetFile.getAbsolutePath());
		try
		{
			byte[] buffer = new byte[1024];
			ZipOutputStream zipstream = new ZipOutputStream(
					new FileOutputStream(targetFile));

			System.out.println("start file zip");
			for (int index = 0; index < fileList.size(); index++)
			{
				FileInputStream fileinputstream = new FileInputStream(
						fileList.get(index));
				System.out.println("srcfile[" + index + "] "
						+ fileList.get(index).getName());
				// Entries use bare file names. If two files share a name, ZipOutputStream throws
				// ZipException, which the catch below turns into a false return.
				zipstream.putNextEntry(new ZipEntry(fileList.get(index)
						.getName()));

				int length;
				while ((length = fileinputstream.read(buffer, 0, 1024)) != -1)
				{
					zipstream.write(buffer, 0, length);
				}
				zipstream.closeEntry();
				fileinputstream.close();
			}
			zipstream.close();
			System.out.println("end file zip");
			return true;
		}
		catch (Exception e)
		{
			System.out.println("file zip failed");
			e.printStackTrace();
			return false;
		}
	}

	public static boolean zip(String inputFileName, String zipFileName) throws IOException
	{
		Log.d(TAG, "zip--src=" + inputFileName + "--dest=" + zipFileName);
		boolean flag = false;
		ZipOutputStream zip = null;
		try {
			zip = new ZipOutputStream(new FileOutputStream(new File(zipFileName)));
			File input = new File(inputFileName);
			// The empty root prefix means a directory named logs produces entries such as
			// logs/a.txt.
			flag = zipFileOrDirectory(zip,input,"");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}

	/**
	 * curPath collects parent directory names joined with "/". For example, logs/sub/x.txt is
	 * stored under that same relative name. Empty directories produce no entry.
	 */
	public static boolean zipFileOrDirectory(ZipOutputStream out,
			File fileOrDirectory, String curPath) throws IOException {
		// 从文件中读取字节的输入流
		FileInputStream in = null;
		try {
			//如果此为一个文件
			if (!fileOrDirectory.isDirectory()) {
				// 压缩文件
				byte[] buffer = new byte[4096];
				int bytes_read;
				in = new FileInputStream(fileOrDirectory);
				// 实例代表一个条目内的ZIP归档
				ZipEntry entry = new ZipEntry(curPath
						+ fileOrDirectory.getName());
				// 条目的信息写入底层流
				out.putNextEntry(entry);
				while ((bytes_read = in.read(buffer)) != -1) {
					out.write(buffer, 0, bytes_read);
				}
				out.closeEntry();
			} else {
				// 压缩目录
				File[] entries = fileOrDirectory.listFiles();
				for (int i = 0; i < entries.length; i++) {
					// 递归压缩该目录下的所有文件
					zipFileOrDirectory(out, entries[i], curPath
							+ fileOrDirectory.getName() + "/");
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			LogM.e(TAG, "zipFileOrDirectory--IOException");
			LogM.e(TAG, e.getMessage());
			// The output stream stays open; closing it is left to the caller, as zip does in its
			// finally block.
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}


	/**
	 * 解压文件
	 * 
	 * @param zipFile
	 *            需要解压的文件（/mnt/sdcard/download/test.zip）
	 * @param descDir
	 *            存放解压后的文件的路径（/mnt/sdcard/download）
	 */
	@SuppressWarnings("resource")
	public static void unzip(String zipFile, String descDir) throws IOException {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
			Enumeration<?> entries = zip.entries();
			new File(descDir).mkdirs();
			// Any failed entry stops the whole extraction. The error is wrapped here and wrapped
			// again by the outer catch, so the message contains the prefix twice.
			for (; entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				// 获取压缩包中文件的名字
				String fileName = entry.getName();
				InputStream in = null;
				FileOutputStream out = null;
				try {
					// 如果是文件夹的话创建文件夹
					if (entry.isDirectory()) {
						// 获取文件夹的名字
						String name = entry.getName();
						// Directory entry names end with "/", which is removed before the path is
						// resolved.
						name = name.substring(0, name.length() - 1);
						// 创建文件夹
						File folder = resolveEntryFile(descDir, name);
						folder.mkdirs();
						continue;
					}
					int index;

					// 如果类似a\\b\\c.txt这种情况的话，获取最后一个\\的索引
					index = fileName.lastIndexOf("\\");
					if (index != -1) {
						File folder = resolveEntryFile(descDir,
								fileName.substring(0, index));
						folder.mkdirs();
					}
					// 如果类似a/b/c.txt这种情况的话，获取最后一个/的索引
					index = fileName.lastIndexOf("/");
					if (index != -1) {
						File folder = resolveEntryFile(descDir,
								fileName.substring(0, index));
						folder.mkdirs();
					}
					// 创建文件
					File desFile = resolveEntryFile(descDir, entry.getName());
					// 获取输入流
					in = zip.getInputStream(entry);
					// 写入的文件输出流
					out = new FileOutputStream(desFile);

					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
					throw new IOException("解压失败：" + e.toString());
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new IOException("解压失败：" + e.toString());
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Compares canonical paths so that ".." segments and symbolic links are resolved before the
	 * check. For example, with descDir /sd/out and name ../x, the target resolves to /sd/x, which
	 * fails the prefix test and throws. Adding the separator to the prefix keeps a sibling such as
	 * /sd/out2 from passing as if it were inside /sd/out.
	 */
	private static File resolveEntryFile(String descDir, String name) throws IOException {
		String basePath = new File(descDir).getCanonicalPath();
		File target = new File(descDir + File.separator + name);
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
			throw new IOException("Entry is outside of the target dir: " + name);
		}
		return target;
	}

	/**
	 * 将crash文件、log4j.txt以及昨天，今天，前天的log文件进行zip压缩
	 */
	public static void zipAllFileUpload() {
		// A missing or unreadable directory gives a null listing, which is treated as empty.
		dirFile = new File(LOG_DIR).listFiles();
		if (dirFile == null) {
			dirFile = new File[0];
		}
		List<String> nameList = setNameListData();
		for (int i = 0; i < dirFile.length; i++) {
			Log.d(TAG, "zipAllFileUpload--dirFile[i].getName()="+dirFile[i].getName());
			String fileName = dirFile[i].getName();
			if(fileName==null){
				continue;
			}
			// A file is selected if its name starts with crash, is log4j.txt, or is one of the
			// three dated names. The contains check uses File path equality, which stops repeated
			// calls from adding the same file twice.
			if (fileName.startsWith("crash") || "log4j.txt".equals(fileName) ||
					nameList.contains(fileName)) {
				if (!fileList.contains(dirFile[i])) {
					fileList.add(dirFile[i]);
				}
			}
		}
		// The result is null when nothing was zipped or zipping failed; here it is only logged.
		String fileZipName = zipFile();
		Log.d(TAG, "fileName:" + fileZipName);

	}

	/**
	 * Builds names for today, yesterday and the day before yesterday by applying the "-1" day
	 * offset from DateUtils twice.
	 */
	private static List<String> setNameListData() {

		List<String> list = new ArrayList<String>();

		String todayStr = DateUtils.getNowShortStr();
		String fileName = null;
		list.add(fileName + "_" + todayStr + ".txt");

		String yesterdayStr = DateUtils.getNextDay(todayStr, "-1");
		list.add(fileName + "_" + yesterdayStr + ".txt");

		String beforeYesterdayStr = DateUtils.getNextDay(yesterdayStr, "-1");
		list.add(fileName + "_" + beforeYesterdayStr + ".txt");

		Log.d(TAG, "zipAllFileUpload--nameList="+list);

		return list;
	}

	/**
	 * 清除log文件
	 */
	public static void clearLogs() {
		File[] fileName = new File(LOG_DIR).listFiles();
		if (fileName != null) {
			// Non-crash files older than 3 days (259,200,000 ms) are deleted; crash files are kept
			// for 7 days (604,800,000 ms). Both products fit in int arithmetic.
			long now = new Date().getTime();
			for (int i = 0; i < fileName.length; i++) {
				long lastModified = fileName[i].lastModified();
				Log.i("lastModified", "delete--||||===now-----"+now
						+ "----date=" + DateUtils.getNowLongLongStr());
				Log.i("lastModified", "delete--||||===" + fileName[i].getName() + "-----"
						+ lastModified);
				if (!fileName[i].isDirectory() && !fileName[i].getName().startsWith("crash")
						&& lastModified < (now - 3 * 24 * 60 * 60 * 1000)) {
					FileZipUtil.deleteFile(fileName[i]);
					Log.e("lastModified", "delete--||||===now-----"+now);
					Log.e("lastModified", "delete--||||===" + fileName[i].getName() + "-----"
							+ lastModified);
				}
				else if (fileName[i].getName().startsWith("crash")
						&& lastModified < (now - 7 * 24 * 60 * 60 * 1000)) {
					FileZipUtil.deleteFile(fileName[i]);
					Log.e("lastModified", "delete--||||===now-----"+now);
					Log.e("lastModified", "delete--||||===" + fileName[i].getName() + "-----"
							+ lastModified);
				}
			}
			// Logged whenever the directory listing is not null, even if no file was deleted.
			Log.d(TAG, "三天前的日志文件已删除！");
		}
	}


	public static String zipFile() {
		String date = DateUtils.getNowStr4FileName();

		// The name starts with test, so later scans by zipAllFileUpload do not pick up earlier
		// archives.
		String fileZipName = "test" + "_" + date + "_" + "log.zip";
		File zipFile = FileZipUtil.createZipFile(LOG_DIR, fileZipName);
		boolean isCreateSuccess = FileZipUtil.zipFiles(fileList, zipFile);

		if (!isCreateSuccess) {
			return null;
		}
		return fileZipName;
	}

	/**
	 * Unlike the directory scan, this neither checks that the file exists nor skips duplicates. A
	 * missing file makes zipFiles fail when it opens the FileInputStream, and zipFiles then
	 * returns false.
	 */
	public static void addFile(String fileName) {
		File needAddFile = new File(LOG_DIR, fileName);
		fileList.add(needAddFile);
	}
	
}
