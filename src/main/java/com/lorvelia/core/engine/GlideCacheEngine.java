/*
 * Gives the picture library a local file for a remote image by downloading it through Glide's
 * cache, sharing one instance that is created lazily with double-checked locking.
 */
package com.lorvelia.core.engine;

import android.content.Context;

import com.lorvelia.libbase.GlideApp;
import com.luck.picture.lib.engine.CacheResourcesEngine;

import java.io.File;

/**
 * 采用 glide 作为外部缓存图片
 */
public class GlideCacheEngine implements CacheResourcesEngine {

    private static volatile GlideCacheEngine instance;

    private GlideCacheEngine() {}

    public static GlideCacheEngine createCacheEngine() {
        if (instance == null) {
            synchronized (GlideCacheEngine.class) {
                if (instance == null) {
                    instance = new GlideCacheEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public String onCachePath(Context context, String url) {
        File cacheFile = null;
        try {
            // submit().get() blocks the calling thread until Glide has the file; any failure is
            // caught and yields an empty string instead of a path.
            cacheFile = GlideApp.with(context).downloadOnly().load(url).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheFile != null ? cacheFile.getAbsolutePath() : "";
    }
}
