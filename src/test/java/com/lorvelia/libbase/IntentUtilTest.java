package com.lorvelia.libbase;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;

import com.calvatia.physical.AppTest;
import com.lorvelia.libbase.util.IntentUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** libbase.util.IntentUtil, which no screen of the app calls: file chooser, camera, system settings and other apps. */
public class IntentUtilTest extends AppTest {

    /** A screen that opens the file chooser and keeps what it returns. */
    public static class Chooser extends Activity {
        List<Uri> chosen;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            chosen = IntentUtil.getFileChooseData(data);
        }
    }

    @Test
    public void fileChooserReturnsOneOrSeveralFiles() {
        Chooser activity = Robolectric.buildActivity(Chooser.class).setup().get();
        IntentUtil.openFileChooseActivity(activity, 7);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, request.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("*/*", request.intent.getType());
        assertTrue(request.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri a = Uri.parse("content://media/external/file/1");
        Uri b = Uri.parse("content://media/external/file/2");
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(a));
        assertEquals(Arrays.asList(a), activity.chosen);
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent several = new Intent();
        several.setClipData(clip);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, several);
        assertEquals(Arrays.asList(a, b), activity.chosen);
    }

    @Test
    public void cameraWritesThePhotoThroughTheContentUri() throws Exception {
        File photo = new File(FileDir.getDownloadDir(), "photo.jpg");
        Intent intent = IntentUtil.getCameraIntent(photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.calvatia.physical.utilcode.fileprovider", uri.getAuthority());
        // the camera app writes the picture where the URI points
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            out.write("jpeg".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("jpeg", new String(Files.readAllBytes(photo.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void batteryOptimisationAndAppSettingsOpenTheSystemScreens() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(IntentUtil.isIgnoringBatteryOptimizations());
        IntentUtil.requestIgnoringBatteryOptimizations();
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.getAction());
        assertEquals(Uri.parse("package:com.calvatia.physical"), request.getData());
        // the user allowed it
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations("com.calvatia.physical", true);
        assertTrue(IntentUtil.isIgnoringBatteryOptimizations());

        IntentUtil.goAppSetting();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("com.miui.permcenter.permissions.AppPermissionsEditorActivity", settings.getComponent().getClassName());
        assertEquals("com.calvatia.physical", settings.getStringExtra("extra_pkgname"));
    }

    @Test
    public void vendorSettingsOpenOnlyWhatIsInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        // as on a phone: an activity that is not installed cannot be started
        shadowOf(app).checkActivities(true);
        assertFalse(IntentUtil.goHuaweiSetting());
        assertFalse(IntentUtil.goOPPOSetting());
        assertFalse(IntentUtil.launchApp("com.coloros.safecenter"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // an older Huawei manager has only the second screen; an OPPO phone has the last of its managers
        install("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity", false);
        install("com.coloros.safecenter", "com.coloros.safecenter.MainActivity", true);
        assertTrue(IntentUtil.goHuaweiSetting());
        assertEquals("com.huawei.systemmanager.optimize.bootstart.BootStartActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(IntentUtil.goOPPOSetting());
        assertEquals(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.MainActivity"),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    private static void install(String packageName, String activity, boolean launcher) {
        ComponentName component = new ComponentName(packageName, activity);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        if (launcher) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }
}
