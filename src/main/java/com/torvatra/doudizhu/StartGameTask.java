package com.torvatra.doudizhu;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 延时弹出窗口
 */
final class StartGameTask extends TimerTask {
	final MenuScene scene;
	final Timer timer;

	StartGameTask(MenuScene scene, Timer timer) {
		this.scene = scene;
		this.timer = timer;
	}

	@Override
	public final void run() {
		// Runs on the Timer thread and adds the reward popup to the menu scene, then ends that thread.
		scene.addChild(new RewardPopup(scene));
		timer.cancel();
	}
}
