/*
 * Checked exception carrying an ErrorCode next to its message; the reader and scanner throw it so
 * callers can branch on the code.
 */
package com.sdk.glucose;

/**
 * @describe 异常类
 */

public class GlucoseException extends Exception {
    private ErrorCode error;
    private String message;

    public GlucoseException(ErrorCode error, String message) {
        super(message);
        this.error = error;
        this.message = message;
    }

    public GlucoseException(ErrorCode error, String message, Exception e) {
        super(message, e);
        this.error = error;
        this.message = message;
    }

    public ErrorCode getError() {
        return error;
    }

    public void setError(ErrorCode error) {
        this.error = error;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns this class's own message field, so setMessage changes what callers see while the
     * superclass message keeps its constructed value.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

}
