package com.lorvelia.libbase.downlaod;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.lorvelia.libbase.FileDir;
import com.lorvelia.libbase.bean.DownloadFile;
import com.lorvelia.libbase.listener.DownloadListener;
import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.manaer.NotifyManager;
import com.lorvelia.libbase.service.BaseService;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.cause.EndCause;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs each DownloadFile on a cached pool and counts unfinished files in taskCount: one for each
 * file when it is given. A file's backup URLs are tried in turn only when the previous URL fails.
 * Every file must post exactly one H_CODE_TASK_END, or the count never reaches zero and the service
 * never stops itself.
 */
public abstract class BaseDownloadService extends BaseService {
    protected String TAG=getClass().getSimpleName();

    private static final String INTENT_DATA="download_intent_data";
    private static final String SERVICE_IS_BACKGROUND_START="service_is_background_start";

    private final Object lock=new Object();
    /**
     * A cached pool creates threads on demand, so every submitted file starts at once instead of
     * queueing behind others.
     */
    private ExecutorService mThreadPool = Executors.newCachedThreadPool();
    private AtomicInteger taskCount=new AtomicInteger(0);
    /**
     * Workers add to this list from pool threads while onDestroy reads it on the main thread, so
     * every access synchronizes on the list itself.
     */
    private final List<DownloadContext> mDownloadContexts=new ArrayList<>();
    //下载的回调，下载完成 下载停止 就让taskCount-1
    private DownloadListener mDownloadListener;

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadListener =new MyDownloadListener();
        // The handler is created in onCreate, so it is bound to the service's main looper and all
        // decrements run on that one thread.
        mHandler=new TaskEndHandler(this);
    }

    /**
     * Static, and holding only a weak reference, so pending end messages cannot keep a destroyed
     * service in memory.
     */
    private static final class TaskEndHandler extends Handler{
         final static int H_CODE_TASK_END=0;
        private WeakReference<BaseDownloadService> mReferenceService;

        TaskEndHandler(BaseDownloadService service) {
            mReferenceService=new WeakReference(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==H_CODE_TASK_END){
                BaseDownloadService service=mReferenceService.get();
                // If the service is already gone, the end message is dropped.
                if(service==null)return;
                service.decTaskCountAndCheck();
            }
        }
    }

    private TaskEndHandler mHandler;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //需要下载的文件列表，使用for循环不断的加入到线程池中执行下载，直到列表中的所有文件下载完毕就关闭服务
        List<DownloadFile> item = intent==null?null:intent.getParcelableArrayListExtra(INTENT_DATA);
        // A null intent (a system restart after START_STICKY) or a missing extra is treated as an
        // empty list.
        if(item==null)item=new ArrayList<>();
        // The service stops only when nothing new arrived and no earlier file is still pending. An
        // empty start while work is pending falls through to the code below.
        if(item.isEmpty()&&taskCount.get()<=0){
            LogUtil.i(TAG,"空任务 停止service");
            stopSelf();
            return START_STICKY_COMPATIBILITY;
        }else if(intent==null||intent.getBooleanExtra(SERVICE_IS_BACKGROUND_START,true)){
            //设置前台Service
            Notification notification= NotifyManager.buildNotification("下载服务正在后台运行",null, NotifyManager.getInstance().getNormalChannel(),null);
            // Reached when the intent is null or its background flag is true or absent. The
            // service is promoted to the foreground with notification id 15.
            startForeground(15,notification);
        }
        // A negative count is reset before adding. For example, a count of -1 plus 2 new files
        // gives 2, not 1.
        if(taskCount.get()<0)taskCount.set(0);
        // Files are counted before any is submitted, so a fast-ending first file cannot drive the
        // count to zero while the rest are still being queued.
        int count=taskCount.addAndGet(item.size());
        LogUtil.i(TAG,"总任务个数："+count);

        for (Iterator<DownloadFile> it = item.iterator(); it.hasNext(); ) {
            DownloadFile downloadFile = it.next();
            //自定义执行
            DownloadThread downloadTask = new DownloadThread(downloadFile, mDownloadListener);
            mThreadPool.submit(downloadTask);
            it.remove();
        }
        // With START_STICKY the system may restart the service with a null intent. That restart
        // lands in the empty-list branch and stops the service if no tasks are counted.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        if(mHandler!=null){
            mHandler.removeCallbacks(null);
            // Once mHandler is null, postTaskEnd drops any later end signals.
            mHandler=null;
        }
        // shutdownNow interrupts running workers and discards queued ones. Contexts that were
        // already started are stopped separately below.
        mThreadPool.shutdownNow();
        synchronized (mDownloadContexts){
            for(DownloadContext downloadContext:mDownloadContexts){
                downloadContext.stop();
            }
            mDownloadContexts.clear();
        }
        mDownloadListener =null;
        super.onDestroy();
    }

    public class MyBinder extends Binder {
        /**
         * The count covers tasks that are queued, running or not yet reported as ended.
         */
        public int getCurrentDownloadCount() {
            return taskCount.get();
        }
    }
    
    private MyBinder mBinder;

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is created on first bind and reused for later binds.
        if(mBinder==null){
            mBinder = new MyBinder();
        }
        return mBinder;
    }

    /**
     * OkDownload
     * 执行下载的线程
     */
    private class DownloadThread implements Runnable{
        private final DownloadFile downloadFile;
        private DownloadListener defaultListener;

        DownloadThread(DownloadFile downloadFile, DownloadListener defaultListener) {
            this.downloadFile = downloadFile;
            this.defaultListener = defaultListener;
            // A null listener makes the constructor throw, which aborts onStartCommand rather than
            // queueing a file that could never report its end.
            if (defaultListener == null) throw new NullPointerException("Listener监听器不能为空");
        }

        @Override
        public void run() {
            // A counted file with no URL still posts its end, keeping the counter balanced.
            if(downloadFile==null||downloadFile.downloadUrl==null||downloadFile.downloadUrl.isEmpty()){
                postTaskEnd();
                return;
            }
            //未设置保存目录则结束任务
            if (TextUtils.isEmpty(downloadFile.saveFileParentPath)) {
                postTaskEnd();
                return;
            }
            //构造下载文件
            try {
                File toFile = new File(downloadFile.saveFileParentPath);
                // Creates the parent directory if it does not exist.
                FileUtils.createOrExistsDir(toFile);
                //这里将下载链接数组的第一个作为主URL
                String url=downloadFile.downloadUrl.remove(0);
                int minProgressTimeMedl=downloadFile.downloadCallbackInterval;
                // The callback interval is floored at 300 ms. For example, 100 becomes 300, while
                // 500 is kept.
                if(minProgressTimeMedl<300)minProgressTimeMedl=300;
                // OkDownload takes header values as lists, so each single value is wrapped in a
                // one-element list.
                Map<String,List<String>> hearder=new HashMap<>();
                Map<String,String> myHearder=downloadFile.header;
                if (myHearder != null&&!myHearder.isEmpty()) {
                    for(Map.Entry<String,String> entry:myHearder.entrySet()){
                        List<String> value=new ArrayList<>();
                        value.add(entry.getValue());
                        hearder.put(entry.getKey(),value);
                    }
               }

                // Callbacks are delivered on the UI thread. When alwaysDownloadIfExist is false, a
                // file already completed on disk is passed over instead of being fetched again.
                DownloadContext.QueueSet queueSet = new DownloadContext.QueueSet()
                        .setParentPath(toFile.getAbsolutePath())
                        .setMinIntervalMillisCallbackProcess(minProgressTimeMedl)
                        .setAutoCallbackToUIThread(true)
                        .setPassIfAlreadyCompleted(!downloadFile.alwaysDownloadIfExist);
                queueSet.setHeaderMapFields(hearder);
                //绑定成队列任务
                DownloadContext.Builder builder = queueSet.commit();
                //备用URL随任务保存，主链接失败时再用
                builder.bind(
                        new DownloadTask.Builder(url, toFile)
                                .setFilename(downloadFile.name)
                                .setPriority(100)).setTag(downloadFile.downloadUrl);
                //串行执行
                DownloadContext downloadContext=builder.build();
                // The context is recorded before starting, so onDestroy can stop it.
                synchronized (mDownloadContexts){
                    mDownloadContexts.add(downloadContext);
                }
                // startOnSerial runs the context's tasks one after another. With one bound task,
                // it simply runs this file and reports to the shared listener.
                downloadContext.startOnSerial(defaultListener);
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception before the download starts ends the file, so the counter still
                // drops once for it.
                postTaskEnd();
            }
        }
    }

    private void postTaskEnd(){
        TaskEndHandler handler=mHandler;
        // After onDestroy the handler is null, so end signals are ignored.
        if(handler!=null)handler.sendEmptyMessage(TaskEndHandler.H_CODE_TASK_END);
    }

    private void decTaskCountAndCheck(){
        synchronized (lock){
            // The service stops when the count reaches zero or below. For example, two files send
            // two end messages, and the second brings the count from 1 to 0.
            if(taskCount.decrementAndGet()<=0){
                stopSelf();
            }
        }
    }


    /**
     * Hands every callback to the subclass hooks, and decides per task whether the file is
     * finished or should move on to a backup URL.
     */
    private class MyDownloadListener extends DownloadListener{
        @Override
        public void taskStart(DownloadTask task) {
            BaseDownloadService.this.onTaskStart(task);
        }

        @Override
        public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {
            BaseDownloadService.this.onTaskEnd(task,cause,realCause,taskSpeed);
            // A failed URL hands the file to the next backup URL, under the same name and headers.
            List<String> backupUrls=(List<String>) task.getTag();
            if(cause==EndCause.ERROR&&backupUrls!=null&&!backupUrls.isEmpty()){
                // toBuilder keeps the task's filename and other settings while switching the URL,
                // writing into the same parent directory.
                DownloadTask backup=task.toBuilder(backupUrls.remove(0), Uri.fromFile(task.getParentFile())).build();
                backup.setTag(backupUrls);
                backup.enqueue(this);
                // Returning here skips postTaskEnd, so a file is counted as ended only once, after
                // its last attempt.
                return;
            }
            postTaskEnd();
        }

        @Override
        public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {
            BaseDownloadService.this.onProgress(task,currentOffset,taskSpeed);
        }
    }

    /**
     * 任务开始
     *
     * @param task
     */
    protected abstract void onTaskStart(DownloadTask task);

    /**
     * 任务结束回调
     *
     * @param task     任务
     * @param cause    结束原因
     * @param realCause 错误类型
     */
    protected abstract void onTaskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed);

    /**
     * 下载过程回调
     *
     * @param task          任务
     * @param currentOffset 当前进度
     */
    protected abstract void onProgress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed);

    /**
     * 启动下载服务
     */
    public static void toDownloadService(Context context,Class<? extends BaseDownloadService> cls,List<DownloadFile> d){
        // Nothing is started for a null or empty list.
        if(d==null||d.isEmpty()){
            LogUtil.w("BaseDownloadService","待下载数据文件为空");
            return;
        }
        for(Iterator<DownloadFile> it=d.iterator();it.hasNext();){
            DownloadFile next=it.next();
            // Null entries are removed from the caller's own list.
            if(next==null){
                it.remove();
                continue;
            }
            if(TextUtils.isEmpty(next.saveFileParentPath)){
                // Files without a target directory are saved under the common download directory.
                next.saveFileParentPath=FileDir.getDownloadDir().getAbsolutePath();
            }
            if(next.downloadCallbackInterval<300)next.downloadCallbackInterval=300;
        }
        // The Intent extra requires an ArrayList, so the cleaned list is copied into one.
        ArrayList arrayList=new ArrayList(d);
        Intent i=new Intent(context,cls);
        i.putParcelableArrayListExtra(INTENT_DATA,arrayList);
        // The flag is true only on Android O and later when the caller is a Service. Otherwise
        // onStartCommand skips the foreground notification unless the intent is null.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            if(context instanceof Service){
                i.putExtra(SERVICE_IS_BACKGROUND_START,true);
            }else {
                i.putExtra(SERVICE_IS_BACKGROUND_START,false);
            }
        }else i.putExtra(SERVICE_IS_BACKGROUND_START,false);
        // startForegroundService is used only for Service callers on O and later with a non-empty
        // list. A list emptied of nulls goes through startService, and onStartCommand then stops
        // at once if nothing is pending.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O&&context instanceof Service&&!arrayList.isEmpty()){
            context.startForegroundService(i);
        }else {
            context.startService(i);
        }
    }

    /**
     * 启动下载服务
     */
    public static void toDownloadService(Context context,Class<? extends BaseDownloadService> cls,DownloadFile d){
        if(d==null){
            LogUtil.w("BaseDownloadService","待下载数据文件为空");
            return;
        }
        ArrayList list=new ArrayList();
        list.add(d);
        // A single file is wrapped into a list and validated the same way.
        toDownloadService(context,cls,list);
    }

    /**
     * Logs one line per end cause, at info level only for COMPLETED and at error level for every
     * other cause.
     */
    protected void printEndCause(EndCause cause){
        if (cause == EndCause.COMPLETED) {
            LogUtil.i(TAG,"COMPLETED 下载完成");
        } else if (cause == EndCause.ERROR) {
            LogUtil.e(TAG,"ERROR 下载错误");
        } else if (cause == EndCause.CANCELED) {
            LogUtil.e(TAG,"CANCELED 取消下载");
        } else if (cause == EndCause.FILE_BUSY) {
            LogUtil.e(TAG,"FILE_BUSY  文件忙碌");
        } else if (cause == EndCause.PRE_ALLOCATE_FAILED) {
            LogUtil.e(TAG,"PRE_ALLOCATE_FAILED  任务分配失败");
        } else if (cause == EndCause.SAME_TASK_BUSY) {
            LogUtil.e(TAG,"SAME_TASK_BUSY  同样的任务忙碌");
        } else {
            LogUtil.e(TAG,"其它错误");
        }
    }
}
