/*
 * Runs one module update: it downloads the zip, checks its hash against sha1, extracts it, then
 * checks verify.json against the hash in the module's extra. A failure at any stage ends the
 * chain, and the first failing stage picks the RET_UPDATE code passed to the callback as
 * onResult(0, code). Extraction goes to a temporary sibling directory, which replaces the live
 * module directory only after a successful unzip. The old copy is kept until the swap succeeds.
 */
package com.garrira.android.lixianbao.update;

import com.garrira.android.lixianbao.LiXianBaoLog;
import com.garrira.android.lixianbao.LiXianBaoManager;
import com.garrira.android.lixianbao.tools.ModuleStats;
import com.garrira.android.lixianbao.utils.ZipExtractor;
import com.garrira.android.lixianbao.download.ModuleDownloader;
import com.garrira.android.lixianbao.local.Module;

import java.io.File;

import jv.util.FileUtility;

public class UpdateManager {

    /**
     * Result codes, one for each failing stage. RET_UPDATE_SUCC is used only when every check
     * passes.
     */
    public static final int RET_UPDATE_FAIL_DEFAULT = 0;
    public static final int RET_UPDATE_FAIL_DOWNLOAD = 1;
    public static final int RET_UPDATE_FAIL_ZIP_CHECK = 2;
    public static final int RET_UPDATE_FAIL_UNZIP = 3;
    public static final int RET_UPDATE_FAIL_VERIFY = 4;
    public static final int RET_UPDATE_SUCC = 5;

    private ModuleDownloader mMoudleDownloader = new ModuleDownloader();

    public void start(final Module module, final LiXianBaoManager.ResultCallback iTask) {
        LiXianBaoLog.log("UpdateManager.start:" + module.getUnique());

        ModuleStats.reportModule("download_update_start", module);
        mMoudleDownloader.download(module, new ModuleDownloader.DownloadListener2() {
            @Override
            public void onDownloadFinished(int state) {
                int ret_update = RET_UPDATE_FAIL_DEFAULT;
                if (ModuleDownloader.STATE_SUCCESS == state) {
                    ModuleStats.reportModule("download_succ", module);
                    boolean sha1Check = module.zipCheck();
                    LiXianBaoLog.log("UpdateManager.start :" + module.getUnique() + " onDownloadFinished:" + state + " sha1Check:" + sha1Check);
                    if (sha1Check) {
                        boolean unzipSucc = doUnZip(module);
                        LiXianBaoLog.log("UpdateManager.start :" + module.getUnique() + " onDownloadFinished:" + state + " unzipSucc:" + unzipSucc);
                        if (unzipSucc) {
                            // Runs after the swap, so it reads verify.json from the newly
                            // installed directory at getLocalPath.
                            boolean verifyJsonCheck = module.verifyJsonCheck();
                            LiXianBaoLog.log("UpdateManager.start :" + module.getUnique() + " onDownloadFinished:" + state + " verifyJsonCheck:" + verifyJsonCheck);
                            if (verifyJsonCheck) {
                                ret_update = RET_UPDATE_SUCC;
                            } else {
                                ret_update = RET_UPDATE_FAIL_VERIFY;
                            }
                        } else {
                            ret_update = RET_UPDATE_FAIL_UNZIP;
                        }
                    } else {
                        ret_update = RET_UPDATE_FAIL_ZIP_CHECK;
                    }
                } else {
                    ModuleStats.reportModule("download_fail", module);
                    ret_update = RET_UPDATE_FAIL_DOWNLOAD;
                }
                LiXianBaoLog.log("UpdateManager.start :" + module.getUnique() + " onDownloadFinished:" + state + " ret_update:" + ret_update);
                iTask.onResult(0, ret_update);
            }
        });
    }

    public boolean doUnZip(final Module module) {
        LiXianBaoLog.log("UpdateManager.doUnZip:" + module.getUnique());
        boolean result = false;
        final String tmpLocalPath = module.getTmpLocalPath();
        // Both paths sit beside the live directory. Their leftovers from an earlier run are
        // removed next, so the renames below have free targets.
        final String deprecatedLocalPath = module.getDeprecatedLocalPath();
        //删除老的templocal
        FileUtility.removeOneDir(deprecatedLocalPath);
        //删除new的templocal
        FileUtility.removeOneDir(tmpLocalPath);
        //解压到new的templocal
        int unzipByFile = ZipExtractor.unzip(module.getZipPath(), tmpLocalPath);

        // A nonzero return from ZipExtractor.unzip means failure. The partial temporary tree is
        // discarded and the live directory is left untouched.
        if (0 != unzipByFile) {
            //解压失败执行删除操作
            FileUtility.removeOneDir(tmpLocalPath);
        } else {
            //new的templocal路径
            File tempLocal = new File(tmpLocalPath);
            // True is returned only if the tmp dir exists after a successful unzip and takes the
            // current dir's place; a failed rename moves the current dir back.
            if (tempLocal.exists()) {
                File dep = new File(deprecatedLocalPath);
                File cur = new File(module.getLocalPath());
                //当前目录移到deprecated，再用新解压的目录替换当前目录
                cur.renameTo(dep);
                // If no current directory exists, its rename to dep just returns false and the new
                // directory is still moved in. After a successful move the old copy is deleted.
                if (tempLocal.renameTo(cur)) {
                    FileUtility.removeOneDir(deprecatedLocalPath);
                    result = true;
                } else {
                    dep.renameTo(cur);
                }
                //删除new的templocal
                FileUtility.removeOneDir(tmpLocalPath);
            }
        }
        return result;
    }
}
