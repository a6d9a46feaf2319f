// Plain stand-in for the ad SDK's callback type of the same name.
package com.qmwan.merge;

public interface RewardVideoCallback {
	void onAdShow();

	void onAdClick();

	void onVideoComplete();

	void onReward(String name, String code, int amount);

	void onVideoError(int code, String reason);

	void onAdClose();

	void onFail(String reason);
}
