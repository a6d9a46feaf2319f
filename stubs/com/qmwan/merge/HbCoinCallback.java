// Plain stand-in for the ad SDK's callback type of the same name.
package com.qmwan.merge;

public interface HbCoinCallback {
	void onSuccess(int coin);

	void onFail(int coin, String reason);
}
