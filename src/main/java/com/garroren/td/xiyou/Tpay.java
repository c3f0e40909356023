/*
 * Runs one in-app purchase through EgamePay for the item code in the launching intent's "payCode"
 * extra, then reports the result to a Lua callback held by Towerdefence. onCreate builds the pay
 * parameters and starts payment at once. Each of the three listener outcomes goes to tpayCallback:
 * 1 for success, and -1 for failure or cancel. tpayCallback waits 500 ms on the main looper, hands
 * the Lua notification to Towerdefence.runPayOver, pauses the game, records the purchase and
 * finishes the activity. onPause and onResume forward the lifecycle to the Egame and Umeng
 * analytics agents.
 */
package com.garroren.td.xiyou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Function;
import org.json.JSONException;
import org.json.JSONObject;

public class Tpay extends Activity {

	private static final String TAG = "cocos2d-x";
	/**
	 * Set from the intent in onCreate; null before that.
	 */
	private String payCode=null;
	private int payCallback=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // The intent must carry a payCode extra, since the equals chain below calls methods on
	    // this value.
	    payCode = getIntent().getStringExtra("payCode");
	    assert (payCallback != 0);
	    Log.d(TAG,"commobi2us4"+payCode);
     	final HashMap<String, String> payParams = new HashMap<String, String>();
		payParams.put("toolsAlias", payCode);
		String  object_res="";
		// Maps TOOL1 through TOOL14 to item display names; any other code leaves object_res empty,
		// so toolsDesc becomes only the "获得:" prefix.
		if(payCode.equals("TOOL1")){
			object_res="福袋";		
		}else if(payCode.equals("TOOL2")){
			object_res="经验石";
		}else if(payCode.equals("TOOL3")){
			object_res="富经验石";
		}else if(payCode.equals("TOOL4")){
			object_res="完美经验石";
		}else if(payCode.equals("TOOL5")){
			object_res="圣唐僧";
		}else if(payCode.equals("TOOL6")){
			object_res="技能令牌包";
		}else if(payCode.equals("TOOL7")){
			object_res="至尊礼包";
		}else if(payCode.equals("TOOL8")){
			object_res="孙悟空";
		}else if(payCode.equals("TOOL9")){
			object_res="牛魔王";
		}else if(payCode.equals("TOOL10")){
			object_res="红孩子";
		}else if(payCode.equals("TOOL11")){
			object_res="铁扇公主";
		}else if(payCode.equals("TOOL12")){
			object_res="新手礼包";
		}else if(payCode.equals("TOOL13")){
			object_res="一键顶级";
		}else if(payCode.equals("TOOL14")){
			object_res="原地复活";
		}
	payParams.put("toolsDesc", "获得:"+object_res);
    
    // 第一步 初始化支付结果监听器
    // 第二步 调用支付接口
	EgamePay.pay(this, payParams, new EgamePayListener() {

        @Override
        public void paySuccess(Map params) { // 支付结束并成功
            Log.d(TAG,"commobi2us success");
            JSONObject object=new JSONObject();
			try {
				object.put("result","success");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Success is signalled as any non-negative order; 1 is the only value passed.
			tpayCallback(1);
        }


        @Override
        public void payFailed(Map params, int errorInt) { // 支付结束但失败
        	
            Log.d(TAG,"commobi2us failor"+errorInt);
            Log.d(TAG,"commobi2us failor"+params.get("toolsDesc"));
            JSONObject object=new JSONObject();
			try {
				object.put("result","fail");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Failure and cancel both pass -1, so the Lua side receives the same "fail" result for
			// either.
			tpayCallback(-1);
        }


        @Override
        public void payCancel(Map params) {

            Log.d(TAG,"commobi2us cancel");
            JSONObject object=new JSONObject();
			try {
				object.put("result","fail");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			tpayCallback(-1);
        }

    });
}
	@Override
	protected void onPause() {
		super.onPause();
		// Both analytics agents are paused and resumed together, in step with the activity
		// lifecycle.
		EgameAgent.onPause(this);
		UMGameAgent.onPause(this);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		EgameAgent.onResume(this);
		UMGameAgent.onResume(this);
	}
	private void tpayCallback(final int order) {
		Log.d(TAG,"commobi2us tpayCallback"+order);
		// Posting to the main looper runs the follow-up on the UI thread, whichever thread called
		// this method, after a 500 ms delay.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			public void run() {
				// The runnable is handed to Towerdefence.runPayOver rather than run here. It
				// clears canPay and sends {"result":"fail"} when order is negative, or
				// {"result":"success"} otherwise, to the Lua function in pay_callback.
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
						Log.d(TAG,"commobi2us tpayCallback1"+order);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Towerdefence.pay_callback, orderJson.toString());
						Log.d(TAG,"commobi2us tpayCallback2"+order);
					} else {
						JSONObject orderJson = new JSONObject();
						try{
							orderJson.put("result","success");
						}catch(JSONException e){ 
							e.printStackTrace();	
						}
						Log.d(TAG,"commobi2us tpayCallback3"+order);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(Towerdefence.pay_callback, orderJson.toString());
						Log.d(TAG,"commobi2us tpayCallback4"+order);
					}
					// Released after the single call in either branch, so a later purchase needs a
					// newly stored pay_callback.
					Cocos2dxLuaJavaBridge.releaseLuaFunction(Towerdefence.pay_callback);
					
					}
				});
				// These steps run right after scheduling the Lua notification. pay_money is
				// recorded with count 1 on failure as well as success.
				Towerdefence.setPause(true);
				Function.recordItem(Towerdefence.pay_money,1);
				Tpay.this.finish();

			}
		},500);	
	}

	
}
