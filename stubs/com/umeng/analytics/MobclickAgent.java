// Plain stand-in for Umeng analytics: it sends nothing and logs each call under the tag
// "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume(" + context + ")");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause(" + context + ")");
	}
}
