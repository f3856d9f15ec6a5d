// Stand-in for the maker's framework class com.jh.exception.JHException: the checked exception a
// task's doTask and JHHttpClient.request throw; its message is what the task's fail(String) receives.
package com.jh.exception;

public class JHException extends Exception {

	private static final long serialVersionUID = 1L;

	public JHException(String message) {
		super(message);
	}

	public JHException(String message, Throwable cause) {
		super(message, cause);
	}
}
