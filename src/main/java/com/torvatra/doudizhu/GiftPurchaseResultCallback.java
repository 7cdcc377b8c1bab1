/*
 * Handles the result of payment "009": success adds 1600 coins, shows them on the table's bean
 * meter and saves; cancel returns to a new main scene; an error changes nothing.
 */
package com.torvatra.doudizhu;

import com.torvatra.callback.PayCallback;

import jjx.game2d.GameEngine;

final class GiftPurchaseResultCallback
implements PayCallback {
    final GiftPurchaseCallback purchaseCallback;

    GiftPurchaseResultCallback(GiftPurchaseCallback giftPurchaseCallback) {
        this.purchaseCallback = giftPurchaseCallback;
    }

    @Override
    public final void onFinish() {
        GameConfig.coins += 1600;
        // The bean meter is reached through the confirmation callback, which holds the table
        // scene.
        this.purchaseCallback.scene.table.beanMeter.setValueAligned(GameConfig.coins, 0);
        SaveData.saveGold();
    }

    @Override
    public final void onError() {
    }

    @Override
    public final void onCancel() {
        GameEngine.getInstance().getStage().release(GameEngine.getInstance().getGL());
        GameEngine.getInstance().setStage(new MainScene().buildScene());
    }
}
