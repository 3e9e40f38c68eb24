/*
 * Generic pair with public mutable fields; the constructor only stores both.
 */
package com.calvatia.physical.beans;

/**
 * 键值对
 */
public class KeyValue<T> {

    public String key;
    public T value;

    public KeyValue(String key, T value) {
        this.key = key;
        this.value = value;
    }
}
