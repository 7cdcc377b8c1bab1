/*
 * Timer task that swaps the running stage for a fresh lobby scene after the activation dialog
 * closes from the table.
 */
package com.torvatra.doudizhu;

import java.util.Timer;
import java.util.TimerTask;

import jjx.game2d.GameEngine;

// 关闭激活页面后返回主界面
class ActivationTask extends TimerTask {
    final ActivationScene owner;
    final Timer timer;

    ActivationTask(ActivationScene scene, Timer timer) {
        owner = scene;
        this.timer = timer;
    }

    @Override
    public void run() {
        SaveData.getInstance();
        boolean appTutorialShown = SaveData.tutorialShown;
        // The old stage's GL resources are released before the new MainScene replaces it.
        GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
        GameEngine.getInstance().setStage(new MainScene().buildScene());
        // Cancelling the one-shot timer ends its background thread.
        timer.cancel();

    }
}
