/*
 * Stand-in for the outside SDK's exit callback, which cannot be had (see CheckTool).
 */
package cn.play.dserv;

public interface ExitCallBack {
	void exit();

	void cancel();
}
