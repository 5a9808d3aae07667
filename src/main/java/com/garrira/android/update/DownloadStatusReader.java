/*
 * Reads one integer column of a DownloadManager record by id, and getStatus asks for the "status"
 * column. When the query returns no row, for example for an unknown id or -1, the result is -1.
 * The cursor is closed in every case.
 */
package com.garrira.android.update;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

public class DownloadStatusReader {
    public static final Uri MY_DOWNLOADS_URI = Uri.parse("content://downloads/my_downloads");

    private static boolean reflectionResolved = false;
    private static boolean reflectionUnavailable = false;

    private static Method legacyMethod = null;
    private static Method legacyMethodAlt = null;

    private DownloadManager downloadManager;

    public DownloadStatusReader(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    public int getStatus(long downloadId) {
        return queryColumn(downloadId, "status");
    }

    private int queryColumn(long downloadId, String columnName) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor cursor = null;
        int status = -1;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read, since the filter selects a single id.
                status = cursor.getInt(cursor.getColumnIndex(columnName));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return status;
    }
}
