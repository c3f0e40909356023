/* Stand-in for the game analytics SDK: in place of sending, each call is logged under the tag UMGameAgent. */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {
	private static final String TAG = "UMGameAgent";

	public static void setDebugMode(boolean debug) {
		Log.d(TAG, "setDebugMode " + debug);
	}

	public static void init(Context context) {
		Log.d(TAG, "init " + context.getPackageName());
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void pay(int money, int coin, int source) {
		Log.d(TAG, "pay " + money + " " + coin + " " + source);
	}

	public static void pay(int money, String item, int number, int price, int source) {
		Log.d(TAG, "pay " + money + " " + item + " " + number + " " + price + " " + source);
	}

	public static void startLevel(String level) {
		Log.d(TAG, "startLevel " + level);
	}

	public static void failLevel(String level) {
		Log.d(TAG, "failLevel " + level);
	}

	public static void finishLevel(String level) {
		Log.d(TAG, "finishLevel " + level);
	}

	/**
	 * The context is ignored and only the event name is logged, unlike the real agent, which
	 * records the event for that app.
	 */
	public static void onEvent(Context context, String event) {
		Log.d(TAG, "onEvent " + event);
	}
}
