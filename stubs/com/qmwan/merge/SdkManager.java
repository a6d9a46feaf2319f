// Plain stand-in for the ad SDK: no network and no ad views. Ads are ready once init has run and
// "show" by calling back; every call is logged under the tag "SdkManager".
package com.qmwan.merge;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.qmwan.merge.agent.weixin.WeixinUtil;

import java.util.HashMap;
import java.util.Map;

public class SdkManager {
	private static final String TAG = "SdkManager";
	/** Set by init; the ads are loaded from then on. */
	public static boolean initialized;
	/** Experiment params by app id; only a test's own call fills it. */
	public static final Map<String, String> extraParams = new HashMap<>();

	public static void init(Activity activity, String appId, String channel) {
		log("init", appId, channel);
		initialized = true;
	}

	public static void initToutiao(Activity activity, String appId, String channel) {
		log("initToutiao", appId, channel);
	}

	public static void initReyun(Activity activity, String appKey, String channel) {
		log("initReyun", appKey, channel);
	}

	public static void showBanner(String id, ViewGroup container) {
		log("showBanner", id, container);
	}

	public static void hideBanner() {
		log("hideBanner");
	}

	public static void showMessageAdWithDPOnBottom(String id, MessageCallback callback) {
		log("showMessageAdWithDPOnBottom", id);
		callback.onAdShow();
	}

	public static void hideMessageAd() {
		log("hideMessageAd");
	}

	public static void showSplash(String id) {
		log("showSplash", id);
	}

	public static boolean isInterstitialReady() {
		return initialized;
	}

	public static void showInterstitial(String id, InterstitialCallback callback) {
		log("showInterstitial", id);
		callback.onAdShow();
	}

	public static boolean isRewardVideoReady() {
		return initialized;
	}

	public static void showRewardVideo(String id, RewardVideoCallback callback) {
		log("showRewardVideo", id);
		callback.onAdShow();
		callback.onVideoComplete();
		callback.onReward(id, "", 1);
		callback.onAdClose();
	}

	public static void umengOnEvent(Context context, String key, String param) {
		log("umengOnEvent", key, param);
	}

	public static String getExtraParams(String appId) {
		String params = extraParams.get(appId);
		return params == null ? "" : params;
	}

	public static void addHbCoin(int coin, int rate, HbCoinCallback callback) {
		log("addHbCoin", coin, rate);
		callback.onSuccess(coin);
	}

	public static boolean isWeixinLogin() {
		return WeixinUtil.user != null;
	}

	public static void weixinTixian(int coin, TixianCallback callback) {
		log("weixinTixian", coin);
		if (isWeixinLogin()) {
			callback.onSuccess();
		} else {
			callback.onFail(-1, "not logged in to WeChat");
		}
	}

	private static void log(String method, Object... args) {
		Log.d(TAG, method + "(" + TextUtils.join(", ", args) + ")");
	}
}
