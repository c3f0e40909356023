/*
 * Finds the service that the manifest registers for RestartService.ACTION and starts it once. It
 * then checks that the service launches Towerdefence in a new task, with the extra restart set to
 * 1, and stops itself.
 */
package com.garroren.td.xiyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.cocos2dx.lib.RestartService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the restart service starts the game anew and stops itself. */
@RunWith(RobolectricTestRunner.class)
public class RestartServiceTest {

	@Test
	public void restartStartsGameInNewTaskAndStops() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent restart = new Intent(RestartService.ACTION).setPackage(app.getPackageName());
		ResolveInfo resolved = app.getPackageManager().resolveService(restart, 0);
		Class<? extends Service> type = Class.forName(resolved.serviceInfo.name).asSubclass(Service.class);
		// startCommand(0, 1) delivers the intent with no flags, as start id 1.
		Service service = Robolectric.buildService(type, restart).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Towerdefence.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("restart", 0));
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a service rather than
		// from an activity.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
