// Plain stand-in for the ad SDK's display settings: it logs each call under the tag "SdkInfo".
package com.qmwan.merge.util;

import android.app.Activity;
import android.util.Log;

public class SdkInfo {
	private static final String TAG = "SdkInfo";

	public static void setActivity(Activity activity) {
		Log.d(TAG, "setActivity(" + activity + ")");
	}

	public static void setMessageAdSizeWidthPercent(Activity activity, float percent) {
		Log.d(TAG, "setMessageAdSizeWidthPercent(" + activity + ", " + percent + ")");
	}
}
