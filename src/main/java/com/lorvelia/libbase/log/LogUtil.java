/*
 * Wraps two logging back ends behind static calls: console output through the Logger library and
 * encrypted day files through Logan. init() must run first; it stores the LogConfig that later
 * calls read, builds the parser that decrypts log files, configures Logan and installs one console
 * adapter. Level methods print when logging is enabled and, when asked, pass the text to
 * saveLogToDisk, which tags it with the first caller outside this class before handing it to
 * Logan. Query and upload methods flush Logan, pick day files in the log directory by their
 * numeric names, and pass them, decrypted into a temporary copy if asked, to an
 * OnUploadLogCallback whose result decides whether each original is deleted.
 */
package com.lorvelia.libbase.log;

import android.util.Log;

import com.blankj.utilcode.util.FileUtils;
import com.dianping.logan.Logan;
import com.dianping.logan.LoganConfig;
import com.dianping.logan.SendLogRunnable;
import com.lorvelia.libbase.util.BaseUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

public class LogUtil {

    private static final String TAG = "LogUtil";

    /**
     * Set once by init(). The level methods d, i, w, e and json and the query methods read it
     * without a null check, so they need init() to have run.
     */
    private static LogConfig mConfig;
    /**
     * Guards both repeat init and disk writes: saveLogToDisk does nothing while this is false.
     */
    private static boolean _Init;
    /**
     * Built in init() and used by both decryptLog overloads, so decryption also needs init()
     * first.
     */
    private static LoganParser PARSER;

    /**
     * 日志工具初始化
     */
    public static void init() {
        // Falls back to a LogConfig built with the builder's defaults.
        init(new LogConfig.Builder().build());
    }

    public static void init(LogConfig config) {
        // A second call keeps the first config. Its LogConfig argument is ignored and only an info
        // line is printed, which works because mConfig is already set.
        if (_Init) {
            LogUtil.i(TAG, "已经初始化过了不用再初始化了");
            return;
        }
        _Init = true;
        mConfig = config;
        // The same 16-character key string is passed as both parser arguments, matching the key
        // and IV given to Logan below, so decryptLog can read files Logan writes. getBytes() uses
        // the platform default charset.
        PARSER = new LoganParser(mConfig.getEncryptKey16().getBytes(), mConfig.getEncryptKey16().getBytes());
        LoganConfig loganConfig =
                new LoganConfig
                        .Builder()
                        .setDay(mConfig.getMaxDay())
                        .setMaxFile(mConfig.getMaxFileSize())
                        .setMinSDCard(mConfig.getMinSdCard() * 1024L * 1024L)
                        .setCachePath(mConfig.getCacheDir().getAbsolutePath())
                        .setPath(mConfig.getPathDir().getAbsolutePath())
                        .setEncryptKey16(mConfig.getEncryptKey16().getBytes())
                        .setEncryptIV16(mConfig.getEncryptKey16().getBytes())
                        .build();
        Logan.init(loganConfig);
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy
                .newBuilder()
                .tag(TAG)
                .showThreadInfo(mConfig.isShowThreadInfo())
                .methodCount(mConfig.getMethodCount())
                .methodOffset(2)
                .build();
        // Clearing first leaves exactly one adapter, so each message is printed once to logcat
        // even if adapters were added before.
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy));
    }


    public static void ri(String tag, String message) {
        ri(tag, message, -1);
    }

    /**
     * Unlike d, i, w and e, this ignores isEnableLog() and always writes to disk. The stored text
     * carries the tag. For example, tag "Net" and message "ok" are saved as "TAG: Net", a newline,
     * then "Conetent: ok".
     */
    public static void ri(String tag, String message, int localFlag) {
        Logger.t(tag).i(message);

        StringBuilder content = new StringBuilder();
        content.append("TAG: ").append(tag).append("\n");
        content.append("Conetent: ").append(message);
        saveLogToDisk(content.toString(), localFlag);
    }

    public static void rw(String tag, String message) {
        rw(tag, message, -1);
    }

    /**
     * Same as ri but prints at warning level. It also always prints and always saves the
     * tag-prefixed text, whatever isEnableLog() says.
     */
    public static void rw(String tag, String message, int localFlag) {
        Logger.t(tag).w(message);

        StringBuilder content = new StringBuilder();
        content.append("TAG: ").append(tag).append("\n");
        content.append("Conetent: ").append(message);
        saveLogToDisk(content.toString(), localFlag);
    }

    public static void d(String tag, String message) {
        d(tag, message, false);
    }

    public static void d(String tag, String message, boolean saveLogToDisk) {
        d(tag, message, saveLogToDisk, -1);
    }

    /**
     * Console output and disk output are separate decisions. A message can be saved while console
     * logging is disabled, and with saveLogToDisk false nothing reaches Logan.
     */
    public static void d(String tag, String message, boolean saveLogToDisk, int localFlag) {
        if (mConfig.isEnableLog()) {
            Logger.t(tag).d(message);
        }
        if (saveLogToDisk) {
            saveLogToDisk(message, localFlag);
        }
    }

    public static void i(String tag, String message) {
        i(tag, message, false);
    }

    public static void i(String tag, String message, boolean saveLogToDisk) {
        i(tag, message, saveLogToDisk, -1);
    }

    /**
     * Same split as d: isEnableLog() gates only the console line, and saveLogToDisk alone decides
     * the Logan write.
     */
    public static void i(String tag, String message, boolean saveLogToDisk, int localFlag) {
        if (mConfig.isEnableLog()) {
            Logger.t(tag).i(message);
        }
        if (saveLogToDisk) {
            saveLogToDisk(message, localFlag);
        }
    }

    public static void w(String tag, String message) {
        w(tag, message, false);
    }

    public static void w(String tag, String message, boolean saveLogToDisk) {
        w(tag, message, saveLogToDisk, -1);
    }

    /**
     * Same split as d: isEnableLog() gates only the console line, and saveLogToDisk alone decides
     * the Logan write.
     */
    public static void w(String tag, String message, boolean saveLogToDisk, int localFlag) {
        if (mConfig.isEnableLog()) {
            Logger.t(tag).w(message);
        }
        if (saveLogToDisk) {
            saveLogToDisk(message, localFlag);
        }
    }

    public static void e(String tag, String message) {
        e(tag, message, false);
    }

    public static void e(String tag, String message, boolean saveLogToDisk) {
        e(tag, message, saveLogToDisk, -1);
    }

    /**
     * Same split as d: isEnableLog() gates only the console line, and saveLogToDisk alone decides
     * the Logan write.
     */
    public static void e(String tag, String message, boolean saveLogToDisk, int localFlag) {
        if (mConfig.isEnableLog()) {
            Logger.t(tag).e(message);
        }
        if (saveLogToDisk) {
            saveLogToDisk(message, localFlag);
        }
    }

    public static void json(String tag, String json) {
        json(tag, json, false);
    }

    public static void json(String tag, String json, boolean saveLogToDisk) {
        json(tag, json, saveLogToDisk, -1);
    }

    /**
     * Logger pretty-prints the JSON on the console. Disk storage receives the raw json string, not
     * the formatted output.
     */
    public static void json(String tag, String json, boolean saveLogToDisk, int localFlag) {
        if (mConfig.isEnableLog()) {
            Logger.t(tag).json(json);
        }
        if (saveLogToDisk) {
            saveLogToDisk(json, localFlag);
        }
    }

    /**
     * 直接将 Throwable 字符串格式输出以 LogUtil.e() 方式输出
     */
    public static void throwsInfo(String tag, Throwable ex) {
        // When console logging is off, nothing is built, and the trace is not saved either,
        // because the e call below uses the overload that skips the disk.
        if (!mConfig.isEnableLog()) {
            return;
        }

        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);

        Throwable cause = ex.getCause();
        // 循环获取异常堆栈
        while (cause != null) {
            // Walks getCause() until it returns null, printing each cause's own trace after the
            // top-level one into the same writer.
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        // 输出到日志
        LogUtil.e(tag, info.toString());
    }

    /**
     * 记录崩溃信息, 并保存到本地磁盘
     *
     * @param ex 异常
     */
    public static void saveCrashInfoToFile(Throwable ex) {
        // Does not check isEnableLog(), so the trace is stored even when console logging is off.
        // Before init() it does nothing, because saveLogToDisk returns early.
        StringWriter info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);

        Throwable cause = ex.getCause();
        // 循环获取异常堆栈
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        // The flag -1 matches the default used by the overloads that take no flag.
        saveLogToDisk(info.toString(), -1);
    }


    ///////////////////////////////////////////////////////////////////////////
    // 操作 Logan 输出的日志文件
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 清除所有日志, 无论是已经缓存下来的日志还是存在日志文件夹的所有日志
     */
    public static void clear() {
        // Flushing first moves pending entries into the directories so the deletes below also
        // remove them.
        flush();
        FileUtils.deleteAllInDir(mConfig.getPathDir());
        FileUtils.deleteAllInDir(mConfig.getCacheDir());
        flush();
    }

    /**
     * 删除指定时间的日志文件实例
     *
     * @param year  年分
     * @param month 月份
     * @param day   天
     */
    public static void clear(int year, int month, int day) {
        // Month is 1 to 12 and day is the day of month, as Joda-Time's DateTime expects. An
        // invalid combination makes the DateTime constructor throw inside queryLogFile.
        flush();
        File logFile = queryLogFile(year, month, day);
        // No file for that day means there is nothing to delete, so the second flush is skipped.
        if (logFile == null) {
            return;
        }
        FileUtils.delete(logFile);
        flush();
    }

    /**
     * 上传日志
     *
     * @param year     年分
     * @param month    月份
     * @param day      天
     * @param callback 上传回调, 如果 {@link OnUploadLogCallback#uploadLogFile(File)} 返回true, 那么会删除掉日志文件
     */
    public static void uploadLog(int year, int month, int day, OnUploadLogCallback callback) {
        // Defaults to uploading a decrypted copy instead of the raw encrypted file.
        uploadLog(year, month, day, true, callback);
    }

    /**
     * 上传日志
     *
     * @param year                     年分
     * @param month                    月份
     * @param day                      天
     * @param localDecryptLogFormatter 是否需要本地解密一份之后, 再进行上传, 生成的这一份日志文件会在上传后删除掉
     * @param callback                 上传回调, 如果 {@link OnUploadLogCallback#uploadLogFile(File)} 返回true, 那么会删除掉日志文件
     */
    public static void uploadLog(int year, int month, int day, boolean localDecryptLogFormatter, OnUploadLogCallback callback) {
        // The day is reduced to a one-element list so the shared list overload does the work.
        List<DateTime> timestamps = new ArrayList<>(Collections.singletonList(new DateTime(year, month, day, 0, 0)));
        uploadLog(timestamps, localDecryptLogFormatter, callback);
    }

    /**
     * 上传指定日期前的文件
     *
     * @param includeTime 是否包含该天
     * @param timestamp   指定时间, 时间只会取年月日, 时分秒会被去除掉
     * @param callback    上传回调, 如果 {@link OnUploadLogCallback#uploadLogFile(File)} 返回true, 那么会删除掉日志文件
     */
    public static void uploadLogForBeforeTime(DateTime timestamp, boolean includeTime, boolean localDecryptLogFormatter, OnUploadLogCallback callback) {
        // 指定要上传的某一天的日志文件, 所有参数都不能为空
        if (timestamp == null) {
            throw new NullPointerException("时间为空");
        }

        // Cuts the day down to its local midnight. For example, with that midnight at T,
        // includeTime true keeps a file named T and false keeps only names below T.
        final long time = new DateTime(timestamp.getYear(), timestamp.getMonthOfYear(), timestamp.getDayOfMonth(), 0, 0).getMillis();
        FileFilter filter = fileRes -> {
            if (fileRes.isDirectory()) {
                return false;
            }
            String fileName = fileRes.getName();
            try {
                long fileTime = Long.parseLong(fileName);
                // Names that are not numbers fall into the catch and are skipped, so only Logan
                // day files are counted.
                return includeTime ? fileTime <= time : fileTime < time;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return false;
            }
        };

        List<DateTime> timestamps = new ArrayList<>();
        List<File> ins = queryLogFile(filter);
        for (File file : ins) {
            // Each kept name is turned back into a DateTime. uploadLog then reduces it to a
            // year-month-day string.
            timestamps.add(new DateTime(Long.parseLong(file.getName())));
        }

        uploadLog(timestamps, localDecryptLogFormatter, callback);
    }

    /**
     * 上传指定日期之间区间的文件
     *
     * @param includeTime    是否包含该天
     * @param startTimestamp 开始时间
     * @param endTimestamp   结束时间
     * @param callback       上传回调, 如果 {@link OnUploadLogCallback#uploadLogFile(File)} 返回true, 那么会删除掉日志文件
     */
    public static void uploadLogForBetweenTime(DateTime startTimestamp, DateTime endTimestamp, boolean includeTime, boolean localDecryptLogFormatter, OnUploadLogCallback callback) {
        // 指定要上传的某一天的日志文件, 所有参数都不能为空
        if (startTimestamp == null || endTimestamp == null) {
            throw new NullPointerException("起始时间或结束时间为空");
        }

        startTimestamp = new DateTime(startTimestamp.getYear(), startTimestamp.getMonthOfYear(), startTimestamp.getDayOfMonth(), 0, 0);
        endTimestamp = new DateTime(endTimestamp.getYear(), endTimestamp.getMonthOfYear(), endTimestamp.getDayOfMonth(), 0, 0);
        // Excluding the boundaries moves each end one day inward. When the two days are equal or
        // adjacent, start ends up past end, no file matches, and uploadLog returns after its
        // empty-list warning.
        if (!includeTime) {
            startTimestamp = startTimestamp.plusDays(1);
            endTimestamp = endTimestamp.minusDays(1);
        }
        final long startTime = startTimestamp.getMillis();
        final long endTime = endTimestamp.getMillis();
        FileFilter filter = fileRes -> {
            if (fileRes.isDirectory()) {
                return false;
            }
            String fileName = fileRes.getName();
            try {
                long fileTime = Long.parseLong(fileName);
                return fileTime >= startTime && fileTime <= endTime;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return false;
            }
        };
        List<DateTime> timestamps = new ArrayList<>();
        List<File> ins = queryLogFile(filter);
        for (File file : ins) {
            timestamps.add(new DateTime(Long.parseLong(file.getName())));
        }

        uploadLog(timestamps, localDecryptLogFormatter, callback);
    }

    /**
     * Mirror of uploadLogForBeforeTime. includeTime true keeps names from the given day's midnight
     * upward, and false keeps only later ones.
     */
    public static void uploadLogForAfterTime(DateTime timestamp, boolean includeTime, boolean localDecryptLogFormatter, OnUploadLogCallback callback) {
        // 指定要上传的某一天的日志文件, 所有参数都不能为空
        if (timestamp == null) {
            throw new NullPointerException("DataTime 时间为空");
        }

        final long time = new DateTime(timestamp.getYear(), timestamp.getMonthOfYear(), timestamp.getDayOfMonth(), 0, 0).getMillis();
        FileFilter filter = fileRes -> {
            if (fileRes.isDirectory()) {
                return false;
            }

            String fileName = fileRes.getName();
            try {
                long fileTime = Long.parseLong(fileName);
                return includeTime ? fileTime >= time : fileTime > time;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return false;
            }
        };
        List<File> ins = queryLogFile(filter);
        List<DateTime> timestamps = new ArrayList<>();
        for (File file : ins) {
            timestamps.add(new DateTime(Long.parseLong(file.getName())));
        }
        uploadLog(timestamps, localDecryptLogFormatter, callback);
    }

    /**
     * 上传所有的日志文件
     *
     * @param callback 上传回调, 如果 {@link OnUploadLogCallback#uploadLogFile(File)} 返回true, 那么会删除掉日志文件
     */
    public static void uploadAllLog(OnUploadLogCallback callback) {
        uploadAllLog(true, callback);
    }

    public static void uploadAllLog(boolean localDecryptLogFormatter, OnUploadLogCallback callback) {
        // The filter already kept only numeric names, so parsing them again below cannot throw.
        List<File> files = queryAllLogFile();
        // queryLogFile never returns null, so in practice the check that matters is isEmpty.
        if (files == null || files.isEmpty()) {
            Log.i(TAG, "暂无可上传日志文件");
            return;
        }
        List<DateTime> timestamps = new ArrayList<>();
        for (File file : files) {
            timestamps.add(new DateTime(Long.parseLong(file.getName())));
        }
        uploadLog(timestamps, localDecryptLogFormatter, callback);
    }

    /**
     * 上传日志
     *
     * @param timestamps               指定的时间, 这个时间只会转换为 [yyyy-MM-dd] 的时间然后去对应的磁盘路径读取日志文件
     * @param localDecryptLogFormatter 是否需要本地解密一份之后, 再进行上传, 生成的这一份日志文件会在上传后删除掉
     * @param callback                 上传回调, 如果 {@link OnUploadLogCallback#uploadLogFile(File)} 返回true, 那么会删除掉日志文件
     */
    public static void uploadLog(List<DateTime> timestamps, boolean localDecryptLogFormatter, OnUploadLogCallback callback) {
        // 指定要上传的某一天的日志文件, 所有参数都不能为空
        if (timestamps == null || timestamps.isEmpty()) {
            w(TAG, "传入时间为空");
            return;
        }
        // Flushing before the send makes the day files include entries still held in Logan's
        // buffer.
        flush();

        List<String> times = new ArrayList<>();
        for (DateTime timestamp : timestamps) {
            // Month and day are not zero-padded. For example, month 3 and day 7 give "Y-3-7",
            // where Y is the year number.
            times.add(timestamp.getYear() + "-" + timestamp.getMonthOfYear() + "-" + timestamp.getDayOfMonth());
        }
        Logan.s(BaseUtil.listToArray(times, String.class), new SendLogRunnable() {
            @Override
            public void sendLog(File file) {
                try {
                    // Raw mode hands Logan's own file to the callback and deletes it only when the
                    // callback returns true.
                    if (!localDecryptLogFormatter) {
                        if (callback.uploadLogFile(file)) {
                            file.delete();
                        }
                        return;
                    }

                    // The copy sits next to the original with "_copy" appended to the name. Any
                    // stale copy of that name is deleted and recreated first.
                    File newFile = new File(file.getParent(), file.getName() + "_copy");
                    FileUtils.createFileByDeleteOldFile(newFile);
                    // If decryption fails, the callback is never called and the original file is
                    // kept.
                    if (!decryptLog(file, newFile)) {
                        // 解密失败, 直接删除文件
                        FileUtils.delete(newFile);
                        return;
                    }
                    boolean v = callback.uploadLogFile(newFile);
                    // 删除本地解密的文件
                    FileUtils.delete(newFile);
                    if (v) {
                        // 上传成功, 那么就将原文件删除
                        FileUtils.delete(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.w(TAG, "文件日志上传错误");
                }
            }
        });
    }

    /**
     * 当前执行的所有日志操作都强制写入到日志文件
     */
    public static void flush() {
        // Every query, clear and upload method calls this before touching the files on disk.
        Logan.f();
    }

    /**
     * 解密日志
     *
     * @param src    需要解密的文件
     * @param target 解密后保存的文件
     * @return true 解密成功, false 解密失败
     */
    public static boolean decryptLog(File src, File target) {
        // Any exception from opening the files or parsing makes this return false. uploadLog uses
        // that result to drop the copy.
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(target);
            PARSER.parse(in, out);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the File overload, exceptions from parsing reach the caller, and the caller owns both
     * streams.
     */
    public static void decryptLog(InputStream in, OutputStream out) {
        PARSER.parse(in, out);
    }

    /**
     * 日志文件查询
     */
    public static File queryLogFile(int year, int month, int day) {
        // A single date can match at most one file, so the first element is the whole answer. It
        // returns null, not an empty list, when that day has no file.
        List<DateTime> timestamps = new ArrayList<>(Collections.singletonList(new DateTime(year, month, day, 0, 0)));
        List<File> files = queryLogFile(timestamps);
        if (files == null || files.isEmpty()) {
            return null;
        }
        return files.get(0);
    }

    /**
     * 根据时间获得对应的日志文件
     *
     * @param timestamps 时间戳
     * @return list
     */
    public static List<File> queryLogFile(List<DateTime> timestamps) {
        // Dates whose file is missing are skipped without notice. The result can therefore be
        // shorter than the input, and it keeps the input's order.
        if (timestamps == null || timestamps.isEmpty()) {
            return new ArrayList<>();
        }
        flush();

        List<File> files = new ArrayList<>();
        for (DateTime timestamp : timestamps) {
            // Logan names each day file by the epoch milliseconds of that day's start
            String fileName = String.valueOf(new DateTime(timestamp.getYear(), timestamp.getMonthOfYear(), timestamp.getDayOfMonth(), 0, 0).getMillis());
            File targetLogFile = new File(mConfig.getPathDir(), fileName);
            // A directory with a matching name is not counted as a log file.
            if (targetLogFile.exists() && targetLogFile.isFile()) {
                files.add(targetLogFile);
            }
        }
        return files;
    }

    /**
     * 根据过滤器获取符合要求的日志文件
     *
     * @param startFileTimestamp 开始时间戳
     * @param includeStartTime   是否包含该时间
     * @return 日志文件集合
     */
    public static List<File> queryLogFileForAfterTime(DateTime startFileTimestamp, boolean includeStartTime) {
        // Throws on null, while queryLogFileForBeforeTime returns an empty list for the same case.
        if (startFileTimestamp == null) {
            throw new NullPointerException("DataTime 时间为空");
        }
        // Compares against the day's local midnight, so the time of day in the argument does not
        // change the result.
        final long startFileTime = new DateTime(startFileTimestamp.getYear(), startFileTimestamp.getMonthOfYear(), startFileTimestamp.getDayOfMonth(), 0, 0).getMillis();
        return queryLogFile(fileRes -> {
            if (fileRes.isDirectory()) {
                return false;
            }
            String fileName = fileRes.getName();
            try {
                long fileTime = Long.parseLong(fileName);
                return includeStartTime ? fileTime >= startFileTime : fileTime > startFileTime;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return false;
            }
        });
    }

    /**
     * 根据过滤器获取符合要求的日志文件
     *
     * @param startFileTimestamp 开始时间戳
     * @param endFileTimestamp   结束时间戳
     * @param includeTime        是否包含该时间
     * @return 日志文件集合
     */
    public static List<File> queryLogFileForBetweenTime(DateTime startFileTimestamp, DateTime endFileTimestamp, boolean includeTime) {
        if (startFileTimestamp == null || endFileTimestamp == null) {
            throw new NullPointerException("起始时间或结束时间为空");
        }
        startFileTimestamp = new DateTime(startFileTimestamp.getYear(), startFileTimestamp.getMonthOfYear(), startFileTimestamp.getDayOfMonth(), 0, 0);
        endFileTimestamp = new DateTime(endFileTimestamp.getYear(), endFileTimestamp.getMonthOfYear(), endFileTimestamp.getDayOfMonth(), 0, 0);
        // Same inward shift as uploadLogForBetweenTime: without includeTime, both boundary days
        // are dropped.
        if (!includeTime) {
            startFileTimestamp = startFileTimestamp.plusDays(1);
            endFileTimestamp = endFileTimestamp.minusDays(1);
        }
        final long startFileTime = startFileTimestamp.getMillis();
        final long endFileTime = endFileTimestamp.getMillis();
        return queryLogFile(fileRes -> {
            if (fileRes.isDirectory()) {
                return false;
            }
            String fileName = fileRes.getName();
            try {
                long fileTime = Long.parseLong(fileName);
                return fileTime >= startFileTime && fileTime <= endFileTime;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return false;
            }
        });
    }

    /**
     * 根据过滤器获取符合要求的日志文件
     *
     * @param endFileTimestamp 结束时间戳
     * @param includeTime      是否包含该时间
     * @return 日志文件集合
     */
    public static List<File> queryLogFileForBeforeTime(DateTime endFileTimestamp, boolean includeTime) {
        // A null end time gives an empty list here, where the other range queries throw.
        if (endFileTimestamp == null) {
            return new ArrayList<>();
        }
        final long endFileTime = new DateTime(endFileTimestamp.getYear(), endFileTimestamp.getMonthOfYear(), endFileTimestamp.getDayOfMonth(), 0, 0).getMillis();
        return queryLogFile(fileRes -> {
            if (fileRes.isDirectory()) {
                return false;
            }
            String fileName = fileRes.getName();
            try {
                long fileTime = Long.parseLong(fileName);
                return includeTime ? fileTime <= endFileTime : fileTime < endFileTime;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return false;
            }
        });
    }

    /**
     * 查询所有日志文件
     *
     * @return 返回所有的日志抽象实例文件集合
     */
    public static List<File> queryAllLogFile() {
        return queryLogFile(fileRes -> {
            if (fileRes.isDirectory()) {
                return false;
            }
            String fileName = fileRes.getName();
            try {
                // The parsed value is not used. The call only checks that the name is numeric.
                Long.parseLong(fileName);
                return true;
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return false;
            }
        });
    }

    /**
     * 日志文件查询
     *
     * @param filter 过滤器
     * @return 文件实例集合
     */
    public static List<File> queryLogFile(FileFilter filter) {
        // Every filter-based query ends here, so the flush below covers all of them.
        if (filter == null) {
            throw new NullPointerException("文件过滤器为空");
        }
        flush();
        // Passing false lists only the top level of the log directory and does not descend into
        // subfolders.
        List<File> files = FileUtils.listFilesInDirWithFilter(mConfig.getPathDir(), filter, false);
        // A null listing is replaced with an empty list, so callers can iterate without a null
        // check.
        return files == null ? new ArrayList<>() : files;
    }

    public static void saveLogToDisk(String content, int localFlag) {
        // Calls made before init() are dropped without a write, because Logan has not been
        // configured yet.
        if (!_Init) {
            return;
        }

        LogObject object = new LogObject(content, localFlag);
        String callerName = LogUtil.class.getName();
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        if (traceElements != null && traceElements.length > 0) {
            // 找到 LogUtil 之外的第一个调用者
            boolean find = false;
            // Frames before the first LogUtil frame, such as Thread.getStackTrace itself, are
            // passed over. The LogUtil frames that follow are also skipped, and the first frame
            // from another class is recorded. For example, Foo.bar calling d, which goes through
            // its overloads and then this method, records Foo.bar. If no such frame exists, the
            // object keeps no caller details.
            for (StackTraceElement element : traceElements) {
                String callClassName = element.getClassName();
                String callMethodName = element.getMethodName();
                element.getFileName();
                int callLineNumber = element.getLineNumber();

                if (!find && callClassName.equals(callerName)) {
                    find = true;
                } else if (find && !callClassName.equals(callerName)) {
                    object.setCallClassName(callClassName);
                    object.setCallLineNumber(callLineNumber);
                    object.setCallMethodName(callMethodName);
                    break;
                }
            }
        }
        // The entry is serialised with its caller details, and localFlag is passed to Logan as the
        // entry's type value.
        Logan.w(LogObject.convertToString(object), localFlag);
    }

    /**
     * Shorthand that uses the same -1 flag as the other default overloads.
     */
    public static void saveLogToDisk(String content) {
        saveLogToDisk(content, -1);
    }
}
