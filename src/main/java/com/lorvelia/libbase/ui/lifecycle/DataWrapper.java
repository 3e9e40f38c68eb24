/*
 * Pairs a value with an Operation, which stays Operation.DEFAULT unless a constructor sets it. It
 * also carries a package-private hasHandle flag that BaseLiveData sets on first delivery.
 */
package com.lorvelia.libbase.ui.lifecycle;

import com.lorvelia.libbase.ui.core.Operation;

public class DataWrapper<D> {
    public D data;

    public Operation operation = Operation.DEFAULT;

    /**
     * Starts false except when passed to the three-argument constructor.
     */
    boolean hasHandle;

   public DataWrapper() {
        hasHandle = false;
    }

    public DataWrapper(Operation operation) {
        this.data = null;
        this.operation = operation;

        hasHandle = false;
    }

    public DataWrapper(D data) {
        this.data = data;

        hasHandle = false;
    }

    public DataWrapper(D data, Operation operation) {
        this.data = data;
        this.operation = operation;

        hasHandle = false;
    }

    public DataWrapper(D data, Operation operation, boolean hasHandle) {
        this.data = data;
        this.operation = operation;

        this.hasHandle = hasHandle;
    }
}
