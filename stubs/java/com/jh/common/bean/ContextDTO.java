// Stand-in for the maker's framework class com.jh.common.bean.ContextDTO: the app-wide context of
// the framework: the current user's id (from ILoginService) and the web client for JSON requests.
package com.jh.common.bean;

import com.jh.common.application.PublicApplication;
import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;

public class ContextDTO {

	/** Thrown when the framework is used before the application has been created. */
	public static class UnInitiateException extends Exception {

		private static final long serialVersionUID = 1L;

		public UnInitiateException(String message) {
			super(message);
		}
	}

	public static String getUserId() {
		return ILoginService.getIntance().getLoginUserId();
	}

	/** A client of its own for each call, so one caller's timeouts do not reach another's requests. */
	public static JHHttpClient getWebClient() throws UnInitiateException {
		if (PublicApplication.getAppContext() == null) {
			throw new UnInitiateException("the application has not been created");
		}
		return new JHHttpClient();
	}
}
