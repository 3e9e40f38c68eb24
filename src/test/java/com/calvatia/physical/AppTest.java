package com.calvatia.physical;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: the app runs from its manifest (MyApplication, then the activities). Robolectric keeps one class
 * loader for all tests, so the app's singletons are cleared after each test; the next test's application starts from
 * nothing, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final String[] SINGLETONS = {
            "com.calvatia.physical.AppData#instance",
            "com.calvatia.physical.api.ApiManager#instance",
            "com.lorvelia.libbase.manaer.MMKVManager#manager",
            "com.lorvelia.libbase.manaer.GlobalMessageManager#messageManager",
            "com.lorvelia.libbase.manaer.NotifyManager#sInstance",
            "com.lorvelia.libbase.manaer.CacheManager#instance",
            "com.lorvelia.libbase.log.LogUtil#_Init",
            "com.tencent.mmkv.MMKV#OPENED",
            // the roots of the file providers, under the previous test's folders
            "androidx.core.content.FileProvider#sCache",
    };

    /** The stand-in school server, on a free loopback port, shared by the tests; the app reaches it through pe.base.url. */
    protected static standin.SchoolServer server;

    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = standin.SchoolServer.start(0);
            // a server given on the command line (as LaunchApp takes it) is kept
            if (System.getProperty("pe.base.url") == null) {
                System.setProperty("pe.base.url", server.baseUrl());
                System.setProperty("pe.download.url", server.baseUrl() + "pe/");
            }
        }
    }

    /** Starts the app from its launcher, past the first run, with the storage permissions granted: the login screen. */
    protected com.calvatia.physical.ui.user.LoginActivity openLogin() throws Exception {
        AppData.instance().setIsFirstRun(false);
        restartApp();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return next(start(com.calvatia.physical.ui.SplashActivity.class), com.calvatia.physical.ui.user.LoginActivity.class);
    }

    /** Types the account and password, fetches the captcha through its link, and returns its code as the image shows it. */
    protected static String fetchCaptcha(Activity login, String account, String password) {
        String before = server.lastCaptchaUuid();
        ((android.widget.EditText) login.findViewById(R.id.mCountEditText)).setText(account);
        ((android.widget.EditText) login.findViewById(R.id.pswEditText)).setText(password);
        login.findViewById(R.id.checkCodeTv).performClick();
        waitUntil(() -> server.lastCaptchaUuid() != null && !server.lastCaptchaUuid().equals(before));
        return server.captchaCode(server.lastCaptchaUuid());
    }

    /** Logs in from the login screen as a person would and waits for the main screen; returns the login screen. */
    protected com.calvatia.physical.ui.user.LoginActivity login(String account, String password) throws Exception {
        com.calvatia.physical.ui.user.LoginActivity login = openLogin();
        String code = fetchCaptcha(login, account, password);
        ((android.widget.EditText) login.findViewById(R.id.checkCodeEditText)).setText(code);
        login.findViewById(R.id.loginBtn).performClick();
        waitUntil(login::isFinishing);
        return login;
    }

    /**
     * Each test starts its application from nothing: work a previous test left running may have reached for the
     * app's singletons after they were cleared. On Android the utilcode provider hands the application to Utils
     * before onCreate; Robolectric creates no providers, so that is done here.
     */
    @org.junit.Before
    public void startFresh() throws Exception {
        clearSingletons();
        com.blankj.utilcode.util.Utils.init(org.robolectric.RuntimeEnvironment.getApplication());
        org.robolectric.RuntimeEnvironment.getApplication().onCreate();
    }

    @After
    public void clearSingletons() throws Exception {
        // background work a screen left running ends with its process
        io.reactivex.rxjava3.schedulers.Schedulers.shutdown();
        Thread.sleep(50);
        io.reactivex.rxjava3.schedulers.Schedulers.start();
        Class<?> db = Class.forName("com.calvatia.physical.room.AppDataBase");
        Field dbField = db.getDeclaredField("instance");
        dbField.setAccessible(true);
        // left open: closing it while a start-up query is still opening it would block for good
        dbField.set(null, null);
        for (String singleton : SINGLETONS) {
            String[] parts = singleton.split("#");
            Field field = Class.forName(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            if (field.get(null) instanceof java.util.Map) {
                ((java.util.Map<?, ?>) field.get(null)).clear();
            } else {
                field.set(null, field.getType() == boolean.class ? (Object) false : null);
            }
        }
    }

    /** Starts the application again over the same stored files, as a new process would. */
    protected void restartApp() throws Exception {
        startFresh();
    }

    /** The texts of the visible TextViews (buttons too) in the view and its children, one a line. */
    protected static String texts(android.view.View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return "";
        }
        if (view instanceof android.widget.TextView) {
            sb.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The dialog showing last (after running the main looper), or null. */
    protected static android.app.Dialog dialog() {
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Clicks the first visible, clickable view in the tree whose text is the given one. */
    protected static void click(android.view.View root, String text) {
        assertTrue("no \"" + text + "\" in " + texts(root), clickText(root, text));
        ShadowLooper.idleMainLooper();
    }

    private static boolean clickText(android.view.View view, String text) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return false;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            android.view.View target = view;
            while (!target.isClickable() && target.getParent() instanceof android.view.View) {
                target = (android.view.View) target.getParent();
            }
            return target.performClick();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The text of the toast shown last (ToastUtils shows it in a view of its own), or null. */
    protected static String toast() {
        ShadowLooper.idleMainLooper();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            android.widget.TextView view = toast.getView().findViewById(android.R.id.message);
            text = view == null ? null : view.getText().toString();
        }
        return text;
    }

    /** Runs the work (a database query) off the main thread, as the app does, and returns its result. */
    protected static <T> T background(java.util.concurrent.Callable<T> work) throws Exception {
        return java.util.concurrent.Executors.newSingleThreadExecutor().submit(work).get();
    }

    /** Runs the main looper and waits for background work until the condition holds (at most 10 s). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts an activity the way Android would: created, started, resumed, visible. */
    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The activity the given one started last, started in its turn. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), expected.getName().equals(intent.getComponent().getClassName()));
        return start(expected, intent);
    }
}
