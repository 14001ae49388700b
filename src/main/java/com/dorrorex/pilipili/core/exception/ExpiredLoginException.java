/*
 * Marker exception; LoginErrorHandler consumes it by logging the user out.
 */
package com.dorrorex.pilipili.core.exception;

public class ExpiredLoginException extends Exception {

}
