package com.garrira.android.lixianbao.utils;

import java.io.File;

import jv.util.FileUtility;

/**
 * Unpacks a downloaded module zip into a directory: 0 on success, -1 on failure.
 */
public class ZipExtractor {

    public static int unzip(String zipPath, String targetDir) {
        return FileUtility.unzipFiles(new File(zipPath), targetDir) ? 0 : -1;
    }
}
