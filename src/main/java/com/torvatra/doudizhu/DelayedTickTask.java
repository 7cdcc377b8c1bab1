/*
 * Plays the second bomb effect one second after RepeatTickTask, then cancels that task's Timer.
 */
package com.torvatra.doudizhu;

import java.util.TimerTask;

final class DelayedTickTask extends TimerTask {
  final RepeatTickTask task;
  
  DelayedTickTask(RepeatTickTask repeatTask) {
    task = repeatTask;
  }
  public final void run() {
    DoudizhuScene.playBombEffect();
    task.timer.cancel();
  }
}
