/*
 * Receives the outcome of the double gift payment started by BuyConfirmListener.
 */
package com.torvatra.doudizhu;

import com.torvatra.callback.PayCallback;

import jjx.game2d.GameEngine;

final class DoubleGiftCallback implements PayCallback {
   final BuyConfirmListener listener;

   DoubleGiftCallback(BuyConfirmListener listener) {
      this.listener = listener;
   }

   @Override
   public final void onFinish() {
      // On success adds 1200 coins, refreshes the static coin counter and saves the total so the
      // grant persists.
      GameConfig.coins += 1200;
      GameConfig.showToast("恭喜你获得双倍礼包，1000欢乐豆，额外赠送200");
      MainScene.coinsDisplay.setValueAligned(GameConfig.coins, 0);
      SaveData.saveGold();
   }

   @Override
   public final void onError() {
   }

   @Override
   public final void onCancel() {
      // On cancel frees the current stage's GL resources, then replaces it with a freshly built
      // main scene.
      GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
      GameEngine.getInstance().setStage((new MainScene()).buildScene());
   }
}
