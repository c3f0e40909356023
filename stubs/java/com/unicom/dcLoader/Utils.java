/* Stand-in for Unicom's billing SDK: it reaches no carrier, so every payment is answered as failed. */
package com.unicom.dcLoader;

import android.content.Context;

public class Utils {
	public static final int PAY_FAILED = 2;
	private static Utils instance = null;

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int status, int flags, String desc);
	}

	public static Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		listener.PayResult(paycode, PAY_FAILED, 0, "no carrier");
	}
}
