/*
 * Builds and starts Android intents for opening files, picking files, taking photos, showing
 * battery-optimization and permission screens, and launching other apps or vendor management
 * screens. To open a file, a path or File passes through the extension check in the one-argument
 * method and then to the two-argument method. That method builds an ACTION_VIEW intent with a file
 * Uri or a FileProvider Uri, depending on API level. Picker results come back through the caller's
 * onActivityResult, and getFileChooseData turns them into Uris. The pickers start from the given
 * Activity or Fragment; every other activity here is started from the application context returned
 * by Utils.getApp().
 */
package com.lorvelia.libbase.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IntentUtil {

    public static Intent getOpenFileIntent(String filePath) {
        String lowerCase = filePath.toLowerCase();

        if (lowerCase.endsWith(".apk")) {
            return IntentUtils.getInstallAppIntent(filePath);
        } else if (lowerCase.endsWith(".pdf")) {

            return getOpenFileIntent(filePath, "application/pdf");
        } else if (lowerCase.endsWith(".doc")) {

            return getOpenFileIntent(filePath, "application/msword");
        } else if (lowerCase.endsWith(".xls")) {

            return getOpenFileIntent(filePath, "application/vnd.ms-excel");
        } else if (lowerCase.endsWith(".ppt")) {

            return getOpenFileIntent(filePath, "application/vnd.ms-powerpoint");
        } else if (lowerCase.endsWith(".txt") || lowerCase.endsWith(".html")
                || lowerCase.endsWith(".htm")) {

            return getOpenFileIntent(filePath, "text/plain");
        } else {
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(lowerCase.substring(lowerCase.lastIndexOf('.') + 1));
            return getOpenFileIntent(filePath, mime != null ? mime : "*/*");
        }
    }

    /**
     * Returns null for a null, missing or directory file, so callers must check before starting
     * the intent.
     */
    public static Intent getOpenFileIntent(File file) {
        if (file != null && file.exists() && !file.isDirectory()) {
            return getOpenFileIntent(file.getAbsolutePath());
        }
        return null;
    }

    /**
     * type is used exactly as given. The .apk check is repeated here so that a direct caller of
     * this overload still gets the install intent.
     */
    public static Intent getOpenFileIntent(String filePath, String type) {
        if (filePath.toLowerCase().endsWith(".apk")) {
            return IntentUtils.getInstallAppIntent(filePath);
        } else {
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri oUri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                oUri = Uri.fromFile(file);
            } else {
                // setFlags replaces all flags, so it must run before addFlags(NEW_TASK) below. The
                // read grant lets the viewer app open the content Uri.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = Utils.getApp().getPackageName() + ".BaseFileProvider";
                oUri = FileProvider.getUriForFile(Utils.getApp(), authority, file);
            }

            intent.setDataAndType(oUri, type);
            // NEW_TASK allows the intent to be started from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
    }

    /**
     * The picked files arrive in the caller's onActivityResult under requestCode; pass the result
     * Intent to getFileChooseData.
     */
    public static void openFileChooseActivity(Activity activity, int requestCode) {
        openFileChooseActivity(activity, "*/*", requestCode);
    }

    public static void openFileChooseActivity(Fragment fragment, int requestCode) {
        openFileChooseActivity(fragment, "*/*", requestCode);
    }

    public static void openFileChooseActivity(Activity activity, String mineType, int requestCode) {
        //*/*, image/*,application/msword
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // mineType narrows what the picker shows. EXTRA_ALLOW_MULTIPLE lets the user pick several
        // files, which come back in ClipData rather than in getData.
        intent.setType(mineType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the Activity overload, except the result goes to the Fragment's onActivityResult.
     */
    public static void openFileChooseActivity(Fragment fragment, String mineType, int requestCode) {
        //*/*, image/*,application/msword
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mineType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds the single data Uri first, then every non-null ClipData item Uri, and returns an empty
     * list for a null Intent. Duplicates are not removed, so a Uri present in both places appears
     * twice.
     */
    public static List<Uri> getFileChooseData(Intent data) {
        if (data == null) return new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        Uri oUri = data.getData();
        if (oUri != null) {
            uris.add(oUri);
        }

        ClipData clipData = data.getClipData();
        if (clipData == null) return uris;

        int itemCount = clipData.getItemCount();
        for (int i = 0; i < itemCount; i++) {
            // 获得每个item
            ClipData.Item item = clipData.getItemAt(i);
            // item到uri
            Uri uri = item.getUri();
            if (uri != null) {
                uris.add(uri);
            }
        }
        return uris;
    }


    /**
     * 拍照
     *
     * @param file
     */
    public static Intent getCameraIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is created before the capture so the camera app has an existing target. With
        // EXTRA_OUTPUT the camera writes the full image there instead of returning a thumbnail.
        FileUtils.createOrExistsFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.file2Uri(file));
        return  intent;
    }


    /**
     * 是否忽略电池优化
     *
     * @return
     */
    public static boolean isIgnoringBatteryOptimizations() {
        Context context = Utils.getApp();
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The per-app check exists only from API 23, so older devices, and a null PowerManager,
        // report false.
        if (powerManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
        }
        return isIgnoring;
    }

    /**
     * 请求忽略电池优化
     *
     */
    public static void requestIgnoringBatteryOptimizations() {
        Context context = Utils.getApp();
        // Any failure to start the request screen, such as no activity handling the action, is
        // printed and ignored, so callers get no signal.
        try {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入app权限设置界面
     */
    public static void goAppSetting() {
        Context context = Utils.getApp();
        // This action and component exist only on some vendor builds. Elsewhere startActivity
        // throws ActivityNotFoundException, and the standard app details screen is opened instead.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity"));
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This fallback start is outside the try block, so if it also fails, the exception
            // reaches the caller.
            Intent fallback = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fallback);
        }
    }

    /**
     * 启动APP
     *
     * @param packageName 包名
     */
    public static boolean launchApp(String packageName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; in that case nothing is started and false is returned.
        Intent intent = Utils.getApp().getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) return false;
        Utils.getApp().startActivity(intent);
        return true;
    }

    /**
     * 启动APP，未安装时抛出 ActivityNotFoundException，以便厂商设置项依次尝试下一个
     *
     * @param packageName 包名
     */
    private static void launchAppOrThrow(String packageName) {
        if (!launchApp(packageName)) {
            throw new ActivityNotFoundException(packageName);
        }
    }

    /**
     * 启动到APP指定的界面
     *
     * @param packageName 包名
     * @param className   全类名
     */
    public static void launchAppSpecifyActivity(String packageName, String className) {
        // Throws ActivityNotFoundException when the component does not exist and SecurityException
        // when it is not exported. The vendor setting methods below catch Exception to cover both.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.getApp().startActivity(intent);
    }

    /**
     * 华为手机的设置项
     */
    public static boolean goHuaweiSetting() {
        // Tries the first screen, and the second only if the first throws. Returns false only when
        // both throw.
        boolean success = true;
        try {
            IntentUtil.launchAppSpecifyActivity("com.huawei.systemmanager",
                    "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
        } catch (Exception e) {
            try {
                IntentUtil.launchAppSpecifyActivity("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
            } catch (Exception e2) {
                success = false;
                e2.printStackTrace();
            }
        }
        return success;
    }


    /**
     * 小米手机的设置项
     */
    public static boolean goXiaomiSetting() {
        // Only one component is tried, and any exception yields false.
        boolean success = true;
        try {
            IntentUtil.launchAppSpecifyActivity("com.miui.securitycenter",
                    "com.miui.permcenter.autostart.AutoStartManagementActivity");
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * OPPO手机的设置项
     */
    public static boolean goOPPOSetting() {
        // Each package is tried in order until one has a launch intent. launchAppOrThrow turns a
        // missing package into an exception so the next nested catch runs. Returns false only when
        // all four fail.
        boolean success = true;
        try {
            IntentUtil.launchAppOrThrow("com.coloros.phonemanager");
        } catch (Exception e1) {
            try {
                IntentUtil.launchAppOrThrow("com.oppo.safe");
            } catch (Exception e2) {
                try {
                    IntentUtil.launchAppOrThrow("com.coloros.oppoguardelf");
                } catch (Exception e3) {
                    try {
                        IntentUtil.launchAppOrThrow("com.coloros.safecenter");
                    } catch (Exception e4) {
                        success = false;
                    }

                }
            }
        }
        return success;
    }

    /**
     * VIVO手机的设置项
     */
    public static boolean goVIVOSetting() {
        boolean success = true;
        try {
            // launchAppOrThrow throws when the package has no launch intent, which makes this
            // method return false.
            IntentUtil.launchAppOrThrow("com.iqoo.secure");
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * meizu手机的设置项
     */
    public static boolean goMeizuSetting() {
        boolean success = true;
        try {
            // Same single-package pattern as the method above: no launch intent means false.
            IntentUtil.launchAppOrThrow("com.meizu.safe");
        } catch (Exception e) {
            success = false;
        }
        return success;
    }

    /**
     * Samsung手机的设置项
     */
    public static boolean goSamsungSetting() {
        boolean success = true;
        try {
            // The first package is tried before the second. Returns false only when neither has a
            // launch intent.
            IntentUtil.launchAppOrThrow("com.samsung.android.sm_cn");
        } catch (Exception e) {
            try {
                IntentUtil.launchAppOrThrow("com.samsung.android.sm");
            } catch (Exception e2) {
                success = false;
                e2.printStackTrace();
            }
        }
        return success;
    }


}
