/*
 * Base for started services that hold themselves as mContext from onCreate until onDestroy and
 * return no binder.
 */
package com.lorvelia.libbase.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class BaseService extends Service {
    protected String TAG = getClass().getSimpleName();

    protected Context mContext;

    @Override
    public void onCreate() {
        mContext = this;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so the dead service is no longer referenced.
        mContext = null;
        super.onDestroy();
    }
}
