/*
 * Declares a LiveData-style holder: observers, getValue and the setters deal in plain D values,
 * while realLiveData exposes the underlying LiveData whose values are DataWrapper objects around
 * them.
 */
package com.lorvelia.libbase.ui.lifecycle;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

public interface AbsLiveData<D> {
    LiveData<DataWrapper<D>> realLiveData();

    void observe(LifecycleOwner owner, Observer<? super D> observer);

    void observeForever(Observer<? super D> observer);

    void removeObserve(LifecycleOwner owner);

    void removeObserve(Observer<? super D> observer);

    boolean hasObservers();

    boolean hasActiveObservers();

    D getValue();

    void postValue(D value);

    void setValue(D value);

    void clear();
}
