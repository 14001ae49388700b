/*
 * Checked exception carrying a numeric code and message in public fields; the no-argument form
 * uses -1 and "unknown".
 */
package com.dorrorex.pilipili.core.exception;

public class ApiException extends Exception {

    public int code;
    public String message;

    public ApiException() {
        this(-1, "unknown");
    }

    public ApiException(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

}
