/*
 * Runtime exception that carries an optional tips text alongside the ordinary message. The
 * constructors that take tips set showToast to true, while the no-argument and message-only ones
 * leave tips empty and showToast false.
 */
package com.lorvelia.core.exception;

public class AppException extends RuntimeException {
    public String tips;
    public boolean showToast;

    public AppException() {
        this.tips = "";
        this.showToast = false;
    }

    public AppException(String detailMessage) {
        super(detailMessage);
        this.tips = "";
        this.showToast = false;
    }

    public AppException(String tips, String message) {
        super(message);
        this.tips = tips;
        this.showToast = true;
    }

    public AppException(String tips, String message, Throwable cause) {
        super(message, cause);
        this.tips = tips;
        this.showToast = true;
    }

    public AppException(String tips, Throwable cause) {
        super(cause);
        this.tips = tips;
        this.showToast = true;
    }

}
