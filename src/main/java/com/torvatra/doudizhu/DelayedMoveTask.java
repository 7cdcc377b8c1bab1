/*
 * One-shot Timer task that slides the sprite toward (809, 521) and shrinks it to zero with
 * animation id 2, which CommandListener handles by removing the sprite.
 */
package com.torvatra.doudizhu;

import java.util.Timer;
import java.util.TimerTask;

import jjx.game.commn.AnimatedSprite;

final class DelayedMoveTask extends TimerTask {
	final CommandListener owner;
  private final AnimatedSprite sprite;
  final Timer timer;
  
  DelayedMoveTask(CommandListener listener, AnimatedSprite sprite, Timer timer) {
	owner = listener;
    this.sprite = sprite;
    this.timer = timer;
  }
  public final void run()
  {
      sprite.moveTo(809f, 104f + 417f, 3f);
      sprite.animateScale(2, 0.0F, 0.05F);
      timer.cancel();
  }
}
