/*
 * Static logging facade mirroring the android.util.Log levels i, d, e, w and v, with overloads
 * that use DEFAULT_TAG and overloads that append a Throwable's stack trace. Tagged overloads cap
 * messages at 3000 characters and write to Logcat only when both LOG_ENABLED and LOG_TO_LOGCAT are
 * true. Both flags are false here, so no output is written. Untagged and Throwable overloads
 * delegate to the tagged method of the same level.
 */
package action_media.ekiosk.util.logging;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * use the Log class to: <li/> i, d, e, w, v <br/>
 */

public final class Log {
	/**
	 * These are compile-time constants, so disabled branches cost only the safeTrim call made
	 * before each check.
	 */
	public static final boolean LOG_ENABLED = false;
	public static final boolean LOG_TO_LOGCAT = false;

	public static final String DEFAULT_TAG = "EKiosk";

	private static String safeTrim(String src) {
		if (src == null) {
			return "";
		}
		// Null becomes an empty string so the Logcat calls never receive null. For example, a
		// 5000-character message keeps its first 3000.
		return src.length() > 3000 ? src.substring(0, 3000) : src;
	}

	public static final void i(String tag, String msg) {
		msg = safeTrim(msg);

		if (LOG_ENABLED) {
			if (LOG_TO_LOGCAT) {
				android.util.Log.i(tag, msg);
			}
		}

	}

	public static final void e(String tag, String msg) {
		msg = safeTrim(msg);
		if (LOG_ENABLED) {
			if (LOG_TO_LOGCAT) {
				android.util.Log.e(tag, msg);
			}
		}

	}

	public static final void d(String tag, String msg) {
		msg = safeTrim(msg);
		if (LOG_ENABLED) {
			if (LOG_TO_LOGCAT) {
				android.util.Log.d(tag, msg);
			}
		}

	}

	public static final void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static final void v(String tag, String msg) {
		msg = safeTrim(msg);
		if (LOG_ENABLED) {
			if (LOG_TO_LOGCAT) {
				android.util.Log.v(tag, msg);
			}
		}

	}

	public static final void e(String msg, Throwable tr) {
		if (LOG_ENABLED) {
			e(DEFAULT_TAG,
					tr != null ? msg + "\n" + throwableToString(tr)
							: msg);
		}
	}

	public static final void w(String msg) {
		w(DEFAULT_TAG, msg);
	}

	public static final void e(String msg) {
		e(DEFAULT_TAG, msg);
	}

	public static final void d(String msg, Throwable tr) {
		if (LOG_ENABLED) {
			d(DEFAULT_TAG,
					tr != null ? msg + "\n" + throwableToString(tr)
							: msg);
		}
	}

	public static final void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static final void i(String msg, Throwable tr) {
		if (LOG_ENABLED) {
			i(DEFAULT_TAG,
					(tr != null && tr.getLocalizedMessage() != null) ? (msg
							+	 "\n" + throwableToString(tr)) : msg);
		}
	}

	public static final void w(String tag, String msg) {
		msg = safeTrim(msg);
		if (LOG_ENABLED) {
			if (LOG_TO_LOGCAT) {
				android.util.Log.w(tag, msg);
			}
		}

	}

	public static final void v(String msg) {
		v(DEFAULT_TAG, msg);
	}

	public static final void v(String msg, Throwable tr) {
		if (LOG_ENABLED) {
			v(DEFAULT_TAG,
					tr != null ? msg + "\n" + throwableToString(tr)
							: msg);
		}
	}

	public static final void w(String msg, Throwable tr) {
		if (LOG_ENABLED) {
			w(DEFAULT_TAG,
					tr != null ? msg + "\n" + throwableToString(tr)
							: msg);
		}
	}

	private static String throwableToString(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		return sw.toString();
	}

	public static void logLongText(String str) {
		if(LOG_ENABLED && LOG_TO_LOGCAT) {
			// Splits recursively into 4000-character chunks, so 9000 characters are logged as
			// 4000, 4000 and 1000.
			if (str.length() > 4000) {
				d("Log", str.substring(0, 4000));
				logLongText(str.substring(4000));
			} else
				d("Log", str);
		}

	}
}
