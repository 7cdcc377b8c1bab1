/*
 * Confirm listener for the VIP welcome notice; confirm and cancel both do nothing.
 */
package com.torvatra.doudizhu;

final class VipNoticeCallback implements ConfirmListener {
   final MainScene scene;

   VipNoticeCallback(MainScene scene) {
      this.scene = scene;
   }

   @Override
   public final void onConfirm() {
   }

   @Override
   public final void onCancel() {
   }
}
