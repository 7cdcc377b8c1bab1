package com.torvatra.doudizhu;

import java.util.Timer;

import jjx.game.commn.AnimatedSprite;
import jjx.game.event.IntListener;

final class CommandListener implements IntListener {
  private final AnimatedSprite sprite;

  CommandListener(AnimatedSprite sprite) {
    this.sprite = sprite;
  }

  @Override
  public final void onProgress(int progress)
  {
      // Progress 1 schedules DelayedMoveTask after 500 ms. That task calls animateScale with 2, and
      // progress 2 removes the sprite and refreshes multipleMeter.
      if (progress == 1)
      {
          Timer timer = new Timer();
          timer.schedule(new DelayedMoveTask(this, sprite, timer), 500L);
      }

      if (progress == 2)
      {
          sprite.getParent().removeChild(sprite, false);
          DoudizhuScene.multipleMeter.setValueAligned(DoudizhuScene.bombMultiplier, 0);
      }
  }
}
