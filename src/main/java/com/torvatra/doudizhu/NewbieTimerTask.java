package com.torvatra.doudizhu;

import java.util.TimerTask;

import jjx.game2d.Renderable;

/**
 * Opens the newbie gift screen on the scene, running on the Timer's thread.
 */
final class NewbieTimerTask extends TimerTask {
   final MainScene scene;

   NewbieTimerTask(MainScene scene) {
      this.scene = scene;
   }

   @Override
   public final void run() {
      this.scene.addChild((Renderable)(new NewbieScreen(this.scene)));
   }
}
