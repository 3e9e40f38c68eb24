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
            "com.blankj.utilcode.util.Utils#sApp",
    };

    @After
    public void clearSingletons() throws Exception {
        Class<?> db = Class.forName("com.calvatia.physical.room.AppDataBase");
        Field dbField = db.getDeclaredField("instance");
        dbField.setAccessible(true);
        Object instance = dbField.get(null);
        if (instance != null) {
            db.getMethod("close").invoke(instance);
            dbField.set(null, null);
        }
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
        clearSingletons();
        org.robolectric.RuntimeEnvironment.getApplication().onCreate();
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
