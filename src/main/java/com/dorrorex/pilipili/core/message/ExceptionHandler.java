/*
 * Gives a chance to consume an exception before listeners see it.
 */
package com.dorrorex.pilipili.core.message;

public interface ExceptionHandler {
	public boolean handleException(Exception e);
}
