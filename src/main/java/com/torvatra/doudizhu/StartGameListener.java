/*
 * On confirm, saves gold, releases the current stage's GL resources and then installs a freshly
 * built MainScene as the stage. Cancel does nothing.
 */
package com.torvatra.doudizhu;

import jjx.game2d.GameEngine;

final class StartGameListener implements ConfirmListener {
	final DoudizhuScene table;

	StartGameListener(DoudizhuScene scene) {
		table = scene;
	}

	@Override
	public final void onConfirm() {
		SaveData.saveGold();
		GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
		GameEngine.getInstance().setStage((new MainScene()).buildScene());
	}

	@Override
	public final void onCancel() {
	}
}
