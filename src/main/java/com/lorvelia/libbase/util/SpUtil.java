/*
 * Wraps one MMKV instance with the id SharedPreferences, obtained from MMKVManager when the class
 * first loads. It exposes typed read and write helpers, plus the instance itself as a
 * SharedPreferences. Each write method encodes the value and then calls apply(). Each read method
 * returns the supplied default when the key is missing.
 */
package com.lorvelia.libbase.util;

import android.content.SharedPreferences;

import com.lorvelia.libbase.manaer.MMKVManager;
import com.tencent.mmkv.MMKV;

public class SpUtil {

    private static final String TAG = "SpUtil";
    /**
     * Obtained once in the static initializer and shared by every method in this class.
     */
    private static MMKV mmkv = MMKVManager.getInstance().getMMKV("SharedPreferences");

    public static SharedPreferences.Editor getEditor() {
        return mmkv.edit();
    }

    public static SharedPreferences getSp() {
        return mmkv;
    }

    public static void putBooleanValue(String key, boolean value) {
        mmkv.encode(key, value);
        mmkv.apply();
    }

    public static boolean getBooleanValue(String key, boolean defValue) {
        return mmkv.decodeBool(key, defValue);
    }

    public static void putStringValue(String key, String value) {
        mmkv.encode(key, value);
        mmkv.apply();
    }

    public static String getStringValue(String key, String defValue) {
        return mmkv.decodeString(key, defValue);
    }

    public static void putIntValue(String key, int value) {
        mmkv.encode(key, value);
        mmkv.apply();
    }

    public static int getIntValue(String key, int defvalue) {
        return mmkv.decodeInt(key, defvalue);
    }

    public static void setLongValue(String key, long value) {
        mmkv.encode(key, value);
        mmkv.apply();
    }

    /**
     * Reads the stored long through decodeLong and returns defvalue when the key is absent;
     * setLongValue is the matching write.
     */
    public static long putLongValue(String key, long defvalue) {
        return mmkv.decodeLong(key, defvalue);
    }

    public static float getFloatValue(String key, float defValue) {
        return mmkv.decodeFloat(key, defValue);
    }

    public static void putFloatValue(String key, float value) {
        mmkv.encode(key, value);
        mmkv.apply();
    }

    public static void removeValue(String key) {
        mmkv.remove(key);
        mmkv.apply();
    }

}
