/*
 * Stand-in for the outside analytics SDK, which cannot be had. Only the members the game calls;
 * they record nothing.
 */
package cn.egame.terminal.sdk.log;

import android.content.Context;

public final class EgameAgent {
	private EgameAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
