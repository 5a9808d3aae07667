/*
 * Copies a file out of the app's assets into a directory only if no file exists at the target yet,
 * and returns the absolute path in either case. copyAssetIfAbsent opens both streams and passes
 * them to copyStream, which moves the bytes in 1024-byte chunks.
 */
package cn.dalderel.nuwa.dex;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetFileCopier {

	/**
	 * 复制asset中的文件到指定目录中（已存在则不复制），执行完毕后返回文件的保存路径。
	 * 
	 * @param dexFilePathInAssets asset中的文件路径
	 * @param dexDirFile 目标目录
	 * @return 文件的绝对路径
	 * @throws IOException 
	 */
	public static String copyAssetIfAbsent(Context context, String dexFilePathInAssets, File dexDirFile) throws IOException {
		File targetFile = new File(dexDirFile, dexFilePathInAssets);
		// Only existence is checked, so a file already at this path is returned unchanged whatever
		// its contents.
		if (!targetFile.exists()) {
			InputStream srcStream = context.getAssets().open(dexFilePathInAssets); 
			OutputStream tarStream = new FileOutputStream(targetFile);
			copyStream(srcStream, tarStream);
			srcStream.close();
			tarStream.close();
		}
		return targetFile.getAbsolutePath();
	}

	private static void copyStream(InputStream srcStream, OutputStream tarStream) throws IOException {
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = srcStream.read(buffer)) != -1) {
			tarStream.write(buffer, 0, len);
		}
	}
}
