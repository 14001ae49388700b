/*
 * Exception handler that turns login failures into a logout with a message resource, so listeners
 * never see them.
 */
package com.dorrorex.pilipili.core.message;

import com.dorrorex.pilipili.R;
import com.dorrorex.pilipili.core.CoreManager;
import com.dorrorex.pilipili.core.exception.ExpiredLoginException;
import com.dorrorex.pilipili.core.exception.NeedLoginException;

public class LoginErrorHandler implements ExceptionHandler {

	@Override
	public boolean handleException(Exception e) {
		if (e instanceof NeedLoginException) {
			CoreManager.getInstance().getPassportManager().logout(R.string.msg_u_need_login_again);
			// Returning true stops ErrorTask and ErrorForwardTask from passing the exception to
			// the listener.
			return true;
		} else if (e instanceof ExpiredLoginException) {
			CoreManager.getInstance().getPassportManager().logout(R.string.msg_u_need_login_again);
			return true;
		}
		return false;
	}

}
