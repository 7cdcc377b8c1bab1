/*
 * Stand-in for the outside advertising SDK's window, which cannot be had. Only the constructor
 * the game calls; it shows nothing.
 */
package com.abc.abc;

import android.content.Context;

public class WindowView {
	public WindowView(Context context) {
	}
}
