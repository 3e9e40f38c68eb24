/*
 * Wraps an integer event type and an optional Bundle as a GlobalMessageManager event, along with a
 * flag that the manager reads through toggleToMainThreadCallback.
 */
package com.lorvelia.libbase.bean;

import android.os.Bundle;

import com.lorvelia.libbase.manaer.GlobalMessageManager;

/**
 * 全局消息
 */
public class GlobalMessage implements GlobalMessageManager.Event {
    private int what;
    private Bundle bundle;
    private boolean toggleMainThreadCallback;

    /**
     * The one- and two-argument constructors set the main-thread flag to true. Only the
     * three-argument form can turn it off.
     */
    public GlobalMessage(int what) {
        this.what=what;
        this.bundle=null;
        this.toggleMainThreadCallback=true;
    }

    public GlobalMessage(int what,Bundle bundle) {
        this.what=what;
        this.bundle=bundle;
        this.toggleMainThreadCallback=true;
    }

    public GlobalMessage(int what,Bundle bundle,boolean toggleMainThreadCallback) {
        this.what=what;
        this.bundle=bundle;
        this.toggleMainThreadCallback=toggleMainThreadCallback;
    }

    @Override
    public int eventType() {
        return what;
    }

    @Override
    public Bundle eventData() {
        return bundle;
    }

    @Override
    public boolean toggleToMainThreadCallback() {
        return toggleMainThreadCallback;
    }
}
