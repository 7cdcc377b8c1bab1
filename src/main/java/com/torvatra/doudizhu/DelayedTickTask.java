package com.torvatra.doudizhu;

import java.util.Timer;
import java.util.TimerTask;

final class DelayedTickTask extends TimerTask {
  final RepeatTickTask task;
  final Timer timer;
  
  DelayedTickTask(RepeatTickTask repeattask, Timer timer) {
    task = repeattask;
    this.timer = timer;
  }
  /**
   * Second bomb effect, one second after the first from RepeatTickTask.
   */
  public final void run() {
    DoudizhuScene.playBombEffect();
    timer.cancel();
  }
}
