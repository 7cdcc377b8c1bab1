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
        GameEngine.getInstance().getSceneManager().removeScene(GameEngine.getInstance().getCurrentScene());
        GameEngine.getInstance().setScene(new DoudizhuScene().buildScene());
    }
}
