/*
 * Runs a purchase through the Utils pay SDK for the intent's "payCode" extra and passes the
 * outcome to the same Lua callback flow as Tpay. onCreate starts payment at once with a
 * paylistener. PayResult turns paystate 1 into success and every other state into failure.
 * tpayCallback defers by 500 ms on the main looper, notifies Lua through Towerdefence.runPayOver,
 * pauses the game, records the purchase and finishes. Unlike Tpay, the lifecycle methods only call
 * super.
 */
package com.garroren.td.xiyou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unicom.dcLoader.Utils;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Function;
import org.json.JSONException;
import org.json.JSONObject;

public class Upay extends Activity {
	private static final String TAG = "cocos2d-x";

	private String payCode=null;
	private int payCallback=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    payCode = getIntent().getStringExtra("payCode");
	    Log.d(TAG,"unipaycommobi2us"+payCode);
	    assert (payCallback != 0);
		// The activity has no other work; it waits here until paylistener.PayResult fires.
		Utils.getInstances().pay(this, payCode, new paylistener());
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	
	}
	/**
	 * Matches Tpay's tpayCallback without the logging. A negative order sends {"result":"fail"},
	 * anything else sends {"result":"success"}, and the Lua function is then released.
	 */
	private void tpayCallback(final int order) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				Towerdefence.runPayOver(new Runnable(){
					public void run() {
					Towerdefence.canPay=false;
					if (order < 0) {
						JSONObject orderJson = new JSONObject();
						try{
							orderJson.put("result","fail");
						}catch(JSONException e){ 
							e.printStackTrace();		
						}
						
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Towerdefence.pay_callback, orderJson.toString());
					} else {
						JSONObject orderJson = new JSONObject();
						try{
							orderJson.put("result","success");
						}catch(JSONException e){ 
							e.printStackTrace();	
						}
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Towerdefence.pay_callback, orderJson.toString());
					}
					Cocos2dxLuaJavaBridge.releaseLuaFunction(Towerdefence.pay_callback);
					}
				});
				// Runs for both outcomes, so pay_money is recorded even when the payment failed.
				Towerdefence.setPause(true);
				Function.recordItem(Towerdefence.pay_money,1);
				Upay.this.finish();
			}
		},500);	
	}
	/**
	 * Inner class, so PayResult can call the enclosing activity's tpayCallback.
	 */
	private class paylistener implements Utils.UnipayPayResultListener {

		@Override
		public void PayResult(String paycode, int paystate, int ordertype, String merOrderId) {
				Log.d(TAG,"unipaycommobi2us"+paystate);
				JSONObject object=new JSONObject();
				try {
					object.put("payCode",paycode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only paystate 1 counts as paid. State 2 and any other value, for example 3, both
				// pass -1.
				if(paystate == 1 ){
					Log.d(TAG,"commobi2us"+"success");
					tpayCallback(1);
				}else if(paystate == 2 ){
					Log.d(TAG,"commobi2u"+"failor");
					tpayCallback(-1);
				}else{
					Log.d(TAG,"commobi2u"+"failor111");
					tpayCallback(-1);
				}
			}
		}
	
}
