/*
 * Gives a ViewModel one observable slot whose values are DataWrapper<D> objects pairing data with
 * an Operation. The update, addData and deleteData methods each store a new wrapper, which
 * observers registered through addObserve then receive. Every method does nothing, or returns
 * null, when liveData is null.
 */
package com.lorvelia.libbase.ui.lifecycle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.lorvelia.libbase.log.LogUtil;
import com.lorvelia.libbase.ui.core.Operation;

public class BaseViewModel<D> extends ViewModel {
    protected String TAG = this.getClass().getSimpleName();

    /**
     * Values are wrapped twice: the DataWrapper<D> built here carries data and operation, and
     * BaseLiveData wraps it again for its delivery flag, which callers never see.
     */
    protected AbsLiveData<DataWrapper<D>> liveData = new BaseLiveData<>();


    /**
     * 添加观察者
     */
    public void addObserve(LifecycleOwner owner, Observer<DataWrapper<D>> observer) {
        if (null == liveData) {
            LogUtil.w(TAG, "LiveData is Null");
            return;
        }
        liveData.observe(owner, observer);
    }

    /**
     * 获取最新数据
     */
    public D getData() {
        if (null == liveData) {
            return null;
        }
        DataWrapper<D> value = liveData.getValue();
        if (null == value) {
            return null;
        }
        return value.data;
    }

    public void update(D t) {
        if (null == liveData) {
            return;
        }
        liveData.setValue(new DataWrapper<>(t, Operation.UPDATE));
    }

    public void update(Operation operation) {
        if (null == liveData) {
            return;
        }
        liveData.setValue(new DataWrapper<>(null, operation));
    }

    public void update(D t, Operation operation) {
        if (null == liveData) {
            return;
        }
        liveData.setValue(new DataWrapper<>(t, operation));
    }

    public void update() {
        if (null == liveData) {
            return;
        }
        // Stores a wrapper with null data and UPDATE, unlike update(D), which keeps the data. All
        // setters here use setValue, so they must run on the main thread.
        liveData.setValue(new DataWrapper<>(Operation.UPDATE));
    }

    public void addData(D t) {
        if (null == liveData) {
            return;
        }
        liveData.setValue(new DataWrapper<>(t, Operation.ADD));
    }

    public void deleteData() {
        if (null == liveData) {
            return;
        }
        liveData.setValue(new DataWrapper<>(Operation.DELETE));
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        if (null != liveData) {
            liveData.clear();
        }
    }
}
