/*
 * Drives each purchase as Lua does, through Function.xiYouPayMM, then runs whichever pay activity
 * was started. It checks that the failed answer reaches Lua and the analytics agent, and that the
 * game stays paused. The pay activity is picked by the SIM's IMSI unless BILL_MODE in the package
 * meta-data fixes it. Exit prompts are checked for the cancel path.
 */
package com.garroren.td.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Function;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs 2 and 3: buying an item through each carrier, and the exit prompts. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private Activity game;

	@Before
	public void start() throws Exception {
		game = StartTest.launch().get();
		ShadowLog.clear();
	}

	@After
	public void restore() {
		// These statics outlive a test, so they are set back after each one.
		Mpay.use_billing = "mm";
		Towerdefence.cancelFlag = 0;
	}

	/**
	 * Returns the messages logged under tag, oldest first; the other test classes import this to
	 * read what reached Lua or the agent.
	 */
	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private void setImsi(String imsi) {
		shadowOf(game.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
	}

	/** Asks to pay as Lua does and gives back the pay activity that it starts, or null. */
	private Intent order(int luaId) {
		Function.xiYouPayMM("P012", "TOOL3", "C3", luaId);
		return shadowOf(game).getNextStartedActivity();
	}

	/** Runs the pay activity as Android would and waits out its 500 ms answer. */
	private Activity pay(Intent started) throws Exception {
		// The class is taken from the intent, so the test runs whichever activity the code chose.
		Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		Activity pay = Robolectric.buildActivity(type, started).create().start().resume().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return pay;
	}

	private void assertUnpaid(int luaId, Activity pay) {
		// A failed buy sends {"result":"fail"} to the Lua id and then releases that id. The agent
		// also records "pay 1 1 7", the game stays paused, and the pay activity finishes.
		assertEquals(List.of("callLuaFunctionWithString " + luaId + " {\"result\":\"fail\"}", "releaseLuaFunction " + luaId),
				log("Cocos2dxLuaJavaBridge"));
		assertTrue(log("UMGameAgent").contains("pay 1 1 7"));
		assertTrue(Towerdefence.mIsPause);
		assertTrue(pay.isFinishing());
	}

	@Test
	public void buyingThroughTelecomAnswersFailToLua() throws Exception {
		setImsi("460030000000001");
		Intent started = order(42);
		assertEquals(Tpay.class.getName(), started.getComponent().getClassName());
		// This activity gets the second code, TOOL3; the activities in the next test get P012.
		assertEquals("TOOL3", started.getStringExtra("payCode"));
		Activity pay = pay(started);
		assertUnpaid(42, pay);
	}

	@Test
	public void mobileAndUnicomPaymentsAnswerFail() throws Exception {
		// Each row holds an IMSI and a Mpay.use_billing value; both billing choices and the 46001
		// prefix end in the same failed answer.
		String[][] cases = { { "460000000000001", "mm" }, { "460000000000001", "cmgame" }, { "460010000000001", "mm" } };
		for (String[] c : cases) {
			ShadowLog.clear();
			setImsi(c[0]);
			Mpay.use_billing = c[1];
			Intent started = order(7);
			assertEquals("P012", started.getStringExtra("payCode"));
			assertUnpaid(7, pay(started));
		}
	}

	@Test
	public void carrierIsChosenBySimOrFixedBillMode() throws Exception {
		// While BILL_MODE is the manifest's 3, prefix 46002 starts Mpay, 46006 starts Upay and
		// 46005 starts Tpay.
		String[][] bySim = { { "460020000000001", Mpay.class.getName() }, { "460060000000001", Upay.class.getName() },
				{ "460050000000001", Tpay.class.getName() } };
		for (String[] c : bySim) {
			setImsi(c[0]);
			assertEquals(c[0], c[1], order(1).getComponent().getClassName());
		}
		setImsi(null);
		// With no IMSI nothing is started, and even after 500 ms Lua gets no answer.
		assertNull(order(1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(log("Cocos2dxLuaJavaBridge").isEmpty());

		Application app = RuntimeEnvironment.getApplication();
		// Setting BILL_MODE to 1 in the package meta-data picks Upay even though the IMSI is still
		// null.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putInt("BILL_MODE", 1);
		assertEquals(Upay.class.getName(), order(1).getComponent().getClassName());
	}

	@Test
	public void exitPromptCancelLetsExitBeAskedAgain() {
		int[] channels = { 2, 0 };
		for (int channel : channels) {
			Towerdefence.channel_mode = channel;
			Mpay.use_billing = "cmgame";
			// The first call shows the prompt and sets cancelFlag to 1, and a second call while
			// the flag is 1 shows no new dialog. Cancel sets the flag back to 0, so exit can be
			// asked again. Channel modes 2 and 0 behave alike.
			Function.ExitApp();
			AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(prompt.isShowing());
			assertEquals(1, Towerdefence.cancelFlag);
			Function.ExitApp();
			assertTrue(prompt == ShadowDialog.getLatestDialog());
			prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, Towerdefence.cancelFlag);
			assertFalse(prompt.isShowing());
		}
	}
}
