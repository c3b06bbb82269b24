/*
 * Static wrappers that send messages to android.util.Log under one tag. d and debug, info and log,
 * and e and error log at the same level as each other. The two-argument error methods accept the
 * throwable in either position.
 */
package logging;

/**
 * The app's logging, written to android.util.Log under one tag.
 */
public abstract class Log {
	private static final String TAG = "Daylight";

	public static void d(String message) {
		android.util.Log.d(TAG, message);
	}

	public static void debug(String message) {
		android.util.Log.d(TAG, message);
	}

	/**
	 * The arguments are formatted with String.format before the call, whether or not debug output
	 * is shown.
	 */
	public static void debug(String format, Object... args) {
		android.util.Log.d(TAG, String.format(format, args));
	}

	public static void info(String message) {
		android.util.Log.i(TAG, message);
	}

	public static void log(String message) {
		android.util.Log.i(TAG, message);
	}

	public static void e(String message) {
		android.util.Log.e(TAG, message);
	}

	public static void error(String message) {
		android.util.Log.e(TAG, message);
	}

	public static void error(String message, Throwable e) {
		android.util.Log.e(TAG, message, e);
	}

	public static void error(Throwable e, String message) {
		android.util.Log.e(TAG, message, e);
	}

	public static void warn(Throwable e, String message) {
		android.util.Log.w(TAG, message, e);
	}
}
