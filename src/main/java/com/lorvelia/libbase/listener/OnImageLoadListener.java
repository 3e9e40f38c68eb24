package com.lorvelia.libbase.listener;

import android.graphics.Bitmap;

/**
 * 网络图片加载的回调接口
 */
public interface OnImageLoadListener {

    /**
     * 加载成功回调
     *
     * @param bitmap 已下载的图片对象
     */
    void onLoadSuccess(Bitmap bitmap);

    /**
     * 加载失败回调
     */
    void onLoadFailed();
}
