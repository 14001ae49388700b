/*
 * Checked exception that holds a numeric code and a message in public fields.
 */
package com.dorrorex.pilipili.core.exception;

public class ErrorCodeException extends Exception {

	public int code;
	public String message;

	public ErrorCodeException(int code, String message) {
		this.code = code;
		this.message = message;

	}

}
