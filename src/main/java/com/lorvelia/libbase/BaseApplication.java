/*
 * Base Application that, only in the main process, sets up crash handling, logging, notifications,
 * a main-thread handler given to GlobalMessageManager, OkHttp with a subclass-supplied interceptor
 * and a connectivity receiver, then calls initComplete. Network broadcasts reach
 * MyNetworkReceiver. It reads the current state, maps it to an int code and calls onNetworkChange
 * here, which forwards to GlobalMessageManager. The app-wide ViewModelProvider is built in the
 * constructor, so it exists in every process, while the handler and the static application
 * reference do not.
 */
package com.lorvelia.libbase;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.multidex.MultiDex;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ProcessUtils;
import com.lorvelia.libbase.listener.OnNetworkChangeListener;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.manaer.BaseApiManager;
import com.lorvelia.libbase.manaer.CrashManager;
import com.lorvelia.libbase.manaer.GlobalMessageManager;
import com.lorvelia.libbase.manaer.NotifyManager;

import okhttp3.Interceptor;

public abstract class BaseApplication extends Application implements OnNetworkChangeListener {

    protected String TAG = getClass().getSimpleName();
    private MyHandler mHandler;

    private ViewModelStore mAppViewModelStore;
    private ViewModelProvider.Factory mFactory;
    private ViewModelProvider mAppVmProvider;
    private MyNetworkReceiver mReceiver;
    /**
     * Set only in onCreate of the main process, so getApp returns null before that and in any
     * other process.
     */
    private static Application application;

    public static Application getApp() {
        return application;
    }

    /**
     * Unchecked cast: a T that the running application is not an instance of fails with
     * ClassCastException where the result is assigned, not here.
     */
    public static <T extends Application> T getRealApp() {
        return (T) BaseApplication.getApp();
    }

    public MyHandler getHandler() {
        return mHandler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Secondary processes skip everything below, leaving mHandler and application null there.
        if (ProcessUtils.isMainProcess()) {
            // Assigned before any manager is initialised, so getApp already returns this instance
            // while they run.
            application = this;
            CrashManager.getInstance().init();

            LogUtil.init();
            NotifyManager.getInstance().init();

            // Bound to the main looper, so messages sent through it from any thread are handled on
            // the UI thread.
            mHandler = new MyHandler(Looper.getMainLooper());
            GlobalMessageManager.getInstance().init(mHandler);

            // okhttp拦截配置
            BaseApiManager.initOkHttp(obtainInterceptor());

            // Registered after GlobalMessageManager has the handler, because incoming network
            // events end up in GlobalMessageManager through onNetworkChange.
            registerNetworkListener();

            CrashManager.getInstance().init();

            // Called last, so subclass code here can rely on all setup above.
            initComplete();
        }
    }

    protected void initComplete() {
    }

    /**
     * By default null is what BaseApiManager.initOkHttp receives; subclasses override this to add
     * their own interceptor.
     */
    protected Interceptor obtainInterceptor() {
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate and in every process, since there is no main-process check here.
        MultiDex.install(this);
    }

    @Override
    public void onNetworkChange(boolean connect, int type) {
        GlobalMessageManager.sendNetworkChangeMsg(connect, type);
    }

    private void registerNetworkListener() {
        // 注册网络变化监听（适配6.0以上的必须先设定权限）
        boolean permission = true;
        // 6.0权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, if either permission is missing no receiver is registered and
            // onNetworkChange never fires; below API 23 permission stays true.
            int result_net = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
            int result_wifi = checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE);
            if (result_wifi != PackageManager.PERMISSION_GRANTED
                    || result_net != PackageManager.PERMISSION_GRANTED) {
                permission = false;
            }
        }
        if (permission) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            if (mReceiver == null) {
                mReceiver = new MyNetworkReceiver(this);
            }
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Static, so it holds no hidden reference to the application; the listener is passed in
     * instead.
     */
    private static final class MyNetworkReceiver extends BroadcastReceiver {

        private OnNetworkChangeListener listener;

        public MyNetworkReceiver(OnNetworkChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null)
                return;
            // The intent's contents are ignored and the current state is read fresh. Each of the
            // three registered actions therefore yields the same kind of callback, possibly
            // several per change.
            boolean connect = NetworkUtils.isConnected();
            NetworkUtils.NetworkType type = NetworkUtils.getNetworkType();
            // Example: on Wi-Fi, getNetworkType gives NETWORK_WIFI and netType becomes 3; on any
            // type not listed below it stays -1.
            int netType = -1;
            if (type.equals(NetworkUtils.NetworkType.NETWORK_4G))
                netType = 0;
            else if (type.equals(NetworkUtils.NetworkType.NETWORK_3G))
                netType = 1;
            else if (type.equals(NetworkUtils.NetworkType.NETWORK_2G))
                netType = 2;
            else if (type.equals(NetworkUtils.NetworkType.NETWORK_WIFI))
                netType = 3;
            listener.onNetworkChange(connect, netType);
        }
    }

    /**
     * ViewModels fetched here live in the application-wide store, so repeated gets of the same
     * class return the same instance across screens.
     */
    public ViewModelProvider getAppVMProvider() {
        return mAppVmProvider;
    }

    public BaseApplication() {
        mAppViewModelStore = new ViewModelStore();
        mFactory = ViewModelProvider.AndroidViewModelFactory.getInstance(this);
        mAppVmProvider = new ViewModelProvider(mAppViewModelStore, mFactory);
    }

    /**
     * Its overrides only call super, so it behaves as a plain Handler; constructors without a
     * Looper use the current thread's looper.
     */
    public static class MyHandler extends Handler {
        public MyHandler() {
            super();
        }

        public MyHandler(@NonNull Callback callback) {
            super(callback);
        }

        public MyHandler(@NonNull Looper looper) {
            super(looper);
        }

        public MyHandler(@NonNull Looper looper, @Nullable Callback callback) {
            super(looper, callback);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
        }

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
        }
    }
}
