/*
 * Handles the buy button of the coin purchase dialog: shows a toast, then starts a payment whose
 * result goes to DoubleGiftCallback.
 */
package com.torvatra.doudizhu;

import android.content.DialogInterface;

final class BuyConfirmListener implements DialogInterface.OnClickListener {
   final MainScene scene;

   BuyConfirmListener(MainScene scene) {
      this.scene = scene;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      GameConfig.showToast("金币不足！购买双倍礼包，获得1000欢乐豆再送200，只需支付10元");
      Main.payTool.pay("004", "1000欢乐豆200", new DoubleGiftCallback(this));
   }
}
