/* Stand-in for China Telecom's exit tool's callback. */
package cn.play.dserv;

public interface ExitCallBack {
	void exit();

	void cancel();
}
