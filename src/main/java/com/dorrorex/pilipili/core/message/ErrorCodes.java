/*
 * Integer constants for the status codes and message types that travel through MessageDispatcher
 * to listeners.
 */
package com.dorrorex.pilipili.core.message;

public class ErrorCodes {

	/**
	 * REQUEST_START through ERROR arrive as the second onMessage argument from AsyncRequest,
	 * BaseRequest and the error tasks, marking a request's start, end, result and failure.
	 */
	public static final int REQUEST_START = 1;
	public static final int REQUEST_END = 2;
	public static final int RESULT = 3;
	public static final int ERROR = 4;

	/**
	 * Message types that the core sends to its listeners; ListenerRequest uses SERVICE_ERROR to
	 * report a ServiceException.
	 */
	public static final int SERVICE_ERROR = 10010001;
	public static final int TOPIC_LIST = 11010001;
	public static final int ERROR_CODE_11010003 = 11010003;
	public static final int LATEST_LIST = 11010011;
	public static final int HOTEST_LIST = 11010012;
	public static final int TOPIC_PILI_LIST = 12010001;
	public static final int USER_PILI_LIST = 13010001;
	public static final int ALBUM_LIST = 19010001;
	public static final int MESSAGE_READ = 17100001;
	public static final int MESSAGE_RECEIVED = 17100002;
	public static final int RED_POINT = 17100003;
	public static final int LOGGED_IN = 18100001;
	public static final int LOGGED_OUT = 18100002;

}
