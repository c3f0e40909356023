/* Stand-in for China Mobile's game billing SDK: it reaches no carrier, so every billing is answered as failed;
 * exit asks with a plain two-button prompt. */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class GameInterface {
	public static final int BILLING_FAILED = 2;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object extra);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
	}

	public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(BILLING_FAILED, billingIndex, null);
	}

	public static void exit(Context context, GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("退出游戏？").setCancelable(false)
				.setPositiveButton("退出", (dialog, which) -> callback.onConfirmExit())
				.setNegativeButton("取消", (dialog, which) -> callback.onCancelExit()).show();
	}
}
