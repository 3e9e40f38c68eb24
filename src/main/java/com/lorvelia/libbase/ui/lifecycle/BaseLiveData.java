/*
 * Implements AbsLiveData on top of a MutableLiveData that holds a fresh DataWrapper for every
 * value set or posted. Each caller observer is wrapped in an adapter that unwraps the data and
 * uses the wrapper's hasHandle flag to tell a value's first delivery from later ones. The map from
 * caller observer to adapter lets removeObserve(observer) find what was actually registered.
 */
package com.lorvelia.libbase.ui.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

public class BaseLiveData<D> implements AbsLiveData<D> {
    private MutableLiveData<DataWrapper<D>> mLiveData;
    /**
     * Keyed by the caller's observer; registering the same observer again replaces its entry with
     * the newest adapter.
     */
    private Map<Observer<? super D>, Observer<DataWrapper<D>>> map;

    /**
     * When true, a wrapper that one adapter has already delivered is skipped by every later
     * delivery. As a result, only the first observer to see a value gets it, and observers added
     * afterwards miss the stored value.
     */
    private final boolean hook;

    public BaseLiveData() {
        this(false);
    }

    public BaseLiveData(boolean hook) {
        this.mLiveData = new MutableLiveData<>();
        this.map = new HashMap<>();

        this.hook = hook;
    }

    @Override
    public LiveData<DataWrapper<D>> realLiveData() {
        return mLiveData;
    }

    @Override
    public void observe(LifecycleOwner owner, Observer<? super D> observer) {
        Observer<DataWrapper<D>> observer1 = stateWrapper -> {
            D d = stateWrapper.data;
            if (stateWrapper.hasHandle) {
                if (!hook) {
                    observer.onChanged(d);
                }
            } else {
                // The flag lives on the shared wrapper, not per observer. It is set before the
                // first onChanged, so every other adapter then sees the value as handled.
                stateWrapper.hasHandle = true;
                observer.onChanged(d);
            }
        };
        map.put(observer, observer1);
        mLiveData.observe(owner, observer1);
        // LiveData drops its own registration on ON_DESTROY. This listener removes the map entry
        // too, but only while it still points at this adapter, so a newer registration of the same
        // observer is kept.
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && map.get(observer) == observer1) {
                map.remove(observer);
            }
        });
    }

    @Override
    public void observeForever(Observer<? super D> observer) {
        Observer<DataWrapper<D>> observer1 = stateWrapper -> {
            D d = stateWrapper.data;
            if (stateWrapper.hasHandle) {
                if (!hook) {
                    observer.onChanged(d);
                }
            } else {
                stateWrapper.hasHandle = true;
                observer.onChanged(d);
            }
        };
        map.put(observer, observer1);
        mLiveData.observeForever(observer1);
    }

    @Override
    public void removeObserve(LifecycleOwner owner) {
        mLiveData.removeObservers(owner);
    }

    @Override
    public void removeObserve(Observer<? super D> observer) {
        if (map.containsKey(observer)) {
            Observer<DataWrapper<D>> dataWrapperObserver = map.remove(observer);
            if (null !=dataWrapperObserver) {
                mLiveData.removeObserver(dataWrapperObserver);
            }
        }
    }

    @Override
    public boolean hasObservers() {
        return mLiveData.hasObservers();
    }

    @Override
    public boolean hasActiveObservers() {
        return mLiveData.hasActiveObservers();
    }

    @Override
    public D getValue() {
        DataWrapper<D> value = mLiveData.getValue();
        return value == null ? null : value.data;
    }

    @Override
    public void postValue(D value) {
        // A new wrapper per call gives each value its own unhandled flag. postValue may be called
        // off the main thread; setValue must be called on it.
        mLiveData.postValue(new DataWrapper<>(value));
    }

    @Override
    public void setValue(D value) {
        mLiveData.setValue(new DataWrapper<>(value));
    }

    @Override
    public void clear() {
        // Only the observer-to-adapter mapping is cleared; adapters already registered on the
        // MutableLiveData stay registered.
        if (null != map) {
            map.clear();
        }
    }
}
