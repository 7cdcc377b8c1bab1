package com.torvatra.doudizhu;

import java.util.TimerTask;

/**
 * 延时弹出窗口
 */
final class StartGameTask extends TimerTask {
	final MenuScene outer;

	StartGameTask(MenuScene outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		// Runs on the Timer thread and adds the reward popup to the menu scene.
		outer.addChild(new RewardPopup(outer));
	}
}
