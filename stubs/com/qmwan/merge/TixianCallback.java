// Plain stand-in for the ad SDK's callback type of the same name.
package com.qmwan.merge;

public interface TixianCallback {
	void onSuccess();

	void onFail(int code, String reason);
}
