package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start, not a test: launches UnityPlayerActivity as Android starts its launcher activity, on
 * a device where the manifest's permissions are granted. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchUnityPlayerActivity {
	@Test
	public void launch() {
		// The grant must come before setup(), so the launch finds the permissions already given
		// and inits the SDK instead of asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		// setup() runs create, start, postCreate, resume and visible, as a launcher start would.
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
	}
}
