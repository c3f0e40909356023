/*
 * Starts the game as Android would, from the manifest's Application and launcher activity. Its
 * launch method is the shared setup for the other tests of this package. The test checks that the
 * channel mode is copied from the BILL_MODE meta-data and that a wake lock is held only while the
 * activity is resumed.
 */
package com.garroren.td.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

/** The start, as Android does it: the manifest's Application, then its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the launcher activity that the manifest names and brings it to resumed. */
	static ActivityController<? extends Activity> launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setPackage limits the lookup to this app's own launcher.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> activity = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
		// The controller is returned rather than the activity, so callers can drive later
		// lifecycle steps such as pause.
		return Robolectric.buildActivity(activity, main).create().start().resume();
	}

	@Test
	public void startSetsChannelFromManifestAndHoldsWakeLockWhileResumed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MyApplication);
		ActivityController<? extends Activity> game = launch();
		assertTrue(game.get() instanceof Towerdefence);
		int billMode = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
				.metaData.getInt("BILL_MODE");
		// 3 is the value the manifest holds; the next line checks that the start copied it into
		// channel_mode.
		assertEquals(3, billMode);
		assertEquals(billMode, Towerdefence.channel_mode);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		game.pause();
		assertFalse(lock.isHeld());
	}
}
