package com.lorvelia.libbase.listener;

import com.lorvelia.libbase.manaer.GlobalMessageManager;

/**
 * 接收全局消息的接口类
 */
public interface OnGlobalMessageListener {
    String obtainMessageReceiverTag();

    /**
     * 收到消息时回调
     *
     * @param event 收到的消息
     * @return true-消息已被消费; false-消息未被消费
     */
    boolean onReceivedGlobalMessage(GlobalMessageManager.Event event);
}
