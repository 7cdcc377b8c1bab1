package com.torvatra.doudizhu;

import cn.play.dserv.CheckTool;

import jjx.game2d.GameEngine;

/**
 * 退出任务
 */
final class ExitTask implements Runnable {
	final MenuScene outer;

	ExitTask(MenuScene outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		// Runs on the UI thread. The callback decides whether the process ends.
		CheckTool.exit(
				GameEngine.getInstance().getActivity(),
				new ExitCallback(this));
	}
}
