/*
 * Reports download progress through notifications. Each task URL gets its own notification id from
 * a counter starting at 100; the notification is refreshed on progress and replaced on completion
 * by a tap-to-open notice. onTaskStart fills the id map and onTaskEnd removes the URL's entry, so
 * an id lives only as long as its task.
 */
package com.lorvelia.libbase.downlaod;

import android.app.Notification;
import android.app.PendingIntent;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.lorvelia.libbase.manaer.NotifyManager;
import com.lorvelia.libbase.util.IntentUtil;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载的Service
 */
public class DownloadService extends BaseDownloadService {
    //通知ID，动态变化
    private final Map<String,Integer> notifyIdMap=new HashMap<>();
    /**
     * The next notification id to hand out. Ids start at 100, which keeps them apart from the
     * foreground notification id 15 used by the base service.
     */
    private int lastNotifyId=100;

    /**
     * 任务开始
     *
     * @param task
     */
    @Override
    protected void onTaskStart(DownloadTask task) {

        // The counter wraps back to 100 before it can overflow.
        if (lastNotifyId>=Integer.MAX_VALUE){
            lastNotifyId=100;
        }
        // Keyed by URL, so two running tasks with the same URL share one entry and the later one
        // overwrites it.
        notifyIdMap.put(task.getUrl(), lastNotifyId);
        lastNotifyId++;

        String url=task.getUrl();
        int len=15;
        // The URL shown is cut to 15 characters plus an ellipsis. For example, a 40-character URL
        // shows its first 15 characters followed by "...".
        if(url.length()>len)url=url.substring(0,len)+"...";
        Notification notification=NotifyManager.buildNotification("开始下载"+url,false,NotifyManager.getInstance().getDownloadChannel());
       NotifyManager.sendNotification(notification, notifyIdMap.get(task.getUrl()));
    }

    /**
     * 下载过程中
     *
     * @param task        任务
     * @param currentOffset 当前进度
     */
    @Override
    protected void onProgress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
        String url=task.getUrl();
        int len=15;
        // Here the URL is cut to 15 characters with no ellipsis.
        if(url.length()>len)url=url.substring(0,len);
        Notification notification=NotifyManager.buildNotification(url+"下载中...",false,NotifyManager.getInstance().getDownloadChannel());
        NotifyManager.sendNotification(notification, notifyIdMap.get(task.getUrl()));
    }

    /**
     * 任务结束回调
     *
     * @param task     任务
     * @param cause    结束原因
     * @param realCause 错误类型
     */
    @Override
    protected void onTaskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
        // A file already downloaded ends without taskStart: it takes its notification id here.
        if(!notifyIdMap.containsKey(task.getUrl()))onTaskStart(task);
        // The in-progress notification is removed first. The completion notice is then posted
        // under the same id.
        NotifyManager.removeNotification(notifyIdMap.get(task.getUrl()));
        //下载完成
        if(cause== EndCause.COMPLETED){
            StringBuilder content=new StringBuilder();
            String fileName=task.getFilename();
            // A .apk file gets an install prompt; any other name, or an empty one, gets a view
            // prompt.
            if(TextUtils.isEmpty(fileName)||!fileName.endsWith(".apk")){
                content.append("点击查看。");
            }else {
                content.append("点击安装。");
            }
            //截短文件名，保留后缀
            String showName=task.getFilename();
            // The name before the last dot is cut to 15 characters while the suffix is kept. For
            // example, a 21-character base followed by .apk shows its first 15 characters plus
            // .apk. A name with no dot is cut to 15 characters plus "...".
            int dotIndex=showName.lastIndexOf(".");
            if(dotIndex<0){
                if(showName.length()>15)showName=showName.substring(0,15)+"...";
            }else {
                String suffix=showName.substring(dotIndex);
                String prefix=showName.substring(0,dotIndex);
                showName=(prefix.length()>15?prefix.substring(0,15):prefix)+suffix;
            }
            String text=showName+"下载完成,"+content;
            // Tapping the notice opens the downloaded file through the intent built by IntentUtil.
            PendingIntent pendingIntent=PendingIntent.getActivity(Utils.getApp(),1,
                    IntentUtil.getOpenFileIntent(task.getFile()),PendingIntent.FLAG_CANCEL_CURRENT);
            NotifyManager.sendNotification(NotifyManager.buildNotification(null,text,NotifyManager.getApkIcon(),
                    NotifyManager.getApkIcon(),true,NotifyManager.getInstance().getNormalChannel(),pendingIntent),
                    notifyIdMap.get(task.getUrl()));
        }
        // The entry is dropped after every end. A backup retry has a different URL, so it receives
        // a fresh id when it starts.
        notifyIdMap.remove(task.getUrl());
    }

    @Override
    public void onDestroy() {
        // Clearing the map before the base teardown discards ids for tasks that never reached
        // their end callback.
        notifyIdMap.clear();
        super.onDestroy();
    }
}
