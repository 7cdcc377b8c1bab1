/*
 * Runnable that asks CheckTool.exit to run its exit flow on the game activity, with an
 * ExitCallback to handle the result.
 */
package com.torvatra.doudizhu;

import cn.play.dserv.CheckTool;

import jjx.game2d.GameEngine;

/**
 * 退出任务
 */
final class ExitTask implements Runnable {
	final MenuScene scene;

	ExitTask(MenuScene scene) {
		this.scene = scene;
	}

	@Override
	public final void run() {
		CheckTool.exit(
				GameEngine.getInstance().getActivity(),
				new ExitCallback(this));
	}
}
