/*
 * Confirm listener for the daily gift notice; both confirm and cancel do nothing.
 */
package com.torvatra.doudizhu;

final class DailyGiftCallback implements ConfirmListener {
   final MainScene scene;

   DailyGiftCallback(MainScene scene) {
      this.scene = scene;
   }

   @Override
   public final void onConfirm() {
   }

   @Override
   public final void onCancel() {
   }
}
