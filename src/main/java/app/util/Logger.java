package app.util;

import android.util.Log;

/**
 * Writes the app's diagnostic messages to the error log.
 */
public class Logger {

	private static final String TAG = "Radiobox";

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
