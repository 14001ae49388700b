/*
 * Unchecked exception that ListenerRequest catches around execute and dispatches as SERVICE_ERROR;
 * it carries a code, title, detail and message in public fields.
 */
package com.dorrorex.pilipili.core.exception;

public class ServiceException extends RuntimeException {

    private static final long serialVersionUID = 6178340654853067026L;

    public int code;
    public String title = "";
    public String detail = "";
    public String message;

    public ServiceException() {
    }

    /**
     * Only this constructor fills code and message; the others hand text or cause to
     * RuntimeException and leave code 0 and message null.
     */
    public ServiceException(final int code, final String message) {
        this.code = code;
        this.message = message;
    }

    public ServiceException(final String message) {
        super(message);
    }

    public ServiceException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public ServiceException(final Throwable cause) {
        super(cause);
    }

}
