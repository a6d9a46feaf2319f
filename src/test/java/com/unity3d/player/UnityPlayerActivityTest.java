/*
 * Checks UnityPlayerActivity against logging fakes of the ad SDK, Umeng, WeChat sign-in and the
 * Unity player, by reading back what each one logged under its own tag. Each test launches the
 * activity through Robolectric, with the manifest's three permissions granted or withheld, calls
 * an activity method and compares the logged lines, toasts, dialogs and started intents with the
 * expected ones. Nearly every check depends on the SDK being initialised: only a granted launch or
 * a permission answer runs init, and ads count as ready only after it.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.qmwan.merge.SdkManager;
import com.qmwan.merge.agent.weixin.WeixinUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {
	private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION};
	/**
	 * The SdkManager log lines expected from the three init calls, in this order. Each line is the
	 * method name with its arguments joined by ", ", and the activity argument is never logged.
	 */
	private static final List<String> INITS = List.of("init(YOUR_SDK_APP_ID, csj)",
			"initToutiao(YOUR_TOUTIAO_APP_ID, csj)", "initReyun(YOUR_REYUN_APP_KEY, csj)");
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
	private static final int DENIED = PackageManager.PERMISSION_DENIED;

	/**
	 * SdkManager and WeixinUtil keep their state in static fields. Resetting them makes each test
	 * start with init not yet run, no experiment params and no WeChat user, so the first withdraw
	 * in a test always logs in.
	 */
	@Before
	public void resetStandIns() {
		SdkManager.initialized = false;
		SdkManager.extraParams.clear();
		WeixinUtil.user = null;
	}

	/** Launches the activity as Android does, with the manifest's permissions granted or not. */
	private static ActivityController<UnityPlayerActivity> launch(boolean granted, Intent intent) {
		// The grant goes to the application's shadow before setup, so onCreate already sees it. A
		// grant made earlier in the same test still holds for later launches.
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
		}
		// setup drives the activity through create, start, resume and visible, so every init and
		// request made in onCreate has already run when this returns.
		return Robolectric.buildActivity(UnityPlayerActivity.class, intent).setup();
	}

	private static UnityPlayerActivity launch(boolean granted) {
		return launch(granted, null).get();
	}

	/** The messages logged under tag, those that start with prefix where one is given. */
	private static List<String> logged(String tag, String... prefix) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// Only the first prefix is used. For example, logged("SdkManager", "showInterstitial")
			// keeps "showInterstitial(level_end)" and drops the init lines.
			if (prefix.length == 0 || item.msg.startsWith(prefix[0])) {
				messages.add(item.msg);
			}
		}
		return messages;
	}

	@Test
	public void launchShowsThePlayerAndInitsTheSdkOnlyWithPermissions() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerActivity.class)
				.putExtra("unity", "-force-gles");
		UnityPlayerActivity activity = launch(false, intent).get();
		assertSame(activity.mUnityPlayer, shadowOf(activity).getContentView());
		assertEquals("-force-gles", activity.getIntent().getStringExtra("unity"));
		assertSame(activity, SplashActivity.mUnityActivity);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// With the permissions withheld, the activity is expected to request all three at once
		// under request code 1024 and not to init the SDK yet.
		assertEquals(1024, request.requestCode);
		assertEquals(List.of(PERMISSIONS), List.of(request.requestedPermissions));
		assertEquals(List.of(), logged("SdkManager"));

		launch(true);
		assertEquals(INITS, logged("SdkManager"));
	}

	@Test
	public void permissionAnswerInitsTheSdkAndSendsADenialToSettings() {
		UnityPlayerActivity activity = launch(false);
		// Clears the activities started during launch, so the null check below sees only what the
		// permission answer starts.
		shadowOf(activity).clearNextStartedActivities();
		activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[] {GRANTED, GRANTED, GRANTED});
		assertEquals(INITS, logged("SdkManager"));
		assertNull(shadowOf(activity).getNextStartedActivity());

		ShadowLog.reset();
		// A single denial among the three results brings up the toast and the app-details settings
		// screen. The SDK is still expected to init, because the same three init lines are logged
		// again after the log reset.
		activity.onRequestPermissionsResult(1024, PERMISSIONS, new int[] {GRANTED, DENIED, GRANTED});
		assertEquals("应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The expected package URI uses the test application's package name.
		assertEquals(Uri.parse("package:com.unity3d.player"), settings.getData());
		assertEquals(INITS, logged("SdkManager"));
	}

	@Test
	public void bannerShowsOnThePlayerAndHides() {
		UnityPlayerActivity activity = launch(true);
		ShadowLog.reset();
		// The argument is ignored: the banner always uses the id "banner" and is placed on
		// mUnityPlayer.
		activity.showBannerAd("any");
		activity.hideBannerAd();
		assertEquals(List.of("showBanner(banner, " + activity.mUnityPlayer + ")", "hideBanner()"),
				logged("SdkManager"));
	}

	@Test
	public void messageAdTakesTheBannerPlaceAndGivesItBack() {
		UnityPlayerActivity activity = launch(true);
		ShadowLog.reset();
		activity.showMsgAd("msg_result");
		// The order matters: the banner is hidden before the message ad is shown, and on hide it
		// is shown again before the message ad is hidden.
		assertEquals(List.of("hideBanner()", "showMessageAdWithDPOnBottom(msg_result)"), logged("SdkManager"));

		ShadowLog.reset();
		activity.hideMsgAd();
		assertEquals(List.of("showBanner(banner, " + activity.mUnityPlayer + ")", "hideMessageAd()"),
				logged("SdkManager"));
	}

	@Test
	public void splashShowsPlacementSplash() {
		UnityPlayerActivity activity = launch(true);
		activity.showSplashAd("any");
		assertEquals(List.of("showSplash(splash)"), logged("SdkManager", "showSplash"));
	}

	@Test
	public void interstitialShowsOnceReadyAndSkipsOnceAfterWithdraw() {
		// Without init, isInterstitialReady is false, so the activity logs "noAd" under the tag
		// showIntAd and shows nothing.
		launch(false).showIntAd("level_end");
		assertEquals(List.of("noAd"), logged("showIntAd"));
		assertEquals(List.of(), logged("SdkManager", "showInterstitial"));

		UnityPlayerActivity activity = launch(true);
		activity.showIntAd("level_end");
		activity.withdraw();
		// The call made right after withdraw is expected to be skipped. Only that one call is
		// skipped, since the next one shows again.
		activity.showIntAd("swallowed");
		activity.showIntAd("after_withdraw");
		assertEquals(List.of("showInterstitial(level_end)", "showInterstitial(after_withdraw)"),
				logged("SdkManager", "showInterstitial"));
	}

	@Test
	public void rewardVideoSendsTheRewardToUnityOnlyWhenPlayed() {
		// Without init the reward video is not ready, so Unity gets no message. After init, the
		// fake plays the video straight through to its reward, and one AdCompleteCallback with "1"
		// is expected.
		launch(false).showVideoAd("revive");
		assertEquals(List.of(), logged("UnityPlayer", "UnitySendMessage"));

		launch(true).showVideoAd("revive");
		assertEquals(List.of("UnitySendMessage(AndroidHelper, AdCompleteCallback, 1)"),
				logged("UnityPlayer", "UnitySendMessage"));
	}

	@Test
	public void eventStatisticsReachesUmeng() {
		launch(true).eventStatistics("level_start", "3");
		assertEquals(List.of("umengOnEvent(level_start, 3)"), logged("SdkManager", "umengOnEvent"));
	}

	@Test
	public void extraParamsGoToUnityOrFallBackToAnInterstitial() {
		UnityPlayerActivity activity = launch(true);
		SdkManager.extraParams.put("exp_a", "{\"coins\":5}");
		// exp_a has params, which go to Unity as they are. exp_b has none, so getExtraParams
		// returns an empty string and the activity shows an interstitial under that id instead.
		activity.getExtraParams("exp_a");
		activity.getExtraParams("exp_b");
		assertEquals(List.of("UnitySendMessage(AndroidHelper, AdExtraCallback, {\"coins\":5})"),
				logged("UnityPlayer", "UnitySendMessage"));
		assertEquals(List.of("showInterstitial(exp_b)"), logged("SdkManager", "showInterstitial"));
	}

	@Test
	public void exitShowsAnInterstitialAndFinishesOnlyOnYes() {
		UnityPlayerActivity activity = launch(true);
		// Exit shows the "exit_game" interstitial before asking. Each click is followed by an idle
		// of the main looper, so any posted click work runs before isFinishing is checked.
		activity.Exit();
		assertEquals(List.of("showInterstitial(exit_game)"), logged("SdkManager", "showInterstitial"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出？", shadowOf(dialog).getTitle());
		assertEquals("是否退出游戏？", shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.Exit();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reportAddsTheCoinsAtTheirRate() {
		// The fake's addHbCoin reports success straight away with the same 3000 coins, which the
		// activity logs under the tag withdraw.
		launch(true).report();
		assertEquals(List.of("addHbCoin(3000, 50)"), logged("SdkManager", "addHbCoin"));
		assertEquals(List.of("report onSuccess:3000"), logged("withdraw"));
	}

	@Test
	public void withdrawLogsInToWeixinOnceAndPaysOut() {
		UnityPlayerActivity activity = launch(true);
		ShadowLog.reset();
		// The first withdraw finds no WeChat user, so it logs in first. The login sets the user,
		// which lets weixinTixian succeed; that success gives the toast and an empty
		// WxWithdrawCallback to Unity.
		activity.withdraw();
		assertEquals(List.of("weixinLogin(" + activity + ", YOUR_WEIXIN_APP_ID)"), logged("WeixinUtil"));
		assertEquals(List.of("addHbCoin(3000, 50)", "weixinTixian(3000)"), logged("SdkManager"));
		assertEquals("提现请求已提交,稍后在微信查看.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("UnitySendMessage(AndroidHelper, WxWithdrawCallback, )"),
				logged("UnityPlayer", "UnitySendMessage"));

		ShadowLog.reset();
		// The second withdraw finds the user already set, so there is no WeixinUtil call, only the
		// "Login" path through report to onSuccess.
		activity.withdraw();
		assertEquals(List.of(), logged("WeixinUtil"));
		assertEquals(List.of("Login", "report onSuccess:3000", "onSuccess"), logged("withdraw"));
		assertEquals(List.of("UnitySendMessage(AndroidHelper, WxWithdrawCallback, )"),
				logged("UnityPlayer", "UnitySendMessage"));
	}

	@Test
	public void lifecycleReachesThePlayerAndAnalytics() {
		ActivityController<UnityPlayerActivity> controller = launch(true, null);
		UnityPlayerActivity activity = controller.get();
		Intent intent = new Intent("next");
		Configuration config = new Configuration();
		ShadowLog.reset();
		controller.pause().resume();
		activity.onNewIntent(intent);
		activity.onLowMemory();
		// RUNNING_LOW and RUNNING_CRITICAL each give one lowMemory, which is why lowMemory appears
		// twice below with onLowMemory.
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
		activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
		activity.onConfigurationChanged(config);
		activity.onWindowFocusChanged(true);
		// stop forwards nothing to the player and destroy forwards destroy(). Umeng only hears
		// pause and resume, so the final pause is its last line.
		controller.pause().stop().destroy();
		// onNewIntent is expected to replace the activity's intent as well as forward it to the
		// player.
		assertSame(intent, activity.getIntent());
		assertEquals(List.of("pause()", "resume()", "newIntent(" + intent + ")", "lowMemory()", "lowMemory()",
				"configurationChanged(" + config + ")", "windowFocusChanged(true)", "pause()", "destroy()"),
				logged("UnityPlayer"));
		assertEquals(List.of("onPause(" + activity + ")", "onResume(" + activity + ")", "onPause(" + activity + ")"),
				logged("MobclickAgent"));
	}

	@Test
	public void inputReachesThePlayer() {
		UnityPlayerActivity activity = launch(true);
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// ACTION_MULTIPLE is not sent through onKeyDown or onKeyUp, so it is dispatched directly
		// and must still reach injectEvent.
		KeyEvent multiple = new KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 2);
		MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
		MotionEvent generic = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 2, 2, 0);
		ShadowLog.reset();
		// Each handler is expected to return what injectEvent returns, and the player's
		// injectEvent always returns true.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, down));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, up));
		assertTrue(activity.dispatchKeyEvent(multiple));
		assertTrue(activity.onTouchEvent(touch));
		assertTrue(activity.onGenericMotionEvent(generic));
		assertEquals(List.of("injectEvent(" + down + ")", "injectEvent(" + up + ")", "injectEvent(" + multiple + ")",
				"injectEvent(" + touch + ")", "injectEvent(" + generic + ")"), logged("UnityPlayer"));
	}

	@Test
	public void unityPlayerEventsBackgroundTheTaskOrKillTheProcess() {
		UnityPlayerActivity activity = launch(true);
		// Unloading the player moves the task to the back, while quitting it kills the app's own
		// process.
		activity.onUnityPlayerUnloaded();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		activity.onUnityPlayerQuitted();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
