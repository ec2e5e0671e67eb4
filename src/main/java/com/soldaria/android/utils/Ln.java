package com.soldaria.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logging front end for the whole application: formats its messages with
 * {@link String#format(String, Object...)} and writes them to the Android log
 * under the tag and from the minimum level that the current {@link BaseConfig} gives.
 */
public final class Ln {

	/**
	 * The logging configuration in use.
	 */
	private static BaseConfig sConfig = new BaseConfig();

	private Ln() {
	}

	/**
	 * Sets the logging configuration.
	 *
	 * @param config the configuration to use from now on
	 */
	public static void setConfig(BaseConfig config) {
		// Replaces the default configuration; every later call uses the new one.
		sConfig = config;
	}

	/**
	 * @return true if debug messages are written
	 */
	public static boolean isDebugEnabled() {
		// Log levels rise from VERBOSE to ERROR, so a lower minimum writes more.
		return sConfig.minimumLogLevel <= Log.DEBUG;
	}

	public static int v(Throwable t) {
		return print(Log.VERBOSE, t, null);
	}

	public static int v(Object s, Object... args) {
		return print(Log.VERBOSE, null, s, args);
	}

	public static int v(Throwable t, Object s, Object... args) {
		return print(Log.VERBOSE, t, s, args);
	}

	/**
	 * A call with only a Throwable resolves to this overload, which logs just the stack trace.
	 */
	public static int d(Throwable t) {
		return print(Log.DEBUG, t, null);
	}

	public static int d(Object s, Object... args) {
		return print(Log.DEBUG, null, s, args);
	}

	public static int d(Throwable t, Object s, Object... args) {
		return print(Log.DEBUG, t, s, args);
	}

	public static int i(Throwable t) {
		return print(Log.INFO, t, null);
	}

	public static int i(Object s, Object... args) {
		return print(Log.INFO, null, s, args);
	}

	public static int i(Throwable t, Object s, Object... args) {
		return print(Log.INFO, t, s, args);
	}

	public static int w(Throwable t) {
		return print(Log.WARN, t, null);
	}

	public static int w(Object s, Object... args) {
		return print(Log.WARN, null, s, args);
	}

	public static int w(Throwable t, Object s, Object... args) {
		return print(Log.WARN, t, s, args);
	}

	public static int e(Throwable t) {
		return print(Log.ERROR, t, null);
	}

	public static int e(Object s, Object... args) {
		return print(Log.ERROR, null, s, args);
	}

	public static int e(Throwable t, Object s, Object... args) {
		return print(Log.ERROR, t, s, args);
	}

	private static int print(int priority, Throwable t, Object s, Object... args) {
		// Below the minimum level nothing is formatted, and 0 is returned.
		if (priority < sConfig.minimumLogLevel) {
			return 0;
		}
		String message = format(s, args);
		if (t != null) {
			// With an empty message, only the stack trace is written, without a leading newline.
			message = (message.length() > 0 ? message + "\n" : "") + Log.getStackTraceString(t);
		}
		return Log.println(priority, sConfig.tag, message);
	}

	private static String format(Object s, Object... args) {
		if (s == null) {
			return "";
		}
		String message = String.valueOf(s);
		// Without arguments the text is written as it is, so a '%' in it needs no escaping.
		if (args == null || args.length == 0) {
			return message;
		}
		try {
			return String.format(message, args);
		} catch (RuntimeException e) {
			return message;
		}
	}

	/**
	 * Logging configuration: the tag, and the lowest level written (VERBOSE for
	 * a debuggable build, INFO otherwise).
	 */
	public static class BaseConfig {

		/**
		 * The defaults in use before setConfig write every level under a fixed tag.
		 */
		protected int minimumLogLevel = Log.VERBOSE;

		protected String tag = "Connect";

		protected BaseConfig() {
		}

		public BaseConfig(Context context) {
			ApplicationInfo info = context.getApplicationInfo();
			// Debuggable builds log from VERBOSE; all other builds log from INFO up.
			this.minimumLogLevel = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? Log.VERBOSE : Log.INFO;
			this.tag = context.getPackageName();
		}
	}
}
