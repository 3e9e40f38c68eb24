package com.calvatia.physical;

import com.lorvelia.libbase.BaseApplication;
import com.lorvelia.libbase.manaer.GlobalMessageManager;

/**
 * The app's Application (named in the manifest). After BaseApplication's set-up it loads the stored
 * state (AppData reads MMKV, restores the token header and the attendance types) and starts the
 * login-expiry check for a login that is already stored.
 */
public class MyApplication extends BaseApplication {

    /**
     * Ends the login once login_time + login_expiration has passed: the stored token and teacher are
     * cleared and the "exit login" message goes out, so the screens show the logged-out state and
     * the next start goes to the login screen.
     */
    private final Runnable loginCheck = this::checkLogin;

    @Override
    protected void initComplete() {
        super.initComplete();
        AppData.instance().init();
        if (AppData.instance().isLogin()) {
            sendCheckCommon();
        }
    }

    /**
     * (Re)schedules the login-expiry check on the main thread for the moment the stored login
     * expires. Called after every valid token save and at start-up; any thread may call it.
     */
    public void sendCheckCommon() {
        MyHandler handler = getHandler();
        handler.removeCallbacks(loginCheck);
        AppData data = AppData.instance();
        long delay = data.getLoginTime() + data.getExpirationTime() - System.currentTimeMillis();
        handler.postDelayed(loginCheck, Math.max(0L, delay));
    }

    private void checkLogin() {
        AppData data = AppData.instance();
        if (!data.isLogin()) {
            return;
        }
        if (System.currentTimeMillis() < data.getLoginTime() + data.getExpirationTime()) {
            sendCheckCommon();
            return;
        }
        data.saveLoginInfo(null, -1L);
        data.saveLoginTeacher(null);
        GlobalMessageManager.getInstance().sendGlobalMessage(Constant.GLOBAL_MSG_EXIT_LOGIN);
    }
}
