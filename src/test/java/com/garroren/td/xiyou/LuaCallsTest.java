/*
 * Checks the static Function calls that Lua scripts make, against a game started through
 * StartTest.launch. Answers meant for Lua are read back in order from the Cocos2dxLuaJavaBridge
 * log, and analytics calls from the UMGameAgent log, both through PayTest.log. Device, network and
 * SIM facts are fed in first through Robolectric shadows of the system services.
 */
package com.garroren.td.xiyou;

import static com.garroren.td.xiyou.PayTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import java.util.List;

import org.cocos2dx.lib.Function;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Jobs 5, 6, 8 and 9: the calls that the Lua scripts make on Function. */
@RunWith(RobolectricTestRunner.class)
public class LuaCallsTest {
	private Application app;
	private Activity game;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		game = StartTest.launch().get();
		// The log is cleared after the launch so that the launch's own lines do not lead the lists
		// compared below.
		ShadowLog.clear();
	}

	@Test
	public void deviceAndAppFactsReachLua() throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		Function.getDeviceId(5);
		Function.getSDK(6);
		Function.getDefChannelID(7);
		// Each call sends its string to the given Lua id and then releases that id, so the ids
		// come in pairs, in call order.
		assertEquals(List.of("callLuaFunctionWithString 5 860000000000001", "releaseLuaFunction 5",
				"callLuaFunctionWithString 6 anysdk", "releaseLuaFunction 6",
				"callLuaFunctionWithString 7 0001", "releaseLuaFunction 7"), log("Cocos2dxLuaJavaBridge"));
		assertEquals("860000000000001", new JSONObject(Function.getDeviceInfo(app)).getString("device_id"));
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(null);
		Function.getDeviceId(8);
		// With no device id, Lua gets an empty string rather than "null". This is the seventh
		// entry, index 6, after the six above.
		assertEquals("callLuaFunctionWithString 8 ", log("Cocos2dxLuaJavaBridge").get(6));
		assertEquals(1, Function.getApkVersion());
		assertEquals("com.garroren.td.xiyou", Function.getPackageName());
		// 3 matches the BILL_MODE meta-data that StartTest reads from the manifest, and the Str
		// form is the same number as text.
		assertEquals(3, Function.getBillMode());
		assertEquals("3", Function.getBillModeStr());
	}

	@Test
	public void networkAnswersFollowTheConnection() {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Each row holds the active network, the string sent to Lua, the getNetworkType result and
		// the getNetwrokType result. For mobile rows the first two follow the APN and the name
		// follows the subtype: LTE with CMNET gives 1 and "4G", while LTE with no APN gives 2 and
		// "4G".
		Object[][] cases = { { null, "-1", -1, "" }, { wifi, "0", 0, "wifi" },
				{ mobile(TelephonyManager.NETWORK_TYPE_LTE, "CMNET"), "1", 1, "4G" },
				{ mobile(TelephonyManager.NETWORK_TYPE_UMTS, "cmwap"), "1", 1, "3G" },
				{ mobile(TelephonyManager.NETWORK_TYPE_GPRS, "3gnet"), "2", 2, "2G" },
				{ mobile(TelephonyManager.NETWORK_TYPE_LTE, null), "2", 2, "4G" } };
		for (Object[] c : cases) {
			// The log is cleared each round so that index 0 is this round's answer.
			ShadowLog.clear();
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo((NetworkInfo) c[0]);
			Function.getNetwork(9);
			assertEquals("callLuaFunctionWithString 9 " + c[1], log("Cocos2dxLuaJavaBridge").get(0));
			assertEquals(c[2], Function.getNetworkType());
			assertEquals(c[3], Function.getNetwrokType(app));
		}
	}

	/**
	 * Builds a connected mobile network of the given subtype, whose extra info, the APN, is apn.
	 */
	private static NetworkInfo mobile(int subtype, String apn) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo(apn);
		return info;
	}

	@Test
	public void simCarrierFollowsImsiPrefix() {
		// Each row holds an IMSI and its judgeSim result: 46000, 46002 and 46007 give 0; 46001 and
		// 46006 give 1; 46003 and 46005 give 2; any other prefix, or no IMSI, gives -1.
		Object[][] cases = { { "460001234567890", 0 }, { "460021234567890", 0 }, { "460071234567890", 0 },
				{ "460011234567890", 1 }, { "460061234567890", 1 }, { "460031234567890", 2 },
				{ "460051234567890", 2 }, { "310260000000000", -1 }, { null, -1 } };
		for (Object[] c : cases) {
			shadowOf(game.getSystemService(TelephonyManager.class)).setSubscriberId((String) c[0]);
			// The IMSI is the failure message, so a failing row names itself.
			assertEquals(String.valueOf(c[0]), c[1], Function.judgeSim());
		}
	}

	@Test
	public void analyticsRecordsReachTheAgent() {
		Function.recordPass("L1", 1);
		Function.recordPass("L1", 2);
		Function.recordPass("L1", 3);
		Function.recordPass("L1", 4);
		Function.recordItem(6, 2);
		Function.recordItem(6, "gem", 3, 2);
		Function.recordEvent("share");
		// recordPass types 1, 2 and 3 map to startLevel, failLevel and finishLevel. The two
		// recordItem forms reach the two pay overloads, with source 7 and 5.
		assertEquals(List.of("startLevel L1", "failLevel L1", "finishLevel L1", "pay 6 2 7", "pay 6 gem 3 2 5",
				"onEvent share"), log("UMGameAgent"));
		// Type 4 has no agent call and is only logged under the tag cocosd-x.
		assertEquals(List.of("recordPass para #2 eventTy=4"), log("cocosd-x"));
	}

	@Test
	public void newVersionPromptConfirmOpensTheUrl() {
		Function.newApk("http://127.0.0.1/td.apk");
		// newApk asks first, and the URL opens only after the positive button is clicked.
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs any work the click left queued on the main looper before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://127.0.0.1/td.apk", opened.getDataString());

		// moreGame opens an http page at once, with no prompt.
		Function.moreGame();
		opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http", opened.getData().getScheme());
	}

	@Test
	public void gameStateAndSmallCalls() {
		Function.pauseGame();
		assertTrue(Function.getPauseStatus());
		Function.resumeGame();
		assertFalse(Function.getPauseStatus());
		// The expected value is the MD5 of "abc" in uppercase hex.
		assertEquals("900150983CD24FB0D6963F7D28E17F72", Function.MD5("abc"));
		Function.vibrator();
		assertEquals(1000, shadowOf(game.getSystemService(Vibrator.class)).getMilliseconds());
	}
}
