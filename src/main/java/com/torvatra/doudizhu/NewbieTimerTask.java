package com.torvatra.doudizhu;

import java.util.Timer;
import java.util.TimerTask;


/**
 * Opens the newbie gift screen on the scene, running on the Timer's thread, then ends that thread.
 */
final class NewbieTimerTask extends TimerTask {
   final MainScene scene;
   final Timer timer;

   NewbieTimerTask(MainScene scene, Timer timer) {
      this.scene = scene;
      this.timer = timer;
   }

   @Override
   public final void run() {
      this.scene.addChild(new NewbieScreen(this.scene));
      this.timer.cancel();
   }
}
