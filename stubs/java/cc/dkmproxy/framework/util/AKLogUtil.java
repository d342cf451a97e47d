// Stand-in for the publisher SDK's logger (the SDK is not rebuilt here): writes to the Android log.
package cc.dkmproxy.framework.util;

import android.util.Log;

public class AKLogUtil {
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}
}
