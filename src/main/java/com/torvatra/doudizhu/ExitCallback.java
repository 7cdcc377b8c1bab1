/*
 * Registers as the exit callback: cancel does nothing and keeps the game running, while exit
 * releases the current stage's GL resources, shuts the engine down and ends the process.
 */
package com.torvatra.doudizhu;

import cn.play.dserv.ExitCallBack;

import jjx.game2d.GameEngine;

/**
 * 退出监听
 */
final class ExitCallback implements ExitCallBack {
	final ExitTask task;

	ExitCallback(ExitTask task) {
		this.task = task;
	}

	@Override
	public final void cancel() {
	}

	@Override
	public final void exit() {
		// 释放资源并退出
		GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
		GameEngine.getInstance().shutdown();
		System.exit(0);
	}
}
