package com.dorrorex.pilipili.core.message;

/**
 * Message phases and server error codes shared by requests and listeners.
 */
public class ErrorCodes {

	/**
	 * REQUEST_START, REQUEST_END, RESULT and ERROR are the result values that requests send to
	 * listeners around each run.
	 */
	public static final int REQUEST_START = 1;
	public static final int REQUEST_END = 2;
	public static final int RESULT = 3;
	public static final int ERROR = 4;

	/**
	 * Numeric codes are kept exactly as the server returns them; ListenerRequest uses
	 * ERROR_CODE_10010001 to report a ServiceException.
	 */
	public static final int ERROR_CODE_10010001 = 10010001;
	public static final int ERROR_CODE_11010001 = 11010001;
	public static final int ERROR_CODE_11010003 = 11010003;
	public static final int ERROR_CODE_11010011 = 11010011;
	public static final int ERROR_CODE_11010012 = 11010012;
	public static final int ERROR_CODE_12010001 = 12010001;
	public static final int ERROR_CODE_13010001 = 13010001;
	public static final int ERROR_CODE_19010001 = 19010001;
	public static final int ERROR_CODE_17100001 = 17100001;
	public static final int ERROR_CODE_17100002 = 17100002;
	public static final int ERROR_CODE_17100003 = 17100003;
	public static final int ERROR_CODE_18100001 = 18100001;
	public static final int ERROR_CODE_18100002 = 18100002;

}
