/*
 * Generic mutable pair holding two values of independent types, first and second.
 */
package com.calvatia.physical.beans;

/**
 * 临时存储bean
 */
public class TempValue<T,V> {
    public T first;
    public V second;
}
