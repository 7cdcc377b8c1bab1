/*
 * A Runnable that shows a toast with the given message, anchored at the bottom centre 60 pixels
 * above the edge, using the game engine's activity as its context.
 */
package com.torvatra.doudizhu;

import android.view.Gravity;
import android.widget.Toast;

import jjx.game2d.GameEngine;

final class ToastRunnable implements Runnable{
	private final int duration;
	private final String message;

 ToastRunnable(String text) {
		message= text;duration=0;
	}

	@Override
	public void run() {
			Toast toast = Toast.makeText(
					GameEngine.getInstance().getActivity(), message,
					duration == 0 ? Toast.LENGTH_SHORT
							: Toast.LENGTH_LONG);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 60);
			toast.show();
	}	
}
