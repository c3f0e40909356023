/*
 * Main game activity, which also holds the static payment state shared with Mpay and the Lua
 * bridge. Loading the class loads the native "game" library. onCreate reads BILL_MODE from the
 * manifest and initialises the billing SDKs that mode needs, then stores the mode in channel_mode.
 * A wake lock keeps the screen on between onResume and onPause. runPay and runPayOver let other
 * classes post work to the UI thread or to the GL thread.
 */
package com.garroren.td.xiyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Function;

public class Towerdefence extends Cocos2dxActivity {

	public static Boolean pauseStatus = false;
	public static boolean mIsPause = true;
	/**
	 * Mpay.tpayCallback resets this to false once a purchase result has been delivered.
	 */
	public static boolean canPay = false;
	public static int pay_money = 0;
	/**
	 * Id of the Lua function that Mpay calls with the JSON result and then releases.
	 */
	public static int pay_callback = 0;
	public static String pay_id = "";
	public static int cancelFlag = 0;
	public static int channel_mode = 0;
	
	PowerManager powerManager;
	PowerManager.WakeLock wakeLock;
	public static final String APPID = "YOUR_MM_APPID";
	public static final String APPKEY = "YOUR_MM_APPKEY";
	
	public static int relogin_func_id = 0;
	public final String TAG = "cocos2d-x";
	
	public static Purchase purchase = null;

	/**
	 * Set in onCreate; Mpay passes it as the context for Purchase.order.
	 */
	public static Towerdefence td_activity;

	
	/*
	 * 计费监听
	 */
	private OnPurchaseListener mListener = new OnPurchaseListener() {
		@Override
		public void onAfterApply() {
		}

		@Override
		public void onAfterDownload() {
		}

		@Override
		public void onBeforeApply() {
		}

		@Override
		public void onBeforeDownload() {

		}

		@Override
		public void onBillingFinish(String code, HashMap<String, Object> arg1) {
		}

		@Override
		public void onInitFinish(String arg0) {
		}

		@Override
		public void onQueryFinish(String arg0, HashMap<String, Object> arg1) {
		}

		@Override
		public void onUnsubscribeFinish(String code) {
		}
	};

	static {
		// Runs once when the class is first loaded, before any instance is created.
		System.loadLibrary("game");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here but only held between onResume and onPause.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"My Lock");
		Towerdefence.td_activity = this;

		Log.e("hjc", "hjc="+Function.getDeviceInfo(this));
		UMGameAgent.setDebugMode(true);
		UMGameAgent.init(this);

		int billMode = 0;
		try {
			ApplicationInfo appInfo = this.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(getApplicationContext().getPackageName(),
							PackageManager.GET_META_DATA);
			// If the lookup fails, billMode stays 0, so the mode-0 initialisation runs.
			billMode = appInfo.metaData.getInt("BILL_MODE");
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Mode 2 initialises only EgamePay and mode 3 initialises every SDK. Mode 1 sets up
		// nothing here, because MyApplication handles it.
		if(billMode == 2 || billMode == 3){
			EgamePay.init(this);
		}
		if (billMode == 0 || billMode == 3){
			if(Mpay.use_billing.equals("mm")){
				purchase = Purchase.getInstance();
				try {
					// APPID is also the prefix of every order code that Mpay builds.
					purchase.setAppInfo(APPID, APPKEY); 
				} catch (Exception e) {
					e.printStackTrace();
				}
				/**
				 * 初始化componentID 将环境上下文和计费监听传递到计费组件
				 * 
				 */
				try {
					purchase.init(Towerdefence.td_activity, mListener);
				} catch (Exception e) {
					e.printStackTrace();
					// 初始化异常。
					return;
				}
			}else{
				GameInterface.initializeApp(this);
			}
		}
		channel_mode = billMode;
	}
	public static Activity getActivity(){
		return Towerdefence.td_activity;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	protected void onStop() {
		super.onStop();

	}

	protected void onResume() {
		super.onResume();
		// Paired with the release in onPause, so the screen is kept on only while the game is in
		// the foreground.
		wakeLock.acquire();
		UMGameAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		wakeLock.release();
		UMGameAgent.onPause(this);
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public static void setPause(boolean isPause) {
		mIsPause = isPause;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// The back key is not intercepted, so every key event reaches the default Cocos2dxActivity
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				break;
			default :
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Casts the Cocos2dx context to this class, so it is only usable while this activity is the
	 * running game context.
	 */
	public static void runPay(Runnable runnable) {
		((Towerdefence) getContext()).runOnUiThread(runnable);
	}

	/**
	 * Runs the runnable on the renderer thread, where Mpay calls into the Lua bridge.
	 */
	public static void runPayOver(Runnable runnable) {
		((Towerdefence) getContext()).runOnGLThread(runnable);
	}
}
