/*
 * Collects static helpers built on the application instance from Utils.getApp: app storage, a
 * window fade, string and collection conversions, byte-size formatting, process and service
 * checks, and opening content Uris. No state is kept between calls. Given null or empty
 * collections, the conversion helpers return an empty result instead of throwing, while removeData
 * throws on bad input.
 */
package com.lorvelia.libbase.util;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * <p>描述：Util工具类</p>
 */
public class BaseUtil {

    public static Application getApp() {
        return Utils.getApp();
    }

    /*
     * 获取app专属文件夹
     * */
    public static File getPrivateDir() {
        // Both directories are created if absent. The boolean results of createOrExistsDir are not
        // checked, so the File is returned even if creation failed.
        File filesDir = BaseUtil.getApp().getExternalFilesDir(null);
        FileUtils.createOrExistsDir(filesDir);
        File privateDir = new File(filesDir, "privateDir");
        FileUtils.createOrExistsDir(privateDir);
        return privateDir;
    }

    /**
     * 设置窗口透明度从开始透明度到结束透明度的渐变过程
     *
     * @param window    window 窗口
     * @param startAlpha    开始透明度
     * @param endAlpha    结束透明度
     * @param duration   持续时间
     */
    public static void setBackgroundAlpha(Window window, float startAlpha, float endAlpha, long duration) {
        if (window == null)return;
        // Linear interpolation gives an even fade: going from 1.0 to 0.5 over 400 ms, the alpha is
        // 0.75 at 200 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(startAlpha, endAlpha).setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.alpha = (float) animation.getAnimatedValue();
            window.setAttributes(layoutParams);
        });
        animator.start();
    }

    /**
     *   判断字符串是否为空
     */
    public static boolean isEmpty(String data) {
        // Trimming first makes whitespace-only input count as empty, as is text that trims to
        // exactly null or NULL; Null in mixed case is not matched.
        if (data == null) return true;
        data = data.trim(); //去空格
        if (TextUtils.isEmpty(data)) return true;
        if (data.equals("null") || data.equals("NULL")) return true;
        return false;
    }

    /**
     *   List 转数组
     */
    public static <T> T[] listToArray(List<T> data, Class<T> mClass) {
        if (data == null || data.isEmpty()) {
            // The element class is passed in because T is erased at runtime, and Array.newInstance
            // needs it to create an array of the right component type.
            return (T[]) Array.newInstance(mClass, 0);
        }
        T[] ts = (T[]) Array.newInstance(mClass, data.size());
        int i = 0;
        for (T t : data) {
            ts[i] = t;
            i++;
        }
        return ts;
    }

    /**
     *   数组转 List
     */
    public static <T> List<T> arrayToList(T[] data) {
        if (data == null || data.length == 0) {
            return new ArrayList<>();
        }
        // Copying into a new ArrayList gives a resizable list independent of the array, unlike the
        // fixed-size view from Arrays.asList.
        return new ArrayList<>(Arrays.asList(data));
    }

    /**
     *   集合删除空数据
     */
    public static <T> List<T> listRemoveNull(List<T> data) {
        if (data == null) {
            return new ArrayList<>();
        }
        // Removes nulls in place through the iterator and returns the same list, so the list must
        // support Iterator.remove. Only a null argument yields a new list.
        Iterator<T> iterator = data.iterator();
        while (iterator.hasNext()) {
            T next = iterator.next();
            if (next == null) {
                iterator.remove();
            }
        }
        return data;
    }

    /**
     *   数组删除空数据
     */
    public static <T> T[] arrayRemoveNull(T[] data, Class<T> mClass) {
        if (data == null) {
            return (T[]) Array.newInstance(mClass, 0);
        }
        // The first pass counts non-null items so the result can be sized exactly. The second
        // copies them in order, e.g. [a, null, b] gives the two-element [a, b].
        int count = 0;
        for (T Data : data) {
            if (Data != null) {
                count++;
            }
        }
        T[] ts = (T[]) Array.newInstance(mClass, count);
        if (count == 0) return ts;
        int i = 0;
        for (T t : data) {
            if (t != null) {
                ts[i] = t;
                i++;
            }
        }
        return ts;
    }

    /**
     *   集合对象转字符串
     */
    public static <T> String listToString(List<T> data) {
        if (data == null || data.isEmpty()) {
            return "";
        }

        // Items are joined with leading spaces and null items are printed as null, so [1, null, 2]
        // becomes "[ 1 null 2 ]". A null or empty list gives an empty string rather than "[ ]".
        StringBuilder string = new StringBuilder("[");

        for (T d : data) {
            if (d == null) {
                string.append(" ").append("null");
            } else {
                string.append(" ").append(d.toString());
            }
        }
        string.append(" ]");
        return string.toString();
    }

    /**
     *   数组对象转字符串
     */
    public static <T> String arrayToString(T[] data) {
        if (data == null || data.length <= 0) {
            return "";
        }
        StringBuilder string = new StringBuilder("[");
        for (T d : data) {
            if (d == null) {
                string.append(" ").append("null");
            } else {
                string.append(" ").append(d.toString());
            }
        }
        string.append(" ]");
        return string.toString();
    }

    /**
     *   将byte转化为文件大小
     */
    public static String byte2StringSize(long size) {
        if (size <= 0) {
            return "0B";
        }
        long per = 1024;

        String cSize;

        if (size < per) {
            cSize = String.format(Locale.getDefault(), "%.2fB", (double) size);
        } else if (size < (per * per)) {
            cSize = String.format(Locale.getDefault(), "%.2fKB", (double) size / per);
        } else if (size < (per * per * per)) {
            cSize = String.format(Locale.getDefault(), "%.2fMB", (double) size / (per * per));
        } else {
            cSize = String.format(Locale.getDefault(), "%.2fGB", (double) size / (per * per * per));
        }

        // If the default locale uses a comma as decimal separator, e.g. "1,50KB", no dot is found
        // and the formatted text is returned untrimmed.
        if (cSize.lastIndexOf(".") == -1) {
            return cSize;
        } else {
            // The character before the final B tells the unit: K, M or G means a two-letter suffix
            // is cut off, otherwise only B is.
            Character c = cSize.charAt(cSize.length() - 2);
            String str = "B";
            if (c == 'K' || c == 'M' || c == 'G') {
                str = c + "B";
                cSize = cSize.substring(0, cSize.length() - 2);
            } else {
                cSize = cSize.substring(0, cSize.length() - 1);
            }

            // Trailing zeros go first, then a bare trailing dot. For example, 1536 gives "1.50"
            // then "1.5KB", and 2048 gives "2.00", "2." and "2KB". 500 gives "500B" because the
            // dot shields the zeros of 500.
            if (cSize.indexOf(".") > 0) {
                cSize = cSize.replaceAll("0+?$", "");//去掉多余的0
                cSize = cSize.replaceAll("[.]$", "");//去除末尾多余的.
            }

            return cSize + str;
        }
    }

    /**
     *   判断服务是否运行
     */
    public static boolean isServiceRunning(Context object, Class serviceClass) {
        if (serviceClass == null) {
            return false;
        }
        ActivityManager systemService = (ActivityManager) object.getSystemService(Context.ACTIVITY_SERVICE);
        if (systemService == null) {
            return false;
        }
        // At most 30 running services are examined. From Android 8.0 this call returns only the
        // calling app's own services, so only those can be found.
        ArrayList<ActivityManager.RunningServiceInfo> runningServiceInfos = (ArrayList<ActivityManager.RunningServiceInfo>) systemService.getRunningServices(30);
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            if (runningServiceInfos.get(i).service.getClassName()
                    .equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从集合中删除数据
     *
     * @param data  数据集合
     * @param beginPosition 需要移除的位置
     * @param count 需要移除的项
     * @param <T>   泛型
     */
    public static <T> void removeData(List<T> data, int beginPosition, int count) {
        if (count <= 0) {
            throw new IllegalArgumentException("被移除数据项必须大于0");
        }
        if (data == null || data.isEmpty()) {
            throw new NullPointerException("数据集合为空");
        }
        int size = data.size();
        // Checks run in order: count, list, start index, then end. A start of 3 with count 3 on a
        // list of 5 passes the start check but fails the end check.
        if (beginPosition < 0 || beginPosition >= size) {
            throw new IllegalArgumentException("参数越界 startPosition:" + beginPosition + " listSize: " + size);
        }
        if ((beginPosition + count) > size) {
            throw new IllegalArgumentException("参数越界 startPosition: " + beginPosition + " count: " + count + " listSize: " + size);
        }
        // Each removal shifts later items left, so removing at the same index count times takes a
        // contiguous block: begin 1, count 3 on [a, b, c, d, e] leaves [a, e].
        while (count > 0) {
            data.remove(beginPosition);
            count--;
        }
    }


    /**
     * 获取版本名称
     */
    public static String getAppVersionName() {
        PackageManager pm = Utils.getApp().getPackageManager();
        String versionName = "";
        try {
            versionName = pm.getPackageInfo(Utils.getApp().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取版本code
     */
    public static int getVersionCode() {
        return AppUtils.getAppVersionCode();
    }


    /**
     * 判断app是否在前台
     */
    public static boolean appIsForeground() {
        Application app = Utils.getApp();
        ActivityManager mActivityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) return false;
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
        if (runningAppProcesses == null || runningAppProcesses.size() == 0) return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
            // Only the first process with foreground importance is checked. The result is whether
            // that process's name equals this app's package name.
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return appProcess.processName.equals(app.getPackageName());
            }
        }
        return false;
    }


    /**
     * 转换Uri为InputStream
     */
    public static InputStream convertUri(Uri uri) throws IOException {
        if (uri == null) return null;
        // The caller owns the returned stream and must close it. A Uri that cannot be opened makes
        // openInputStream throw.
        return BaseUtil.getApp().getContentResolver().openInputStream(uri);
    }

}
