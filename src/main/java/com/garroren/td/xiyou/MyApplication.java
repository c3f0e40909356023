/*
 * Runs at process start to read the integer BILL_MODE from the manifest meta-data and set up
 * billing support that must exist before any activity. Modes 0 and 3 load the native library
 * "megjb", and modes 1 and 3 initialise the Utils SDK. It also keeps the application context in a
 * static field for getAppContext.
 */
package com.garroren.td.xiyou;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unicom.dcLoader.Utils;

public class MyApplication extends Application {
	private static Context context;
	static public int envType = 0;
	@Override
	public void onCreate() {
		
		super.onCreate();
		context = getApplicationContext();
		int billMode = 0;
		try {
			ApplicationInfo appInfo = this.getApplicationContext()
					.getPackageManager()
					.getApplicationInfo(getApplicationContext().getPackageName(),
							PackageManager.GET_META_DATA);
			// If the package lookup fails, billMode stays 0 and only the library load runs.
			billMode = appInfo.metaData.getInt("BILL_MODE");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		if (billMode ==0 ||billMode ==3){
			Log.d("mobi2us", "begin01");
			try {
				System.loadLibrary("megjb");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (billMode ==1 ||billMode ==3){
			// The result listener is empty, so pay results delivered through it are ignored.
			Utils.getInstances().initSDK(this,new Utils.UnipayPayResultListener(){
			@Override
			public void PayResult(String paycode, int status, int flags, String desc) {

			}
        	});
		}
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return context;
	}
}
