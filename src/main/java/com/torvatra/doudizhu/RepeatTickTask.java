package com.torvatra.doudizhu;

import java.util.Timer;
import java.util.TimerTask;

final class RepeatTickTask extends TimerTask {
	final DoudizhuScene table;
	final Timer timer;
	RepeatTickTask(DoudizhuScene table, Timer timer) {
		this.table = table;
		this.timer = timer;
	}
	/**
	 * Plays the bomb effect now and again one second later on the same Timer, which the second
	 * task ends.
	 */
	public final void run() {
		DoudizhuScene.playBombEffect();
    		timer.schedule(new DelayedTickTask(this), 1000);
	}
}
