/*
 * Immutable record of one data request outcome, passed alongside the data to onDataChange: a
 * negative operation code, a success flag, an optional message and an optional throwable.
 */
package com.lorvelia.libbase.ui.core;

public class Operation {
    public static final int CODE_DEFAULT = -100;
    public static final int CODE_ADD = -101;
    public static final int CODE_DELETE = -102;
    public static final int CODE_UPDATE = -103;
    public static final int CODE_ERROR = -104;
    /**
     * The shared instances all have result false and a null msg and throwable, so reporting
     * success or details needs a new Operation.
     */
    public static final Operation DEFAULT = new Operation(CODE_DEFAULT);
    public static final Operation ADD = new Operation(CODE_ADD);
    public static final Operation DELETE = new Operation(CODE_DELETE);
    public static final Operation UPDATE = new Operation(CODE_UPDATE);

    public static final Operation ERROR = new Operation(CODE_ERROR);

    public final int operation;//请求类型
    public final boolean result;//请求的结果
    public final String msg;//请求信息
    public final Throwable throwable;//请求异常

    public Operation(int operation) {
        // Shorter constructors fill in false and null; new Operation(CODE_UPDATE, true, "ok") has
        // a null throwable.
        this(operation, false);
    }

    public Operation(int operation, boolean result) {
        this(operation, result, null);
    }

    public Operation(int operation, boolean result, String msg) {
        this(operation, result, msg, null);
    }

    public Operation(int operation, boolean result, String msg, Throwable throwable) {
        this.operation = operation;
        this.result = result;
        this.msg = msg;
        this.throwable = throwable;
    }

}
