/*
 * Sets up MMKV storage in an "MMKV" folder under the app's files directory and hands out MMKV
 * instances, one per relative path. The constructor runs MMKV.initialize with whatever log level
 * is set at the first getInstance, so setLogLevel matters only before that call. getMMKV joins the
 * path parts, creates that directory under the root, opens an instance whose ID is the MD5 string
 * of the joined path, and caches it for later calls with the same parts.
 */
package com.lorvelia.libbase.manaer;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.lorvelia.libbase.log.LogUtil;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

public class MMKVManager {

    private static final String TAG = "MMKVManager";
    private static volatile MMKVManager manager;
    /**
     * Keyed by the MD5 string of the joined relative path, which is also the MMKV ID.
     */
    private ConcurrentHashMap<String, MMKV> MMKV_MAP;

    private final File rootFile;
    private static MMKVLogLevel logLevel = MMKVLogLevel.LevelDebug;


    public static void setLogLevel(MMKVLogLevel level) {
        logLevel = level;
    }

    public static MMKVManager getInstance() {
        if (manager == null) {
            synchronized (MMKVManager.class) {
                if (manager == null)
                    manager = new MMKVManager();
            }
        }
        return manager;
    }

    private MMKVManager() {
        MMKV_MAP = new ConcurrentHashMap<>();
        rootFile = new File(Utils.getApp().getFilesDir(), "MMKV");
        FileUtils.createOrExistsDir(rootFile);
        MMKV.initialize(rootFile.getAbsolutePath(), logLevel);
    }

    /**
     * @param path MMKV文件的相对路径
     * @return
     */
    public MMKV getMMKV(String path) {
        return getMMKV(new String[]{path});
    }

    /**
     * @param paths MMKV文件的相对路径，目录+文件名
     * @return
     */
    public MMKV getMMKV(String[] paths) {
        if (paths == null || paths.length <= 0) {
            throw new IllegalArgumentException("相对路径地址不能为空");
        }
        // For example, {"user","cfg"} becomes "/user/cfg/" with a Unix separator, and the store
        // lives in root/user/cfg/.
        StringBuilder path = new StringBuilder(File.separator);
        for (String s : paths) {
            path.append(s);
            path.append(File.separator);
        }
        String md5 = EncryptUtils.encryptMD5ToString(path.toString());
        if (MMKV_MAP.containsKey(md5)) {
            return MMKV_MAP.get(md5);
        }
        File file = new File(rootFile, path.toString());
        FileUtils.createOrExistsDir(file);
        MMKV value = MMKV.mmkvWithID(md5, file.getAbsolutePath());
        // A failed open is not cached, so the next call with the same paths tries again.
        if (value == null) {
            LogUtil.w(TAG, "获取MMKV对象失败 path：" + Arrays.toString(paths));
            return null;
        }
        MMKV_MAP.put(md5, value);
        return value;
    }

    /**
     * 修改指定MMKV对象的密钥
     *
     * @param mmkv   MMKV对象
     * @param newKey 新密钥
     */
    public void changeEncryptKet(MMKV mmkv, String newKey) {
        if (mmkv == null) {
            throw new NullPointerException("MMKV 对象不能为空");
        }
        // A null or empty key passes null to reKey, which makes MMKV drop encryption for this
        // instance.
        if (newKey == null || newKey.length() == 0) {
            mmkv.reKey(null);
        } else {
            mmkv.reKey(newKey);
        }
    }

    public File getRootFile() {
        return rootFile;
    }
}
