/*
 * Resolves app directories (Download, Download/Image and Crash under the external files dir) and
 * creates each on every call. The createOrExistsDir result is ignored, so a returned File may not
 * exist.
 */
package com.lorvelia.libbase;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.lorvelia.libbase.util.BaseUtil;

import java.io.File;

public class FileDir {

    /**下载目录*/
    private static final String DIR_DOWNLOAD = "Download";
    /**崩溃日志目录*/
    private static final String DIR_CRASH = "Crash";


    public static File getBaseFile() {
        return BaseUtil.getPrivateDir();
    }

    /**
     * 获取沙盒下载目录
     *
     * @return 沙盒下载目录
     */
    public static File getDownloadDir() {
        // getExternalFilesDir can return null when shared storage is unavailable, and new
        // File(null, child) then gives the relative path Download.
        File file = Utils.getApp().getExternalFilesDir(null);
        file = new File(file, DIR_DOWNLOAD);
        FileUtils.createOrExistsDir(file);
        return file;
    }

    public static File getImageDir(){
        File file = new File(getDownloadDir(),"/Image/");
        FileUtils.createOrExistsDir(file);
        return file;
    }

    /**
     * 获取崩溃日志目录
     *
     * @return 崩溃日志目录
     */
    public static File getCrashDir() {
        File file = Utils.getApp().getExternalFilesDir(null);
        file = new File(file, DIR_CRASH);
        FileUtils.createOrExistsDir(file);
        return file;
    }

    private static File getDir(String path) {
        File file = new File(getBaseFile(), path);
        FileUtils.createOrExistsDir(file);
        return file;
    }
}
