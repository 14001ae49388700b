/*
 * Marker exception that LoginErrorHandler treats like ExpiredLoginException, logging out.
 */
package com.dorrorex.pilipili.core.exception;

public class NeedLoginException extends Exception {

}
