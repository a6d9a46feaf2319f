package com.unity3d.player;

import android.app.Activity;

/**
 * Holds only the static handle to the running UnityPlayerActivity.
 */
public class SplashActivity extends Activity {
	/** The running UnityPlayerActivity, published by its onCreate. */
	public static UnityPlayerActivity mUnityActivity;
}
