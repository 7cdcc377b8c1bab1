/*
 * When the timer fires, the current stage releases its GL resources and is replaced by a newly
 * created DoudizhuScene.
 */
package com.torvatra.doudizhu;

import java.util.TimerTask;

import jjx.game2d.GameEngine;

final class RestartTimerTask
extends TimerTask {
    final TableScene scene;

    RestartTimerTask(TableScene tableScene) {
        this.scene = tableScene;
    }

    @Override
    public final void run() {
        GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
        GameEngine.getInstance().setStage(new DoudizhuScene().createScene());
    }
}
