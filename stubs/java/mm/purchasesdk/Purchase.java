/* Stand-in for the MM billing SDK: it reaches no carrier, so every order is answered as not paid. */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final String INIT_OK = "init ok";
	public static final String NOT_PAID = "not paid";
	private static Purchase instance = null;

	public static Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String payCode, OnPurchaseListener listener) {
		listener.onBillingFinish(NOT_PAID, new HashMap<String, Object>());
	}
}
