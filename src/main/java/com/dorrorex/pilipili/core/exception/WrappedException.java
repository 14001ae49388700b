/*
 * Checked wrapper that request code throws; ErrorTask and ErrorForwardTask unwrap it with
 * getError.
 */
package com.dorrorex.pilipili.core.exception;

public class WrappedException extends Exception {

	private Exception error;

	public WrappedException(Exception ex) {
		this.error = ex;
	}

	public Exception getError() {
		return this.error;
	}

}
