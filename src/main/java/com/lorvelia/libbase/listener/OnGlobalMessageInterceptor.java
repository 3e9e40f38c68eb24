package com.lorvelia.libbase.listener;

import com.lorvelia.libbase.manaer.GlobalMessageManager;

/**
 * 消息事件拦截器，拦截的消息会被丢弃，不会下发到 OnGlobalMessageListener
 * 优先级高于 OnGlobalMessageListener
 */
public interface OnGlobalMessageInterceptor {

    /**
     * 拦截事件回调
     *
     * @param event 拦截到的事件
     * @return false - 分发；true - 拦截
     */
    boolean onInterceptor(GlobalMessageManager.Event event);
}
