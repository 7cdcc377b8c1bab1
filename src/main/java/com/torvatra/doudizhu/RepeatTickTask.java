package com.torvatra.doudizhu;

import java.util.Timer;
import java.util.TimerTask;

final class RepeatTickTask extends TimerTask {
	final DoudizhuScene outer;
	final Timer timer;
	RepeatTickTask(DoudizhuScene maintable, Timer timer) {
		outer = maintable;
		this.timer = timer;
	}
	/**
	 * Plays the bomb effect now and again one second later on a new Timer, then ends its own Timer.
	 */
	public final void run() {
		DoudizhuScene.playBombEffect();
		Timer timer = new Timer();
    		timer.schedule(new DelayedTickTask(this, timer), 1000);
		this.timer.cancel();
	}
}
