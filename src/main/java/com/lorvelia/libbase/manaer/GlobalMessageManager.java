/*
 * Routes events to listeners keyed by a receiver tag, either as a broadcast to all registered
 * listeners or as a targeted send to one tag. One process-wide instance holds three things: the
 * tag-to-listener map, an optional interceptor that can swallow any event before delivery, and a
 * per-tag cache of targeted events whose tag had no listener yet. Registering a listener for a tag
 * replays and clears that tag's cached events. When an event asks for a main-thread callback and
 * init has supplied a Handler, delivery is posted to that Handler; otherwise listeners run on the
 * sender's thread.
 */
package com.lorvelia.libbase.manaer;

import android.os.Bundle;
import android.os.Handler;

import com.lorvelia.libbase.bean.GlobalMessage;
import com.lorvelia.libbase.listener.OnGlobalMessageInterceptor;
import com.lorvelia.libbase.listener.OnGlobalMessageListener;
import com.lorvelia.libbase.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <p> 全局消息管理类</p>
 */
public class GlobalMessageManager {

    private static final String TAG = "GlobalMessageManager";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile GlobalMessageManager messageManager;

    /**
     * Event type used by sendNetworkChangeMsg for network change broadcasts.
     */
    public static final int MSG_TYPE_NETWORK = -1000;

    /**
     * Stays null until init is called, and in that case every delivery runs synchronously on the
     * caller's thread.
     */
    private Handler mHandler;

    /**
     * One listener per tag, so registering a second listener with the same tag replaces the first.
     */
    private final Map<String, OnGlobalMessageListener> listenerMap = new HashMap<>();
    /**
     * Only one interceptor is held, and registering another replaces it.
     */
    private OnGlobalMessageInterceptor messageInterceptor;


    /**
     * 缓存找不到接收者的消息，key为接收消息的对象Tag
     */
    private final Map<String, List<Event>> cacheMap = new HashMap<>();

    private GlobalMessageManager() {
    }

    public static GlobalMessageManager getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from creating two instances.
        if (messageManager == null) {
            synchronized (GlobalMessageManager.class) {
                if (messageManager == null)
                    messageManager = new GlobalMessageManager();
            }
        }
        return messageManager;
    }

    /**
     * 初始化
     *
     * @param handler
     */
    public void init(Handler handler) {
        mHandler = handler;
    }

    /**
     * 注册事件拦截
     *
     * @param interceptor
     */
    public void registerMessageInterceptor(OnGlobalMessageInterceptor interceptor) {
        messageInterceptor = interceptor;
    }

    /**
     * 移除事件拦截
     */
    public void removeMessageInterceptor() {
        messageInterceptor = null;
    }

    /**
     * 注册事件监听
     *
     * @param listener
     */
    public void registerObserver(OnGlobalMessageListener listener) {
        if (listener == null)
            return;
        String tag = listener.obtainMessageReceiverTag();
        listenerMap.remove(tag);
        listenerMap.put(tag, listener);
        // Cached events are replayed in send order on the registering thread, whatever their
        // main-thread flag says. Listener return values are ignored here, and the cache entry is
        // dropped only after a non-empty replay.
        if (cacheMap.containsKey(tag)) {
            List<Event> list = cacheMap.get(tag);
            if (list != null && !list.isEmpty()) {
                for (Event mEvent : list) {
                    listenerMap.get(tag).onReceivedGlobalMessage(mEvent);
                }
                cacheMap.remove(tag);
            }
        }
    }

    /**
     * 注销事件监听
     *
     * @param listener
     */
    public void unRegisterObserver(OnGlobalMessageListener listener) {
        if (listener == null)
            return;
        // Removal goes by tag, so it removes whichever listener currently holds this tag, even if
        // it is a different object.
        listenerMap.remove(listener.obtainMessageReceiverTag());
    }

    /**
     * 发送消息
     *
     * @param eventType
     * @param data
     */
    public void sendGlobalMessage(int eventType, Bundle data) {
        // Wraps the arguments in a GlobalMessage and routes it through the Event overload, so the
        // interceptor and threading rules apply.
        sendGlobalMessage(new GlobalMessage(eventType, data));
    }

    /**
     * 发送无数据消息
     *
     * @param eventType
     */
    public void sendGlobalMessage(int eventType) {
        sendGlobalMessage(new GlobalMessage(eventType, null));
    }


    /**
     * 发送全局消息
     *
     * @param event
     */
    public void sendGlobalMessage(final Event event) {
        // An interceptor returning true consumes the event, and no listener sees it.
        if (messageInterceptor != null && messageInterceptor.onInterceptor(event))
            return;
        // With no listeners registered, broadcast events are dropped; only sendSpecificMessage
        // caches events.
        if (listenerMap.isEmpty())
            return;
        // For example, an event asking for the main thread before init was called is delivered
        // synchronously on the sender's thread.
        boolean canUseMainThread = event.toggleToMainThreadCallback() && mHandler != null;
        if (canUseMainThread) {
            // The map is iterated only when the posted runnable runs, so listeners registered or
            // removed in between are reflected.
            mHandler.post(() -> _sendMessage(event));
        } else {
            _sendMessage(event);
        }
    }


    /**
     * 发送特定消息
     *
     * @param tag
     * @param event
     */
    public void sendSpecificMessage(String tag, final Event event) {
        // Defaults to caching the event if no receiver with this tag exists yet.
        sendSpecificMessage(tag, event, true);
    }


    /**
     * 发送特定消息
     *
     * @param tag     接受消息的对象Tag
     * @param event   事件体
     * @param isCache 如果找不到接收者,是否缓存
     */
    public void sendSpecificMessage(String tag, final Event event, boolean isCache) {
        if (messageInterceptor != null && messageInterceptor.onInterceptor(event))
            return;
        if (tag == null || tag.isEmpty()) {
            LogUtil.w(TAG, "tag为空");
            return;
        }
        // An event with no receiver is not delivered now; it is queued under the tag only when
        // isCache is true. It has already passed the interceptor, which is not consulted again on
        // replay.
        if (!listenerMap.containsKey(tag)) {
            LogUtil.w(TAG, "找不到TAG：" + tag + " 的消息接收对象");
            if (isCache) {
                if (!cacheMap.containsKey(tag)) {
                    cacheMap.put(tag, new ArrayList<>());
                }
                cacheMap.get(tag).add(event);
            }
            return;
        }
        boolean canUseMainThread = event.toggleToMainThreadCallback() && mHandler != null;
        if (canUseMainThread) {
            // The listener is looked up again when the runnable runs, and if it was unregistered
            // in the meantime the event is dropped, not cached.
            mHandler.post(() -> {
                OnGlobalMessageListener listener = listenerMap.get(tag);
                if (listener != null)
                    listener.onReceivedGlobalMessage(event);
            });
        } else {
            listenerMap.get(tag).onReceivedGlobalMessage(event);
        }
    }

    /**
     * Delivery follows HashMap iteration order, not registration order, so which listeners a
     * stopping listener cuts off depends on that order.
     */
    private void _sendMessage(final Event event) {
        Iterator<Map.Entry<String, OnGlobalMessageListener>> iterator = listenerMap.entrySet().iterator();

        // 监听者返回true时停止向后续监听者分发
        while (iterator.hasNext()) {
            Map.Entry<String, OnGlobalMessageListener> next = iterator.next();
            if (next.getValue().onReceivedGlobalMessage(event))
                break;
        }

    }

    /**
     * 静态方式发送全局消息
     */
    public static void sendGlobalMessageForStatic(Event event) {
        // Static shortcut that goes through the singleton with the same interceptor and threading
        // rules.
        getInstance().sendGlobalMessage(event);
    }

    /**
     * 网络连接变化事件
     *
     * @param isConnection  是否已经连接上网络
     * @param netStatusCode 连接上的网络类型
     */
    public static void sendNetworkChangeMsg(boolean isConnection, int netStatusCode) {
        // Receivers read the connection state and network type back by these two Bundle keys; the
        // event goes out as a broadcast of type MSG_TYPE_NETWORK.
        Bundle bundle = new Bundle();
        bundle.putBoolean("network_is_connection", isConnection);
        bundle.putInt("network_type", netStatusCode);
        getInstance().sendGlobalMessage(MSG_TYPE_NETWORK, bundle);
    }


    /**
     * 事件接口定义
     */
    public interface Event {
        /**
         * 获取事件的类型
         */
        int eventType();

        /**
         * 获取事件数据
         */
        Bundle eventData();

        /**
         * 是否切换到主线程
         */
        boolean toggleToMainThreadCallback();
    }


}
