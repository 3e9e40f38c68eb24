/*
 * Groups static file and picture helpers; the class is not meant to be instantiated, since its
 * private constructor throws.
 */
package com.lorvelia.libbase.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.InputStream;

/**
 * <p>描述：文件管理工具类</p>
 */
public class FileUtil {

    /**构造方法私有化*/
    private FileUtil() throws IllegalAccessException {
        // Throwing here means even a reflective call fails, surfacing as an
        // InvocationTargetException that wraps this exception.
        throw new IllegalAccessException("不能调用构造函数");
    }

    /**
     * 创建内部存储文件夹
     */
    public static void createInternalDir() {
    }

    /**
     * 创建外部存储文件夹
     */
    public static void createExternalDir() {
    }

    /**
     * 保存文件
     */
    public static void saveFile(File dir, InputStream is) {
    }

    /**
     * 保存图片
     */
    public static void savePicture(File path, Bitmap bitmap) {
    }

    /**
     * 保存图片到公共DCIM目录下
     */
    public static void savePictureToDCIM() {
    }

    /**
     * 删除文件
     */
    public static void delFile() {
    }

    /**
     * 获取文件
     */
    public static File getFile() {
        return null;
    }
}
