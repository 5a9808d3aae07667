/*
 * Wipes the module records and their files, runs a shell command, and copies the module directory
 * to external storage. clearLocalData empties the Module table through the shared DatabaseHelper
 * connection and then removes LIXIANBAO_DIR.
 */
package com.garrira.android.lixianbao.tools;

import android.os.Environment;

import com.j256.ormlite.table.TableUtils;
import com.garrira.android.lixianbao.LiXianBaoLog;
import com.garrira.android.lixianbao.database.DatabaseHelper;
import com.garrira.android.lixianbao.local.Module;
import com.garrira.android.util.Logger;

import java.io.IOException;
import java.sql.SQLException;

import jv.util.FileUtility;

public class LocalStorage {

    /**
     * clean the downloaded package information and the downloaded module files.
     */
    public static void clearLocalData() {
        try {
            TableUtils.clearTable(DatabaseHelper.getInstance().getConnectionSource(), Module.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        FileUtility.removeOneDir(LiXianBaoLog.LIXIANBAO_DIR);
    }

    public static void execShell(String command) {
        try {
            Logger.log(command);
            Process proc = Runtime.getRuntime().exec(command);
            // waitFor blocks until the process exits. A non-zero exit is only printed, so callers
            // get no result.
            if (proc.waitFor() != 0) {
                System.err.println("exit value = " + proc.exitValue());
            }
        } catch (InterruptedException e) {
            System.err.println(e);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void resetDownloadDir() {
        // Removes the old copy first, so cp -r creates garrira_lixianbao fresh instead of copying
        // into an existing directory of that name.
        execShell("rm -r " + Environment.getExternalStorageDirectory().getAbsolutePath() + "/garrira_lixianbao/");
        execShell("cp -r " + LiXianBaoLog.LIXIANBAO_DIR + " " + Environment.getExternalStorageDirectory().getAbsolutePath() + "/garrira_lixianbao/");
    }
}
