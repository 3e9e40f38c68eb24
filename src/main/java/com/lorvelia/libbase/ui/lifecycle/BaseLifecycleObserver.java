/*
 * Records a lifecycle owner's state once registered as its observer: each annotated callback
 * stores a state code in currentLiveCircle and pushes the same code through a PublishSubject.
 * getCurrentLifecycle reads the last stored code. The bindLifecycle methods return views of the
 * subject that end at the first code failing a threshold test.
 */
package com.lorvelia.libbase.ui.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

public class BaseLifecycleObserver implements LifecycleObserver {

    /**
     * Codes rise in the order events normally arrive: CREATE 0, START 1, RESUME 2, PAUSE 3, STOP
     * 4, DESTROY 5. The threshold comparisons below depend on this order.
     */
    public static final int LIVE_CIRCLE_CREATE = 0b0;
    public static final int LIVE_CIRCLE_START = 0b1;
    public static final int LIVE_CIRCLE_RESUME = 0b10;
    public static final int LIVE_CIRCLE_PAUSE = 0b11;
    public static final int LIVE_CIRCLE_STOP = 0b100;
    public static final int LIVE_CIRCLE_DESTROY = 0b101;

    public static final int LIVE_CIRCLE_UNKNOWN = -1;

    /**
     * Holds LIVE_CIRCLE_UNKNOWN until the first event arrives.
     */
    protected int currentLiveCircle = -1;

    private PublishSubject<Integer> subject = PublishSubject.create();


    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onUICreate() {
        currentLiveCircle = LIVE_CIRCLE_CREATE;
        subject.onNext(currentLiveCircle);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onUIStart() {
        currentLiveCircle = LIVE_CIRCLE_START;
        subject.onNext(currentLiveCircle);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onUIResume() {
        currentLiveCircle = LIVE_CIRCLE_RESUME;
        subject.onNext(currentLiveCircle);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onUIPause() {
        currentLiveCircle = LIVE_CIRCLE_PAUSE;
        subject.onNext(currentLiveCircle);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onUIStop() {
        currentLiveCircle = LIVE_CIRCLE_STOP;
        subject.onNext(currentLiveCircle);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onUIDestroy() {
        currentLiveCircle = LIVE_CIRCLE_DESTROY;
        subject.onNext(currentLiveCircle);
    }


    public int getCurrentLifecycle() {
        return currentLiveCircle;
    }


    public ObservableSource bindLifecycle() {
        // A subscriber gets only codes emitted after it subscribes, since a PublishSubject does
        // not replay. Each code of STOP (4) or above passes, and the first lower one, e.g. RESUME
        // (2), completes the stream.
        return subject.takeWhile(integer -> integer >= LIVE_CIRCLE_STOP);
    }

    public ObservableSource bindLifecycle(int lifecycle) {
        // Passes codes strictly greater than lifecycle. With lifecycle = RESUME (2), PAUSE (3) and
        // STOP (4) pass, and a following START (1) completes the stream.
        return subject.takeWhile(integer -> integer > lifecycle);
    }
}
