/*
 * Keeps one process-wide stack of activities, created lazily by double-checked locking. Adds,
 * removals and the top read lock the instance; the two finish methods take a locked copy and call
 * finish outside the lock.
 */
package com.lorvelia.libbase.manaer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity 栈管理: CoreActivity 在 onCreate 时入栈, onDestroy 时出栈, 栈顶为最近创建的 Activity
 */
public class AppManager {

    /**
     * Volatile so that a thread reading outside the lock never sees a partly built instance in the
     * double-checked read.
     */
    private static volatile AppManager sInstance;

    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (sInstance == null) {
            synchronized (AppManager.class) {
                if (sInstance == null) {
                    sInstance = new AppManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 添加Activity到堆栈
     */
    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 从堆栈移除Activity(不会 finish)
     */
    public synchronized void removeActivity(Activity activity) {
        // Stack.remove drops only the first equal entry, so an activity added twice stays in the
        // stack once.
        activityStack.remove(activity);
    }

    /**
     * 获取栈顶Activity, 栈为空时返回 null
     */
    public synchronized Activity getAppTopActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 结束除 activity 以外的所有Activity
     */
    public void finishAllActivityExclude(Activity activity) {
        for (Activity item : snapshot()) {
            // Compared by identity; a null argument finishes every activity.
            if (item != activity) {
                item.finish();
            }
        }
    }

    /**
     * 结束除 cls 类型以外的所有Activity
     */
    public void finishAllActivityExclude(Class<?> cls) {
        for (Activity item : snapshot()) {
            // Compares exact classes, so subclasses of cls are finished too.
            if (!item.getClass().equals(cls)) {
                item.finish();
            }
        }
    }

    /**
     * finish 可能在遍历中触发 onDestroy 出栈, 因此遍历一份拷贝
     */
    private synchronized List<Activity> snapshot() {
        return new ArrayList<>(activityStack);
    }
}
