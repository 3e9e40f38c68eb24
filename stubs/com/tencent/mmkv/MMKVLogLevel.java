// Stand-in for MMKV (com.tencent:mmkv): its native library cannot load on the JVM; the log level given to MMKV.initialize.
package com.tencent.mmkv;

/**
 * How much the store logs. Only the level this app asks for is kept: LevelDebug logs each store
 * opened.
 */
public enum MMKVLogLevel {
    LevelDebug
}
