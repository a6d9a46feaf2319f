// Plain stand-in for the ad SDK's WeChat sign-in: no WeChat app is asked; the login always
// succeeds for a stand-in user. Calls are logged under the tag "WeixinUtil".
package com.qmwan.merge.agent.weixin;

import android.app.Activity;
import android.util.Log;

import com.qmwan.merge.NicknameCallback;

public class WeixinUtil {
	private static final String TAG = "WeixinUtil";
	/** The logged-in user, null before a login. */
	public static String user;

	public static void weixinLogin(Activity activity, String appId, NicknameCallback callback) {
		Log.d(TAG, "weixinLogin(" + activity + ", " + appId + ")");
		user = "stand-in user";
		callback.onSuccess(user, "stand-in nickname", 0);
	}
}
