/*
 * Callback for connectivity changes, plus bundle keys and network-type codes for passing that
 * state along.
 */
package com.lorvelia.core.listener;

/**
 * 获取网络连接情况监听器
 */
public interface OnNetworkChangeListener {
    /**
     * 网络状态变化数据的键
     */
    String BUNDLE_KEY_CONNECTION = "network_is_connection";
    String BUNDLE_KEY_NETWORK_TYPE = "network_type";

    /**
     * 网络类型
     */
    int TYPE_4G = 0;
    /**
     * The codes are not in generation order: 4G is 0, 3G is 1 and 2G is 2.
     */
    int TYPE_2G = 2;
    int TYPE_3G = 1;
    int TYPE_WIFI = 3;
    int TYPE_UNKNOWN = -1;


    /**
     * 网络连接变化回调
     *
     * @param isConnection 是否连接
     * @param type         网络类型
     */
    public void onNetworkChange(boolean isConnection, int type);
}
