// Plain stand-in for the Unity engine's player view: it renders nothing and runs no scripts, and
// logs each call that reaches it under the tag "UnityPlayer".
package com.unity3d.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	private static final String TAG = "UnityPlayer";

	public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
		super(context);
		log("UnityPlayer", context, lifecycleEvents);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		log("UnitySendMessage", gameObject, method, message);
	}

	public void newIntent(Intent intent) {
		log("newIntent", intent);
	}

	public void destroy() {
		log("destroy");
	}

	public void pause() {
		log("pause");
	}

	public void resume() {
		log("resume");
	}

	public void lowMemory() {
		log("lowMemory");
	}

	public void configurationChanged(Configuration newConfig) {
		log("configurationChanged", newConfig);
	}

	public void windowFocusChanged(boolean hasFocus) {
		log("windowFocusChanged", hasFocus);
	}

	public boolean injectEvent(InputEvent event) {
		log("injectEvent", event);
		return true;
	}

	private static void log(String method, Object... args) {
		Log.d(TAG, method + "(" + TextUtils.join(", ", args) + ")");
	}
}
