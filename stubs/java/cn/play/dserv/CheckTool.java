/* Stand-in for China Telecom's exit tool: exit asks with a plain two-button prompt. */
package cn.play.dserv;

import android.app.AlertDialog;
import android.content.Context;

public class CheckTool {
	public static void exit(Context context, ExitCallBack callback) {
		new AlertDialog.Builder(context).setMessage("退出游戏？").setCancelable(false)
				.setPositiveButton("退出", (dialog, which) -> callback.exit())
				.setNegativeButton("取消", (dialog, which) -> callback.cancel()).show();
	}
}
