/*
 * Hosts a UnityPlayer as the whole content view and forwards lifecycle, memory, configuration,
 * focus and input events to it. It also exposes public methods that drive SdkManager ads, event
 * statistics and a Weixin coin withdrawal. onCreate builds the player, then starts three SDK
 * services either directly or after a runtime permission round trip that ends in
 * onRequestPermissionsResult. Ad methods post their work to the UI thread through m_Instance, and
 * outcomes go back to Unity with UnitySendMessage on the AndroidHelper object. The m_isWx flag
 * links withdraw to showIntAd, so the first interstitial request after a withdrawal is dropped.
 */
package com.unity3d.player;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.qmwan.merge.HbCoinCallback;
import com.qmwan.merge.InterstitialCallback;
import com.qmwan.merge.MessageCallback;
import com.qmwan.merge.NicknameCallback;
import com.qmwan.merge.RewardVideoCallback;
import com.qmwan.merge.SdkManager;
import com.qmwan.merge.TixianCallback;
import com.qmwan.merge.agent.weixin.WeixinUtil;
import com.qmwan.merge.util.SdkInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
	/**
	 * Set in onCreate; every lifecycle and input forwarder below dereferences it, and showBannerAd
	 * passes it to the SDK.
	 */
	protected UnityPlayer mUnityPlayer;

	/**
	 * Holds this activity once onCreate runs; it is the context for SDK calls, the target of
	 * runOnUiThread and the owner of the exit dialog.
	 */
	private Activity m_Instance = null;
	
	/**
	 * Set true by withdraw and cleared by the next showIntAd call, which then returns without
	 * showing anything; for example, withdraw followed by Exit skips the exit interstitial but
	 * still shows the dialog.
	 */
	private boolean m_isWx = false;

	@Override
	protected void onCreate(Bundle bundle) {
		// FEATURE_NO_TITLE must be requested before super.onCreate and setContentView or the
		// framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		// The hook's result replaces the intent's "unity" extra before the player is constructed;
		// the default hook returns its input unchanged.
		String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
		getIntent().putExtra("unity", cmdLine);
		mUnityPlayer = new UnityPlayer(this, this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		
		//初始化SDK
		m_Instance = this;
        SplashActivity.mUnityActivity = this;
        
        // SdkInfo is configured before any SdkManager init call runs, in both branches below.
        SdkInfo.setActivity(this);
        SdkInfo.setMessageAdSizeWidthPercent(m_Instance, 0.9f);
		// From API 23 dangerous permissions are granted at runtime, so initialization goes through
		// checkAndRequestPermission; older releases grant them at install time and initialize
		// right away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			checkAndRequestPermission();
		}else{
			SdkManager.init(m_Instance,"YOUR_SDK_APP_ID","csj");  //初始化SDK
			SdkManager.initToutiao(m_Instance,"YOUR_TOUTIAO_APP_ID","csj"); //初始化今日头条SDK
			SdkManager.initReyun(m_Instance,"YOUR_REYUN_APP_KEY","csj"); //初始化热云SDK
		}
	}
	
	@TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission(){
        // Collects each of the three permissions not yet granted; with only location missing, for
        // example, the list holds one entry and a one-element array is requested.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // With nothing missing the SDKs start immediately; otherwise initialization waits for
        // onRequestPermissionsResult, which matches this request by code 1024.
        if (lackedPermission.size() == 0) {
            SdkManager.init(m_Instance, "YOUR_SDK_APP_ID", "csj");  //初始化SDK
            SdkManager.initToutiao(m_Instance, "YOUR_TOUTIAO_APP_ID", "csj"); //初始化今日头条SDK
            SdkManager.initReyun(m_Instance, "YOUR_REYUN_APP_KEY", "csj"); //初始化热云SDK
        } else {
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024);
        }
    }
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches end in the same three init calls, so the SDKs start even when a permission
        // is denied. The else branch, also taken for any other request code, first shows a toast
        // and opens this app's system settings page.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            SdkManager.init(m_Instance, "YOUR_SDK_APP_ID", "csj");  //初始化SDK
            SdkManager.initToutiao(m_Instance, "YOUR_TOUTIAO_APP_ID", "csj"); //初始化今日头条SDK
            SdkManager.initReyun(m_Instance, "YOUR_REYUN_APP_KEY", "csj"); //初始化热云SDK
        } else {
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            SdkManager.init(m_Instance, "YOUR_SDK_APP_ID", "csj");  //初始化SDK
            SdkManager.initToutiao(m_Instance, "YOUR_TOUTIAO_APP_ID", "csj"); //初始化今日头条SDK
            SdkManager.initReyun(m_Instance, "YOUR_REYUN_APP_KEY", "csj"); //初始化热云SDK
        }
    }
	
	/**
	 * Returns false at the first PERMISSION_DENIED entry; an empty array yields true.
	 */
	private boolean hasAllPermissionsGranted(int[] grantResults){
        for (int grantResult : grantResults){
            if(grantResult == PackageManager.PERMISSION_DENIED){
                return false;
            }
        }
        return true;
    }

	public void history() {

    }

    /**
     * Hides the banner before showing the message ad with the given id at the bottom, and
     * hideMsgAd reverses this. The callbacks are empty, so no outcome reaches Unity.
     */
    public void showMsgAd(final String id){
		m_Instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				SdkManager.hideBanner();
				SdkManager.showMessageAdWithDPOnBottom(id, new MessageCallback() { //在底部显示消息广告
					@Override
					public void onAdShow() {
					}
					@Override
					public void onAdClicked() {
					}
					@Override
					public void onAdClosed() {
					}
					@Override
					public void onFail(String s) {
					}
				});
			}
		});
	}
	
	/**
	 * Re-shows the banner before hiding the message ad, the mirror of showMsgAd's order.
	 */
	public void hideMsgAd(){
		m_Instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Log.d("hideMessageAd", "hideMessageAd");
				showBannerAd("banner");
				SdkManager.hideMessageAd();
			}
		});
	}
	
	/**
	 * The id argument is not passed on; the banner is always requested under the name "banner"
	 * together with mUnityPlayer.
	 */
	public void showBannerAd(final String id){
		m_Instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				SdkManager.showBanner("banner",mUnityPlayer); //显示Banner
			}
		});
	}
	
	public void hideBannerAd(){
		m_Instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				SdkManager.hideBanner();
			}
		});
	}

	/**
	 * As with the banner, id is not used and the fixed name "splash" is passed instead.
	 */
	public void showSplashAd(final String id){
		m_Instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				SdkManager.showSplash("splash");
			}
		});
	}
	
	/**
	 * The m_isWx check runs on the caller's thread before anything is posted, consuming the flag
	 * that withdraw set.
	 */
	public void showIntAd(final String id){
		if(m_isWx){
			m_isWx = false;
			return;
		}
		m_Instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Readiness is checked on the UI thread; when no ad is ready the request is only
				// logged, with no retry and no message to Unity.
				if(SdkManager.isInterstitialReady()) { //判断插屏是否已经准备好
					Log.d("showIntAd", id);
					SdkManager.showInterstitial(id, new InterstitialCallback() {  //显示插屏广告
						@Override
						public void onAdShow() {
						}

						@Override
						public void onAdClicked() {
						}

						@Override
						public void onAdClosed() {
						}

						@Override
						public void onFail(String s) {
						}
					});
				}else{
					Log.d("showIntAd", "noAd");
				}
			}
		});
	}

	/**
	 * Only a reward reaches Unity: onReward sends "1" to AdCompleteCallback, while errors, closes
	 * and a not-ready video produce a log line or nothing.
	 */
	public void showVideoAd(final String id){
		m_Instance.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if(SdkManager.isRewardVideoReady()) { //判断视频是否已经准备好
					Log.d("showRwAd", id);
					SdkManager.showRewardVideo(id, new RewardVideoCallback() {   //显示视频
						@Override
						public void onAdShow() {
						}

						@Override
						public void onAdClick() {
						}

						@Override
						public void onVideoComplete() {
						}

						@Override
						public void onReward(String name, String code, int amount) {  //广告播放完成回调，可以给玩家奖励
							UnityPlayer.UnitySendMessage("AndroidHelper", "AdCompleteCallback", "1"); //调用Unity方法AdCompleteCallback，广告播放完成
						}

						@Override
						public void onVideoError(int i, String s) {
						}

						@Override
						public void onAdClose() {
						}

						@Override
						public void onFail(String s) {
						}
					});
				}else{
					Log.d("showRwAd", "AdNoAdCallback");
				}
			}
		});
	}

	/**
	 * Unlike the ad methods, this calls straight through on the caller's thread.
	 */
	public void eventStatistics(final String key,final String param){
		SdkManager.umengOnEvent(m_Instance, key, param);
	}

	/**
	 * An empty config string falls back to an interstitial under appId, which is still subject to
	 * the m_isWx skip. A non-empty string goes to AdExtraCallback unchanged, and the log line runs
	 * in both cases.
	 */
	public void getExtraParams(final String appId){
		String jsonStr = SdkManager.getExtraParams(appId);  //获取实验配置的参数，为空时改为展示插屏广告
		if(jsonStr.isEmpty()){
			showIntAd(appId);
		}else {
			UnityPlayer.UnitySendMessage("AndroidHelper", "AdExtraCallback", jsonStr);
		}
		Log.d("getExtraParams:", jsonStr);
	}

	/**
	 * showIntAd and the dialog both post to the UI thread in that order, so the interstitial
	 * attempt runs before the dialog is built. "否" only dismisses, while "是" finishes the
	 * activity, which leads to onDestroy and the player's destroy.
	 */
	public void Exit(){
		Log.d("clickBack", "clickBack: ");
		showIntAd("exit_game");
		m_Instance.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(m_Instance);   //退出游戏提示框

						AlertDialog dialog = builder.create();
						dialog.setTitle("退出？");
						dialog.setMessage("是否退出游戏？");
						dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "否", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

							}
						});
						dialog.setButton(AlertDialog.BUTTON_POSITIVE, "是", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								m_Instance.finish();
							}
						});
						dialog.show();
					}
				});
	}
	
	/**
	 * Credits 3000 coins at rate 50 through addHbCoin, and both callbacks only log; withdraw calls
	 * this before each weixinTixian request.
	 */
	public void report(){
		int coin = 3000;   //需要提现的金币数
		int rate = 50;		//兑换比例
		SdkManager.addHbCoin(coin,rate,new HbCoinCallback(){

			@Override
			public void onSuccess(int coin) {
				Log.d("withdraw", "report onSuccess:"+coin);
			}

			@Override
			public void onFail(int coin, String reason) {
				Log.d("withdraw", "report onFail:"+reason);
			}
			
		});
	}
	
	/**
	 * Sets m_isWx first, so the next interstitial request is skipped whatever the outcome. A
	 * logged-in user goes straight to report and a 3000-coin weixinTixian; otherwise weixinLogin
	 * runs and the same pair runs in its success callback. Only a successful withdrawal shows a
	 * toast and sends an empty WxWithdrawCallback, and failures are just logged.
	 */
	public void withdraw(){
		m_isWx = true;
		if(SdkManager.isWeixinLogin()){  //判断是否已经登陆微信
			Log.d("withdraw", "Login");
			report();
			int coin = 3000;  //需要提现的金币数
			SdkManager.weixinTixian(coin, new TixianCallback() {
				@Override
				public void onSuccess() {
					Log.d("withdraw", "onSuccess");
					Toast.makeText(m_Instance, "提现请求已提交,稍后在微信查看.", Toast.LENGTH_SHORT).show();
					UnityPlayer.UnitySendMessage("AndroidHelper", "WxWithdrawCallback", "");
				}
				@Override
				public void onFail(int code, String reason) {
					Log.d("withdraw", "onFail,"+reason);
				}
			});
		}else{
			Log.d("withdraw", "No Login");
			WeixinUtil.weixinLogin(m_Instance,  //登录微信
					"YOUR_WEIXIN_APP_ID",new NicknameCallback() {  //该APPID需要申请后获得
				@Override
				public void onSuccess(String user,String nick,int amount) {
					Log.d("withdraw", "login onSuccess,"+user+","+nick);
					report();
					int coin = 3000;
					SdkManager.weixinTixian(coin, new TixianCallback() {  //提现
						@Override
						public void onSuccess() {
							Log.d("withdraw", "onSuccess");
							Toast.makeText(m_Instance, "提现请求已提交,稍后在微信查看.", Toast.LENGTH_SHORT).show();
							UnityPlayer.UnitySendMessage("AndroidHelper", "WxWithdrawCallback", "");
						}
						@Override
						public void onFail(int code, String reason) {
							Log.d("withdraw", "onFail,"+reason);
						}
					});
				}
				@Override
				public void onFail(String errmsg) {
					Log.d("withdraw", "login onFail,"+errmsg);
				}});
		}
	}
	
	@Override
	public void onUnityPlayerUnloaded() {
		// Unloading keeps the process and activity alive and only sends the task to the
		// background.
		moveTaskToBack(true);
	}

	@Override
	public void onUnityPlayerQuitted() {
		// Quitting ends the whole process rather than finishing the activity.
		Process.killProcess(Process.myPid());
	}

	/**
	 * Subclasses can override this to rewrite the "unity" extra; here it passes its input through,
	 * null included.
	 */
	protected String updateUnityCommandLineArguments(String cmdLine) {
		return cmdLine;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls return the new intent before the player receives
		// it.
		setIntent(intent);
		mUnityPlayer.newIntent(intent);
	}

	@Override
	protected void onDestroy() {
		// The player is torn down before the framework's own destroy handling.
		mUnityPlayer.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
		// MobclickAgent session tracking follows the player's pause and resume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mUnityPlayer.resume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_RUNNING_CRITICAL is the only level forwarded here.
		if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
			mUnityPlayer.lowMemory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_MULTIPLE is routed to the player here, while single down/up presses reach
		// it through onKeyDown and onKeyUp below.
		return event.getAction() == KeyEvent.ACTION_MULTIPLE ? mUnityPlayer.injectEvent(event) : super.dispatchKeyEvent(event);
	}

	/**
	 * Every key, touch and generic motion event is handed to the player, and its return value
	 * decides whether the event counts as consumed.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
}
