/*
 * Holds the logging settings, which only the nested Builder can fill, because the constructor is
 * private. build replaces every unset or non-positive value with a default, creates the cache and
 * archive directories on disk, then copies the values into a new config. The package-private
 * getters let only classes in this package read them, and nothing changes the fields after build.
 */
package com.lorvelia.libbase.log;

import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * 日志系统配置类
 */
public class LogConfig {
    private int maxDay;//存档日志的最大天数
    private long maxFileSize;//单个存档日志的最大体积，单位：兆
    private long minSdCard;//日志模块最小SD卡空间需求，单位：兆
    private File cacheDir;
    private File pathDir;
    private String encryptKey16;
    private boolean showThreadInfo;//是否显示线程信息
    private int methodCount;//打印方法的深度
    /**
     * 是否启用LOG
     */
    private boolean enableLog;

    private LogConfig() {
    }

    int getMaxDay() {
        return maxDay;
    }

    long getMaxFileSize() {
        return maxFileSize;
    }

    long getMinSdCard() {
        return minSdCard;
    }

    File getCacheDir() {
        return cacheDir;
    }

    File getPathDir() {
        return pathDir;
    }

    String getEncryptKey16() {
        return encryptKey16;
    }

    boolean isShowThreadInfo() {
        return showThreadInfo;
    }

    int getMethodCount() {
        return methodCount;
    }

    boolean isEnableLog() {
        return enableLog;
    }

    /**
     * 日志模块配置类的Builder建造者模式的实现
     */
    public static class Builder {
        private static final int DEFAULT_MAX_DAY = 15;//日志模块的默认存档最大天数
        private static final int DEFAULT_MAX_FILE_SIZE = 100;//日志模块的默认单个存档日志文件最大值
        private static final int DEFAULT_MIN_SD_CARD = 10;//日志模块的默认最小SD卡空间需求
        private static final String DEFAULT_ENCRYPT_KEY = "0102030405060708";
        /**
         * Resolved once, when the Builder class is first loaded, so Utils must already hold the
         * application by then; if getExternalFilesDir returns null, the File(File, String)
         * constructor treats the child as a plain relative path.
         */
        private static final File ROOT_DIR = Utils.getApp().getExternalFilesDir(null);
        private static final File LOG_DIR = new File(ROOT_DIR, "Log");
        private static final File DEFAULT_LOG_PATH = new File(LOG_DIR, "Log_v1");
        private static final File DEFAULT_LOG_CACHE = new File(LOG_DIR, "Log_v1_cache");

        private int maxDay;
        private long maxFileSize;
        private long minSdCard;
        private File cacheDir;
        private File pathDir;
        private String encryptKey16;
        /**
         * Boolean wrappers, unlike the int and long fields, tell an unset value apart from false,
         * so build can default showThreadInfo to true and enableLog to false.
         */
        private Boolean showThreadInfo;
        private int methodCount;
        private Boolean enableLog;

        public Builder() {
        }

        /**
         * Defaults are written back into the builder's own fields, so a second build on the same
         * builder keeps them. Example: setMaxDay(-3), or no call at all, gives 15 days, while
         * setMaxDay(7) keeps 7; a maxFileSize of 0 becomes 100 MB.
         */
        public LogConfig build() {
            LogConfig config = new LogConfig();

            if (maxDay <= 0) {
                maxDay = DEFAULT_MAX_DAY;
            }
            config.maxDay = maxDay;
            if (maxFileSize <= 0) {
                maxFileSize = DEFAULT_MAX_FILE_SIZE;
            }
            config.maxFileSize = maxFileSize;
            if (minSdCard <= 0) {
                minSdCard = DEFAULT_MIN_SD_CARD;
            }
            config.minSdCard = minSdCard;
            if (cacheDir == null) {
                cacheDir = DEFAULT_LOG_CACHE;
            }
            // Runs on every build, so the directory, default or caller-given, is created on disk
            // as part of building.
            FileUtils.createOrExistsDir(cacheDir);
            config.cacheDir = cacheDir;
            if (pathDir == null) {
                pathDir = DEFAULT_LOG_PATH;
            }
            FileUtils.createOrExistsDir(pathDir);
            config.pathDir = pathDir;
            // The setter already rejects anything but 16 characters, so this branch only runs when
            // the key was never set.
            if (encryptKey16 == null || encryptKey16.isEmpty()) {
                encryptKey16 = DEFAULT_ENCRYPT_KEY;
            }
            config.encryptKey16 = encryptKey16;
            if (showThreadInfo == null) {
                showThreadInfo = true;
            }
            config.showThreadInfo = showThreadInfo;
            // A depth of zero or less, including the unset value, becomes 3.
            if (methodCount <= 0) {
                methodCount = 3;
            }
            config.methodCount = methodCount;
            if (enableLog == null) {
                enableLog = false;
            }
            config.enableLog = enableLog;
            return config;
        }

        public Builder setMaxDay(int maxDay) {
            this.maxDay = maxDay;
            return this;
        }

        public Builder setMaxFileSize(long maxFileSize) {
            this.maxFileSize = maxFileSize;
            return this;
        }

        public Builder setMinSdCard(long minSdCard) {
            this.minSdCard = minSdCard;
            return this;
        }

        public Builder setCacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setPathDir(File pathDir) {
            this.pathDir = pathDir;
            return this;
        }

        public Builder setEncryptKey16(String encryptKey16) {
            // Checked at once, unlike the other setters, so a bad key fails at the call site
            // instead of falling back to the default in build; a null or empty key also throws.
            if (TextUtils.isEmpty(encryptKey16) || encryptKey16.length() != 16) {
                throw new IllegalArgumentException("加密字符串必须为16位");
            }

            this.encryptKey16 = encryptKey16;
            return this;
        }

        public Builder setShowThreadInfo(boolean showThreadInfo) {
            this.showThreadInfo = showThreadInfo;
            return this;
        }

        public Builder setMethodCount(int methodCount) {
            this.methodCount = methodCount;
            return this;
        }

        public Builder setEnableLog(boolean enableLog) {
            this.enableLog = enableLog;
            return this;
        }
    }
}
