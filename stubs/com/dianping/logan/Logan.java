// Stand-in for Logan (com.dianping.android.sdk:logan): not served by any registry and natively backed (liblogan.so); writes encrypted day files in plain Java.
/*
 * Day file format (what LoganParser(key, iv).parse(in, out) reads):
 *   - one file per local calendar day, in the configured path, named by the epoch milliseconds of
 *     that day's local midnight (e.g. "1700006400000");
 *   - the file is a sequence of records, each one line:
 *         Base64( AES/CBC/PKCS5Padding(key, iv, UTF-8 bytes of the record's JSON) ) + '\n'
 *     with the 16-byte key and iv given to LoganConfig, the same iv for every record, and standard
 *     Base64 (RFC 4648 alphabet, '=' padding, no line breaks);
 *   - the record's JSON is {"c": text given to w, "f": type given to w, "l": epoch ms written,
 *     "n": thread name}.
 * Records first go to a cache file in the cache path ("<day millis> <Base64 record>" per line)
 * and reach the day files on f(), on s(), and on init (which also saves what an earlier run left).
 * A file that cannot be read or written is logged and its records dropped, so logging never
 * throws into the app.
 */
package com.dianping.logan;

import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Logan {

    private static final String TAG = "Logan";
    private static final String CACHE_FILE = "logan.cache";
    private static final Object LOCK = new Object();
    private static LoganConfig config;

    public static void init(LoganConfig loganConfig) {
        synchronized (LOCK) {
            config = loganConfig;
            new File(config.path).mkdirs();
            new File(config.cachePath).mkdirs();
            flushLocked();
        }
    }

    /**
     * Adds one record, with its type, to today's log.
     */
    public static void w(String log, int type) {
        synchronized (LOCK) {
            if (config == null) {
                throw new IllegalStateException("Logan.init has not run");
            }
            File dir = new File(config.path);
            if (config.minSDCardBytes > 0 && dir.getUsableSpace() < config.minSDCardBytes) {
                return;
            }
            long now = System.currentTimeMillis();
            String json;
            try {
                json = new JSONObject()
                        .put("c", log)
                        .put("f", type)
                        .put("l", now)
                        .put("n", Thread.currentThread().getName())
                        .toString();
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
            String line = dayStart(now) + " " + encrypt(json) + "\n";
            append(new File(config.cachePath, CACHE_FILE), line);
        }
    }

    /**
     * Moves all cached records into their day files, then deletes day files past the day limit.
     */
    public static void f() {
        synchronized (LOCK) {
            if (config != null) {
                flushLocked();
            }
        }
    }

    /**
     * Flushes, then calls runnable.sendLog for the existing day file of each date, given as
     * "year-month-day" (month and day with or without a leading zero), on the calling thread.
     */
    public static void s(String[] dates, SendLogRunnable runnable) {
        File[] files;
        synchronized (LOCK) {
            if (config == null || dates == null) {
                return;
            }
            flushLocked();
            files = new File[dates.length];
            for (int i = 0; i < dates.length; i++) {
                String[] parts = dates[i] == null ? new String[0] : dates[i].trim().split("-");
                if (parts.length != 3) {
                    continue;
                }
                try {
                    Calendar c = Calendar.getInstance();
                    c.clear();
                    c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                    File file = new File(config.path, String.valueOf(c.getTimeInMillis()));
                    if (file.isFile()) {
                        files[i] = file;
                    }
                } catch (NumberFormatException ignored) {
                    // not a date: nothing to send for it
                }
            }
        }
        for (File file : files) {
            if (file != null) {
                runnable.sendLog(file);
            }
        }
    }

    private static void flushLocked() {
        File cache = new File(config.cachePath, CACHE_FILE);
        if (cache.isFile()) {
            Map<String, StringBuilder> byDay = new LinkedHashMap<>();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(cache), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    int space = line.indexOf(' ');
                    if (space <= 0) {
                        continue;
                    }
                    StringBuilder day = byDay.get(line.substring(0, space));
                    if (day == null) {
                        day = new StringBuilder();
                        byDay.put(line.substring(0, space), day);
                    }
                    day.append(line, space + 1, line.length()).append('\n');
                }
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + cache, e);
                return;
            }
            for (Map.Entry<String, StringBuilder> e : byDay.entrySet()) {
                File dayFile = new File(config.path, e.getKey());
                if (config.maxFileBytes > 0 && dayFile.length() + e.getValue().length() > config.maxFileBytes) {
                    continue;
                }
                append(dayFile, e.getValue().toString());
            }
            cache.delete();
        }
        if (config.day > 0) {
            Calendar oldest = Calendar.getInstance();
            oldest.setTimeInMillis(dayStart(System.currentTimeMillis()));
            oldest.add(Calendar.DAY_OF_MONTH, (int) -(config.day - 1));
            File[] files = new File(config.path).listFiles();
            for (File file : files == null ? new File[0] : files) {
                try {
                    if (file.isFile() && Long.parseLong(file.getName()) < oldest.getTimeInMillis()) {
                        file.delete();
                    }
                } catch (NumberFormatException ignored) {
                    // not a day file
                }
            }
        }
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(config.key, "AES"), new IvParameterSpec(config.iv));
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void append(File file, String text) {
        try (OutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
        }
    }

    private static long dayStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
