/*
 * Confirm listener for the VIP notice: confirming selects mode 4 and runs the normal round entry
 * checks.
 */
package com.torvatra.doudizhu;

final class VipCallback implements ConfirmListener {
   final MainScene scene;

   VipCallback(MainScene scene) {
      this.scene = scene;
   }

   @Override
   public final void onConfirm() {
      GameConfig.exchangeMode = 4;
      this.scene.advanceRound();
   }

   @Override
   public final void onCancel() {
   }
}
