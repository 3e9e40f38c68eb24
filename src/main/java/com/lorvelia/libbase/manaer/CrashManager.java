package com.lorvelia.libbase.manaer;

import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.lorvelia.libbase.FileDir;
import com.lorvelia.libbase.log.LogUtil;

import org.joda.time.DateTime;

import java.io.File;

/**
 * 全局崩溃捕获: 将崩溃信息写入日志(LogUtil)及崩溃日志目录, 然后交给原来的默认处理器
 */
public class CrashManager implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashManager";

    private static volatile CrashManager sInstance;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashManager() {
    }

    public static CrashManager getInstance() {
        if (sInstance == null) {
            synchronized (CrashManager.class) {
                if (sInstance == null) {
                    sInstance = new CrashManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Installs this handler as the default one. A second call keeps the handler saved by the
     * first, so the crash is never handed back to this handler.
     */
    public void init() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current == this) {
            return;
        }
        mDefaultHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Recording must not stop the crash from reaching the previous handler.
        try {
            LogUtil.saveCrashInfoToFile(ex);
            LogUtil.flush();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            String time = DateTime.now().toString("yyyy-MM-dd_HH-mm-ss");
            File file = new File(FileDir.getCrashDir(), "crash_" + time + ".log");
            FileIOUtils.writeFileFromString(file, "Thread: " + thread.getName() + "\n" + Log.getStackTraceString(ex));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }
}
