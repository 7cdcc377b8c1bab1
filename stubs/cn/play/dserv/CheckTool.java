/*
 * Stand-in for the outside SDK that asks before the game exits and lists "more games"; it cannot
 * be had. Only the members the game calls. exit() asks with a plain dialog; more() has no
 * catalogue to show and only logs the request.
 */
package cn.play.dserv;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public final class CheckTool {
	private CheckTool() {
	}

	/** Asks whether to leave: "退出" calls callback.exit(), "取消" or BACK calls callback.cancel(). */
	public static void exit(Context context, final ExitCallBack callback) {
		new AlertDialog.Builder(context)
				.setMessage("确定退出游戏吗？")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.exit();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.cancel();
					}
				})
				.show();
	}

	public static void more(Context context) {
		Log.i("CheckTool", "more games: nothing to show in this stand-in");
	}
}
