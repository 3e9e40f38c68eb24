/*
 * Adapts the okdownload speed-tracking listener so that subclasses override only task-level
 * callbacks: every callback gets an empty body, and the per-connection and per-block ones are
 * final, so those events are always ignored. Subclasses may override taskStart, infoReady,
 * progress and taskEnd.
 */
package com.lorvelia.libbase.listener;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.util.List;
import java.util.Map;

/**
 * okDownload 框架的监听类封装
 */
public abstract class DownloadListener extends DownloadListener4WithSpeed {

    @Override
    public void taskStart(DownloadTask task) {
    }

    /**
     * Final with an empty body, so connection start and end events are dropped for every subclass.
     */
    @Override
    public final void connectStart(DownloadTask task, int blockIndex, Map<String, List<String>> requestHeaderFields) {
    }

    @Override
    public final void connectEnd(DownloadTask task, int blockIndex, int responseCode, Map<String, List<String>> responseHeaderFields) {
    }

    @Override
    public void infoReady(DownloadTask task, BreakpointInfo info, boolean fromBreakpoint, Listener4SpeedAssistExtend.Listener4SpeedModel model) {

    }

    @Override
    public final void progressBlock(DownloadTask task, int blockIndex, long currentBlockOffset, SpeedCalculator blockSpeed) {
    }

    /**
     * Receives the offset for the whole task, the only progress a subclass can act on, since the
     * per-block callback is final.
     */
    @Override
    public void progress(DownloadTask task, long currentOffset, SpeedCalculator taskSpeed) {

    }

    @Override
    public final void blockEnd(DownloadTask task, int blockIndex, BlockInfo info, SpeedCalculator blockSpeed) {
    }

    @Override
    public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, SpeedCalculator taskSpeed) {

    }
}
