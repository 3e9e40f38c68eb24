package com.lorvelia.libbase.bean;

/**
 * RxJava 请求结果: 成功时 throwable 为 null, 失败时 data 为调用方给出的默认值
 */
public class RxData<T> {
    public T data;
    public Throwable throwable;

    public RxData(T data, Throwable throwable) {
        this.data = data;
        this.throwable = throwable;
    }
}
