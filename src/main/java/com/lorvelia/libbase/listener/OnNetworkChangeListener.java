package com.lorvelia.libbase.listener;

/**
 * 网络状态监听 监听回调
 */
public interface OnNetworkChangeListener {
    int TYPE_UNKNOWN = -1;//未知的网络情况
    int TYPE_3G = 1;//3G
    /**
     * The values do not follow the network generation: 4G is 0 and 3G is 1. Compare against the
     * constants, never by size.
     */
    int TYPE_4G = 0;//4G
    int TYPE_2G = 2;//2G
    int TYPE_WIFI = 3;//WIFI

    String BUNDLE_KEY_NETWORK_TYPE = "network_type";//当前的网络状态。int类型
    String BUNDLE_KEY_CONNECTION = "network_is_connection";//是否连接。boolean类型

    /**
     * 网络状态变化
     *
     * @param connection  当前是否可用
     * @param networkType 当前网络的状态，取值为 TYPE_* 常量之一
     */
    void onNetworkChange(boolean connection, int networkType);
}
