/*
 * Extends CoreActivity with lifecycle tracking and a view model. onCreate attaches a
 * BaseLifecycleObserver to the activity lifecycle and, when obtainVM returns a view model,
 * subscribes to it so each DataWrapper it emits is unpacked into onDataChange. The bindLifecycle
 * transformers end Rx streams through takeUntil on signals from that observer.
 */
package com.lorvelia.libbase.ui.core;

import android.os.Bundle;

import androidx.lifecycle.Observer;

import com.lorvelia.libbase.ui.lifecycle.BaseLifecycleObserver;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;
import com.lorvelia.libbase.ui.lifecycle.DataWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public abstract class LifecycleActivity<D, VM extends BaseViewModel<D>> extends CoreActivity {
    private BaseLifecycleObserver mLifecycleObserver;

    public VM mViewModel;

    //DataWrapper<D> 中包含的D ( DataWrapper.data) 就是 Repository 提供的数据
    //operation 就是本次请求过程的信息
    public abstract void onDataChange(D data, Operation operation);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, so getCurrentLifecycle and bindLifecycle work only from
        // here on.
        mLifecycleObserver = new BaseLifecycleObserver();
        getLifecycle().addObserver(mLifecycleObserver);

        // If mViewModel is already set, neither obtainVM nor the observer registration runs.
        if (mViewModel == null) {
            mViewModel = obtainVM();
            if (mViewModel == null) {
                // With the default obtainVM returning null, nothing is observed and onDataChange
                // is never called.
                return;
            }
            mViewModel.addObserve(this, (Observer<DataWrapper<D>>) dataWrapper -> {
                onDataChange(dataWrapper.data, dataWrapper.operation);
            });
        }
    }

    public int getCurrentLifecycle() {
        return mLifecycleObserver.getCurrentLifecycle();
    }


    public VM getViewModel() {
        return mViewModel;
    }

    public <T> ObservableTransformer<T, T> bindLifecycle() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // takeUntil completes the upstream as soon as the observer's lifecycle stream
                // emits.
                return upstream.takeUntil(mLifecycleObserver.bindLifecycle());
            }
        };
    }

    public <T> ObservableTransformer<T, T> bindLifecycle(int event) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // Same as bindLifecycle(), but ends on the stream the observer gives for the
                // requested event.
                return upstream.takeUntil(mLifecycleObserver.bindLifecycle(event));
            }
        };
    }


    protected VM obtainVM() {
        return null;
    }
}
