/* Stand-in for China Telecom's billing SDK: it reaches no carrier, so every payment is answered as failed. */
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.Map;

public class EgamePay {
	public static final int NO_CARRIER = -1;

	public static void init(Activity activity) {
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		listener.payFailed(params, NO_CARRIER);
	}
}
