/*
 * Downloads an app package in the background and reports its progress, failure or install step as
 * notifications. Callers use the static starter, which checks connectivity and starts the service
 * with a DownloadFile extra; onStartCommand hands that file to updateApk, which queues an
 * okdownload task. The task's listener posts a progress notification keyed by the filename's hash
 * code. When the task ends, it either clears every notification and launches the installer, or
 * replaces progress with an error notification under a fixed id. The notification manager is
 * fetched in onCreate and fetched again inside the callbacks if it is still null.
 */
package com.lorvelia.core.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.IntentUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.lorvelia.core.R;
import com.lorvelia.core.listener.MyDownloadListener;
import com.lorvelia.libbase.bean.DownloadFile;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.manaer.NotifyManager;
import com.lorvelia.libbase.service.BaseService;
import com.lorvelia.libbase.util.BaseUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;

/**
 * 功能描述: App应用版本更新服务
 */
public class AppUpdateService extends BaseService {
    /**
     * Fixed id for error notifications, so a later failure replaces an earlier one instead of
     * stacking; progress notifications use the filename's hash instead.
     */
    private static final int NOTIFY_ID = 12;
    /**
     * Resolved once when the class loads, so NotifyManager must be able to supply the download
     * channel by then.
     */
    private static final String CHANNEL_ID = NotifyManager.getInstance().getDownloadChannel().channelId;
    public static final String INTENT_DATA = "data";

    /**
     * Set in onCreate; the download callbacks fetch it again if it is still null before posting.
     */
    private NotificationManager mNotifyManager;

    /**
     * 开始下载服务
     * @param file 要下载的文件
     */
    public static void toAppUpdateService(DownloadFile file) {
        // Without a connection nothing is started, and the caller gets no signal beyond the
        // warning log.
        if(!NetworkUtils.isConnected()){
            LogUtil.w("AppUpdateService","当前没有网络连接,无法进行资源的下载");
            return;
        }
        // The application context lets any component call this; the DownloadFile travels as a
        // parcelable extra and is read back in onStartCommand.
        Intent intent = new Intent(BaseUtil.getApp(),AppUpdateService.class);
        intent.putExtra(INTENT_DATA,file);
        BaseUtil.getApp().startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, hence this check; a
        // restart without the extra starts no download.
        if(intent!=null){
            DownloadFile file = intent.getParcelableExtra(INTENT_DATA);
            if(file!=null){
                updateApk(file);
            }
        }
        return START_STICKY;
    }

    /**
     * 构造自定义的Notification对象
     *
     * @param progress  当前进度
     * @param completed 是否已经下载完成
     * @param fileName  安装包路径
     * @return Notification对象
     */
    public Notification buildCustomNotification(long progress, boolean completed, String fileName) {
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        RemoteViews remoteViews;
        // Once complete, tapping the notification fires the install intent for fileName and the
        // notification removes itself; while downloading, fileName is unused and the notification
        // stays until cancelled.
        if (completed) {
            Intent intent = IntentUtils.getInstallAppIntent(fileName);
            // FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 1, so a tap
            // always opens the latest package.
            PendingIntent pendingIntent = PendingIntent.getActivities(
                    mContext, 1, new Intent[]{intent}, PendingIntent.FLAG_CANCEL_CURRENT);
            notifyBuilder.setSmallIcon(R.drawable.ic_app_update_small)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_app_update))
                    .setContentText("安装包下载完成,点击安装")
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setChannelId(CHANNEL_ID)
                    .setLocalOnly(true)
                    .setOngoing(false)
                    .setAutoCancel(true);
        } else {
            // 加载自定义的View展示进度条
            remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notif_update_app);
            // 设置进度条
            if (progress < 0) {
                // A negative progress, passed while the total length is unknown, hides the bar
                // instead of drawing it empty.
                remoteViews.setViewVisibility(R.id.notif_progress, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.notif_progress, View.VISIBLE);
                // Progress is read as a percentage against a maximum of 100; for example, 42 fills
                // 42 percent of the bar.
                remoteViews.setProgressBar(R.id.notif_progress, 100, (int) progress, false);
            }
            notifyBuilder.setSmallIcon(R.drawable.ic_app_update_small)
                    //ongoing 可以让通知一直不被移除;绑定自定义View到Notification;首次出现时间
                    .setCustomContentView(remoteViews)
                    .setWhen(System.currentTimeMillis())
                    .setChannelId(CHANNEL_ID)
                    .setLocalOnly(true)
                    .setOngoing(true)
                    .setAutoCancel(false);
        }
        return notifyBuilder.build();
    }

    /**
     * 构造下载出错后的Notification对象
     * @param name 文件名
     * @return Notification对象,文件名为空时返回null
     */
    public Notification buildErrorNotification(String name){
        // An empty name yields null, so the caller gets no notification object to post.
        if(TextUtils.isEmpty(name)){
            return null;
        }
        String text;
        // Names longer than six characters are cut and given the failure suffix, so a
        // ten-character name becomes its first six characters plus the suffix; names of six or
        // fewer are shown unchanged.
        if(name.length()>6)
            text = name.substring(0,6)+"...下载失败";
        else
            text = name;
        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        notifyBuilder.setSmallIcon(R.drawable.ic_notify_download_error_small)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_notify_download_error))
                .setWhen(System.currentTimeMillis())
                .setChannelId(CHANNEL_ID)
                .setLocalOnly(false)
                .setContentTitle(text)
                .setOngoing(false)
                .setAutoCancel(true);
        return notifyBuilder.build();
    }

    private void updateApk(DownloadFile file) {
        // Only the first URL in downloadUrl is used, and the file is saved under
        // saveFileParentPath with the given name. Progress callbacks come at most every 300 ms,
        // which limits how often the notification is rebuilt. An already completed file is passed
        // over without downloading again unless alwaysDownloadIfExist is set.
        DownloadTask.Builder builder = new DownloadTask.Builder(file.downloadUrl.get(0),
                file.saveFileParentPath,file.name)
                .setMinIntervalMillisCallbackProcess(300)
                .setPassIfAlreadyCompleted(!file.alwaysDownloadIfExist);
        DownloadTask task = builder.build();
        // enqueue runs the download asynchronously, and its results reach the service only through
        // the listener below.
        task.enqueue(new MyDownloadListener() {

            @Override
            public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
                // A callback after the service was destroyed has no context left to notify with.
                if (mContext == null) return;
                if (mNotifyManager == null) {
                    mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                }
                // The bar counts to 100, so the offset is given as a percentage of the file length (-1 while it is unknown).
                long totalLength = task.getInfo() == null ? 0 : task.getInfo().getTotalLength();
                // Example: 2,500,000 of 10,000,000 bytes gives 25. Each update is posted again
                // under the same hash id, replacing the previous notification.
                mNotifyManager.notify(task.getFilename().hashCode(),
                        buildCustomNotification(totalLength > 0 ? currentOffset * 100 / totalLength : -1, false, null));
            }

            @Override
            public void taskStart(DownloadTask task) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
                if (mContext == null) return;
                String filename = task.getFilename();
                // Only COMPLETED counts as success; every other end cause, cancellation included,
                // takes the failure branch.
                if (cause == EndCause.COMPLETED) {
                    if (mNotifyManager == null) {
                        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    }
                    // A completed task with a file clears all of the app's notifications, progress
                    // included, and opens the installer for that path; without a file it is
                    // reported as an error instead.
                    if(task.getFile()!=null){
                        mNotifyManager.cancelAll();
                        AppUtils.installApp(task.getFile().getAbsolutePath());
                    }else {
                        mNotifyManager.notify(NOTIFY_ID, buildErrorNotification(filename));
                    }
                } else {
                    //下载失败
                    if (mNotifyManager == null) {
                        mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    }
                    // The ongoing progress notification, posted under the filename's hash, gives way to the error.
                    if (filename != null) mNotifyManager.cancel(filename.hashCode());
                    mNotifyManager.notify(NOTIFY_ID, buildErrorNotification(filename));
                }
            }
        });
    }
}
