// Plain stand-in for the ad SDK's callback type of the same name.
package com.qmwan.merge;

public interface NicknameCallback {
	void onSuccess(String user, String nickname, int amount);

	void onFail(String reason);
}
