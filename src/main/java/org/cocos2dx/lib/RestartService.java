/*
 * A started-only service that relaunches the Towerdefence activity with the extra "restart" set to
 * 1, then stops itself. onBind returns null, so clients cannot bind to it.
 */
package org.cocos2dx.lib;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.garroren.td.xiyou.Towerdefence;

	public class RestartService extends Service{

		private static final String TAG = "RestartService";

		public static final String ACTION = "com.mobi2us.td.service.Restart";

		@Override
		public IBinder onBind(Intent arg0){
			return null;
		}

		@Override
		public void onCreate(){
			Log.v(TAG,"ServiceDemo onCreate");
			super.onCreate();
		}

		@Override
		public void onStart(Intent intent,int startId){
			Log.v(TAG,"ServiceDemo onStart");
			// The Handler uses the service's main looper, so a delay of 0 still defers the launch
			// until onStart has returned.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					Intent it=new Intent();
					it.putExtra("restart", 1);
					// Needed because the activity is started from a service context rather than
					// from an activity.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.setClass(RestartService.this.getApplicationContext(), Towerdefence.class);
					startActivity(it);
					// Stops the service right after the launch request, so each start triggers one
					// relaunch.
					stopSelf();
				}
			}, 0);		
		}

		@Override
		public int onStartCommand(Intent intent,int flags,int startId){
			Log.v(TAG,"ServiceDemo onStartCommand");
			// The inherited implementation forwards to onStart, which is what performs the
			// relaunch.
			return super.onStartCommand(intent,flags,startId);
		}

	}
