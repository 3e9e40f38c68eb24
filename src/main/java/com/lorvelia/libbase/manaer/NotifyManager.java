/*
 * Keeps a process-wide map of notification channel descriptions and uses it to build, post and
 * cancel notifications through the app context from Utils. init fills the map with two
 * low-importance channels, normal and download. On Android O and later, init also registers every
 * entry in the map with the system NotificationManager. The static builders validate a
 * NotifyChannelInfo, then set up a NotificationCompat.Builder with its channel id, the launcher
 * icon as fallback and the local-only flag. Some overloads read the normal or download entry from
 * the singleton, and a few call init first when that entry is absent. sendNotification and the
 * remove methods post or cancel notifications by integer id.
 */
package com.lorvelia.libbase.manaer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.Utils;
import com.lorvelia.libbase.bean.NotifyChannelInfo;
import com.lorvelia.libbase.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class NotifyManager {
    private static final String TAG = "NotifyManager";

    private static final String CHANNEL_NORMAL = "notify_channel_normal";
    private static final String CHANNEL_DOWNLOAD = "notify_channel_download";

    private static final String MAP_KEY_NORMAL = "NORMAL";
    private static final String MAP_KEY_DOWNLOAD = "DOWNLOAD";

    /**
     * volatile so that the double-checked locking in getInstance cannot give another thread a
     * reference to a half-built instance.
     */
    private static volatile NotifyManager sInstance = null;

    /**
     * Channel descriptions keyed by caller-chosen names, held in a plain HashMap with no locking.
     * Entries reach the system only when init runs after they are added.
     */
    private Map<String, NotifyChannelInfo> notifyChannelMap = new HashMap<>();

    private NotifyManager() {

    }

    public static NotifyManager getInstance() {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (sInstance == null) {
            synchronized (NotifyManager.class) {
                if (sInstance == null) {
                    sInstance = new NotifyManager();
                }
            }
        }
        return sInstance;
    }

    public void init() {

        NotifyChannelInfo normalChannel = new NotifyChannelInfo(CHANNEL_NORMAL, "默认通知", NotificationManager.IMPORTANCE_LOW);
        NotifyChannelInfo downlaodChannel = new NotifyChannelInfo(CHANNEL_DOWNLOAD, "下载通知", NotificationManager.IMPORTANCE_LOW);

        // put overwrites, so calling init again resets these two keys to fresh defaults and keeps
        // any entries added through addNotifyChannel.
        notifyChannelMap.put(MAP_KEY_NORMAL, normalChannel);
        notifyChannelMap.put(MAP_KEY_DOWNLOAD, downlaodChannel);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notifyChannelMap != null && !notifyChannelMap.isEmpty()) {
                NotificationManager mNotificationManager = (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
                // Without the system service no channel is registered, but the map entries above
                // remain for the builders.
                if (mNotificationManager == null) {
                    return;
                }

                // Every entry, including custom ones added before this call, becomes a system
                // channel built from its id, name, importance and its light, badge and vibration
                // flags.
                for (String key : notifyChannelMap.keySet()) {
                    NotifyChannelInfo info = notifyChannelMap.get(key);
                    if (info == null) {
                        continue;
                    }
                    NotificationChannel channel = new NotificationChannel(info.channelId, info.channelName, info.chanelLevel);
                    channel.enableLights(info.enableLights); //屏幕闪光，如果设备支持的话
                    channel.setShowBadge(info.showBadge);
                    channel.enableVibration(info.enableVibration);
                    mNotificationManager.createNotificationChannel(channel);
                }
            }
        }
    }

    /**
     * An empty key or null info throws. The two reserved keys are only logged and ignored, so the
     * defaults cannot be replaced here. The new channel is registered with the system only by a
     * later init call.
     */
    public void addNotifyChannel(String key, NotifyChannelInfo channelInfo) {
        if (TextUtils.isEmpty(key) || channelInfo == null) {
            throw new IllegalArgumentException("key或者通知通道不能为空");
        }
        if (key.equals(MAP_KEY_DOWNLOAD) || key.equals(MAP_KEY_NORMAL)) {
            LogUtil.w(TAG, "默认已经存在相关的通知渠道了");
            return;
        }
        notifyChannelMap.put(key, channelInfo);
    }

    /**
     * Removes the entry only from the local map; no system channel is deleted here. Unknown keys
     * are ignored.
     */
    public void removeNotifyChannel(String key) {
        if (notifyChannelMap.containsKey(key)) {
            notifyChannelMap.remove(key);
        }
    }

    /**
     * Returns null until init has run.
     */
    public NotifyChannelInfo getNormalChannel() {
        return notifyChannelMap.get(MAP_KEY_NORMAL);
    }

    public NotifyChannelInfo getDownloadChannel() {
        return notifyChannelMap.get(MAP_KEY_DOWNLOAD);
    }

    public NotifyChannelInfo getNotifyChannel(String key) {
        if (notifyChannelMap.containsKey(key)) {
            return notifyChannelMap.get(key);
        }
        return null;
    }


    /**
     * Builds an auto-cancelling notification with the launcher icon. An empty title or content is
     * left unset, and a null intent leaves no tap action. checkNotifyChannel throws before
     * anything is built.
     */
    public static Notification buildNotification(String title, String content, NotifyChannelInfo channelInfo, PendingIntent intent) {
        checkNotifyChannel(channelInfo);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(Utils.getApp(), channelInfo.channelId);
        builder.setWhen(System.currentTimeMillis())
                .setChannelId(channelInfo.channelId)
                .setSmallIcon(getApkIcon())
                .setLocalOnly(true)
                .setOngoing(false)
                .setAutoCancel(true);
        if (TextUtils.isEmpty(title)) {
            //do nothing
        } else {
            builder.setContentTitle(title);
        }

        if (TextUtils.isEmpty(content)) {
            //do nothing
        } else {
            builder.setContentText(content);
        }
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        return builder.build();
    }

    /**
     * Runs init lazily when the normal channel is missing, then reads the map again, so this
     * overload works even if the caller never initialised the manager.
     */
    public static Notification buildNotification(String title, String content, PendingIntent intent) {
        NotifyChannelInfo normalChannel = getInstance().notifyChannelMap.get(MAP_KEY_NORMAL);
        if (normalChannel == null) {
            getInstance().init();
        }
        return buildNotification(title, content, getInstance().notifyChannelMap.get(MAP_KEY_NORMAL), intent);
    }

    /**
     * The fullest variant, to which the shorter overloads below delegate.
     */
    public static Notification buildNotification(String title, String content, @DrawableRes int smallIcon, @DrawableRes int largeIcon, boolean isAutoCancel, NotifyChannelInfo channelInfo, PendingIntent intent) {
        checkNotifyChannel(channelInfo);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(Utils.getApp(), channelInfo.channelId);
        builder.setWhen(System.currentTimeMillis())
                .setChannelId(channelInfo.channelId)
                .setLocalOnly(true)
                .setOngoing(false)
                .setAutoCancel(isAutoCancel);

        // Zero means no drawable was given, so smallIcon 0 falls back to getApkIcon().
        if (smallIcon != 0) {
            builder.setSmallIcon(smallIcon);
        } else {
            builder.setSmallIcon(getApkIcon());
        }

        // The large icon resource is decoded into a new Bitmap on every call; zero skips it.
        if (largeIcon != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(Utils.getApp().getResources(), largeIcon);
            builder.setLargeIcon(bitmap);
        }

        if (TextUtils.isEmpty(title)) {
            //do nothing
        } else {
            builder.setContentTitle(title);
        }

        if (TextUtils.isEmpty(content)) {
            //do nothing
        } else {
            builder.setContentText(content);
        }

        if (intent != null) {
            builder.setContentIntent(intent);
        }


        return builder.build();
    }

    public static Notification buildNotification(String title, String content, @DrawableRes int smallIcon, boolean isAutoCancel, NotifyChannelInfo channelInfo) {
        // The launcher icon serves as the large icon.
        return buildNotification(title, content, smallIcon, getApkIcon(), isAutoCancel, channelInfo, null);
    }

    public static Notification buildNotification(String content, boolean isAutoCancel, NotifyChannelInfo channelInfo) {
        return buildNotification(null, content, getApkIcon(), getApkIcon(), isAutoCancel, channelInfo, null);
    }

    public static Notification buildNotification(String content, NotifyChannelInfo channelInfo) {
        return buildNotification(content, null, getApkIcon(), getApkIcon(), true, channelInfo, null);
    }

    public static Notification buildNotification(String content, @DrawableRes int smallIcon, @DrawableRes int largeIcon) {
        // getNormalChannel is read without the lazy init, so init must already have run, or
        // checkNotifyChannel throws a NullPointerException. The same holds for the two overloads
        // below.
        return buildNotification(null, content, smallIcon, largeIcon, true, getInstance().getNormalChannel(), null);
    }

    public static Notification buildNotification(String title, String content) {
        return buildNotification(title, content, getApkIcon(), getApkIcon(), true, getInstance().getNormalChannel(), null);
    }

    public static Notification buildNotification(String content) {
        return buildNotification(null, content, getApkIcon(), getApkIcon(), true, getInstance().getNormalChannel(), null);
    }


    /**
     * Same defaults as the basic builder, but title and content also go into a BigTextStyle so
     * long text can expand. The plain title and text are still set for the collapsed view.
     */
    public static Notification buildBigTextNotification(String title, String content, NotifyChannelInfo channelInfo, PendingIntent intent) {
        checkNotifyChannel(channelInfo);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(Utils.getApp(), channelInfo.channelId);
        builder.setWhen(System.currentTimeMillis())
                .setChannelId(channelInfo.channelId)
                .setSmallIcon(getApkIcon())
                .setLocalOnly(true)
                .setOngoing(false)
                .setAutoCancel(true);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(); //大文本样式
        if (TextUtils.isEmpty(title)) {
            //do nothing
        } else {
            style.setBigContentTitle(title); //设置大文本样式的标题
            builder.setContentTitle(title);
        }

        if (TextUtils.isEmpty(content)) {
            //do nothing
        } else {
            style.bigText(content);
            builder.setContentText(content);
        }
        if (intent != null) {
            builder.setContentIntent(intent);
        }
        builder.setStyle(style);
        return builder.build();
    }

    public static Notification buildBigTextNotification(String title, String content, PendingIntent intent) {
        NotifyChannelInfo normalChannel = getInstance().notifyChannelMap.get(MAP_KEY_NORMAL);
        if (normalChannel == null) {
            getInstance().init();
        }
        return buildBigTextNotification(title, content, getInstance().notifyChannelMap.get(MAP_KEY_NORMAL), intent);
    }

    /**
     * The title must be non-empty and progress within 0..100 inclusive, otherwise
     * IllegalArgumentException. For example, progress 45 shows a determinate bar at 45 of 100,
     * while -1 or 101 throws.
     */
    public static Notification buildProgressNotification(String title, int progress, NotifyChannelInfo channelInfo, PendingIntent intent) {
        checkNotifyChannel(channelInfo);

        if (TextUtils.isEmpty(title)) {
            throw new IllegalArgumentException("对于进度条通知，Title不能为空");
        }

        if (progress < 0 || progress > 100) {
            throw new IllegalArgumentException("Progress 进度值只能在0-100");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(Utils.getApp(), channelInfo.channelId);
        // Ongoing and not auto-cancelled, so the notification stays until it is replaced under the
        // same id or removed.
        builder.setWhen(System.currentTimeMillis())
                .setChannelId(channelInfo.channelId)
                .setProgress(100, progress, false)
                .setSmallIcon(getApkIcon())
                .setLocalOnly(true)
                .setOngoing(true)
                .setAutoCancel(false);

        if (TextUtils.isEmpty(title)) {
            //do nothing
        } else {
            builder.setContentTitle(title);
        }
        if (intent != null) {
            builder.setContentIntent(intent);
        }

        return builder.build();
    }

    /**
     * Works like the lazy normal-channel overloads, but checks for, initialises and uses the
     * download channel.
     */
    public static Notification buildProgressNotification(String title, int progress, PendingIntent intent) {
        NotifyChannelInfo downloadChannel = getInstance().notifyChannelMap.get(MAP_KEY_DOWNLOAD);
        if (downloadChannel == null) {
            getInstance().init();
        }
        return buildProgressNotification(title, progress, getInstance().notifyChannelMap.get(MAP_KEY_DOWNLOAD), intent);
    }

    /**
     * Reads the download channel without validation or lazy init, so init must have run
     * beforehand. No title is set.
     */
    public static Notification buildDownloadErrorNotification(String content) {
        NotifyChannelInfo channelInfo = getInstance().getDownloadChannel();
        Context context = Utils.getApp();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelInfo.channelName);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getApkIcon())) //设置大图标：参数为Bitmap类型
                .setContentText(content) // 设置通知栏内容：参数为String类型
                .setSmallIcon(getApkIcon()) //设置通知小ICON：参数为int类型
                .setWhen(System.currentTimeMillis())
                .setChannelId(channelInfo.channelId)
                .setLocalOnly(true)
                .setOngoing(false)
                .setAutoCancel(true);
        return builder.build();
    }


    /**
     * Posting again with the same id replaces the earlier notification. For example, a rebuilt
     * progress notification with a new value updates in place.
     */
    public static void sendNotification(Notification notification, int id) {
        NotificationManager notificationManager = (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Cancels every notification this app has posted, not only those built here.
     */
    public static void removeAllNotification() {
        NotificationManager notificationManager = (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    public static void removeNotification(int id) {
        NotificationManager notificationManager = (NotificationManager) Utils.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(id);
        }
    }

    /**
     * Resource id of the application's icon from its ApplicationInfo, used as the default small
     * and large icon.
     */
    public static int getApkIcon() {
        return Utils.getApp().getApplicationInfo().icon;
    }

    private static void checkNotifyChannel(@NonNull NotifyChannelInfo channelInfo) {
        if (channelInfo == null) {
            throw new NullPointerException("NotifyChannelInfo 对象为空");
        }
        if (TextUtils.isEmpty(channelInfo.channelId)) {
            throw new IllegalArgumentException("通知渠道ID为空");
        }
        if (TextUtils.isEmpty(channelInfo.channelName)) {
            throw new IllegalArgumentException("通知渠道名字为空");
        }
    }

}
