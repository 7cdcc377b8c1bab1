/*
 * Timer task holding its TableScene; its run body is empty, so nothing changes when it fires.
 */
package com.torvatra.doudizhu;

import java.util.TimerTask;

class TableDelayTask extends TimerTask {
	final TableScene owner;

	TableDelayTask(TableScene scene) {
		owner = scene;
	}

	@Override
	public void run() {
	}
}
