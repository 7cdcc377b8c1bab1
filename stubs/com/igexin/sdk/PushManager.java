/*
 * Stand-in for the outside push-message SDK, which cannot be had. Only the members the game
 * calls; it receives nothing.
 */
package com.igexin.sdk;

import android.content.Context;

public final class PushManager {
	private static final PushManager INSTANCE = new PushManager();

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}
}
