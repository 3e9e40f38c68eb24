/*
 * Wraps a DiskLruCache in a lazily created process-wide singleton that stores objects as JSON text
 * under string keys. init must succeed first: every other method except addData(Object) calls
 * checkEnvironment, and addData(Object) reaches it through the byte version, throwing
 * IllegalStateException otherwise. addData(Object) serializes through JSON and passes the bytes to
 * the byte version, which writes value slot 0 of an entry; getData reads that slot back as UTF-8
 * and parses it into the requested class. Failures in writing, reading, deleting and closing are
 * logged or printed and reported as false or null instead of being thrown.
 */
package com.lorvelia.libbase.manaer;

import android.text.TextUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.lorvelia.libbase.json.JSON;
import com.lorvelia.libbase.log.LogUtil;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 本地Json数据缓存管理器
 */
public class CacheManager {
    private static final String TAG = "CacheManager";
    private DiskLruCache mDiskLruCache;
    /**
     * Set only after DiskLruCache.open succeeds; close and deleteAll do not clear it.
     */
    private boolean isInit = false;
    /**
     * volatile is needed for the double-checked locking in instance(), so other threads never see
     * a partly built object.
     */
    private volatile static CacheManager instance;

    private CacheManager() {
    }

    public static CacheManager instance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化，缓存目录不存在时会先创建该目录
     *
     * @param cachePath     缓存路径
     * @param maxCacheSize 最大缓存量
     */
    public void init(File cachePath, long maxCacheSize) {
        if (!cachePath.exists()) {
            LogUtil.d(TAG, "创建网络数据存储目录 result:" + cachePath.mkdirs());
        }
        try {
            // Uses app version 1 and one value per entry; DiskLruCache drops an existing cache
            // whose journal has a different version.
            mDiskLruCache = DiskLruCache.open(cachePath, 1, 1, maxCacheSize);
            isInit = true;
        } catch (IOException e) {
            LogUtil.e(TAG, "CacheManager 初始化失败" + e.getLocalizedMessage());
        }
    }

    /**
     * 初始化
     *
     * @param cachePath     缓存路径
     * @param appVersion   应用版本号
     * @param maxCacheSize 最大缓存量
     */
    public void init(File cachePath, int appVersion, long maxCacheSize) {
        if (!cachePath.exists()) {
            LogUtil.d(TAG, "创建网络数据存储目录 result:" + cachePath.mkdirs());
        }
        try {
            // Passing a new appVersion, for example after an app update, makes DiskLruCache
            // discard the old entries when it opens.
            mDiskLruCache = DiskLruCache.open(cachePath, appVersion, 1, maxCacheSize);
            isInit = true;
        } catch (IOException e) {
            LogUtil.e(TAG, "CacheManager 初始化失败" + e.getLocalizedMessage());
        }
    }

    public boolean close() {
        checkEnvironment();
        try {
            mDiskLruCache.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 添加本地数据缓存
     *
     * @param bytes 数据内容
     * @param key   数据地址
     */
    public boolean addData(byte[] bytes, String key) {
        checkEnvironment();
        boolean result = false;
        try {
            // edit returns null while another edit of the same key is open; the write is then
            // skipped and false returned. A key DiskLruCache rejects throws here and is logged as
            // a failure.
            DiskLruCache.Editor editor = mDiskLruCache.edit(key);
            if (editor != null) {
                OutputStream stream = editor.newOutputStream(0);
                try {
                    stream.write(bytes);
                } finally {
                    // The stream is closed before commit so the written bytes are in the entry's
                    // file when it is published.
                    stream.close();
                }
                editor.commit();
                result = true;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "添加缓存失败：\n" + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * 添加本地数据缓存
     *
     * @param obj 数据对象
     * @param key   数据地址
     */
    public boolean addData(Object obj, String key) {
        String json = JSON.toJSON(obj);
        // An object that serializes to empty text is not stored.
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        return addData(json.getBytes(), key);
    }

    /**
     * 获取本地数据实体对象
     *
     * @param cls 实体类
     * @param key 数据地址
     * @return 实体类数据对象
     */
    public <T> T getData(Class<T> cls, String key) {
        checkEnvironment();
        try {
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
            if (snapshot != null) {
                String result = ConvertUtils.inputStream2String(snapshot.getInputStream(0), "UTF-8");
                // A missing key, empty stored text or a read error all yield null.
                if (!TextUtils.isEmpty(result)) {
                    return JSON.parseObject(result, cls);
                }
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "获取缓存数据失败：" + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 根据缓存地址，删除缓存
     */
    public boolean deleteData(String key) {
        checkEnvironment();
        try {
            return mDiskLruCache.remove(key);
        } catch (IOException e) {
            LogUtil.e(TAG, "移除本地缓存失败： " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * 清空所有缓存
     */
    public boolean deleteAll() {
        checkEnvironment();
        try {
            // DiskLruCache.delete closes the cache and removes its files, so later calls need a
            // fresh init.
            mDiskLruCache.delete();
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "清除全部数据失败：" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * 获取缓存大小
     */
    public long getCacheSize() {
        checkEnvironment();
        // Total bytes of stored values as tracked by DiskLruCache, capped near the maxCacheSize
        // given to init.
        return mDiskLruCache.size();
    }

    private void checkEnvironment() {
        if (!isInit) {
            throw new IllegalStateException("在调用该方法前，请检查是否初始化了运行环境");
        }
    }
}
