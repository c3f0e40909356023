/* Stand-in for the cocos2d-x engine's activity: no GL view; GL-thread work runs on the UI thread. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static Context sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
	}

	public static Context getContext() {
		return sContext;
	}

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}
}
