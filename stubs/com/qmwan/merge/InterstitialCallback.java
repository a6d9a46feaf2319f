// Plain stand-in for the ad SDK's callback type of the same name.
package com.qmwan.merge;

public interface InterstitialCallback {
	void onAdShow();

	void onAdClicked();

	void onAdClosed();

	void onFail(String reason);
}
