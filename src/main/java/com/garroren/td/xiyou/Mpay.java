/*
 * Runs one purchase for the "payCode" extra it is started with and reports the outcome to a Lua
 * callback. onCreate picks a billing path from the static use_billing flag. For "mm" it places an
 * order through Purchase, with _listener receiving the outcome. For any other value it calls
 * GameInterface.doBilling, with payCallback receiving the outcome. Both listeners turn the outcome
 * into 1 or -1 and pass it to tpayCallback. That method later hands a JSON result to the Lua
 * function Towerdefence.pay_callback on the GL thread, then finishes this activity, so
 * Towerdefence.td_activity and pay_callback must be set before launch.
 */
package com.garroren.td.xiyou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;

import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Function;
import org.json.JSONException;
import org.json.JSONObject;

public class Mpay extends Activity{
	private static final String TAG = "cocos2d-x";
	private Purchase purchase;
	private String payCode = null;
	/**
	 * Towerdefence.onCreate also reads this flag to choose which billing SDK to initialise, so
	 * both classes must see the same value.
	 */
	public static String use_billing = "mm";

	/*
	 * 计费监听
	 */
	private OnPurchaseListener _listener = new OnPurchaseListener() {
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
		public void onBillingFinish(String code,
				HashMap<String, Object> arg1) {
			Log.d(TAG, "commobi2usMpay"+code);
			Log.d(TAG, "commobi2usMpay1030000");
			// Only these three codes count as success; every other code, including unexpected
			// ones, is reported as -1.
			if (!code.equals("1030000") && !code.equals("1020000") &&!code.equals("1090003")) { //Mpay 判断返回内容是否计费成功
				
				Log.d(TAG, "commobi2usMpayfailor");
				tpayCallback(-1); //通知Mpay计费结果，并退出页面
			}else{
				Log.d(TAG, "commobi2usMpaysuccess");
				tpayCallback(1); //通知Mpay计费结果，并退出页面
			}
		}

		@Override
		public void onInitFinish(String code) {
			Log.d(TAG, "onInitFinish 初始化组件成功！");
		}

		@Override
		public void onQueryFinish(String code,
				HashMap<String, Object> arg1) {
			Log.d(TAG, "onQueryFinish ");
		}

		@Override
		public void onUnsubscribeFinish(String code) {
			Log.d(TAG, "onUnsubscribeFinish ");
		}
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "commobi2us3");
		// The order code is built from characters 1 and 2 of this value, so it needs at least
		// three characters: for "a12b", substring(1, 3) gives "12" and the order code is APPID +
		// "12". A shorter or missing value throws inside the try and no result is reported.
		payCode =  getIntent().getStringExtra("payCode");
		GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
			@Override
			public void onResult(int resultCode, String billingIndex, Object arg2) {
				// Code 1 maps to success; code 2 and any other code map to failure.
				switch (resultCode) {
				case 1:
					Log.d(TAG, "commobsuccess");
					tpayCallback(1); //购买成功 1 失败 -1
					break;
		    	case 2:
		    		Log.d(TAG, "commobfailed");
		    		tpayCallback(-1);
		    		break;
		    	default:
		    		Log.d(TAG, "commobcode"+resultCode);					
		    		tpayCallback(-1);
		    		break;
				}
			}
		};

		if (use_billing.equals("mm")) {
			purchase = Purchase.getInstance();
			try {
				String orderCode = Towerdefence.APPID+payCode.substring(1, 3);
				Log.d(TAG, "onInitFinish mobi2uspaycode="+orderCode);
				// The order uses the game activity as its context, not this one, and the outcome
				// arrives later through _listener.
				purchase.order(Towerdefence.td_activity, orderCode, _listener);
				// The payment screen closes as soon as the order is placed, while the billing
				// outcome is still reported later through _listener.
				onBackPressed();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			GameInterface.doBilling(this, true ,true, payCode, null, payCallback);
		}
	}

	protected void onPause() {
		super.onPause();

	}

	protected void onResume() {
		super.onResume();

	}

	/**
	 * javabridge中返回结果 Mpay 项目里面需要调用此函数
	 * 
	 * @param order
	 *            1成功 -1失败
	 */
	private void tpayCallback(final int order) {
		// The result is handled on the main looper after a 500 ms delay, whichever billing thread
		// delivered it.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

			@Override
			public void run() {
				// Lua bridge calls run on the GL thread. The statements after this call run on the
				// main thread without waiting for them.
				Towerdefence.runPayOver(new Runnable() {

					@Override
					public void run() {
						Towerdefence.canPay = false;
						
						if (order < 0) {
							JSONObject o = new JSONObject();
							try {
								o.put("result", "fail");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Sends the JSON string {"result":"fail"} to the registered Lua
							// function.
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									Towerdefence.pay_callback, o.toString());
						} else {
							JSONObject o = new JSONObject();
							try {
								o.put("result", "success");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
									Towerdefence.pay_callback, o.toString());
						}
						// The Lua function is released after a single call, so every purchase
						// needs a freshly registered pay_callback.
						Cocos2dxLuaJavaBridge
								.releaseLuaFunction(Towerdefence.pay_callback);
					}
				});
				Towerdefence.setPause(true);
				// Runs on both success and failure, passing pay_money and a count of 1.
				Function.recordItem(Towerdefence.pay_money, 1);
				Mpay.this.finish();
			}
		}, 500);
	}

}
