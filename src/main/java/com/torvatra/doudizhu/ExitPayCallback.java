/*
 * Continues MainScene through advanceRound when a payment is cancelled or fails. A successful
 * payment triggers nothing here.
 */
package com.torvatra.doudizhu;

import com.torvatra.callback.PayCallback;

final class ExitPayCallback implements PayCallback{
	final MainScene owner;
	ExitPayCallback(MainScene scene) {
		owner = scene;
	}
 @Override
 public final void onCancel()
  {
      owner.advanceRound();
  }

  @Override
  public final void onError()
  {
	 owner.advanceRound();
  }

  @Override
  public final void onFinish()
  {
  }
}
