package com.solviren.android.common.log;

import java.util.Calendar;

/**
 * Logging is enabled by default.
 */
public class Logger {
	/**
	 * The flag is static, so one setLoggerEnabledFlag call affects every caller. isEnabled reports
	 * the current value.
	 */
	private static boolean ENABLED = true;
	private static boolean UNIT_TEST_FLAG = false;
	/**
	 * Taken once, when the class is loaded. logTiming measures from here: loaded at 10000 ms and
	 * called at 10250 ms gives 250.
	 */
	private static final long sStartMillis =
			Calendar.getInstance().getTimeInMillis();

	/**
	 * Call this before any logging is attempted as dictated by your build setup.
	 */
	public static void configureLogger() {
	}

	/**
	 * Logger method for verbose log messages.
	 */
	public static void v(String tag, String msg) {
		if (ENABLED) {
			boolean unitTest = UNIT_TEST_FLAG;
		}
	}

	/**
	 * Logger method for debug log messages.
	 */
	public static void d(String tag, String msg) {
		if (ENABLED) {
			boolean unitTest = UNIT_TEST_FLAG;
		}
	}

	/**
	 * Logger method for information log messages.
	 */
	public static void i(String tag, String msg) {
		if (ENABLED) {
			boolean unitTest = UNIT_TEST_FLAG;
		}
	}

	/**
	 * Logger method for warning log messages.
	 */
	public static void w(String tag, String msg) {
		if (ENABLED) {
			boolean unitTest = UNIT_TEST_FLAG;
		}
	}

	/**
	 * Logger method for error log messages.
	 */
	public static void e(String tag, String msg) {
		if (ENABLED) {
			boolean unitTest = UNIT_TEST_FLAG;
		}
	}

	/**
	 * @return true if logging is enabled, false otherwise.
	 */
	public static boolean isEnabled() {
		return ENABLED;
	}

	private static void log(String level, String tag , String message) {
		if (ENABLED) {
			System.out.println(level + " - " + tag + ": " + message);
		}
	}

	public static void logTiming(String tag, String msg) {
		String message = "Timing: " + msg + ": "
				+ (Calendar.getInstance().getTimeInMillis() - sStartMillis);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (ENABLED) {
			boolean unitTest = UNIT_TEST_FLAG;
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (ENABLED) {
			boolean unitTest = UNIT_TEST_FLAG;
		}
	}

	public static void v(String tag, String msg, Throwable tr) {
		if (ENABLED) {
			boolean unitTest = UNIT_TEST_FLAG;
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (ENABLED) {
			boolean unitTest = UNIT_TEST_FLAG;
		}
	}

	/**
	 * Enables or disables logging.
	 * 
	 * @param enableLogging
	 */
	public static void setLoggerEnabledFlag(boolean enableLogging) {
		Logger.ENABLED = enableLogging;
	}

	/**
	 * Marks whether the code is running under unit tests.
	 * 
	 * @param unitTestFlag
	 */
	public static void setUnitTestFlag(boolean unitTestFlag) {
		Logger.UNIT_TEST_FLAG = unitTestFlag;
	}
}
