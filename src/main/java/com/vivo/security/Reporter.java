/*
 * A singleton that turns each error report into one error-level log line under the library tag.
 * The line names the error code, the type and the reporting app's package; a null context prints
 * null for the package.
 */
package com.vivo.security;

import android.content.Context;

import com.vivo.security.ic.VLog;

/**
 * Reports the library's internal errors; they go to the log.
 */
public class Reporter {
	private static final Reporter INSTANCE = new Reporter();

	public static Reporter getInstance() {
		return INSTANCE;
	}

	public void reportError(Context context, String message, int type, int errorCode) {
		VLog.e(MobileAgentManager.TAG, "report error " + errorCode + " (type " + type + ") of "
				+ (context == null ? null : context.getPackageName()) + ": " + message);
	}
}
