/*
 * Static helpers for the app's file handling on Android. They find internal and external storage
 * paths and free space, test and create directories, and split and join path strings. They also
 * read and write text files, copy files, directories and assets, unpack zip archives and serialize
 * objects. Path helpers such as formatPath and formatDir feed the writers, and the delete helpers
 * call each other to empty nested directories. Most I/O methods catch their own exceptions and
 * report failure through a false or null return instead of throwing.
 */
package jv.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.garrira.android.util.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtility {

	/**
	 * 获取当前应用路径
	 */
	public static String getAppResource(Context context) {
		// getFileStreamPath with an empty name resolves to the app's private files directory
		// itself.
		String path = context.getFileStreamPath("").getPath();
		return path;
	}


	/**
	 * 获取SDCard路径
	 */
	public static String getSDCardResource() {
		String path = Environment.getExternalStorageDirectory().getPath();
		return path;
	}
	
	

	/**
	 * 查询手机内存
	 * 
	 * @return 剩余内存，单位为B
	 */
	public static long getAvailableAppMemorySize() {
		// 得到磁盘存储对象
		File root = Environment.getDataDirectory();
		// Free space is available blocks times block size, both widened to long before
		// multiplying, so 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, beyond int
		// range.
		StatFs sf = new StatFs(root.getPath());
		// 获取单个数据块的大小
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long availCount = sf.getAvailableBlocks();
		// 返回字节单位
		return availCount * blockSize;
	}

	/**
	 * 获取SD卡的可用空间大小
	 */
	public static long getAvailableSDMemorySize() {
		// 得到磁盘存储对象
		File sdcardDir = Environment.getExternalStorageDirectory();
		// Same calculation as for internal storage, counting only the blocks available to apps on
		// external storage.
		StatFs sf = new StatFs(sdcardDir.getPath());
		// 获取单个数据块的大小
		long blockSize = sf.getBlockSize();
		// 空闲的数据块的数量
		long availCount = sf.getAvailableBlocks();
		// 返回字节单位
		return availCount * blockSize;
	}

	/**
	 * 判断文件是否存在
	 */
	public static boolean isFileExist(String fileUrl) {
		boolean ret = true;
		File file = new File(fileUrl);
		// A directory at the path counts as absent, so only a regular file yields true.
		if (!file.exists() || file.isDirectory()) {
			ret = false;
		}
		return ret;
	}

	/**
	 * 判断目录是否存在，不存在则创建
	 */
	public static boolean getDirectoryPath(String strPath) {
		return getDirectoryPath(strPath, true);
	}

	/**
	 * 判别文件目录是否存在
	 */
	public static boolean getDirectoryPath(String strPath, boolean isMake) {
		boolean ret = true;
		File file = new File(strPath);
		// An existing path returns true without being checked as a directory; only a missing path
		// is created (when isMake) and then re-checked.
		if (!file.exists()) {
			if (isMake) {
				// mkdirs also creates missing parents; its result is ignored and the isDirectory
				// test below decides.
				file.mkdirs();
			}
			if (!file.isDirectory()) {
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * URL链接请求到的文件名称
	 */
	public static String getNameByUrl(String filUrl) {
		String[] strs = filUrl.split(File.separator);
		return strs[strs.length - 1];
	}

	/**
	 * 读取文件夹下的所有文件
	 */
	public static File[] readFilesFromDir(String path) {
		return readFilesFromDir(new File(path));
	}

	/**
	 * 读取文件夹下的所有文件
	 */
	public static File[] readFilesFromDir(File file) {
		// listFiles returns null when the path is not a readable directory, so callers can get
		// null rather than an empty array.
		return file.listFiles();
	}

	/**
	 * 删除文件夹下的所有文件
	 */
	public static String removeAllFilesFromDir(String path) {
		// Returns the names of the direct children joined with "###", e.g. children a and b give
		// "a###b"; an absent directory gives "".
		String ret = "";
		try {
			File file = new File(path);
			if (file.exists()) {
				File[] files = readFilesFromDir(file);
				for (int i = 0; i < files.length; i++) {
					File one = files[i];
					ret = ret + one.getName() + (i == files.length - 1 ? "" : "###");
					if (one.isDirectory()) {
						// removeOneDir calls back into this method, so nested trees are emptied
						// depth first before each directory is deleted.
						removeOneDir(one.getPath());
					} else {
						one.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 删除文件
	 */
	public static boolean removeOneFile(String filePath) {
		try {
			File file = new File(filePath);
			// delete's result is not checked, so true means only that no exception was thrown.
			file.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除文件夹
	 */
	public static boolean removeOneDir(String dirPath) {
		// The directory is emptied first because File.delete removes only empty directories.
		String strPath = formatDir(dirPath);
		try {
			removeAllFilesFromDir(strPath);
			File file = new File(strPath);
			file.delete();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 格式化路径
	 */
	public static String formatPath(String path, String fname) {
		// Strips one leading separator from the name and ensures a trailing one on the directory,
		// e.g. ("/sdcard/app", "/log.txt") gives "/sdcard/app/log.txt".
		fname = fname.startsWith(File.separator) ? fname.substring(1) : fname;
		path = path.endsWith(File.separator) ? path : path + File.separator;
		return path + fname;
	}

	/**
	 * 拆分路径为目录和文件名
	 */
	public static String[] formatPath(String path) {
		String[] strs = path.split(File.separator);
		// The last piece is the file name and the rest is the directory with its trailing
		// separator, e.g. "/sdcard/app/log.txt" gives {"/sdcard/app/", "log.txt"}.
		return new String[] { path.replace(strs[strs.length - 1], ""), strs[strs.length - 1] };
	}

	/**
	 * 格式化目录
	 */
	public static String formatDir(String dir) {
		dir = dir.endsWith(File.separator) ? dir : dir + File.separator;
		return dir;
	}

	/**
	 * 读取文件内容
	 */
	public static String readFile(String path) {
		String ret = null;
		FileInputStream inStream = null;
		try {
			File file = new File(path);
			inStream = new FileInputStream(file);
			// The buffer is sized from available() and filled by a single read; the bytes are
			// decoded as UTF-8.
			byte[] buffer = new byte[inStream.available()];
			inStream.read(buffer);
			ret = new String(buffer, "utf-8");
		} catch (Exception e) {
			// Any failure, including a missing file, yields null.
			ret = null;
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 读取本地资源data
	 */
	public static String readAssetsFile(Context context, String path) {
		InputStream inStream = null;
		try {
			inStream = context.getAssets().open(path);
			if (inStream != null) {
				byte[] buffer = new byte[inStream.available()];
				inStream.read(buffer);
				// Decoded with the platform default charset, unlike readFile.
				String outputString = new String(buffer);
				return outputString;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 保存文件
	 */
	public static boolean writeToFile(String path, String content) {
		String[] pathStrs = formatPath(path);
		// Splits the full path so the four-argument overload can create the directory before
		// writing; this overload overwrites.
		return writeToFile(pathStrs[0], pathStrs[1], content, false);
	}

	/**
	 * 保存文件
	 */
	public static boolean writeToFile(String path, String content, boolean append) {
		String[] pathStrs = formatPath(path);
		return writeToFile(pathStrs[0], pathStrs[1], content, append);
	}

	/**
	 * 保存文件
	 */
	public static boolean writeToFile(String dir, String fileName, String content, boolean append) {
		boolean fullWriteSuccess = true;
		FileOutputStream fos = null;
		// Missing directories are created first; the result is not checked, so a failure surfaces
		// as an IOException when the stream opens.
		getDirectoryPath(dir);
		String fileStr = formatPath(dir, fileName);
		try {
			File file = new File(fileStr);
			// In overwrite mode a missing file is created; FileOutputStream without append
			// truncates an existing one.
			if (!append) {
				file.createNewFile();
			}
			fos = new FileOutputStream(file, append);
			byte[] bytes = content.getBytes("utf-8");
			fos.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
			fullWriteSuccess = false;
		} finally {
			try {
				if (fos != null) {
					// Closing in finally releases the stream on success and failure alike; a close
					// failure does not change the returned value.
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return fullWriteSuccess;
	}

	/**
	 * 解压缩压缩包文件
	 * 
	 * @param zipFile zip文件全路径名
	 * @param unzipRootPath 解压缩到的根目录路径
	 */
	public static boolean unzipFiles(File zipFile, String unzipRootPath) {
		boolean ret = false;
		// The trailing "/" lets entry names be appended directly to the root.
		if (!unzipRootPath.endsWith("/")) {
			unzipRootPath += "/";
		}
		ZipInputStream zipInput = null;
		FileOutputStream fileOut = null;
		try {
			zipInput = new ZipInputStream(new FileInputStream(zipFile));
			// The separator after the canonical root stops a sibling such as "/data/out2" from
			// passing the prefix check for root "/data/out".
			String canonicalRoot = new File(unzipRootPath).getCanonicalPath() + File.separator;
			ZipEntry entry = null;
			while ((entry = zipInput.getNextEntry()) != null) {
				String currName = entry.getName();
				File unzipFile = new File(unzipRootPath + currName);
				// 禁止压缩包内的条目写到根目录之外
				if (!unzipFile.getCanonicalPath().startsWith(canonicalRoot)) {
					// An entry "../x" under root "/data/out/" resolves to "/data/x", fails the
					// check and ends extraction; entries already written stay on disk.
					throw new IOException("Entry outside of target dir: " + currName);
				}
				// Parents are created even when the archive lists a file before its directory
				// entry.
				if (!unzipFile.getParentFile().exists()) {
					unzipFile.getParentFile().mkdirs();
				}
				if (entry.isDirectory()) {
					if (!unzipFile.exists()) {
						unzipFile.mkdirs();
					}
				} else {
					// An existing file is deleted and recreated so its old content is replaced.
					if (unzipFile.exists()) {
						unzipFile.delete();
					}
					unzipFile.createNewFile();
					fileOut = new FileOutputStream(unzipFile);
					int val = -1;
					byte[] buf = new byte[1024];
					// read returns -1 at the end of the current entry, so this loop copies exactly
					// one entry.
					while ((val = zipInput.read(buf)) != -1) {
						fileOut.write(buf, 0, val);
					}
					fileOut.flush();
					fileOut.close();
				}
			}
			// Reached only when every entry was read without an exception; the empty catch leaves
			// false for any failure.
			ret = true;
		} catch (Exception e) {

		} finally {
			try {
				if (zipInput != null) {
					zipInput.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * 保存文件
	 * 
	 * @param inputStream 要保存的文件流
	 * @return false 保存失败
	 */
	private static boolean saveToTempFile(InputStream inputStream, String filePath) {
		boolean ret = false;
		File file = new File(filePath);
		File parentFileDirectory = new File(file.getParent());
		if (!parentFileDirectory.exists()) {
		}
		// A path ending in "/" is created as a directory instead of receiving the stream.
		if (!filePath.endsWith("/")) {
			BufferedOutputStream bos = null;
			try {
				file.createNewFile();
				bos = new BufferedOutputStream(new FileOutputStream(file));
				byte[] readArray = new byte[1024];
				while (true) {
					// Copying stops at the first read that returns zero or -1.
					int readNum = inputStream.read(readArray);
					if (readNum > 0) {
						bos.write(readArray, 0, readNum);
					} else {
						break;
					}
				}
				bos.flush();
				bos.close();
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (bos != null) {
						bos.flush();
						bos.close();
					}
					if (inputStream != null) {
						// The caller's input stream is closed here too, so it cannot be reused
						// after this call.
						inputStream.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			ret = file.mkdirs();
		}
		return ret;
	}

	/**
	 * 复制assets文件到指定目录下
	 */
	public static boolean copyAssetData(Context context, String fileName, String newDir) {
		boolean ret = false;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = context.getAssets().open(fileName);
			// The target is newDir plus the asset's relative path, so subdirectories in fileName
			// must already exist under newDir, as copyAssetsDir arranges.
			out = new FileOutputStream(newDir + File.separator + fileName);
			byte[] buff = new byte[1024];
			int read = 0;
			while ((read = in.read(buff)) != -1) {
				out.write(buff, 0, read);
			}
			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.log("haha3", "444444");
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				// An exception while closing returns false from finally, overriding a successful
				// copy.
				return false;
			}
		}
		return ret;
	}

	/**
	 * 
	 * 复制assets下的拥有多个子目录的文件或文件夹
	 */
	public static boolean copyAssetsDir(Context context, String fileName, String newDir) {
		boolean ret = false;
		// The labeled block lets a failed mkdirs jump to the final return with false.
		filePath: try {
			File file = new File(newDir + File.separator + fileName);
			if (!file.exists()) {
				if (!file.mkdirs()) {
					break filePath;
				}
			}
			String[] filePathes = context.getAssets().list(fileName);
			for (String filePath : filePathes) {
				String currPath = fileName + File.separator + filePath;
				// Paths without a dot are treated as directories and recursed into, those with one
				// are copied as files; the first failing child returns false at once.
				if (!currPath.contains(".")) {
					if (!copyAssetsDir(context, currPath, newDir)) {
						return ret;
					}
				} else {
					if (!copyAssetData(context, currPath, newDir)) {
						return ret;
					}
				}
			}
			ret = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;

	}

	/**
	 * 拷贝整个目录
	 * 
	 * @param cover 当目标目录存在时是否需要覆盖，true为覆盖, false为不覆盖
	 */
	public static boolean copyDirectory(String fromPath, String toPath, boolean cover) {
		boolean ret = false;
		File fromDir = new File(fromPath);
		if (fromDir.exists() && fromDir.isDirectory()) {
			if (!toPath.endsWith(File.separator)) {
				toPath += File.separator;
			}
			File toDir = new File(toPath);

			// An existing target with cover false returns false and copies nothing; with cover,
			// delete is attempted and its result is not checked.
			if (toDir.exists()) {
				if (cover) {
					toDir = new File(toPath);
					toDir.delete();
				} else {
					return ret;
				}
			} else {
				if (!toDir.mkdirs()) {
					return ret;
				}
			}
			File[] files = fromDir.listFiles();
			boolean childSucess = true;
			for (int i = 0; i < files.length; i++) {
				if (files[i].isFile()) {
					// Children reuse the same cover flag, and the loop stops at the first failed
					// child, keeping the copies made so far.
					childSucess = copyFile(files[i].getAbsolutePath(), toPath + files[i].getName(), cover);
					if (!childSucess) {
						break;
					}
				} else if (files[i].isDirectory()) {
					childSucess = copyDirectory(files[i].getAbsolutePath(), toPath + files[i].getName(), cover);
					if (!childSucess) {
						break;
					}
				}
			}
			if (childSucess) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 拷贝文件
	 * 
	 * @param fromPath 源文件路径
	 * @param toPath 目标文件路径
	 * @param cover 当目标文件存在时是否先删除
	 */
	public static boolean copyFile(String fromPath, String toPath, boolean cover) {
		boolean ret = false;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File fromFile = new File(fromPath);

		if (fromFile.exists() && fromFile.isFile()) {
			File toFile = new File(toPath);
			// With cover the existing target is deleted first; without it, FileOutputStream below
			// still truncates and overwrites it.
			if (toFile.exists()) {
				if (cover) {
					toFile = new File(toPath);
					toFile.delete();
				}
			} else {

				if (!toFile.getParentFile().exists()) {
					if (!toFile.getParentFile().mkdirs()) {
						return ret;
					}
				}
			}
			try {
				fis = new FileInputStream(fromFile);
				fos = new FileOutputStream(toFile);
				byte[] buff = new byte[1024];
				int val = -1;
				while ((val = fis.read(buff)) != -1) {
					fos.write(buff, 0, val);
				}
				// Both exception kinds are swallowed, so any I/O failure just returns false.
				ret = true;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public static <U> void writeObjectToSdcard(String path, String fileName, U u) {
		ObjectOutputStream oo = null;
		try {
			// Writes only when external storage is mounted; otherwise the call does nothing and
			// reports nothing.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				// path and fileName are joined with no separator, so path must end with one; a
				// non-Serializable object makes the write throw, which is only logged.
				oo = new ObjectOutputStream(new FileOutputStream(new File(path + fileName)));
				oo.writeObject(u);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oo != null) {
				try {
					oo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
