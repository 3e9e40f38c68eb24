/*
 * Fragment version of LifecycleActivity: onCreate attaches a BaseLifecycleObserver to the fragment
 * lifecycle and, when the subclass's obtainViwModel returns a view model, routes each emitted
 * DataWrapper into onDataChange. getCurrentLifecycle and the bindLifecycle transformers read that
 * observer, so they are valid only after onCreate.
 */
package com.lorvelia.libbase.ui.core;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.lorvelia.libbase.ui.lifecycle.BaseLifecycleObserver;
import com.lorvelia.libbase.ui.lifecycle.BaseViewModel;
import com.lorvelia.libbase.ui.lifecycle.DataWrapper;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

public abstract class LifecycleFragment<D, VM extends BaseViewModel<D>> extends CoreFragment {
    private BaseLifecycleObserver mLifecycleObserver;
    //mViewModel 与当前的view 进行生命周期绑定
    public VM mViewModel;

    public VM getViewModel() {
        return mViewModel;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycleObserver = new BaseLifecycleObserver();
        // Created after super.onCreate, which has already registered the fragment for global
        // messages and started any permission request.
        getLifecycle().addObserver(mLifecycleObserver);
        if (mViewModel == null) {
            // obtainViwModel is abstract but may return null, in which case nothing is observed
            // and onDataChange is never called.
            mViewModel = obtainViwModel();
            if (mViewModel != null) {
                // Observed with the fragment itself as owner, so updates follow the fragment's
                // lifecycle rather than its view's.
                mViewModel.addObserve(this, (Observer<DataWrapper<D>>) dataWrapper -> {
                    onDataChange(dataWrapper.data, dataWrapper.operation);
                });
            }
        }
    }

    /**
     * @return 返回当前的生命周期
     */
    public int getCurrentLifecycle() {
        // Throws NullPointerException if called before onCreate has created the observer.
        return mLifecycleObserver.getCurrentLifecycle();
    }

    //DataWrapper<D> 中包含的D ( DataWrapper.data) 就是 Repository 提供的数据
    //operation 就是本次请求过程的信息
    public abstract void onDataChange(D data, Operation operation);

    /**
     * 获取ViewModel
     *
     * @return
     */
    public abstract VM obtainViwModel();

    /**
     * 当前的布局 与生命周期绑定
     *
     * @param <T>
     * @return
     */
    public <T> ObservableTransformer<T, T> bindLifecycle() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                //调用takeUntil 后，当前生命周期 任务自动取消。
                return upstream.takeUntil(mLifecycleObserver.bindLifecycle());
            }
        };
    }

    public <T> ObservableTransformer<T, T> bindLifecycle(int event) {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {

                // Ends the upstream once the observer's stream for the given event emits.
                return upstream.takeUntil(mLifecycleObserver.bindLifecycle(event));
            }
        };
    }
}
