/*
 * Adapter over okdownload's speed-reporting listener in which every overridden callback has an
 * empty body, so a subclass overrides only the download events it needs. taskStart and the
 * connection callbacks are set apart as events of little interest.
 */
package com.lorvelia.core.listener;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.util.List;
import java.util.Map;

public abstract class MyDownloadListener extends DownloadListener4WithSpeed {

    @Override
    public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {

    }

    /**
     * Reported per block with the bytes added since the previous call and that block's speed;
     * progress reports the whole task's offset instead.
     */
    @Override
    public void progressBlock(DownloadTask task, int blockIndex, long increaseBytes, SpeedCalculator blockSpeed) {

    }

    @Override
    public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {

    }

    @Override
    public void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {

    }

    /**
     * Final callback for a task; cause says how the task ended, and realCause holds any exception
     * behind that end.
     */
    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {

    }

    /***
     * ********************************************* 不用关心的事件 *****************************************
     */

    @Override
    public void taskStart(DownloadTask task) {

    }

    @Override
    public void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {

    }

    @Override
    public void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {

    }

}
